/*
 * Hosts two tabs for one institute's report service: ReportHealthFragment with the user's reports,
 * and WebViewFragment loading the "url" argument with its header hidden. onViewCreated reads "url"
 * and "serviceName" from the arguments before initViews and setupTabs, because the title and the
 * second tab depend on them. Each page change is stored through PreferenceManager and resets
 * HBApplication.startTime. A click on rootLayout pops the activity's back stack.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.tabs.TabLayout;

public class ReportServiceFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout rootLayout;

    private TabLayout tabLayout;
    private TabsPagerAdapter tabsAdapter;
    private ViewPager viewPager;
    /**
     * Created with the fragment and attached in setupTabs, so page events are only reported after
     * the tabs exist.
     */
    private MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();
    private String serviceName, url;

    /**
     * 初始化畫面上所有空間
     */
    private void initViews() {
        // Returning true consumes every touch that no child view handled. Those touches stop here
        // instead of reaching whatever lies beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // rootLayout is registered as a click target below; onClick pops the back stack when it is
        // tapped.
        rootLayout = (ConstraintLayout) rootView.findViewById(R.id.rootLayout);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(serviceName);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        rootLayout.setOnClickListener(this);
    }

    /**
     * The child fragment manager makes the tab fragments belong to this fragment.
     * setupWithViewPager builds the tabs from getCount and getPageTitle.
     */
    private void setupTabs() {
        tabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            serviceName = bundle.getString("serviceName");
        }
        initViews();

        setupTabs();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_service;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rootLayout:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Logs every scroll event. Only a page selection has side effects: it saves the position and
     * restarts the HBApplication.startTime clock.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("###", "Education onPageScrollStateChanged state:" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d("###", "Education onPageScrolled position:" + position);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("###", "Education onPageSelected position:" + position);
            PreferenceManager.getInstance().setLastEducationSubTab(position);
            HBApplication.startTime = System.currentTimeMillis();
        }
    }

    /**
     * The page count is fixed at 2. getItem and getPageTitle answer positions 0 and 1 and return
     * null for any other. Pages are built on demand, so the second page reads the outer url field
     * at the moment it is created.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {

        private Context context;
        final int pageCount = 2;

        public TabsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            Bundle bundle;
            switch (position) {
                case 0:
                    fragment = new ReportHealthFragment();
                    break;
                case 1:
                    bundle = new Bundle();
                    bundle.putString("url", url);
                    // Tells the web page fragment to hide its own header, since this screen
                    // already shows a title.
                    bundle.putBoolean("hideHeader", true);
                    fragment = new WebViewFragment();
                    fragment.setArguments(bundle);
                    break;
                default:
                    return null;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.report_tab_label_personal);
                case 1:
                    return getString(R.string.report_tab_label_web);
                default:
                    return null;
            }
        }

    }

}
