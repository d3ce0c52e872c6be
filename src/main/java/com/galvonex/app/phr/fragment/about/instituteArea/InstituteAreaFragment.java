/*
 * Shows institutes grouped by area, one tab per area in a ViewPager2, each page an
 * InstituteAreaContainerFragment. After the views and tabs are set up, loadInstituteData sends
 * three requests when both tokens are present. A successful InstitutionServiceListEvent restarts
 * loader 0, whose cursor yields the area ids; onLoadFinished then rebuilds the tab list, and
 * loadAreaTabs queries PhrDataStore for each area's institutes. The selected page index is stored
 * in PreferenceManager, and the spinner runs from the requests until the service-list event
 * arrives.
 */
package com.galvonex.app.phr.fragment.about.instituteArea;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import event.InstitutionServiceListEvent;
import app.health.DebouncedClickListener;
import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

public class InstituteAreaFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "InstituteAreaFragment";

    private ConstraintLayout backLayout;
    private RotateLoading loadingView;

    /**
     * Area ids in cursor order, from column 0 of the loader cursor; refilled on each load.
     */
    ArrayList areaIds = new ArrayList();

    TabLayout tabLayout;
    ViewPager2 viewPager;
    TabsPagerAdapter tabsAdapter;

    /**
     * Kept as a field so onDestroyView can unregister the same instance that setupTabs registers.
     */
    MyOnPageChangeListener mPageChangeListener = new MyOnPageChangeListener();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_institute_area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        setupTabs();
        loadInstituteData();
    }

    private void initViews() {
        backLayout = rootView.findViewById( R.id.backLayout );
        backLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView titleTxtView = (TextView) rootView.findViewById( R.id.title );
        titleTxtView.setText( getString( R.string.health_college) );

        viewPager = (ViewPager2) rootView.findViewById(R.id.id_view_pager2);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);

        loadingView = rootView.findViewById(R.id.loadingView);
    }

    /**
     * The adapter must be on the pager before TabLayoutMediator attaches. Passing true makes the
     * mediator rebuild the tabs when the adapter's data changes, so notifyDataSetChanged in
     * onLoadFinished refreshes the titles.
     */
    private void setupTabs() {
        tabsAdapter = new TabsPagerAdapter(this);
        viewPager.setAdapter(tabsAdapter);

        // Swiping is turned off, so pages change only through the tabs or from code.
        viewPager.setUserInputEnabled(false);

        new TabLayoutMediator(tabLayout, viewPager, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(tabsAdapter.getTitle(position));
            }
        }).attach();

        viewPager.registerOnPageChangeCallback(mPageChangeListener);
    }

    /**
     * Keeps fragments and titles as parallel lists, so index i is both the page and its tab title.
     * createFragment returns the stored instance rather than a new one, and onLoadFinished clears
     * both lists directly before adding new tabs.
     */
    public static class TabsPagerAdapter extends FragmentStateAdapter {

        private List fragments = new ArrayList();
        private List titles = new ArrayList();

        public TabsPagerAdapter(InstituteAreaFragment f) {
            super(f);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public String getTitle(int position) {
            return (String)titles.get(position);
        }

        @Override
        public Fragment createFragment(int position) {
            return (Fragment)fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    public static class MyOnPageChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d("###", "Education onPageScrollStateChanged state:"+state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            Log.d("###", "Education onPageScrolled position:"+position);
        }

        /**
         * Stores the selected index as the last sub tab and stamps HBApplication.startTime; the
         * other two callbacks only log.
         */
        @Override
        public void onPageSelected(int position) {
            Log.d("###", "Education onPageSelected position:"+position);
            PreferenceManager.getInstance().setLastEducationSubTab( position);

            HBApplication.startTime = System.currentTimeMillis();
        }
    }

    /**
     * For each area id, queries that area's institutes. When at least one row comes back, it adds
     * one page whose arguments hold the rows' ids, areas, names and logos, titled with the first
     * row's area name. An area whose cursor is null or empty gets no tab, so the tab count can be
     * below areaIds.size().
     */
    private void loadAreaTabs(){
        for(int i =0;i<areaIds.size();i++) {
            Cursor c = PhrDataStore.getInstance().queryInstitutionServicesByArea( (String) areaIds.get(i));
            ArrayList instituteName = new ArrayList();
            ArrayList instituteArea = new ArrayList();
            ArrayList instituteId = new ArrayList();
            ArrayList instituteImage = new ArrayList();
            if (c != null) {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            String  hospitalID = c.getString(c.getColumnIndex("hospitalID"));
                            String  areaName = c.getString(c.getColumnIndex("areaName"));
                            String  hospitalName = c.getString(c.getColumnIndex("hospitalName"));
                            String  logo = c.getString(c.getColumnIndex("logo"));
                            instituteId.add(hospitalID);
                            instituteArea.add(areaName);
                            instituteName.add(hospitalName);
                            instituteImage.add(logo);

                        } while (c.moveToNext());

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("listInstituteIds", instituteId);
                        bundle.putStringArrayList("listInstituteAreas", instituteArea);
                        bundle.putStringArrayList("listInstituteNames", instituteName);
                        bundle.putStringArrayList("listInstituteImages", instituteImage);

                        InstituteAreaContainerFragment instituteAreaContainerFragment = InstituteAreaContainerFragment.newInstance();
                        instituteAreaContainerFragment.setArguments(bundle);

                        tabsAdapter.addFragment(instituteAreaContainerFragment, (String) instituteArea.get(0));

                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Restarting loader 0 discards any earlier result and runs the institution query again; the
     * new cursor reaches onLoadFinished.
     */
    private void reloadCursor(){
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                LoaderManager.getInstance(activity).restartLoader(0, null, InstituteAreaFragment.this);
            }
        });
    }

    /**
     * Does nothing before loadingView is bound; otherwise the start or stop is posted to the UI
     * thread once the activity is ready.
     */
    private void setLoading( boolean visible){
        if(loadingView!=null){
            runWhenActivityReady(activity -> {
                activity.runOnUiThread(()->{
                    if(visible){
                        loadingView.start();
                    }else{
                        loadingView.stop();
                    }
                } );
            });
        }
    }

    private void loadInstituteData() {

        String patientToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // Without both tokens, no request is sent and the spinner stays off.
        if(patientToken!=null && patientToken.length()>0 && accessToken!=null && accessToken.length()>0){
            setLoading(true);

            // This class handles no reply to these two requests; only the third leads to the tab
            // reload.
            PhrRequestService.getInstance().getSelectLandseedUserHealthcalendar(patientToken, accessToken,  null, null);
            PhrRequestService.getInstance().getSelectLandseedUserHealthproduct(patientToken, accessToken, "", "");

            PhrRequestService.getInstance().getInstitutionServiceList(patientToken);
        }

    }

    @Subscribe
    public void onGetInstitutionServiceListEvent( InstitutionServiceListEvent event){
        runWhenActivityReady(activity -> {
            activity.runOnUiThread(()->{
                // The spinner is hidden either way; only a success reloads the institution cursor.
                setLoading(false);
                if(event.success){
                    reloadCursor();
                }
            });
        });
    }

    /**
     * Id 0 is the only loader this fragment starts; any other id gets null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if(id==0) // Institution
            return CursorLoaderFactory.getInstance().createInstitutionLoader();

        return null;
    }

    /**
     * A null or empty cursor changes nothing, so the tabs from an earlier load remain.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        if(loader.getId()==0){

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Each delivery builds the areas and their tabs anew, so an area shows once
                        // however often the loader delivers.
                        areaIds.clear();
                        tabsAdapter.fragments.clear();
                        tabsAdapter.titles.clear();
                        do {
                            Log.e(TAG, "getInstitutionArea: " +
                                    "\ngetCount: " + cursor.getCount() +
                                    "\ngetColumnCount: " + cursor.getColumnCount() +
                                    "\ngetColumnNames: " + Arrays.toString(cursor.getColumnNames()) +
                                    "\ngetColumnIndex: " + cursor.getColumnIndex("areaName") +
                                    "\ngetString: " + cursor.getString(0)
                            );
                            areaIds.add(cursor.getString(0));

                        } while (cursor.moveToNext());
                        // Tabs become scrollable above 8 areas on a tablet and above 4 on a phone;
                        // otherwise the mode is left as it was. For example, 6 areas scroll on a
                        // phone but not on a tablet.
                        if(AppUtils.isTablet()){
                            if(areaIds.size()>8) {
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            }

                        }else {
                            if(areaIds.size()>4) {
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            }
                        }

                        // Pages are added only after areaIds is complete. notifyDataSetChanged
                        // then makes the pager, and through the mediator the tabs, pick up the new
                        // list.
                        loadAreaTabs();
                        tabsAdapter.notifyDataSetChanged();


                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in setupTabs, so the pager of a destroyed view no longer
        // holds the shared listener.
        viewPager.unregisterOnPageChangeCallback(mPageChangeListener);
        super.onDestroyView();
    }
}
