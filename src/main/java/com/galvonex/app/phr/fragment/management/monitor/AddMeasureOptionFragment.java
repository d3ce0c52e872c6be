/*
 * Offers the ways to add a measurement for one monitor type: a new-device picker, a Bluetooth
 * device screen, a photo-upload flow or a manual entry form. MonitorAdapter.openAddMeasure creates
 * it with three arguments. readArguments reads them before initViews, so they decide which buttons
 * are visible. Every button first pops the top back-stack entry; each one except close then pushes
 * the next screen through MainActivity.addFullContentFragment. Manual entry maps the type name to
 * a record-entry fragment and logs a matching event name through HBApplication.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment2;
import com.galvonex.app.phr.fragment.about.device.SelectNewDeviceTypeFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordAboutTakeShotFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordBGFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordBPFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordHbHCTFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordKetoFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordSPO2Fragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordSobrietyFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordStepsFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordTCFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordTakeShotFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordTemperatureFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordUrineFragment;
import com.galvonex.app.phr.fragment.addRecord.AddRecordWeightFragment;
import com.galvonex.phr.manager.PreferenceManager;

import org.jetbrains.annotations.NotNull;

import org.apache.commons.lang3.StringUtils;

public class AddMeasureOptionFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Argument keys. MonitorAdapter writes the same strings as literals rather than through these
     * private constants, so a change on one side alone goes unnoticed and the defaults below
     * apply.
     */
    private static final String BUNDLE_KEY_HAS_UPLOAD_PHOTO = "BUNDLE_KEY_HAS_UPLOAD_PHOTO";
    private static final String BUNDLE_KEY_NO_NEED_TO_SHOW_ADD_DATA = "BUNDLE_KEY_NO_NEED_TO_SHOW_ADD_DATA";
    private static final String BUNDLE_KEY_TYPE_NAME = "BUNDLE_KEY_TYPE_NAME";
    private ConstraintLayout closeButton;
    private ConstraintLayout newDeviceButton;
    private ConstraintLayout btDeviceButton;
    private ConstraintLayout takeShotButton;
    private ConstraintLayout addRecordButton;
    /**
     * Defaults used when no arguments are supplied: no photo option, manual entry shown, and an
     * empty type name.
     */
    private boolean hasUploadedPhoto = false;
    private boolean noNeedToShowAddData = false;
    /**
     * An empty type name matches no case in navigateToRecordFragment, so manual entry then opens
     * nothing.
     */
    private String typeName = "";

    @Override
    public int getLayoutId() {
        return 2131493014;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments must run first, because initViews reads the three fields when it sets
        // button visibility.
        readArguments();
        initViews();
    }

    private void initViews() {
        closeButton = rootView.findViewById(R.id.closeButton);
        newDeviceButton = rootView.findViewById(R.id.newDeviceButton);
        btDeviceButton = rootView.findViewById(R.id.btDeviceButton);
        takeShotButton = rootView.findViewById(R.id.takeShotButton);
        addRecordButton = rootView.findViewById(R.id.addRecordButton);
        closeButton.setOnClickListener(this);
        newDeviceButton.setOnClickListener(this);
        btDeviceButton.setOnClickListener(this);
        takeShotButton.setOnClickListener(this);
        addRecordButton.setOnClickListener(this);
        // The photo option appears only when the caller set the photo flag; MonitorAdapter sets it
        // only for 血壓 and 血糖.
        takeShotButton.setVisibility(hasUploadedPhoto ? View.VISIBLE : View.GONE);
        addRecordButton.setVisibility(noNeedToShowAddData ? View.GONE : View.VISIBLE);
        // The Bluetooth device option is hidden only for the exact name 體重. StringUtils.equals
        // also accepts a null typeName without throwing.
        btDeviceButton.setVisibility(StringUtils.equals("體重", typeName) ? View.GONE : View.VISIBLE);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            hasUploadedPhoto = bundle.getBoolean(BUNDLE_KEY_HAS_UPLOAD_PHOTO, false);
            noNeedToShowAddData = bundle.getBoolean(BUNDLE_KEY_NO_NEED_TO_SHOW_ADD_DATA, false);
            // Bundle.getString with a default returns that default both for a missing key and for
            // a key mapped to null, so typeName stays non-null and the String switch in
            // navigateToRecordFragment cannot throw.
            typeName = bundle.getString(BUNDLE_KEY_TYPE_NAME, "");
        }
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull @NotNull FragmentActivity activity) {
                // Every branch calls popBackStack before anything else, so the top back-stack
                // entry is removed before the next screen is added.
                switch (v.getId()) {
                    case R.id.closeButton:
                        activity.getSupportFragmentManager().popBackStack();
                        break;

                    case R.id.addRecordButton:
                        activity.getSupportFragmentManager().popBackStack();
                        // Manual entry is handed to its own method because its target screen
                        // depends on typeName.
                        navigateToRecordFragment();
                        break;
                    case R.id.newDeviceButton:
                        activity.getSupportFragmentManager().popBackStack();
                        SelectNewDeviceTypeFragment fragment = new SelectNewDeviceTypeFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment);
                        break;
                    case R.id.takeShotButton:
                        activity.getSupportFragmentManager().popBackStack();
                        Fragment fragment2;
                        // Users who have not yet acknowledged the photo-upload explanation see
                        // AddRecordAboutTakeShotFragment first. Both fragments get the same
                        // category argument.
                        if (PreferenceManager.getInstance().hasUnderstoodShotUpload()) {
                            fragment2 = new AddRecordTakeShotFragment();
                        } else {
                            fragment2 = new AddRecordAboutTakeShotFragment();
                        }
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("category", getCategoryIndex());
                        fragment2.setArguments(bundle2);
                        ((MainActivity) activity).addFullContentFragment(fragment2);
                        break;
                    case R.id.btDeviceButton:
                        activity.getSupportFragmentManager().popBackStack();
                        BTDeviceFragment2 fragment3 = new BTDeviceFragment2();
                        ((MainActivity) activity).addFullContentFragment(fragment3);
                        break;
                }
            }
        });
    }

    /**
     * Maps typeName to its record-entry fragment and an event name. A name without a case, such as
     * 心律, opens nothing and leaves eventName empty, so no event is logged.
     */
    private void navigateToRecordFragment() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(@NonNull @NotNull FragmentActivity activity) {
                // Stores the current time in the static HBApplication.startTime before the form
                // opens, replacing any earlier value.
                HBApplication.startTime = System.currentTimeMillis();
                String eventName = "";
                switch (typeName) {
                    case "血糖":
                        AddRecordBGFragment fragment = new AddRecordBGFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment);
                        eventName = "add_menu_bg_btn";
                        break;
                    case "血壓":
                        AddRecordBPFragment fragment2 = new AddRecordBPFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment2);
                        eventName = "add_menu_bp_btn";
                        break;
                    case "計步":

                        AddRecordStepsFragment fragment4 = new AddRecordStepsFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment4);
                        eventName = "add_menu_step_btn";
                        break;
                    case "體重":
                        AddRecordWeightFragment fragment3 = new AddRecordWeightFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment3);
                        eventName = "add_menu_weight_btn";
                        break;
                    case "尿酸":
                        AddRecordUrineFragment fragment5 = new AddRecordUrineFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment5);
                        eventName = "add_menu_urine_btn";
                        break;
                    case "體溫":
                        AddRecordTemperatureFragment fragment6 = new AddRecordTemperatureFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment6);
                        eventName = "add_menu_temperature_btn";
                        break;
                    case "酮體":
                        AddRecordKetoFragment fragment7 = new AddRecordKetoFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment7);
                        eventName = "add_menu_keto_btn";
                        break;
                    case "血氧":
                        AddRecordSPO2Fragment fragment8 = new AddRecordSPO2Fragment();
                        ((MainActivity) activity).addFullContentFragment(fragment8);
                        eventName = "add_menu_bo_btn";
                        break;
                    // Both names open the same combined form and log the same event.
                    case "血紅素":
                    case "紅血球容積比":
                        AddRecordHbHCTFragment fragment9 = new AddRecordHbHCTFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment9);
                        eventName = "add_menu_hbhct_btn";
                        break;
                    case "總膽固醇":
                        AddRecordTCFragment fragment10 = new AddRecordTCFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment10);
                        eventName = "add_menu_tc_btn";
                        break;
                    case "酒測":
                        AddRecordSobrietyFragment fragment11 = new AddRecordSobrietyFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment11);
                        eventName = "add_menu_ethanol_btn";
                        break;
                }
                // Skips logging when no case matched.
                if (eventName.length() > 0) {
                    HBApplication.getInstance().logEvent(eventName);
                }
            }
        });
    }


    /**
     * Returns 0 for 血壓 and 1 for 血糖, and every other name falls back to 0, the same as 血壓. With
     * MonitorAdapter's arguments, the photo button that uses this value is visible only for those
     * two types.
     */
    private int getCategoryIndex() {
        switch (typeName) {
            case "血壓":
                return 0;
            case "血糖":
                return 1;
        }
        return 0;
    }
}
