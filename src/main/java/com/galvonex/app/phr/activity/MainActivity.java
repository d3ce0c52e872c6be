/*
 * Holds the main shell. onCreate attaches the header and footer synchronously, then shows the last
 * saved tab and, when launched from a notification, routes its push. switchTab is the one path
 * that replaces the tab content; it saves the choice in PreferenceManager and restyles the footer
 * and header. Full pages, the search and filter overlays and the API error dialog are layered
 * above the tabs. A push reaches its tab as a CountedText over EventBus and is held in pendingPush
 * until the activity is resumed.
 */
package com.galvonex.app.phr.activity;

import app.event.CountedText;
import app.event.HomeEvent;
import app.event.NotifyMessageClickEvent;
import app.event.PairFinishedEvent;
import app.event.TabRefreshEvent;
import app.message.NotificationClickEvent;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.FooterFragment;
import com.galvonex.app.phr.fragment.HeaderFilterFragment;
import com.galvonex.app.phr.fragment.HeaderFragment;
import com.galvonex.app.phr.fragment.HeaderSearchFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.about.AboutFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;
import com.galvonex.app.phr.fragment.about.device.SelectNewDeviceTypeFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordFragment;
import com.galvonex.app.phr.fragment.dashboard.DashboardFragment;
import com.galvonex.app.phr.fragment.environment.EnvironmentHealthFragment;
import com.galvonex.app.phr.fragment.management.ManagementFragment;
import com.galvonex.app.phr.fragment.management.my_setting.MultipleLoginSettingFragment;
import com.galvonex.app.phr.fragment.notification.NotificationFragment2;
import com.galvonex.phr.activity.BaseMainActivity;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen every sign-in ends in: a header, the content of the selected tab and the footer
 * tab bar. Pages opened with addFullContentFragment lie above all three, on the activity's back
 * stack.
 */
public class MainActivity extends BaseMainActivity {

    /**
     * The tab content on screen. Never null itself; it holds null until the first tab is shown.
     */
    public WeakReference<Fragment> contentRef = new WeakReference<>(null);
    /**
     * Set in onCreate. showTabChrome casts its referent to HeaderFragment, so it must hold the
     * header.
     */
    public WeakReference<Fragment> headerRef = new WeakReference<>(null);

    /**
     * Created in onCreate. switchTab restyles it only once its view exists.
     */
    private FooterFragment footer;
    /**
     * Both overlays are created on first show and afterwards only shown or hidden, so each keeps
     * one instance.
     */
    private HeaderSearchFragment headerSearch;
    private HeaderFilterFragment headerFilter;
    /**
     * Null until the first switchTab. It is compared with the target to detect a second tap on the
     * shown tab.
     */
    private PHRTab currentTab;
    /**
     * Non-null while the API error dialog is up. It is the guard that limits handleRequestFailure
     * to one dialog.
     */
    private PHRDialogFragment errorDialog;
    /**
     * A push page waiting for the activity to resume, so that its tab is listening.
     */
    private CountedText pendingPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets are locked to landscape and phones to portrait.
        setRequestedOrientation(AppUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // onDestroy clears this only if it still points here, so a newer MainActivity that
        // registered itself is kept.
        HBApplication.getInstance().setMainActivity(this);

        HeaderFragment header = new HeaderFragment();
        footer = new FooterFragment();
        // commitNow attaches both fragments at once, so footer is usable below. Their views come
        // later, which is why switchTab skips the chrome here and onStart applies it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_header, header)
                .replace(R.id.main_activity_footer, footer)
                .commitNow();
        headerRef = new WeakReference<>(header);
        switchTab(PHRTab.fromIndex(PreferenceManager.getInstance().getLastMainTab()));

        // A tapped notification opens the page it names.
        Bundle extras = getIntent().getExtras();
        // A missing pushType becomes -1, which openPushPage routes to MANAGEMENT.
        if (extras != null && extras.getBoolean("fromService", false)) {
            openPushPage(extras.getInt("pushType", -1), extras.getString("pushContent", ""));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header and footer have their views from here on.
        showTabChrome(null, currentTab);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The push is cleared after posting, so a later resume does not deliver it again.
        if (pendingPush != null) {
            EventBus.getDefault().post(pendingPush);
            pendingPush = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (HBApplication.getInstance().getMainActivity() == this) {
            HBApplication.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Each call builds a new fragment. A tab not listed gives null, which switchTab treats as a
     * no-op; MINE picks the pad layout on tablets.
     */
    private Fragment createTabContent(PHRTab tab) {
        switch (tab) {
            case MANAGEMENT:
                return new ManagementFragment();
            case ENVIRONMENT_HEALTH:
                return new EnvironmentHealthFragment();
            case MINE:
                return AppUtils.isTablet() ? new AboutPadFragment() : new AboutFragment();
            case DASHBOARD:
                return new DashboardFragment();
            case ADD_RECORD:
                return new AddRecordFragment();
            default:
                return null;
        }
    }

    /**
     * Shows the content of target and marks it in the footer. Choosing the tab already shown asks
     * it to go back to its last sub-page instead.
     */
    public void switchTab(PHRTab target) {
        if (target == null) {
            return;
        }
        if (target == currentTab) {
            // No fragment is recreated; only a TabRefreshEvent goes out.
            EventBus.getDefault().post(new TabRefreshEvent());
            return;
        }
        // The content is built before any state changes, so a tab without content leaves
        // currentTab and the saved preference untouched.
        Fragment content = createTabContent(target);
        if (content == null) {
            return;
        }
        PHRTab prev = currentTab;
        currentTab = target;
        PreferenceManager.getInstance().setLastMainTab(target.getIndex());
        // The commit is synchronous and allowed after state is saved, so contentRef below refers
        // to a fragment already in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_content, content)
                .commitNowAllowingStateLoss();
        contentRef = new WeakReference<>(content);
        // Before onStart the footer has no view. onStart then applies the chrome for currentTab,
        // passing null as prev.
        if (footer.getView() != null) {
            showTabChrome(prev, target);
        }
    }

    /**
     * Needs the footer's view and a HeaderFragment in headerRef.
     */
    private void showTabChrome(PHRTab prev, PHRTab target) {
        footer.switchTab(prev, target);
        footer.setSelectedTab(target);
        ((HeaderFragment) headerRef.get()).setTitle(target.getTitleName());
    }

    /**
     * Adds f as a full page above the tabs. The back-stack entry carries f's class name, which is
     * also its tag.
     */
    public void addFullContentFragment(Fragment f) {
        // The simple name is both tag and back-stack name. That lets onPairFinishedEvent pop to
        // SelectNewDeviceTypeFragment and onActivityResult find MultipleLoginSettingFragment.
        String name = f.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_activity_full_content, f, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
        // Runs the add at once, so the page is attached when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showHeaderSearch(int type, String keyword) {
        // The first call adds the overlay. Later calls reuse it, and the setters run after show,
        // when the fragment is attached.
        if (headerSearch == null) {
            headerSearch = new HeaderSearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_activity_overlay, headerSearch).commitNow();
        }
        getSupportFragmentManager().beginTransaction().show(headerSearch).commitNow();
        headerSearch.setSearchType(type);
        headerSearch.setKeyword(keyword);
        headerSearch.refresh();
    }

    public void hideHeaderSearch() {
        if (headerSearch != null) {
            // Allows state loss, so hiding also works after state is saved; nothing happens if the
            // overlay was never created.
            getSupportFragmentManager().beginTransaction().hide(headerSearch).commitNowAllowingStateLoss();
        }
    }

    public void showHeaderFilter() {
        if (headerFilter == null) {
            headerFilter = new HeaderFilterFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_activity_overlay, headerFilter).commitNow();
        }
        getSupportFragmentManager().beginTransaction().show(headerFilter).commitNow();
    }

    public void hideHeaderFilter() {
        if (headerFilter != null) {
            getSupportFragmentManager().beginTransaction().hide(headerFilter).commitNowAllowingStateLoss();
        }
    }

    /**
     * A request came back unsuccessful: tells the user once, whatever number of requests failed.
     */
    @Override
    public void handleRequestFailure() {
        // Posted to the UI thread, so failures may be reported from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While one dialog is up, further failures are dropped; a finishing activity shows
                // none.
                if (errorDialog != null || isFinishing()) {
                    return;
                }
                errorDialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                errorDialog.setTitle(getString(R.string.dialog_api_error_title));
                errorDialog.setMessage(getString(R.string.dialog_api_error_message));
                errorDialog.setFirstButton(getString(R.string.dialog_btn_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the field re-arms the guard, so a later failure can show a new
                        // dialog.
                        errorDialog.dismiss();
                        errorDialog = null;
                    }
                });
                // Not cancelable, so the confirm button is the only way out and the only place
                // errorDialog is reset.
                errorDialog.setCancelable(false);
                errorDialog.show(getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Switches to the tab whose page handles type and hands it the type and content as a
     * CountedText.
     */
    private void openPushPage(int type, String content) {
        // Example: 6 goes to MINE; 27, 37 or 50 go to ENVIRONMENT_HEALTH; 30 or -1 go to
        // MANAGEMENT.
        if (type == 6) {
            switchTab(PHRTab.MINE);
        } else if ((type >= 26 && type <= 28) || (type >= 36 && type <= 38) || (type >= 42 && type <= 54)) {
            switchTab(PHRTab.ENVIRONMENT_HEALTH);
        } else {
            switchTab(PHRTab.MANAGEMENT);
        }
        // Null content becomes an empty string before it is posted.
        CountedText push = new CountedText(type, content == null ? "" : content);
        // When called from onCreate the activity is not yet resumed, so the push is parked. Only
        // the latest parked push is kept.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            EventBus.getDefault().post(push);
        } else {
            pendingPush = push;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeEvent(HomeEvent event) {
        // Popping everything with INCLUSIVE removes every full page and leaves the tabs.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationClickEvent(NotificationClickEvent event) {
        addFullContentFragment(new NotificationFragment2());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyMessageClickEvent(NotifyMessageClickEvent event) {
        openPushPage(event.type, event.message);
    }

    /**
     * Pairing ends, completed or cancelled: its pages close down to the device list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPairFinishedEvent(PairFinishedEvent event) {
        // INCLUSIVE also removes the SelectNewDeviceTypeFragment entry and every page above it. If
        // no such entry is on the stack, nothing is popped.
        getSupportFragmentManager().popBackStack(SelectNewDeviceTypeFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed() {
        Fragment content = contentRef.get();
        // Only with no full page open may the environment tab consume Back for its own sub-pages.
        // Otherwise the default behaviour pops a page or leaves.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && content instanceof EnvironmentHealthFragment
                && ((EnvironmentHealthFragment) content).goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Social sign-in from the settings page starts its provider through this activity, so the
     * result is handed to that page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag is the simple class name that addFullContentFragment gives. If that page is not
        // open, the result goes nowhere.
        Fragment settings = getSupportFragmentManager().findFragmentByTag(MultipleLoginSettingFragment.class.getSimpleName());
        if (settings != null) {
            settings.onActivityResult(requestCode, resultCode, data);
        }
    }
}
