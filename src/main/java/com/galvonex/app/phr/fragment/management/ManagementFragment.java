/*
 * Shows a management screen with a header (profile photo, nickname, point balance) above a
 * ViewPager2 of sub-pages, switched by a TabLayout on phones or by hand-built selectable layouts
 * on tablets. onViewCreated wires the views and tabs first, then the pager, header clicks and
 * initial data. That data is read from the caches in PhrDataStore and HealthSettings, and
 * PhrRequestService is asked for whatever is missing. Results come back as EventBus events whose
 * handlers reach the views through runWhenActivityReady, most of them inside runOnUiThread. The
 * chosen sub-page is saved in PreferenceManager on every page change and restored in onResume or
 * on a TabRefreshEvent; push events open full-screen detail fragments on MainActivity.
 */
package com.galvonex.app.phr.fragment.management;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import event.HamiPointEvent;
import app.event.ManagePageChangedEvent;
import event.MembersInfoEvent;
import event.ModifyNicknameEvent;
import app.event.CountedText;
import app.event.PersonalPhotoRefreshEvent;
import app.event.PushOpenReportEvent;
import app.event.QueueFinishedEvent;
import app.event.TabRefreshEvent;
import app.health.DebouncedClickListener;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import app.session2.HealthSettings;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.ManageTab;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.business.data.RecordTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.fragment.about.HamiPointFragment;
import com.galvonex.app.phr.fragment.management.health_report.HealthReportFragment;
import com.galvonex.app.phr.fragment.management.monitor.MonitorFragment;
import com.galvonex.app.phr.fragment.management.my_setting.MyInformationFragment;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.app.phr.fragment.management.report.ReportFragment;
import com.galvonex.app.phr.fragment.management.task.TaskFragment;
import com.galvonex.app.phr.fragment.service.epidemic.MyRecordFragment;
import com.galvonex.app.phr.fragment.service.epidemic.SelfPerceivedFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The host activity is cast to MainActivity in many handlers, so this fragment must be shown
 * inside a MainActivity.
 */
public class ManagementFragment extends PHRBaseFragment implements PHRTab.TabProvider, View.OnClickListener {
    private static final String LOG_TAG = ManagementFragment.class.getSimpleName();
    private static final PHRTab DEFAULT_TAB = PHRTab.MANAGEMENT;
    /**
     * Dialog opened by loadNickname while member info is fetched; the member-info and nickname
     * handlers dismiss it and reset the field to null so it is dismissed only once.
     */
    private ProgressDialogFragment progressDlg;
    /**
     * Set only on phones; on tablets it stays null, and each use of it is reached only after an
     * AppUtils.isTablet() check.
     */
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * One callback instance made with the fragment, so onDestroyView unregisters exactly the
     * object that initPagerAndClicks registered.
     */
    private MyOnPageChangeListener pageChangeListener = new MyOnPageChangeListener();
    private ShapeableImageView userProfileImageView;
    private TextView tvNickName;
    private TextView tvHamiPoint;
    private ConstraintLayout hamiPointLayout;
    //tablet
    private ConstraintLayout monitorLayout;
    /**
     * These tablet-only views are set in initViewsAndTabs only when AppUtils.isTablet() is true
     * and stay null on phones; updateTabSelection returns before touching them on phones.
     */
    private ConstraintLayout reportLayout;
    private ConstraintLayout tabLayoutFour;
    private ConstraintLayout taskLayout;
    private ConstraintLayout tabLayoutFive;
    private TextView monitorText;
    private TextView reportText;
    private TextView tabTextFour;
    private TextView taskText;
    private TextView tabTextFive;
    private ImageView monitorIcon;
    private ImageView reportIcon;
    private ImageView tabIconFour;
    private ImageView taskIcon;
    private ImageView tabIconFive;

    @NonNull
    @Override
    public PHRTab provideTab() {
        // Reports MANAGEMENT as this fragment's tab for PHRTab.TabProvider.
        return DEFAULT_TAB;
    }

    @Override
    public int getLayoutId() {
        // The view ids read later differ between the two layouts, so this check must agree with
        // the one in initViewsAndTabs.
        if (AppUtils.isTablet()) {
            return R.layout.tablet_fragment_management;
        } else {
            return R.layout.fragment_management;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the page callback registered by the second step reads tabLayout on
        // phones, which the first step sets.
        initViewsAndTabs();
        initPagerAndClicks();
    }

    private void initViewsAndTabs() {
        if (AppUtils.isTablet()) {
            // Tablet tabs are five separate layouts; each is made clickable with this fragment as
            // listener and routed through onClick.
            monitorLayout = rootView.findViewById(R.id.monitor_layout);
            reportLayout = rootView.findViewById(R.id.report_layout);
            tabLayoutFour = rootView.findViewById(R.id.tab_layout_four);
            taskLayout = rootView.findViewById(R.id.task_layout);
            tabLayoutFive = rootView.findViewById(R.id.tab_layout_five);
            monitorText = rootView.findViewById(R.id.tab_monitor);
            reportText = rootView.findViewById(R.id.tab_report);
            tabTextFour = rootView.findViewById(R.id.tab_text_four);
            taskText = rootView.findViewById(R.id.tab_task);
            tabTextFive = rootView.findViewById(R.id.tab_text_five);
            monitorIcon = rootView.findViewById(R.id.monitor_icon);
            reportIcon = rootView.findViewById(R.id.report_icon);
            tabIconFour = rootView.findViewById(R.id.tab_icon_four);
            taskIcon = rootView.findViewById(R.id.task_icon);
            tabIconFive = rootView.findViewById(R.id.tab_icon_five);
            monitorLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
            tabLayoutFour.setOnClickListener(this);
            taskLayout.setOnClickListener(this);
            tabLayoutFive.setOnClickListener(this);
        } else {
            tabLayout = rootView.findViewById(R.id.tab_layout);
            // One tab per ManageTab value in index order, so tab position i matches pager page i,
            // which the adapter also sizes from ManageTab.values().
            for (int i = 0; i < ManageTab.values().length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setCustomView(R.layout.main_internal_tab_item);
                // setCustomView inflates the item layout; the null check only skips filling in the
                // icon and name.
                if (tab.getCustomView() != null) {
                    final ImageView img = tab.getCustomView().findViewById(R.id.tabIconImageView);
                    final TextView tw = tab.getCustomView().findViewById(R.id.tabNameTextView);
                    img.setImageResource(ManageTab.fromIndex(i).getResIconId());
                    tw.setText(ManageTab.fromIndex(i).getTabName());
                }
                tabLayout.addTab(tab);
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab scrolls the pager with animation; onPageSelected then calls
                    // selectTab on the already selected tab, which TabLayout reports as a
                    // reselect, so the empty onTabReselected ends the round trip.
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    private void initPagerAndClicks() {
        viewPager = rootView.findViewById(R.id.view_pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(ManagementFragment.this);
        viewPager.setAdapter(adapter);
        // Swiping is off, so pages change only through the tabs, onClick and movePageToPosition.
        viewPager.setUserInputEnabled(false);
        // Keeps every page besides the current one alive offscreen; with three ManageTab values
        // the limit is 2, so all three child fragments stay created once built.
        viewPager.setOffscreenPageLimit(ManageTab.values().length - 1);
        // The callback saves the position and updates phone tabs; it is removed again in
        // onDestroyView.
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        userProfileImageView = rootView.findViewById(R.id.profile_image_view);
        // Photo and nickname taps act the same: on tablets MainActivity switches to the MINE tab,
        // on phones MyInformationFragment is pushed full screen. The photo uses
        // DebouncedClickListener, whose onThrottledClick is overridden here.
        userProfileImageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(@NonNull FragmentActivity activity) {
                        if (AppUtils.isTablet()) {
                            ((MainActivity) activity).switchTab(PHRTab.MINE);
                        } else {
                            MyInformationFragment f1 = new MyInformationFragment();
                            ((MainActivity) activity).addFullContentFragment(f1);
                        }
                    }
                });
            }
        });
        tvNickName = rootView.findViewById(R.id.nickname_textview);
        tvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(@NonNull FragmentActivity activity) {
                        if (AppUtils.isTablet()) {
                            ((MainActivity) activity).switchTab(PHRTab.MINE);
                        } else {
                            MyInformationFragment f1 = new MyInformationFragment();
                            ((MainActivity) activity).addFullContentFragment(f1);
                        }
                    }
                });
            }
        });

        // Tapping the point area opens HamiPointFragment full screen on both phones and tablets.
        hamiPointLayout = (ConstraintLayout) rootView.findViewById(R.id.hami_point_container_layout);
        hamiPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(@NonNull FragmentActivity activity) {
                        HamiPointFragment f = new HamiPointFragment();
                        ((MainActivity) activity).addFullContentFragment(f);
                    }
                });
            }
        });
        tvHamiPoint = rootView.findViewById(R.id.hami_point_textview);
        // Shows the cached balance at once; onGetHamiPointFinishNotify redraws it after a
        // successful fetch.
        showHamiPoint();

        loadNickname();
        // The string from getPatientKey() is decoded as a Base64 image by showPersonalPhoto; when
        // it is empty the photo is requested instead, and the redraw waits for a
        // GET_PERSONAL_PHOTO QueueFinishedEvent.
        if (StringUtils.isNotEmpty(HealthSettings.getInstance().getPatientKey())) {
            showPersonalPhoto();
        } else {
            refreshMemberData();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the monitor, report and task layouts have cases; clicks on the fourth and fifth
        // tablet layouts reach default and change nothing. Each case sets the tablet highlight,
        // then moves the pager, whose onPageSelected saves the position.
        switch (v.getId()) {
            case R.id.monitor_layout:
                updateTabSelection(ManageTab.MONITOR);
                movePageToPosition(ManageTab.MONITOR.ordinal());
                break;
            case R.id.report_layout:
                updateTabSelection(ManageTab.REPORT);
                movePageToPosition(ManageTab.REPORT.ordinal());
                break;
            case R.id.task_layout:
                updateTabSelection(ManageTab.TASK);
                movePageToPosition(ManageTab.TASK.ordinal());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so the pager of the destroyed view stops calling into this
        // fragment; the same instance is registered again on the next onViewCreated.
        viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        super.onDestroyView();
    }

    /**
     * Inner, not static, so it can reach tabLayout; only onPageSelected does any work.
     */
    public class MyOnPageChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {
            if (!AppUtils.isTablet()) {
                // Keeps phone tabs in step when the page changes from code, as in onResume;
                // tablets get their highlight from updateTabSelection instead.
                tabLayout.selectTab(tabLayout.getTabAt(i));
            }
            // Saved on each selection so onResume and onNotifySubPagePrefChangedEvent reopen the
            // same page; ManagePageChangedEvent then tells other subscribers the new index.
            PreferenceManager.getInstance().setLastManageSubTab(i);
            HBApplication.startTime = System.currentTimeMillis();
            EventBus.getDefault().post(new ManagePageChangedEvent(i));
            String logName;
            // Pages 0, 1 and 2 each map to an analytics event name; any other index gives an empty
            // name, and the length check below skips logging.
            switch (i) {
                case 0:
                    logName = "hm_monitor_page";
                    break;
                case 1:
                    logName = "hm_report_page";
                    break;
                case 2:
                    logName = "hm_task_page";
                    break;
                default:
                    logName = "";
            }
            if (logName.length() > 0) {
                HBApplication.getInstance().logEvent(logName);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    private void refreshMemberData() {
        // Both the AP token and the access token must be non-null and non-empty; otherwise no
        // request is sent and the photo stays as it is.
        String patientCode = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        if (patientCode != null && patientCode.length() > 0 && accessToken != null && accessToken.length() > 0)
            PhrRequestService.getInstance().getPersonalPhoto(patientCode, accessToken);
    }

    private void showHamiPoint() {
        String hamiPoint = "0";
        // The balance is kept as a string in data1 of the hamiPoint preference row; a missing row
        // or an empty data1 shows 0.
        DataRow row = PhrDataStore.getInstance().getPreference("hamiPoint");
        if (row != null && row.data1 != null && row.data1.length() > 0) {
            // The ',##0' pattern groups thousands with commas, so a data1 of '1234567' shows as
            // '1,234,567' and '5' as '5'. data1 must hold an integer within int range, since
            // Integer.valueOf throws NumberFormatException otherwise.
            DecimalFormat formatter = new DecimalFormat(",##0");
            hamiPoint = formatter.format(Integer.valueOf(row.data1));
        }

        tvHamiPoint.setText(hamiPoint);
    }

    /**
     * Built from this fragment, so FragmentStateAdapter keeps the page fragments in its child
     * fragment manager and ties them to its lifecycle.
     */
    public static class MyFragmentPagerAdapter extends FragmentStateAdapter {

        public MyFragmentPagerAdapter(ManagementFragment fragment) {
            super(fragment);
        }

        @Override
        public int getItemCount() {
            // Sized from ManageTab like the phone tabs, so positions line up.
            return ManageTab.values().length;
        }

        @NonNull
        @Override
        public Fragment createFragment(int i) {
            // Page 0 is MonitorFragment, 1 is HealthReportFragment and 2 is TaskFragment; any
            // other index also yields MonitorFragment.
            if (i == 0) {
                return MonitorFragment.newInstance();
            }
            if (i == 1) {
                return HealthReportFragment.newInstance();
            }
            if (i == 2) {
                return TaskFragment.newInstance();
            }
            return MonitorFragment.newInstance();
        }
    }

    // Shows the cached nickname, or requests member info and shows a progress dialog.
    private void loadNickname() {
        DataRow drMember = PhrDataStore.getInstance().getMemberInfo();
        // Cached member info with a non-empty data1 is shown at once, with no request and no
        // dialog.
        if (drMember != null && drMember.data1 != null && drMember.data1.length() > 0) {
            tvNickName.setText(drMember.data1);
        } else {
            String patientCode = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            // Without both tokens nothing is requested and the nickname keeps whatever text the
            // layout gives it.
            if (patientCode != null && patientCode.length() > 0 && accessToken != null && accessToken.length() > 0) {
                PhrRequestService.getInstance().getMembersInfo(patientCode, accessToken);
                // getString and getResources throw IllegalStateException when the fragment is not
                // attached; the catch logs it and skips the dialog, while the member-info request
                // above has already been sent.
                try {
                    this.progressDlg = new ProgressDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(R.string.label_reading));
                    bundle.putInt("color", getResources().getColor(R.color.color_black30));
                    this.progressDlg.setArguments(bundle);
                    // Kept in progressDlg so onGetMembersInfoNotify or onModifyNicknameNotify can
                    // dismiss it; the tag is the log tag followed by 'processing'.
                    this.progressDlg.showWithDelay(getChildFragmentManager(), LOG_TAG + "processing", 30000L);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "requestNickName: ", e);
                }
            }
        }
    }

    @Subscribe
    public void onRefreshPersonalPhotoEvent(PersonalPhotoRefreshEvent event) {
        // Only a true flag acts; it repeats the startup choice between drawing the stored photo
        // and requesting it.
        if (event.flag) {
            if (StringUtils.isNotEmpty(HealthSettings.getInstance().getPatientKey())) {
                showPersonalPhoto();
            } else {
                refreshMemberData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the sub-page that onPageSelected saved, then sets the tablet highlight for it;
        // on phones updateTabSelection returns at once.
        int targetPage = PreferenceManager.getInstance().getLastManageSubTab();
        movePageToPosition(targetPage);
        updateTabSelection(ManageTab.fromIndex(targetPage));
    }

    @Subscribe
    public void onNotifySubPagePrefChangedEvent(TabRefreshEvent event) {
        // Lets other code trigger the same restore as onResume by posting a TabRefreshEvent.
        int targetPage = PreferenceManager.getInstance().getLastManageSubTab();
        movePageToPosition(targetPage);
        updateTabSelection(ManageTab.fromIndex(targetPage));
    }

    private void movePageToPosition(int position) {
        // Returns while the view has not been set up yet, for example when an event arrives before
        // onViewCreated.
        if (viewPager == null) return;
        try {
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(@NonNull FragmentActivity activity) {
                    // Goes through runOnUiThread because EventBus handlers can call this off the
                    // main thread; on the main thread the Runnable runs at once.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Jumps without animation; ViewPager2 clamps the index to
                            // 0..itemCount-1, so a saved index of 5 with three pages lands on page
                            // 2.
                            viewPager.setCurrentItem(position, false);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.d(LOG_TAG, "movePageToLastPosition exception: ", e);
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Other queue types are ignored.
        if (event.queueType == QueueType.GET_PERSONAL_PHOTO) {
            showPersonalPhoto();
        }
    }

    private void showPersonalPhoto() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The key is read again when the Runnable runs, so a value cleared in the
                        // meantime shows the fallback drawable. Bytes that BitmapFactory cannot
                        // read give a null bitmap, which leaves the view empty.
                        if (StringUtils.isNotEmpty(HealthSettings.getInstance().getPatientKey())) {
                            byte[] decodedString = Base64.decode(HealthSettings.getInstance().getPatientKey(), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            userProfileImageView.setImageBitmap(decodedByte);
                        } else {
                            userProfileImageView.setImageResource(R.drawable.ic_log_background);
                        }

                    }
                });
            }
        });
    }

    @Subscribe
    public void onGetMembersInfoNotify(MembersInfoEvent membersInfoEvent) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the dialog from loadNickname, if one is open, before showing the
                        // result.
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                            progressDlg = null;
                        }

                        DataRow drMember = PhrDataStore.getInstance().getMemberInfo();
                        // Reads the nickname from PhrDataStore rather than from the event; a
                        // missing or empty value blanks the view instead of keeping old text.
                        if (drMember != null && drMember.data1 != null && drMember.data1.length() != 0) {
                            tvNickName.setText(drMember.data1);
                        } else {
                            tvNickName.setText("");
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onModifyNicknameNotify(ModifyNicknameEvent modifyNicknameEvent) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDlg != null) {
                            progressDlg.dismiss();
                            progressDlg = null;
                        }

                        // On success the new nickname comes from the event itself; on failure the
                        // view keeps its current text and only a toast is shown.
                        if (modifyNicknameEvent.success) {
                            Toast.makeText(activity.getApplicationContext(), R.string.label_set_nickname_successful, Toast.LENGTH_LONG).show();
                            tvNickName.setText(modifyNicknameEvent.nickname);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), R.string.label_set_nickname_fail, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onGetHamiPointFinishNotify(HamiPointEvent event) {
        // Failed fetches are ignored and the last shown balance stays.
        if (event.success) {
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(@NonNull FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showHamiPoint reads the hamiPoint preference row again rather than
                            // taking a value from the event.
                            showHamiPoint();
                        }
                    });
                }
            });
        }
    }

    @Subscribe
    public void onNotifySpecifyPageOpenByPushEvent(CountedText data) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull FragmentActivity activity) {
                // The count selects a screen: 1 and 2 open RecordDataFragment with that number as
                // its tab, 12 to 24 open ReportFragment with code count minus 11 (15 gives 4), 31
                // opens the SpO2 record tab, 33 to 35 open epidemic screens and 11 opens the point
                // page; other counts do nothing.
                switch (data.getCount()) {
                    case 1:
                    case 2:
                        Fragment f0 = new RecordDataFragment();
                        Bundle b0 = new Bundle();
                        b0.putInt("tab", data.getCount());
                        f0.setArguments(b0);
                        ((MainActivity) activity).addFullContentFragment(f0);
                        break;
                    case 12:
                        showReportFragment(activity, 1);
                        break;
                    case 13:
                        showReportFragment(activity, 2);
                        break;
                    case 14:
                        showReportFragment(activity, 3);
                        break;
                    case 15:
                        showReportFragment(activity, 4);
                        break;
                    case 16:
                        showReportFragment(activity, 5);
                        break;
                    case 17:
                        showReportFragment(activity, 6);
                        break;
                    case 18:
                        showReportFragment(activity, 7);
                        break;
                    case 19:
                        showReportFragment(activity, 8);
                        break;
                    case 20:
                        showReportFragment(activity, 9);
                        break;
                    case 21:
                        showReportFragment(activity, 10);
                        break;
                    case 22:
                        showReportFragment(activity, 11);
                        break;
                    case 23:
                        showReportFragment(activity, 12);
                        break;
                    case 24:
                        showReportFragment(activity, 13);
                        break;
                    case 31:
                        Fragment f1 = new RecordDataFragment();
                        Bundle bundle = new Bundle();
                        // Here the tab index comes from RecordTab, not from the count.
                        bundle.putInt("tab", RecordTab.SPO2.getIndex());
                        f1.setArguments(bundle);
                        ((MainActivity) activity).addFullContentFragment(f1);
                        break;
                    case 33:
                        Fragment f2 = new MyRecordFragment();
                        Bundle b1 = new Bundle();
                        b1.putInt("type", 1);
                        // Type 1 also asks to open the latest data; type 2 below sets no such
                        // flag.
                        b1.putBoolean("openLatestData", true);
                        f2.setArguments(b1);
                        ((MainActivity) activity).addFullContentFragment(f2);
                        break;
                    case 34:
                        Fragment f3 = new MyRecordFragment();
                        Bundle b2 = new Bundle();
                        b2.putInt("type", 2);
                        f3.setArguments(b2);
                        ((MainActivity) activity).addFullContentFragment(f3);
                        break;
                    case 35:
                        SelfPerceivedFragment f4 = new SelfPerceivedFragment();
                        ((MainActivity) activity).addFullContentFragment(f4);
                        break;
                    case 11:
                        HamiPointFragment f5 = new HamiPointFragment();
                        ((MainActivity) activity).addFullContentFragment(f5);
                        break;
                }
            }
        });
    }

    /**
     * Adds ReportFragment first, then posts a sticky PushOpenReportEvent with the given code and
     * 0; EventBus keeps the latest sticky event of each type, so a subscriber that registers after
     * this post still receives the code.
     */
    private void showReportFragment(Activity activity, int code) {
        ReportFragment f1 = new ReportFragment();
        ((MainActivity) activity).addFullContentFragment(f1);
        EventBus.getDefault().postSticky(new PushOpenReportEvent(code, 0));
    }

    //tablet
    private void updateTabSelection(ManageTab tab) {
        // Phones return at once because the tablet views are null there. Each case marks the
        // chosen tab's layout, text and icon selected and clears the rest; the fourth and fifth
        // tabs are cleared in every case. A ManageTab other than MONITOR, REPORT or TASK leaves
        // all states as they were.
        if (!AppUtils.isTablet()) return;
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull FragmentActivity activity) {
                // Run on the UI thread because onNotifySubPagePrefChangedEvent can reach this from
                // an EventBus posting thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (tab) {
                            case MONITOR:
                                monitorLayout.setSelected(true);
                                monitorText.setSelected(true);
                                monitorIcon.setSelected(true);
                                reportLayout.setSelected(false);
                                reportText.setSelected(false);
                                reportIcon.setSelected(false);
                                tabLayoutFour.setSelected(false);
                                tabTextFour.setSelected(false);
                                tabIconFour.setSelected(false);
                                taskLayout.setSelected(false);
                                taskText.setSelected(false);
                                taskIcon.setSelected(false);
                                tabLayoutFive.setSelected(false);
                                tabTextFive.setSelected(false);
                                tabIconFive.setSelected(false);
                                break;
                            case REPORT:
                                monitorLayout.setSelected(false);
                                monitorText.setSelected(false);
                                monitorIcon.setSelected(false);
                                reportLayout.setSelected(true);
                                reportText.setSelected(true);
                                reportIcon.setSelected(true);
                                tabLayoutFour.setSelected(false);
                                tabTextFour.setSelected(false);
                                tabIconFour.setSelected(false);
                                taskLayout.setSelected(false);
                                taskText.setSelected(false);
                                taskIcon.setSelected(false);
                                tabLayoutFive.setSelected(false);
                                tabTextFive.setSelected(false);
                                tabIconFive.setSelected(false);
                                break;
                            case TASK:
                                monitorLayout.setSelected(false);
                                monitorText.setSelected(false);
                                monitorIcon.setSelected(false);
                                reportLayout.setSelected(false);
                                reportText.setSelected(false);
                                reportIcon.setSelected(false);
                                tabLayoutFour.setSelected(false);
                                tabTextFour.setSelected(false);
                                tabIconFour.setSelected(false);
                                taskLayout.setSelected(true);
                                taskText.setSelected(true);
                                taskIcon.setSelected(true);
                                tabLayoutFive.setSelected(false);
                                tabTextFive.setSelected(false);
                                tabIconFive.setSelected(false);
                                break;
                        }
                    }
                });
            }
        });
    }
}
