/*
 * Hosts a two-tab pager of record-sharing lists, with pages made by ShareForMeFragment and
 * ShareToOtherFragment and tab titles supplied by the adapter. On tablets the back button is
 * hidden and a share button posts a HomeEvent; on phones the share button is hidden and back pops
 * the back stack. Each page selection resets HBApplication.startTime, posts a PageSelectedEvent
 * with the position and logs an analytics event for that tab. onDestroyView removes the listeners
 * that setupViews attached.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import app.event.HomeEvent;
import app.event.PageSelectedEvent;
import org.greenrobot.eventbus.EventBus;
import app.util.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.galvonex.app.phr.R;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.business.data.RecordSharingTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.google.android.material.tabs.TabLayout;

public class RecordSharingFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backButtonLayout;
    private ConstraintLayout shareButtonLayout;
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView titleView;

    /**
     * A single instance is kept so onDestroyView can remove exactly the listener that setupViews
     * added.
     */
    MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int pos) {

        }

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

        }

        /**
         * Restarts the shared start time, then tells bus subscribers which page is now shown.
         * Position 0 logs the shared-to-me page name and position 1 the shared-to-somebody page
         * name; no other position occurs with two pages.
         */
        @Override
        public void onPageSelected(int pos) {
            Log.d("###", "RecordSharingFragment onPageSelected--position:"+pos);

            HBApplication.startTime = System.currentTimeMillis();

            EventBus.getDefault().post(new PageSelectedEvent(pos));

            if (pos == 1) {
                HBApplication.getInstance().logEvent("more_share_to_somebody_page");
            } else if (pos == 0) {
                HBApplication.getInstance().logEvent("more_share_to_me_page");
            }
        }
    }

    public RecordSharingFragment() {
    }

    private void setupViews() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButtonLayout = (ConstraintLayout) rootView.findViewById(2131297121);
        shareButtonLayout = (ConstraintLayout) rootView.findViewById(2131297736);


        // Only one of the two buttons gets a click listener. onDestroyView checks isTablet again
        // and clears that same button.
        if (AppUtils.isTablet()) {
            backButtonLayout.setVisibility(View.GONE);
            shareButtonLayout.setVisibility(View.VISIBLE);
            shareButtonLayout.setOnClickListener(this);
        } else {
            shareButtonLayout.setVisibility(View.GONE);
            backButtonLayout.setOnClickListener(this);
        }

        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(getString(2131886833));

        viewPager = (ViewPager) rootView.findViewById(2131298715);

        tabLayout = (TabLayout) rootView.findViewById(2131297982);
        // The child fragment manager is used because the pages are nested inside this fragment.
        // setupWithViewPager then builds the tabs from the adapter's page titles.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), getActivity()));
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public int getLayoutId() {
        return 2131492987;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case 2131297736:
                EventBus.getDefault().post(new HomeEvent());
                break;
        }
    }

    @Override
    public void onDestroyView() {

        // Relies on isTablet giving the same answer as it did in setupViews, so the listener
        // cleared is the one that was set.
        if (AppUtils.isTablet() == false) {
            backButtonLayout.setOnClickListener(null);
        } else {
            shareButtonLayout.setOnClickListener(null);
        }
        viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroyView();
    }

    public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        final int pageCount = 2;

        private Context context;

        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {

            super(fm);
            this.context = context;

        }

        @Override
        public Fragment getItem(int position) {

            // Any position past 1 falls back to the position 0 page, although getCount keeps
            // positions to 0 and 1.
            switch (position) {
                case 0:
                    return ShareForMeFragment.newInstance();
                case 1:
                    return ShareToOtherFragment.newInstance();
                default:
                    return ShareForMeFragment.newInstance();
            }

        }

        @Override
        public int getCount() {

            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Tab indexes in RecordSharingTab start at 1, so position 0 maps to index 1 and
            // position 1 maps to index 2.
            return RecordSharingTab.fromIndex(position + 1).getTabName();
        }

    }


    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Starts the timer when the view first appears; onPageSelected restarts it on each tab
        // change.
        HBApplication.startTime = System.currentTimeMillis();

        setupViews();

    }
}
