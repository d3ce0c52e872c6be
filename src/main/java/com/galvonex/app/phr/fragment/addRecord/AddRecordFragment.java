/*
 * Each click is handed to runWhenActivityReady with a callback that receives the holding activity.
 * The callback stamps HBApplication.startTime, picks the next screen by view id, adds it as full
 * content through MainActivity, and then logs the event name that the chosen branch set. The
 * tablet and phone layouts share these view ids.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment;
import com.galvonex.phr.manager.PreferenceManager;

import app.util.AppUtils;

/**
 * Menu of record types. Each record tile opens its entry screen as full content and logs one
 * analytics event; the capture tile opens the meter photo and the close icon leaves for the
 * management tab.
 */
public class AddRecordFragment extends PHRBaseFragment implements PHRTab.TabProvider, View.OnClickListener{

    /**
     * The tab this fragment reports through provideTab.
     */
    private static final PHRTab TAB = PHRTab.ADD_RECORD;

    private ConstraintLayout layoutBp;
    private ConstraintLayout layoutSpo2;
    private ConstraintLayout layoutWeight;
    private ConstraintLayout layoutBg;
    private ConstraintLayout layoutSteps;
    private ConstraintLayout layoutTemperature;
    private ConstraintLayout layoutSobriety;
    private ConstraintLayout layoutBluetooth;

    private ConstraintLayout layoutTopBar;
    private ConstraintLayout layoutCapture;
    private ConstraintLayout layoutPadOnly;
    private ImageView imageClose;

    @Override
    public PHRTab provideTab() {
        return TAB;
    }

    @Override
    public int getLayoutId() {
        // Both layouts must hold every tile id that initViews looks up, since each found view gets
        // a listener without a null check.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_add_record_pad;
        } else {
            return R.layout.fragment_add_record;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    private void initViews() {
        layoutTopBar = rootView.findViewById(R.id.layoutTopBar);
        if (AppUtils.isTablet()) {
            // The pad-only area is looked up only on tablets, so on phones the field stays null.
            layoutPadOnly = rootView.findViewById(R.id.layoutPadOnly);
        }

        layoutBp = rootView.findViewById(R.id.layoutBp);
        layoutBg = rootView.findViewById(R.id.layoutBg);
        layoutSpo2 = rootView.findViewById(R.id.layoutSpo2);
        layoutWeight = rootView.findViewById(R.id.layoutWeight);
        layoutSteps = rootView.findViewById(R.id.layoutSteps);
        layoutTemperature = rootView.findViewById(R.id.layoutTemperature);
        layoutSobriety = rootView.findViewById(R.id.layoutSobriety);
        layoutBluetooth = rootView.findViewById(R.id.layoutBluetooth);
        layoutCapture = rootView.findViewById(R.id.layoutCapture);
        imageClose = rootView.findViewById(R.id.imageClose);
        // The tiles and the close icon all share this fragment as their listener, and onClick
        // tells them apart by view id.
        layoutCapture.setOnClickListener(this);
        imageClose.setOnClickListener(this);

        layoutBp.setOnClickListener(this);
        layoutBg.setOnClickListener(this);
        layoutSpo2.setOnClickListener(this);
        layoutWeight.setOnClickListener(this);
        layoutSteps.setOnClickListener(this);
        layoutTemperature.setOnClickListener(this);
        layoutSobriety.setOnClickListener(this);
        layoutBluetooth.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity holdingActivity) {

                // The start time is stamped on every click, including capture and close, before
                // any screen is added.
                HBApplication.startTime = System.currentTimeMillis();

                // Only the record tiles and the Bluetooth tile set a name. Capture, close and any
                // unmatched id leave it empty.
                String eventString = "";

                switch (view.getId()) {
                    // Each record branch creates a new entry fragment with no arguments, adds it
                    // as full content, and sets the event name logged after the switch.
                    case R.id.layoutBp: {

                        AddRecordBPFragment fragment = new AddRecordBPFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_bp_btn";

                        break;
                    }
                    case R.id.layoutBg: {

                        AddRecordBGFragment fragment = new AddRecordBGFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_bg_btn";

                        break;
                    }
                    case R.id.layoutSpo2: {

                        AddRecordSPO2Fragment fragment = new AddRecordSPO2Fragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_bo_btn";

                        break;
                    }
                    case R.id.layoutWeight: {

                        AddRecordWeightFragment fragment = new AddRecordWeightFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_weight_btn";

                        break;
                    }
                    case R.id.layoutSteps: {

                        AddRecordStepsFragment fragment = new AddRecordStepsFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_step_btn";

                        break;
                    }
                    case R.id.layoutTemperature: {

                        AddRecordTemperatureFragment fragment = new AddRecordTemperatureFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_temperature_btn";

                        break;
                    }
                    case R.id.layoutSobriety: {

                        AddRecordSobrietyFragment fragment = new AddRecordSobrietyFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "add_menu_ethanol_btn";

                        break;
                    }
                    case R.id.layoutBluetooth: {

                        // This tile opens the device screen rather than a record form and is
                        // logged under the synchronization event name.
                        BTDeviceFragment fragment = new BTDeviceFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        eventString = "synchronization_add";

                        break;
                    }
                    // Which screen opens depends on a stored flag that
                    // AddRecordAboutTakeShotFragment sets once its box is checked. No event is
                    // logged for this tile.
                    case R.id.layoutCapture: {

                        // The photo notice comes first until the user has acknowledged it.
                        Fragment fragment = PreferenceManager.getInstance().hasUnderstoodShotUpload()
                                ? new AddRecordTakeShotFragment() : new AddRecordAboutTakeShotFragment();
                        ((MainActivity) holdingActivity).addFullContentFragment(fragment);

                        break;
                    }
                    // Close switches to the management tab instead of popping the back stack, and
                    // logs nothing.
                    case R.id.imageClose: {

                        ((MainActivity) holdingActivity).switchTab(PHRTab.MANAGEMENT);

                        break;
                    }
                }

                // An empty string means the view has no event, so none is logged.
                if (eventString.length() > 0) {
                    HBApplication.getInstance().logEvent(eventString);
                }
            }
        });
    }
}
