/*
 * Hosts the notification screen: a ViewPager2 with one page per NotificationTab, plus a back
 * button and a more button that opens a popup with read-all and delete-all actions. onViewCreated
 * builds the views, then the popup, then wires the click listeners, and onClick routes the taps
 * from all four buttons. The current page is kept in the static selectedTabPosition by the page
 * callback, and the read-all and delete-all handlers read it to pick which request to send. An
 * event-bus handler refreshes the personal tab badge from the stored unread count, and
 * onDestroyView asks the server for fresh counts before tearing the screen down.
 */
package com.galvonex.app.phr.fragment.notification;

import event.PersonalPushMessageCountsUpdateEvent;
import event.PhrInfoCountsEvent;
import app.event.UserAnnouncementCountsEvent;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.google.android.material.tabs.TabLayout;

public class NotificationFragment2 extends PHRBaseFragment implements View.OnClickListener {
    public static final String TAG = "NotificationFragment2";

    private ConstraintLayout backButton;
    private ConstraintLayout moreButton;
    private TextView titleView;
    /**
     * Static, so it is shared by every instance and outlives the view. It is written only by
     * MyOnPageChangeListener.onPageSelected and read when read-all or delete-all is chosen; it
     * starts at 0, the personal page.
     */
    public static int selectedTabPosition = 0;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private PopupWindow popupWindow;
    private ConstraintLayout readAllButton;
    private ConstraintLayout deleteAllButton;
    private PHRDialogFragment dialogFragment;
    private ImageView tabBadgeIcon;
    /**
     * Kept as a field so onDestroyView can unregister the same callback object that setupViews
     * registered.
     */
    MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.fragment_notification2_tablet : R.layout.fragment_notification2;
    }

    /**
     * onViewCreated calls this first, because the popup and the listener wiring that follow rely
     * on nothing here, while the button fields set here must exist before setButtonListeners runs.
     */
    private void setupViews() {
        backButton = rootView.findViewById(R.id.back_button_main);
        moreButton = rootView.findViewById(R.id.more_button_main);
        titleView = rootView.findViewById(R.id.title);
        titleView.setText(getString(R.string.notifications));
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabs);

        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 禁用滑動切換
        viewPager.setUserInputEnabled(false);

        // Add tabs to TabLayout
        for (int i = 0; i < NotificationTab.values().length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.tab_layout);
            //set view on tab
            if (tab.getCustomView() != null) {
                // Only the personal tab's badge is kept; it is the one the push-count handler
                // updates later. The other tab's badge stays hidden.
                if (i == 0) tabBadgeIcon = tab.getCustomView().findViewById(R.id.badgeIcon);
                // Once the first tab's badge has been found, this check is also true on every
                // later pass, so each pass sets that same badge from the count again.
                if (tabBadgeIcon != null) {
                    // The badge starts from the personal unread count.
                    int unReadCount = PhrDataStore.getInstance().getUnReadPersonalNotificationCount();
                    tabBadgeIcon.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
                }
                TextView titleView = tab.getCustomView().findViewById(R.id.tab_title);
                titleView.setText(NotificationTab.fromIndex(i).getTabName());
            }
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving the pager here fires onPageSelected, which records the position in
                // selectedTabPosition.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // 在所有view设置完成后再注册监听器
        viewPager.registerOnPageChangeCallback(pageChangeListener);
    }

    /**
     * Static and holding no fragment reference, it only logs and stores the selected page in the
     * static field.
     */
    public static class MyOnPageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(TAG, "Notification2 onPageScrolled position:" + position);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "Notification2 onPageSelected position:" + position);
            selectedTabPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "Notification2 onPageScrollStateChanged state:" + state);
        }
    }

    /**
     * The popup is built inside runWhenActivityReady, so popupWindow and both popup buttons stay
     * null until that callback runs, while onClick and updatePopupButtonState read them. Both
     * popup buttons send their taps back to this fragment's onClick.
     */
    private void setupPopupWindow() {
        runWhenActivityReady(activity -> {
            View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_notification_delete_menu, null);
            popupWindow = new PopupWindow(activity);
            popupWindow.setContentView(popupView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);

            readAllButton = popupView.findViewById(R.id.popup_allread_menu_cv);
            readAllButton.setOnClickListener(this);

            deleteAllButton = popupView.findViewById(R.id.popup_all_delete_menu_cv);
            deleteAllButton.setOnClickListener(this);
        });
    }

    /**
     * Passing false clears both listeners so the buttons no longer hold this fragment;
     * onDestroyView does that.
     */
    private void setButtonListeners(boolean isSet) {
        backButton.setOnClickListener(isSet ? this : null);
        moreButton.setOnClickListener(isSet ? this : null);
    }

    /**
     * Read-all is enabled only when the stored unread personal count is above 0, and delete-all
     * only when the push message cursor has at least one row; disabled buttons are drawn at half
     * alpha. If the cursor is null, delete-all keeps whatever state it had before. An exception is
     * logged and leaves the buttons as they were at that point.
     */
    private void updatePopupButtonState() {
        try {
            int unreadCount = PhrDataStore.getInstance().getUnReadPersonalNotificationCount();
            if (unreadCount > 0) {
                readAllButton.setEnabled(true);
                readAllButton.setAlpha(1f);
            } else {
                readAllButton.setEnabled(false);
                readAllButton.setAlpha(0.5f);
            }
            // Get the current push message list
            Cursor cursor = PhrDataStore.getInstance().queryPushMessages();
            // Check if the cursor is not null
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    deleteAllButton.setEnabled(true);
                    deleteAllButton.setAlpha(1f);
                } else {
                    // Disable the delete button and set alpha to indicate disabled state
                    deleteAllButton.setEnabled(false);
                    deleteAllButton.setAlpha(0.5f);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setPopupWindowsButtonEnable: ", e);
        }
    }

    /**
     * Sends three requests, but only when both the AP token and the access token are non-empty; if
     * either is empty, nothing is sent. Any return values are ignored here.
     */
    private void syncNotifications() {
        String token = PhrDataStore.getInstance().getApToken();
        String owner = PhrDataStore.getInstance().getAccessToken();
        if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(owner)) {
            PhrRequestService.getInstance().getPersonalPushMessageCount(token, owner);
            PhrRequestService.getInstance().getBlankTokenStub(token, owner);
            PhrRequestService.getInstance().getBlankStringStub(token, owner);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        setupPopupWindow();
        setButtonListeners(true);
        HBApplication.getInstance().logEvent("notification_list_page");
    }

    @Subscribe
    public void onAppPHRInfoCountsUpdateNotify(PhrInfoCountsEvent dataCountsEvent) {// do noting at this time
    }

    @Subscribe
    public void onUserAnnouncementMessageCountsUpdateNotify(UserAnnouncementCountsEvent dataCountsEvent) {// do noting at this time
    }

    /**
     * Bus events may arrive off the main thread, so the badge update is posted to the main
     * activity's UI thread; if there is no main activity, the event is dropped. The badge is
     * hidden unless the event is both ready and updated, and otherwise it shows only for a stored
     * unread count above 0: a count of 3 shows it and 0 hides it.
     */
    @Subscribe
    public void onPersonalPushMessageCountsUpdateNotify(PersonalPushMessageCountsUpdateEvent dataCountsEvent) {
        Activity activity = HBApplication.getInstance().getMainActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!dataCountsEvent.ready || !dataCountsEvent.updated) {
                        tabBadgeIcon.setVisibility(View.GONE);
                    } else {
                        int unReadCount = PhrDataStore.getInstance().getUnReadPersonalNotificationCount();
                        tabBadgeIcon.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Only the confirm button sends a request, chosen by selectedTabPosition: 0 deletes all
     * personal push messages, 1 deletes all announcements, and any other position sends nothing.
     * Tokens are read when confirm is tapped, not when the dialog opens. dialogFragment tracks the
     * open dialog so onDestroyView can dismiss it, and the dismiss listener clears it again.
     */
    public void showDeleteDialog() {
        PHRDialogFragment deleteDialog = PHRDialogFragment.newInstance(2, R.style.MessageDialog, PHRDialogFragment.BUTTON_MODE.TWO);
        dialogFragment = deleteDialog;
        deleteDialog.setTitle(getString(R.string.delete_notification_request_title));
        deleteDialog.setMessage(getString(R.string.delete_notification_request_message));
        deleteDialog.setLastTwoButtons(getString(R.string.i_think), v -> deleteDialog.dismiss(), getString(R.string.sure), v -> {
            deleteDialog.dismiss();
            String token = PhrDataStore.getInstance().getApToken();
            String owner = PhrDataStore.getInstance().getAccessToken();
            if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(owner)) {
                switch (selectedTabPosition) {
                    case 0:
                        PhrRequestService.getInstance().deleteAllPersonalPushMessageState(token, owner);
                        break;
                    case 1:
                        PhrRequestService.getInstance().deleteAllUserAnnouncementState(token, owner);
                        break;
                }
            }
        });
        deleteDialog.setCancelable(true);
        deleteDialog.setOnDismissListener(dialog -> dialogFragment = null);
        deleteDialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button_main:
                runWhenActivityReady(activity -> activity.getSupportFragmentManager().popBackStack());
                break;
            case R.id.more_button_main:
                // Button states are refreshed before each showing, because the counts can change
                // between openings.
                updatePopupButtonState();
                popupWindow.showAsDropDown(moreButton, 0, 0, Gravity.START);
                break;
            case R.id.popup_allread_menu_cv:
                popupWindow.dismiss();
                String token = PhrDataStore.getInstance().getApToken();
                String owner = PhrDataStore.getInstance().getAccessToken();
                // Read-all has no announcement request, so on any tab other than 0 the popup just
                // closes.
                if (StringUtils.isNotEmpty(token) && StringUtils.isNotEmpty(owner)) {
                    if (selectedTabPosition == 0) {// only handle notification tab
                        PhrRequestService.getInstance().readAllPersonalPushMessageState(token, owner);
                    }
                }
                break;
            case R.id.popup_all_delete_menu_cv:
                popupWindow.dismiss();
                showDeleteDialog();
                break;

        }
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, so the counts are requested again even when nothing changed
        // on this screen.
        syncNotifications();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        // The callback lives on in the field, so unregistering stops it from hearing a pager whose
        // view is gone.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        setButtonListeners(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static class TabsPagerAdapter extends FragmentStateAdapter {
        /**
         * Takes the fragment, so the pages are child fragments tied to its lifecycle.
         */
        public TabsPagerAdapter(@NonNull NotificationFragment2 fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Must match the number of tabs added in setupViews.
            return NotificationTab.values().length;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Page 0 lists personal messages, page 1 announcements.
            return position == 1 ? new NotificationAlertFragment() : NotificationPersonalFragment.newInstance();
        }
    }
}
