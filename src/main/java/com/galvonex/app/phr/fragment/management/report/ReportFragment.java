/*
 * Menu of health report categories shown as an expandable list, plus a route that opens one
 * category from a push notification. menuInfos is the single table: a group position from a click
 * or from a push event indexes into it. openGroupList or openChildList turn that entry into
 * arguments for a new ReportListFragment, which is added through MainActivity. Only group 0
 * expands; its children are the labels in measureTypes, and picking one opens the list for that
 * measure. Each click is logged through HBApplication.logEvent before the list is opened.
 */
package com.galvonex.app.phr.fragment.management.report;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.galvonex.app.phr.R;

import app.event.ManagePageChangedEvent;
import app.event.PushOpenReportEvent;
import app.phr.adapter.HealthReportMenuAdapter;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.HealthReportMenuInfo;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.ManageTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.BaseApplication;

import app.session2.HealthSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ReportFragment extends PHRBaseFragment {
    private ConstraintLayout backButton;
    private ExpandableListView listView;
    private HealthReportMenuAdapter adapter;

    private static final ManageTab reportTab = ManageTab.REPORT;

    /**
     * Child labels of group 0. A child position from a click or a push indexes both this array and
     * HealthSettings.getMeasureNames(), so it must be in range for both.
     */
    public static final String[] measureTypes = { "血壓", "血糖", "血氧", "體重", "計步", "體溫", "酒測", "血紅素",
            "紅血球容積比", "酮體", "尿酸", "總膽固醇"};
    
    /**
     * The array index is the group position. trackGroupClick cases 1 to 13 and the push handler
     * assume this exact order, so inserting or moving an entry shifts every logged event and every
     * pushed target.
     */
    final HealthReportMenuInfo[] menuInfos = {
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.MEASURE, "生理量測資料", "6", measureTypes),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.INSPECTION, "健康檢查報告", "10", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.INSPECTION, "血液檢驗", "12", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.INSPECTION, "影像報告", "14", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.MEDICAL, "用藥紀錄", "1", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.MEDICAL, "健康存摺", "9", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.MEDICAL, "門診病歷", "13", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.MEDICAL, "出院病摘", "11", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.CARE, "藥事安全", "5", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.CARE, "居家訪視", "2", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.CARE, "服務轉介", "3", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.CARE, "會員轉案", "4", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.CARE, "收案評估", "7", null),
            new HealthReportMenuInfo(HealthReportMenuInfo.GroupType.OTHERS, "健康服務記錄", "8", null),
    };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_report;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.excpListView);
        // Returning true consumes touches that reach the root, so taps on empty parts of this
        // screen are not passed on to views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event){
                return true;
            }
        });

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(getString(R.string.health_cht_title));
        backButton = rootView.findViewById(R.id.back_btn_container);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        });

    }

    private void initList() {
        // The group header and child row layouts are passed with the table, and the adapter
        // renders menuInfos in array order.
        adapter = new HealthReportMenuAdapter(BaseApplication.getAppContext(), R.layout.small_menu_group_title, R.layout.small_menu_item, menuInfos);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning false lets ExpandableListView expand or collapse group 0 itself,
                // revealing the measure children.
                if(groupPosition == 0) {
                    return false;
                }

                trackGroupClick(groupPosition);

                openGroupList(groupPosition);
                // Returning true marks the click as handled, so groups 1 to 13 never expand and
                // open their report list instead.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only group 0 has a children array, so the child position alone identifies the
                // measure being logged.
                trackChildClick(childPosition);

                openChildList(groupPosition, childPosition);
                return true;
            }
        });
    }

    private void trackGroupClick(int groupPosition) {
        // The cases follow menuInfos positions 1 to 13. Position 0 never reaches this method,
        // because the group click listener returns before logging it.
        switch(groupPosition) {
            // 健康檢查報告
            case 1:
                HBApplication.getInstance().logEvent("hm_report_health_btn");
                break;
                // 血液檢驗
            case 2:
                HBApplication.getInstance().logEvent("hm_report_blood_btn");
                break;
                // 影像報告
            case 3:
                HBApplication.getInstance().logEvent("hm_report_image_btn");
                break;
                // 用藥紀錄
            case 4:
                HBApplication.getInstance().logEvent("hm_report_drug_history_btn");
                break;
                // 健康存摺
            case 5:
                HBApplication.getInstance().logEvent("hm_report_health_bank_btn");
                break;
                // 門診病歷
            case 6:
                HBApplication.getInstance().logEvent("hm_report_visit_note_btn");
                break;
                // 出院病摘
            case 7:
                HBApplication.getInstance().logEvent("hm_report_discharged_btn");
                break;
                // 藥事安全
            case 8:
                HBApplication.getInstance().logEvent("hm_report_medication_use_btn");
                break;
                // 居家訪視
            case 9:
                HBApplication.getInstance().logEvent("hm_report_evaluation_note_btn");
                break;
                // 服務轉介
            case 10:
                HBApplication.getInstance().logEvent("hm_report_transfer_btn");
                break;
                // 會員轉案
            case 11:
                HBApplication.getInstance().logEvent("hm_report_transfer_of_care_btn");
                break;
                // 收案評估
            case 12:
                HBApplication.getInstance().logEvent("hm_report_assessment_btn");
                break;
                // 健康服務記錄
            case 13:
                HBApplication.getInstance().logEvent("hm_report_health_service_record_btn");
                break;
        }
    }

    private void trackChildClick(int childPosition) {
        // Only child positions 0 to 6 are logged; picking positions 7 to 11 of measureTypes opens
        // their list without logging an event.
        switch(childPosition) {
            // 血壓
            case 0:
                HBApplication.getInstance().logEvent("hm_report_bp_btn");
                break;
                // 血糖
            case 1:
                HBApplication.getInstance().logEvent("hm_report_bg_btn");
                break;
            // 血氧
            case 2:
                HBApplication.getInstance().logEvent("hm_report_bo_btn");
                break;
            // 體重
            case 3:
                HBApplication.getInstance().logEvent("hm_report_weight_btn");
                break;
            // 計步
            case 4:
                HBApplication.getInstance().logEvent("hm_report_step_btn");
                break;
            // 體溫
            case 5:
                HBApplication.getInstance().logEvent("hm_report_temperature_btn");
                break;
            // 酒測
            case 6:
                HBApplication.getInstance().logEvent("hm_report_ethanol_btn");
                break;

        }
    }

    /**
     * Builds arguments for a single measure of group 0. The id is group 0's description, the title
     * is the child label and subTitle is the matching entry of the measure names list.
     */
    private void openChildList(int groupPosition, int childPosition) {
        Fragment nextFragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", menuInfos[groupPosition].getDescription());
        bundle.putString("title", menuInfos[groupPosition].getChildren()[childPosition]);

        bundle.putString("accessPHRName",  HealthSettings.getInstance().getDeviceName());
        //special case
        bundle.putString("subTitle", (String) HealthSettings.getInstance().getMeasureNames().get(childPosition));
        // Both positions are passed on, so the list screen receives which group and which measure
        // were chosen.
        bundle.putInt("groupPosition", groupPosition);
        bundle.putInt("childPosition", childPosition);
        nextFragment.setArguments(bundle);

        ((MainActivity) getActivity()).addFullContentFragment(nextFragment);
    }
    private void openGroupList(int groupPosition) {
        Fragment nextFragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", menuInfos[groupPosition].getDescription());
        bundle.putString("title", menuInfos[groupPosition].getName());
        bundle.putString("accessPHRName", HealthSettings.getInstance().getDeviceName());
        bundle.putInt("groupPosition", groupPosition);
        // A value of -1 marks a whole-category list with no measure chosen.
        bundle.putInt("childPosition", -1);
        nextFragment.setArguments(bundle);

        ((MainActivity) getActivity()).addFullContentFragment(nextFragment);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // initList needs listView, which initViews looks up, so initViews must run first.
        initList();
    }



    @Subscribe
    public void onNotifyManagePageChangedEvent(ManagePageChangedEvent event) {
        int n = event.page;

    }



    /**
     * The push position is read against this fragment's menuInfos, valid range 0 to 13. Only group
     * 0 uses event.childPosition; other groups ignore it. The event is posted sticky before this
     * screen registers, and is taken off once handled.
     */
    @Subscribe(sticky = true)
    public void onNotifyPushOpenPHRReport(PushOpenReportEvent event) {
        // The event is removed before anything is opened, so even if opening throws, the same push
        // is not redelivered on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        int groupPosition = event.groupPosition;

        //special case
        if(groupPosition == 0) {
            // Example: groupPosition 0 with childPosition 1 opens the list for measureTypes[1],
            // passing positions 0 and 1. Group 4 goes to the else branch and opens menuInfos[4]
            // with childPosition -1.
            int childPosition = event.childPosition;
            openChildList(groupPosition, childPosition);
        } else {
            openGroupList(groupPosition);
        }
    }
}
