/*
 * Shows a single personal Bluetooth device, read from the Parcelable argument "detail", and lets
 * the user rename or remove it. Renaming with a non-empty name stores the device through
 * PhrDataStore.insertPersonalBtDevice. Removing deletes it by MAC address and asks BtDeviceRemover
 * to unbind it. Both paths post BluetoothFragmentEvent, hide the keyboard and pop the back stack.
 * An empty name instead opens a dialog, kept in the dialog field so onDestroyView can dismiss it.
 * Tablets use a different layout with an extra back icon and an edit area.
 */
package com.galvonex.app.phr.fragment.about.device;

import app.api.PhrDataStore;
import app.bluetooth.BtDeviceRemover;
import app.event.BluetoothFragmentEvent;
import app.util.AppUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;

import org.greenrobot.eventbus.EventBus;

public class DeviceDetailFragment extends PHRBaseFragment implements View.OnClickListener{
    //views
    private ConstraintLayout backLayout;
    /**
     * Bound only on tablets, so it is null on phones and every use is guarded by isTablet.
     */
    private ConstraintLayout editLayout;
    private ConstraintLayout focusLayout;
    /**
     * Tablet-only like editLayout; both initViews and onDestroyView check isTablet before touching
     * it.
     */
    private ImageView backIcon;
    private TextView titleText;
    private EditText nameEdit;
    private TextView categoryText;
    private TextView serialNumberText;
    private TextView btcodeText;
    private Button changeButton;
    private Button deleteButton;

    //dialog
    PHRDialogFragment dialog;

    //data
    UploadPersonalBTDeviceDataParam.PersonBTDevice device;

    /**
     * Uses the window token of whatever view holds focus; if nothing is focused, the keyboard is
     * left as it is.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads device, so onViewCreated must set it from the arguments before calling this.
     */
    private void initViews(){
        backLayout = rootView.findViewById(R.id.back);
        if(AppUtils.isTablet()){
            backIcon = rootView.findViewById(R.id.back_icon);
        }
        titleText = rootView.findViewById(R.id.title);
        nameEdit = rootView.findViewById(R.id.device_name_edit);
        categoryText = rootView.findViewById(R.id.category_text);
        serialNumberText = rootView.findViewById(R.id.device_serial_number_text);
        btcodeText = rootView.findViewById(R.id.device_btcode_text);
        changeButton = rootView.findViewById(R.id.changename_button);
        deleteButton = rootView.findViewById(R.id.remove_button);

        changeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        if(AppUtils.isTablet()) {
            editLayout = rootView.findViewById(R.id.layout_edit);
        }

        focusLayout = rootView.findViewById(R.id.layout_focus);
        // Gives the initial focus to layout_focus rather than the name field.
        focusLayout.requestFocus();

        // device is null when no arguments were passed, and the layout defaults remain. Each field
        // is set only when its value is non-null, and getDesignate fills both the title and the
        // edit box.
        if(device != null) {
            if(device.getDesignate() != null) {
                titleText.setText(device.getDesignate());
            }
            if(device.getCategoryname() != null) {
                categoryText.setText(device.getCategoryname());
            }
            if(device.getSerialNumber() != null) {
                serialNumberText.setText(device.getSerialNumber());
            }
            if(device.getBtcode() != null) {
                btcodeText.setText(device.getBtcode());
            }

            if(device.getDesignate() != null) {
                nameEdit.setText(device.getDesignate());
            }

        }
        if(AppUtils.isTablet()) {
            backIcon.setOnClickListener(this);
        }
        backLayout.setOnClickListener(this);

        // Consumes every touch on layout_focus so it does not reach the views beneath.
        focusLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        if(AppUtils.isTablet()) {
            // On tablets, a tap on layout_edit hides the keyboard and leaves the page once, when it
            // lifts. Every touch is consumed.
            editLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideKeyboard();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    return true;
                }
            });
        }

    }



    /**
     * Both buttons do the same thing: they re-enable the change and remove buttons that onClick
     * disabled, then dismiss. Since the dialog cannot be cancelled, these buttons are the only way
     * to re-enable the two buttons after an empty name.
     */
    private void showEmptyNameDialog(){
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,R.style.DialogWithAlphaStyle,PHRDialogFragment.BUTTON_MODE.TWO);
                    DeviceDetailFragment.this.dialog = dialog;
                    dialog.setTitle(getString(R.string.device_name_empty_title));
                    dialog.setMessage(getString(R.string.device_name_empty_message));
                    dialog.setLastTwoButtons(getString(R.string.device_name_empty_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //click cancel
                            changeButton.setEnabled(true);
                            deleteButton.setEnabled(true);

                            DeviceDetailFragment.this.dialog.dismiss();
                            DeviceDetailFragment.this.dialog  = null;
                        }
                    }, getString(R.string.device_name_empty_reenter), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //reenter
                            changeButton.setEnabled(true);
                            deleteButton.setEnabled(true);

                            DeviceDetailFragment.this.dialog.dismiss();
                            DeviceDetailFragment.this.dialog = null;
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clears the field on any dismissal, so onDestroyView does not dismiss
                            // a dialog that is already gone.
                            DeviceDetailFragment.this.dialog = null;
                        }
                    });

                    dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                }
            });
        }

    }


    /**
     * Tablets get fragment_device_detail and phones get fragment_device_detail_test; initViews
     * expects the tablet-only ids only when isTablet is true.
     */
    @Override
    public int getLayoutId() {
        //edit layout and view layout
        if(AppUtils.isTablet()) {
            return R.layout.fragment_device_detail;
        }
        return R.layout.fragment_device_detail_test;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Argument key "detail" must match the key the caller used when it put the Parcelable.
            device = bundle.getParcelable("detail");
        }
        initViews();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changename_button:
                HBApplication.getInstance().logEvent("bt_device_guide_change_finish");
                // Both buttons stay disabled while the click is handled, so a second tap cannot
                // start another save or remove.
                changeButton.setEnabled(false);
                deleteButton.setEnabled(false);
                String name = nameEdit.getText().toString();
                // toString never returns null, so only the length test matters. For example, ""
                // opens the empty-name dialog, while a single space has length 1 and is saved as
                // the name.
                if(name != null && name.length() != 0) {
                    // Changes the device object taken from the arguments, then stores it.
                    device.setDesignate(name);
                    PhrDataStore.getInstance().insertPersonalBtDevice(device);

                    changeButton.setEnabled(true);
                    deleteButton.setEnabled(true);

                    EventBus.getDefault().post(new BluetoothFragmentEvent());

                    hideKeyboard();
                    getActivity().getSupportFragmentManager().popBackStack();

                } else {
                    showEmptyNameDialog();
                }
                break;
            case R.id.remove_button:
                HBApplication.getInstance().logEvent("bt_device_guide_delete_device");
                changeButton.setEnabled(false);
                deleteButton.setEnabled(false);

                // The stored record and the system pairing are both removed by the same MAC
                // address; the remover is given the application context rather than this
                // fragment's.
                PhrDataStore.getInstance().deletePersonalBtDevice(device.getBtmacaddress());
                //unbound device
                BtDeviceRemover remover = new BtDeviceRemover(HBApplication.getInstance().getAppContext());
                remover.requestRemove(device.getBtmacaddress());

                changeButton.setEnabled(true);
                deleteButton.setEnabled(true);

                // Posted after the store has changed, then the page closes.
                EventBus.getDefault().post(new BluetoothFragmentEvent());

                hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // back_icon is reached only on tablets, since only there does it get this listener.
            case R.id.back_icon:
            case R.id.back:
                hideKeyboard();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }


    /**
     * Removes the listeners set in initViews, using the same tablet check for backIcon.
     */
    @Override
    public void onDestroyView() {
        if( dialog != null ) {
            dialog.dismiss();
        }
        if(AppUtils.isTablet()) {
            backIcon.setOnClickListener(null);
        }
        backLayout.setOnClickListener(null);
        changeButton.setOnClickListener(null);
        deleteButton.setOnClickListener(null);

        super.onDestroyView();
    }
}
