/*
 * Hosts the dashboard's two sub-pages, base and advanced, in a ViewPager linked to a TabLayout,
 * and reopens the sub-page the user last viewed. Each page change is stored in preferences and
 * resets the application's start time. It also requests that page's data when both tokens are
 * present and posts a DashboardPageChangedEvent. Selecting the advanced page checks the latest
 * health result, and if it is missing or any of five values counts as zero, shows a two-button
 * dialog that can switch to another main tab. A TabRefreshEvent moves the pager to the stored
 * sub-page.
 */
package com.galvonex.app.phr.fragment.dashboard;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.DashboardPageChangedEvent;
import app.event.TabRefreshEvent;
import app.model.DataRow;
import app.util.AppUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.tabs.TabLayout;

import org.jetbrains.annotations.NotNull;

import org.greenrobot.eventbus.Subscribe;

public class DashboardFragment extends PHRBaseFragment implements PHRTab.TabProvider {

    /**
     * The same tab constant is returned by provideTab for every instance.
     */
    private final static PHRTab tab = PHRTab.DASHBOARD;

    @Override
    public PHRTab provideTab() {
        return tab;
    }

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Holds the abnormal-result dialog while it is shown so its buttons can dismiss it; cleared on
     * every dismissal.
     */
    PHRDialogFragment dialog;

    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.vp_viewpager);
        tabLayout = rootView.findViewById(R.id.tab_layout);

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(myFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The listener is a field created once per fragment, so it must come off this pager in
        // onDestroyView before a new view adds it again.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops page events from reaching the listener after this view is gone.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroyView();
    }



    public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        /**
         * Fixed at two; getItem and getPageTitle treat 0 as the base page and every other position
         * as advanced.
         */
        final int pageCount = 2;

        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each branch picks a tablet or phone variant, matching the layout choice in
            // getLayoutId.
            if (position == 0) {
                if (AppUtils.isTablet()) {
                    return DashboardPadBaseFragment.newInstance();
                } else {
                    return DashboardPhoneBaseFragment.newInstance();
                }
            } else {
                if (AppUtils.isTablet()) {
                    return DashboardPadAdvFragment.newInstance();
                } else {
                    return DashboardPhoneAdvFragment.newInstance();
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // Titles are fetched through the application context, not the context field.
                return BaseApplication.getAppContext().getString(R.string.dashboard_sub_tab_title_base);
            } else {
                return BaseApplication.getAppContext().getString(R.string.dashboard_sub_tab_title_advanced);
            }
        }


    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("###", "Manage onPageScrollStateChanged state:" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("###", "Manage onPageScrolled position:" + position);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("###", "Manage onPageSelected position:" + position);

            // Stored first so onViewCreated and the refresh event can reopen this page later.
            PreferenceManager.getInstance().setLastDashboardSubTab(position);

            // Reset on every page change, for both pages.
            HBApplication.startTime = System.currentTimeMillis();

            // Data requests start before other listeners are told of the change.
            loadTabData(position);
            EventBus.getDefault().post(new DashboardPageChangedEvent(position));

            // Only the advanced page triggers the result check; each page logs its own analytics
            // event.
            if (position == 1) {
                showAbnormalDialog();
                HBApplication.getInstance().logEvent("dashboard_advanced_page");
            } else if (position == 0) {
                HBApplication.getInstance().logEvent("dashboard_base_page");
            }
        }
    }

    private void loadTabData(int position) {
        String aptoken = PhrDataStore.getInstance().getApToken();
        String rmcaccount = PhrDataStore.getInstance().getAccessToken();
        // Both tokens must be non-empty; otherwise the change is still stored and announced, but
        // nothing is fetched.
        if (aptoken != null && aptoken.length() > 0 && rmcaccount != null && rmcaccount.length() > 0) {
            // Position 0 starts two requests and position 1 starts three; any other position
            // starts none.
            if (position == 0) {
                PhrRequestService.getInstance().getHealthcoreBpv(aptoken, rmcaccount);
                PhrRequestService.getInstance().getHealthcorePpge(aptoken, rmcaccount);
            } else if (position == 1) {
                PhrRequestService.getInstance().getFrsData(aptoken, rmcaccount);
                PhrRequestService.getInstance().getDmriskData(aptoken, rmcaccount);
                PhrRequestService.getInstance().getHealthRedlightData(aptoken, rmcaccount);
            }
        }
    }

    MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();


    // Prompts the user when there is no last health result or one of its values is zero
    private void showAbnormalDialog() {

        DataRow dataRow = PhrDataStore.getInstance().getLastHealthResult();
        // Only data5 to data9 are checked; the first zero-like value skips the rest.
        if (dataRow == null ||
                isZeroValue(dataRow.data5) ||
                isZeroValue(dataRow.data6) ||
                isZeroValue(dataRow.data7) ||
                isZeroValue(dataRow.data8) ||
                isZeroValue(dataRow.data9))
        {
            PHRDialogFragment.BUTTON_MODE buttonMode = PHRDialogFragment.BUTTON_MODE.TWO;
            PHRDialogFragment phrDialogFragment = PHRDialogFragment.newInstance(2,R.style.CustomDialogFragment, buttonMode);
            // Saved before show so the button handlers, which run later, can dismiss it.
            dialog = phrDialogFragment;
            phrDialogFragment.setTitle(getString(R.string.alert_title_abnormal));
            phrDialogFragment.setMessage(getString(R.string.alert_abnormal));
            phrDialogFragment.setLastTwoButtons(getString(R.string.button_text_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            }, getString(R.string.button_text_redlight), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before switching; the cast that follows requires the host to be
                    // MainActivity.
                    dialog.dismiss();
                    dialog = null;
                    ((MainActivity)getActivity()).switchTab(PHRTab.fromIndex(5));
                }
            });
            // Not cancelable, so back presses and outside taps do not close it; only the buttons
            // do.
            phrDialogFragment.setCancelable(false);
            phrDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Qualified with DashboardFragment.this because the parameter shadows the
                    // field.
                    DashboardFragment.this.dialog = null;
                }
            });
            phrDialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
        }
    }

    // Missing, unparsable or non-positive values count as zero
    private boolean isZeroValue(String dataStr) {
        try {
            if (dataStr != null && dataStr.length() > 0) {
                // A decimal string is tried as a float first, e.g. "1.5" returns false; "0.0" is
                // not above zero and then fails Integer.valueOf, so the catch makes it count as
                // zero.
                if (dataStr.contains(".") && Float.valueOf(dataStr) > 0) {
                    return false;
                }
                // Whole numbers: "12" gives false, "0" or "-3" gives true; text such as "abc"
                // throws and ends as true.
                return Integer.valueOf(dataStr) <= 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for null, for empty strings and for any string that failed to parse.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onNotifySubPagePrefChangedEvent(TabRefreshEvent event) {
        // The pager is null until the first view is created, so an event that arrives earlier is
        // ignored.
        if (viewPager != null) {
            int subpage = PreferenceManager.getInstance().getLastDashboardSubTab();
            // Moving to a different index fires onPageSelected, which stores the page and loads
            // its data again.
            viewPager.setCurrentItem(subpage);
        }
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.fragment_dashboard_for_tablet : R.layout.fragment_dashboard;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViewPager();

        int subpage = PreferenceManager.getInstance().getLastDashboardSubTab();
        // The page listener is already attached, so restoring a different page runs its data load
        // and checks.
        viewPager.setCurrentItem(subpage);
    }
}
