/*
 * Shows the signed-in member's identifiers as two images, a CODE_128 barcode and a QR code, both
 * encoding the same "data3-data6" text from the member info in PhrDataStore. onViewCreated calls
 * initViews first, which finds the two ImageViews and wires the back button, and then
 * showBarcodes, which fills those views. If either identifier is empty, a toast appears instead
 * and the images are not set.
 */
package com.galvonex.app.phr.fragment.service;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;
import java.util.Map;

import app.api.PhrDataStore;
import app.health.DebouncedClickListener;
import app.model.DataRow;
import org.apache.commons.lang3.StringUtils;

/**
 * Depends on PHRBaseFragment for rootView, which initViews reads, and for runWhenActivityReady,
 * which the back button uses.
 */
public class EhsBarcodeFragment extends PHRBaseFragment { //Barcode display fragment with QR and barcode images
    private static final String logTag = EhsBarcodeFragment.class.getSimpleName();
    private ImageView  qrCodeView;
    private ImageView  barcodeView;
    private ConstraintLayout  backButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ehs_barcode;
    }

    /**
     * UI initialization: title and back action
     */
    private void initViews(){
        //Event isolation to avoid passing through
        rootView.setOnTouchListener((view, motionEvent) -> true);

        //Set page title
        ((TextView) rootView.findViewById(R.id.title)).setText(getString(R.string.ehs_barcode_title));

        //Bind view components
        backButton = rootView.findViewById(R.id.back_button);
        // These lookups must run before showBarcodes, which writes into qrCodeView and
        // barcodeView.
        qrCodeView = rootView.findViewById(R.id.qr_code_img);
        barcodeView = rootView.findViewById(R.id.barcode_img);

        //Back to previous page
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The pop goes through runWhenActivityReady's activity callback rather than
                // calling getActivity() directly.
                runWhenActivityReady(activity -> {
                    activity.getSupportFragmentManager().popBackStack();
                });
            }
        });
    }

    private void showBarcodes(){
        //Business ID, user ID and employee ID
        String businessId = "", userId = "", employeeId = "";
        DataRow memberData = PhrDataStore.getInstance().getMemberInfo();
        if (memberData != null) {
            // Null and zero-length values are treated the same and leave the empty default in
            // place.
            if (memberData.data3 != null && memberData.data3.length() > 0){
                businessId = memberData.data3;
            }

            if (memberData.data4 != null && memberData.data4.length() > 0){
                userId = memberData.data4;
            }

            if (memberData.data6 != null && memberData.data6.length() > 0){
                employeeId = memberData.data6;
            }

            // This logs at error level whenever member info exists, whether or not the values are
            // present.
            Log.e(logTag, "(getEnterpriseString) businessId: " + businessId +
                           ", userId: "  + userId  + ", employeeId: " + employeeId);
        }

        //Ensure data is valid before generating barcodes
        if (StringUtils.isNoneEmpty(businessId,  employeeId)) {
            // For example, data3 "B01" and data6 "E77" give "B01-E77". The value read into userId
            // is logged but not encoded.
            String barcodeContent =  businessId + "-" + employeeId;

            // Generate Barcode image
            BarcodeEncoder barEncoder = new BarcodeEncoder();
            // One hint map, with a quiet-zone margin of 2, is shared by both encoders.
            Map<EncodeHintType,Object> hint = new HashMap<>();
            hint.put(EncodeHintType.MARGIN, 2);
            try {
                // 400*2 by 150*2 gives an 800 by 300 pixel bitmap. On a WriterException the view
                // is left as it was and the QR code is still attempted.
                Bitmap bImageLong = barEncoder.encodeBitmap(barcodeContent, BarcodeFormat.CODE_128, 400*2, 150*2, hint);
                barcodeView.setImageBitmap(bImageLong);
            } catch (WriterException e) {
                e.printStackTrace();
                Log.e(logTag, "setBarcodeView: ", e);
            }

            // Generate QR Code image
            BarcodeEncoder qrEncoder = new BarcodeEncoder();
            try {
                // The same content is encoded as an 800 by 800 pixel square.
                Bitmap bImageSquare = qrEncoder.encodeBitmap(barcodeContent, BarcodeFormat.QR_CODE, 400*2, 400*2, hint);
                qrCodeView.setImageBitmap(bImageSquare);
            } catch (WriterException e) {
                e.printStackTrace();
                Log.e(logTag, "setQrCodeView: ", e);
            }
        }
        else {
            // Reached when member info is null or when either businessId or employeeId is empty.
            // No image is set in that case.
            Toast.makeText(getActivity(), "帳戶資料不完整", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        showBarcodes();
    }
}
