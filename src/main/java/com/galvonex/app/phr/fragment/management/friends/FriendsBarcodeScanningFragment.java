/*
 * Hosts an embedded barcode scanner view and three navigation buttons. The ZXing CaptureManager
 * that drives the DecoratedBarcodeView is created once the view exists. It then receives the
 * fragment's resume, pause, destroy, save-state and permission-result callbacks, because the
 * manager is driven only by what its host forwards to it. The buttons go back, open the user's own
 * barcode screen, or switch to typing the code by hand.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class FriendsBarcodeScanningFragment extends PHRBaseFragment implements View.OnClickListener {
    private ConstraintLayout backLayout;
    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;
    private Button myBarcodeButton;
    private Button enterCodeButton;

    private void initViews() {
        // Swallows all touches on the root so they do not reach the screen beneath this one.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.back_layout);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.insurance_barcode));
        myBarcodeButton = rootView.findViewById(R.id.my_barcode_button);
        enterCodeButton = rootView.findViewById(R.id.enter_code_button);

        backLayout.setOnClickListener(this);
        myBarcodeButton.setOnClickListener(this);
        enterCodeButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phr_barcode_scanning;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // Looked up after initViews and before the manager is built. The manager must exist before
        // onResume, onPause and onDestroy forward to it, and onResume comes after onViewCreated in
        // the fragment lifecycle.
        barcodeView = rootView.findViewById(R.id.zxing_barcode_scanner);
        captureManager = new CaptureManager(getActivity(), barcodeView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result straight to the manager so it can react to the answer to its camera
        // permission request.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Lets the manager store its own state in the same bundle as the fragment's.
        captureManager.onSaveInstanceState(bundle);
    }

    @Override
    public void onClick(View view) {
        runWhenActivityReady(activity -> {
            switch (view.getId()) {
                case R.id.back_layout:
                    activity.getSupportFragmentManager().popBackStack();

                    break;

                // The braces give the local variable its own scope within the switch.
                case R.id.my_barcode_button: {
                    MyBarcodeFragment myBarcodeFragment = new MyBarcodeFragment();

                    ((MainActivity) activity).addFullContentFragment(myBarcodeFragment);
                }
                    break;

                case R.id.enter_code_button:
                    // Popping before adding lets the entry screen take the scanner's place instead
                    // of opening on top of it.
                    activity.getSupportFragmentManager().popBackStack();


                    FriendsBarcodeEnterFragment friendsBarcodeEnterFragment = new FriendsBarcodeEnterFragment();

                    ((MainActivity) activity).addFullContentFragment(friendsBarcodeEnterFragment);
                    break;
            }
        });
    }
}
