/*
 * Runs a single-shot barcode scan on a page with a title, subtitle, action button and home button.
 * onViewCreated first scales the texts and button down when the font scale is large. It then
 * builds captureManager on the barcode view and starts one decode. captureManager stays null until
 * onViewCreated, so the save-state, permission, pause, resume and destroy callbacks that use it
 * must come after the view is created. The home button posts HomeEvent, and the back button is
 * hidden.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HomeEvent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.R;
import com.galvonex.phr.fragment.BaseFragment;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Hosts a barcode scanner view and forwards lifecycle, state and permission callbacks to
 * captureManager. A scanned code goes to the hosting page as a scan result, as the phone's scanner
 * returns it.
 */
public class QrCodeScannerFragment extends BaseFragment implements View.OnClickListener, BarcodeCallback {
    /**
     * Set in onCreateView; onViewCreated uses it for every lookup.
     */
    protected View rootView;
    private DecoratedBarcodeView barcodeView;
    private TextView titleText;
    private TextView subtitleText;
    private Button actionButton;
    /**
     * 回上一頁按鈕
     */
    private ConstraintLayout backButton;
    /**
     * 回首頁按鈕
     */
    private ConstraintLayout homeButton;
    private CaptureManager captureManager;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_homeButton:
                EventBus.getDefault().post(new HomeEvent());
                break;
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    public View inflateView(LayoutInflater inflater, ViewGroup container, int layout) {
        return inflater.inflate(layout, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflateView(inflater, container, R.layout.fragment_qrcode_scanner);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture manager writes its own state into the same bundle.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = rootView.findViewById(R.id.text_title);
        subtitleText = rootView.findViewById(R.id.text_subtitle);
        actionButton = rootView.findViewById(R.id.btn_actionButton);
        // scaledDensity is the screen density multiplied by the user's font scale.
        float density = getResources().getDisplayMetrics().scaledDensity;

        // 大字體時依比例縮小元件尺寸與文字
        if (density > 2.f) {
            // Each size is multiplied by 2/density, giving what a scaledDensity of 2 would give.
            // At 3.0 a 48px margin becomes 32px, and the int fields drop any fraction.
            ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
            titleParams.topMargin *= (2.f / density);
            titleParams.height *= (2.f / density);
            titleText.setLayoutParams(titleParams);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getTextSize() * (2.f / density));
            ConstraintLayout.LayoutParams subtitleParams = (ConstraintLayout.LayoutParams) subtitleText.getLayoutParams();
            subtitleParams.height *= (2.f / density);
            subtitleParams.verticalBias = 0.79F;
            if (density > 2.3) {
                subtitleParams.verticalBias = 0.82F;
            }
            subtitleText.setLayoutParams(subtitleParams);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleText.getTextSize() * (2.f / density));
            ConstraintLayout.LayoutParams actionParams = (ConstraintLayout.LayoutParams) actionButton.getLayoutParams();
            actionParams.width *= (2.f / density);
            actionParams.height *= (2.f / density);
            if (density > 2.3) {
                actionParams.verticalBias = 0.93F;
            }
            actionButton.setLayoutParams(actionParams);
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionButton.getTextSize() * (2.f / density));
        } else {
            ConstraintLayout.LayoutParams subtitleParams = (ConstraintLayout.LayoutParams) subtitleText.getLayoutParams();
            subtitleParams.verticalBias = 0.78F;
            subtitleText.setLayoutParams(subtitleParams);
        }

        barcodeView = rootView.findViewById(R.id.barcode_scanner);
        captureManager = new CaptureManager(getActivity(), barcodeView);
        // decodeSingle stops after the first decoded code, so barcodeResult is called once per
        // start.
        barcodeView.decodeSingle(this);

        backButton = rootView.findViewById(R.id.cl_backButton);
        homeButton = rootView.findViewById(R.id.btn_homeButton);
        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.scanning_menu_title));
        backButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // The request code and the Intents.Scan.RESULT extra match what IntentIntegrator parses,
        // so the parent can treat this like a scanner activity's result. This fragment must be
        // nested in a parent fragment, since getParentFragment() is used without a check.
        getParentFragment().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, result.getText()));
    }

    @Override
    public void onDestroyView() {
        actionButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // The result goes only to captureManager, which handles the camera permission for the
        // scanner.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming captureManager stops and restarts the camera preview along with the
        // page.
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }
}
