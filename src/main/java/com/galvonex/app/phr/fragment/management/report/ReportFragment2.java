/*
 * Fixed-layout menu of health report categories. Thirteen clickable rows are each hard-wired in
 * onClick to a group position from 1 to 13 of menuInfos, and each opens that category's
 * ReportListFragment. Group 0, the measures, has no row here and is reached only through a
 * PushOpenReportEvent that carries a child position. openGroupList and openChildList build the
 * arguments from menuInfos and the device name in HealthSettings, then hand the new fragment to
 * MainActivity. No click is logged, and the push subscription is not sticky, so a push posted
 * before this fragment registers is not delivered here.
 */
package com.galvonex.app.phr.fragment.management.report;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.galvonex.app.phr.R;

import app.event.ManagePageChangedEvent;
import app.event.PushOpenReportEvent;
import app.session2.HealthSettings;

import com.galvonex.app.phr.HealthReportMenuInfo;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class ReportFragment2 extends PHRBaseFragment implements View.OnClickListener {
    private ConstraintLayout backButton;
    private ConstraintLayout healthCheckItem;
    private ConstraintLayout bloodTestItem;
    private ConstraintLayout homeVisitItem;
    private ConstraintLayout medicationItem;
    private ConstraintLayout healthBankItem;
    private ConstraintLayout visitNoteItem;
    private ConstraintLayout dischargeItem;
    private ConstraintLayout evaluationItem;
    private ConstraintLayout dischargeHomeVisitItem;
    private ConstraintLayout transferItem;
    private ConstraintLayout transferOfCareItem;
    private ConstraintLayout assessmentItem;
    private ConstraintLayout serviceRecordItem;

    /**
     * Group 0 here has only these seven labels as children, so a pushed child position must be 0
     * to 6 for openChildList to index it.
     */
    public static final String[] measureTypes = { "血壓", "血糖", "血氧", "體重", "計步", "體溫", "酒測"};

    /**
     * The array index is the group position. The fixed numbers in onClick and the push event's
     * position refer to this order, so entries must keep their places.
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
        return R.layout.fragment_report2;
    }


    private void initViews() {
        // Returning true consumes touches that reach the root, so taps on empty areas are not
        // passed on to views beneath this screen.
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

        // All thirteen rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        healthCheckItem = rootView.findViewById(R.id.health_check_item);
        bloodTestItem = rootView.findViewById(R.id.blood_test_item);
        homeVisitItem = rootView.findViewById(R.id.home_visit_item);
        medicationItem = rootView.findViewById(R.id.medication_item);
        healthBankItem = rootView.findViewById(R.id.health_bank_item);
        visitNoteItem = rootView.findViewById(R.id.visit_note_item);
        dischargeItem = rootView.findViewById(R.id.discharge_item);
        evaluationItem = rootView.findViewById(R.id.evaluation_item);
        dischargeHomeVisitItem = rootView.findViewById(R.id.discharge_home_visit_item);
        transferItem = rootView.findViewById(R.id.transfer_item);
        transferOfCareItem = rootView.findViewById(R.id.transfer_of_care_item);
        assessmentItem = rootView.findViewById(R.id.assessment_item);
        serviceRecordItem = rootView.findViewById(R.id.service_record_item);

        healthCheckItem.setOnClickListener(this);
        bloodTestItem.setOnClickListener(this);
        homeVisitItem.setOnClickListener(this);
        medicationItem.setOnClickListener(this);
        healthBankItem.setOnClickListener(this);
        visitNoteItem.setOnClickListener(this);
        dischargeItem.setOnClickListener(this);
        evaluationItem.setOnClickListener(this);
        dischargeHomeVisitItem.setOnClickListener(this);
        transferItem.setOnClickListener(this);
        transferOfCareItem.setOnClickListener(this);
        assessmentItem.setOnClickListener(this);
        serviceRecordItem.setOnClickListener(this);
    }


    /**
     * Builds arguments for one measure of group 0. The title is the child label, and subTitle is
     * the entry at the same position in the measure names list.
     */
    private void openChildList(int groupPosition, int childPosition) {
        Fragment nextFragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", menuInfos[groupPosition].getDescription());
        bundle.putString("title", menuInfos[groupPosition].getChildren()[childPosition]);

        bundle.putString("accessPHRName",  HealthSettings.getInstance().getDeviceName());
        //special case
        bundle.putString("subTitle", (String) HealthSettings.getInstance().getMeasureNames().get(childPosition));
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
    }



    @Subscribe
    public void onNotifyManagePageChangedEvent(ManagePageChangedEvent event) {
        int n = event.page;

    }

    @Override
    public void onClick(View view) {
        // Each case passes a fixed menuInfos index. For example, the blood test row opens group 2,
        // whose description becomes the id argument of the list screen and whose name becomes its
        // title.
        switch(view.getId()) {
            // 健康檢查報告
            case R.id.health_check_item:
                openGroupList(1);
                break;

            // 血液檢驗
            case R.id.blood_test_item:
                openGroupList(2);
                break;

            // 影像報告
            case R.id.home_visit_item:
                openGroupList(3);
                break;

            // 用藥紀錄
            case R.id.medication_item:
                openGroupList(4);
                break;

            // 健康存摺
            case R.id.health_bank_item:
                openGroupList(5);
                break;

            // 門診病歷
            case R.id.visit_note_item:
                openGroupList(6);
                break;

            // 出院病摘
            case R.id.discharge_item:
                openGroupList(7);
                break;

            // 藥事安全
            case R.id.evaluation_item:
                openGroupList(8);
                break;

            // 居家訪視
            case R.id.discharge_home_visit_item:
                openGroupList(9);
                break;

            // 服務轉介
            case R.id.transfer_item:
                openGroupList(10);
                break;

            // 會員轉案
            case R.id.transfer_of_care_item:
                openGroupList(11);
                break;

            // 收案評估
            case R.id.assessment_item:
                openGroupList(12);
                break;

            // 健康服務記錄
            case R.id.service_record_item:
                openGroupList(13);
                break;
        }
    }

    @Subscribe
    public void onNotifyPushOpenPHRReport(PushOpenReportEvent event) {
        // With a plain subscription, EventBus delivers this only while the fragment is registered,
        // and no sticky copy is removed here.
        int groupPosition = event.groupPosition;

        //special case
        if(groupPosition == 0) {
            int childPosition = event.childPosition;
            openChildList(groupPosition, childPosition);
        } else {
            openGroupList(groupPosition);
        }
    }
}
