/*
 * Hosts three voucher tabs in a ViewPager; each tab is a MemberProductVoucherContainerFragment
 * with its own type code and the shared currentStatus. A radio group, toggled by the filter
 * button, sets currentStatus, and re-setting the pager adapter rebuilds the pages with the new
 * status. It requests the user's product list from PhrRequestService when its view is created, and
 * again on each VoucherRefreshEvent whose refresh flag is true. The call button opens a
 * TelDialogFragment with the phone number from the arguments.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.content.Context;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.tabs.TabLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;

public class MemberServiceFragment extends PHRBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ConstraintLayout backButton;
    private String hospitalId;
    private String serviceName;
    private ConstraintLayout filterContainer;
    private RadioGroup filterGroup;
    private TextView filterText;
    private ConstraintLayout filterButton;
    ViewPager viewPager;
    TabLayout tabLayout;
    MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();
    /**
     * Starts as "1", which matches the R.string.not_use text that initViews puts in filterText and
     * the notUse mapping in onCheckedChanged.
     */
    private String currentStatus = "1";
    private String phoneNumber;
    TabsPagerAdapter pagerAdapter;
    private Button callButton;

    /**
     * Package-private so MemberProductVoucherFragment, in the same package, can post it; only a
     * true flag triggers a new request.
     */
    static class VoucherRefreshEvent{ //vocher refresh event

        private boolean refresh;

        VoucherRefreshEvent(boolean refresh){
            this.refresh = refresh;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_service;
    }

    /**
     * This fragment is the single click handler for the back, filter and call buttons, and the
     * change listener for the filter group.
     */
    private void initViews(){

        // Consume all touches on the root view
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButton = rootView.findViewById(R.id.backBtn);
        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(serviceName);

        viewPager =  rootView.findViewById(R.id.tabPager);
        tabLayout = rootView.findViewById(R.id.tabs);

        filterContainer = rootView.findViewById(R.id.filterContainer);
        filterText = rootView.findViewById(R.id.filterText);
        filterText.setText(getString(R.string.not_use));
        filterGroup = rootView.findViewById(R.id.filterGroup);
        filterButton = rootView.findViewById(R.id.filterButton);

        callButton = rootView.findViewById(R.id.callButton);

        backButton.setOnClickListener(this);
        filterGroup.setOnCheckedChangeListener(this);
        filterButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    private void setupPager(){
        // Uses the child fragment manager, so the tab pages belong to this fragment rather than to
        // the activity.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        TransitionManager.beginDelayedTransition(filterContainer);
        switch (checkedId){
            case R.id.notUse:
                filterText.setText(getString(R.string.not_use));
                currentStatus = "1";
                break;
            case R.id.used:
                filterText.setText(getString(R.string.used));
                currentStatus = "2";
                break;
            case R.id.expired:
                filterText.setText(getString(R.string.expired));
                currentStatus = "0";
                break;
            case R.id.all:
                filterText.setText(getString(R.string.show_all));
                currentStatus = "all";
                break;
        }
        // notifyDataSetChanged alone keeps the existing pages; setting the adapter again makes the
        // pager create its pages through getItem, which reads the new currentStatus. The index is
        // saved first and restored afterwards so the user stays on the same tab.
        int currentIndex = viewPager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Hides the choices once one has been picked.
        group.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.filterButton:
                // Animates the filter group as it toggles between shown and hidden.
                TransitionManager.beginDelayedTransition(filterContainer);
                if(filterGroup.getVisibility()==View.VISIBLE){
                    filterGroup.setVisibility(View.GONE);
                }else{
                    filterGroup.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.callButton:
                Bundle arg = new Bundle();
                // The dialog title is R.string.tel_title with serviceName inserted; the content is
                // the phone number, or "" when the argument is absent.
                arg.putString("dialogTitle", String.format(getString(R.string.tel_title),serviceName));
                arg.putString("dialogContent", phoneNumber);
                DialogFragment telFragment = TelDialogFragment.newInstance(arg);
                if(getFragmentManager()!=null){
                    telFragment.show(getFragmentManager(), "dialog");
                }
                break;
        }
    }

    @Subscribe
    public void onGetMemberProductVoucherEvent(VoucherRefreshEvent event){
        // A false flag is ignored. The request uses the same tokens and empty arguments as the one
        // made in onViewCreated.
        if(event.refresh){
            String pakageName = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            PhrRequestService.getInstance().getSelectLandseedUserHealthproduct(pakageName, accessToken, "", "");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String pakageName = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // The product list is requested before the arguments are read or the views are built.
        PhrRequestService.getInstance().getSelectLandseedUserHealthproduct(pakageName, accessToken, "", "");

        Bundle args = getArguments();
        if(args!=null){
            hospitalId = args.getString("hospitalId");
            serviceName = args.getString("serviceName");
            phoneNumber = args.getString("phoneNumber", "");
        }

        initViews();
        setupPager();
    }

    /**
     * Position 0 gets type "2", position 1 gets type "1" with tips shown, and position 2 gets type
     * "3"; getPageTitle uses the same order. Because getCount is fixed at 3, the null returns past
     * position 2 are not reached through the pager.
     */
    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        final int pageCount = 3;
        private Context context;

        public TabsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle arg;
            Fragment fragment;
            switch (position){
                case 0:
                    arg = new Bundle();
                    arg.putString("voucherType", "2");
                    arg.putString("currentStatus", currentStatus);
                    fragment = new MemberProductVoucherContainerFragment();
                    fragment.setArguments(arg);
                    return fragment;
                case 1:
                    arg = new Bundle();
                    arg.putString("voucherType", "1");
                    arg.putString("currentStatus", currentStatus);
                    arg.putBoolean("showTips", true);
                    fragment = new MemberProductVoucherContainerFragment();
                    fragment.setArguments(arg);
                    return fragment;
                case 2:
                    arg = new Bundle();
                    arg.putString("voucherType", "3");
                    arg.putString("currentStatus", currentStatus);
                    fragment = new MemberProductVoucherContainerFragment();
                    fragment.setArguments(arg);
                    return fragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0:
                    return getString(R.string.char_food_voucher);
                case 1:
                    return getString(R.string.char_body_voucher);
                case 2:
                    return getString(R.string.char_ticket_voucher);
            }
            return null;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

            Log.d("###", "Education onPageScrollStateChanged state:"+state);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.d("###","Education onPageScrolled position:"+arg0);
        }

        /**
         * Runs only when the selected page changes, so until then the call button keeps its layout
         * visibility. Each change stores the tab index through PreferenceManager and resets
         * HBApplication.startTime, and the call button is visible only on position 1.
         */
        @Override
        public void onPageSelected(int position) {
            Log.d("###", "Education onPageSelected position:"+position);

            PreferenceManager.getInstance().setLastEducationSubTab(position);
            HBApplication.startTime = System.currentTimeMillis();


            switch (position) {
                case 0:
                case 2:
                    callButton.setVisibility(View.GONE);
                    break;
                case 1:
                    callButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

}
