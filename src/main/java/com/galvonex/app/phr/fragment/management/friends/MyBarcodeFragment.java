/*
 * Shows an encrypted QR code for the current user and renews it every three minutes.
 * generateQrCode joins the user id (the data3 field of the "access_token" preference row) with the
 * current local time as "id;yyyy/MM/dd HH:mm:ss", encrypts it with Encryptor, and draws the
 * ciphertext as an 800×800 QR bitmap. startCountdown runs a timer that updates the validity label
 * each second; when it ends, it regenerates the code and starts a new timer. onDestroy cancels
 * whichever timer is current.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import app.model.DataRow;

import app.api.PhrDataStore;

import crypto.Encryptor;

/**
 * 顯示加密 QR Code，每 3 分鐘重新產生
 */

public class MyBarcodeFragment extends PHRBaseFragment implements View.OnClickListener {

    private static final String TAG = MyBarcodeFragment.class.getSimpleName();

    private ConstraintLayout closeLayout;
    private ImageView closeButton;
    private ImageView barcodeImage;
    private TextView timerText;

    /**
     * Holds the current timer. cancelCountdown sets it back to null, so calling cancel again does
     * nothing.
     */
    private CountDownTimer countDownTimer = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_barcode;
    }

    private void initViews(){
        closeLayout = rootView.findViewById(R.id.barcode_btn_close_layout);
        closeButton = rootView.findViewById(R.id.barcode_btn_close);
        barcodeImage = rootView.findViewById(R.id.barcode_image);
        timerText = rootView.findViewById(R.id.barcode_bottom_time_valid);

        closeLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        barcodeImage.setOnClickListener(this);

    }

    /**
     * On a WriterException the stack trace is printed and the image view keeps whatever it showed
     * before.
     */
    private void renderBarcode(String content){

        Log.d(TAG, "setBarcodeImg(content)");

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, 800, 800);
            barcodeImage.setImageBitmap(bitmap);

        }
        catch (WriterException e) {
            e.printStackTrace();
        }

    }

    private void generateQrCode() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        String dateString = sdf.format(new Date());

        // Falls back to an empty id when the row or its data3 is missing or empty, which gives a
        // plain string that starts with ";".
        String defaultUserId = "";
        DataRow dataRow = PhrDataStore.getInstance().getPreference("access_token");
        if (dataRow != null && dataRow.data3 != null && dataRow.data3.length() > 0) {
            defaultUserId = dataRow.data3;
        }

        String originalString = defaultUserId + ";" + dateString;
        //原始字串 (content not logged)
        Log.d(TAG, "EncryptQrCodeString(message)");


        Encryptor qrCodeEncryptor = new Encryptor();
        // Any failure while decoding the key or IV, or while encrypting, is printed and skipped.
        // The previous barcode stays on screen and the caller still starts the countdown.
        try {
            SecretKey key = qrCodeEncryptor.decodeKey("REPLACE_WITH_QR_KEY_BASE64");
            IvParameterSpec ivParameterSpec = qrCodeEncryptor.decodeIv("REPLACE_WITH_QR_IV_BASE64");
            String cipherText = qrCodeEncryptor.encrypt(originalString, key, ivParameterSpec);
            //加密後資料 (content not logged)
            Log.d(TAG, "EncryptQrCodeString(result)");

            renderBarcode(cipherText);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onFinish, so the timer that just ended is replaced by a fresh one for the new
     * code.
     */
    private void refreshBarcode() {
        generateQrCode();
        startCountdown();
    }

    private void startCountdown() {
        // 6000 * 30 is 180000 ms, three minutes, with onTick every 1000 ms.
        countDownTimer = new CountDownTimer(6000 * 30, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(String.format(Locale.TAIWAN, getString(R.string.qr_code_valid_for), formatRemaining(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                refreshBarcode();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Turns the remaining milliseconds into mm:ss by subtracting whole hours from the minutes and
     * whole minutes from the seconds. Example: 125000 ms gives 2 minutes and 125 − 120 = 5
     * seconds, so "02:05".
     */
    private String formatRemaining(long millisUntilFinished) {
        return String.format(Locale.TAIWAN,"%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        generateQrCode();
        startCountdown();
    }

    @Override
    public void onClick(View view) {
        runWhenActivityReady((FragmentActivity activity)->{
            switch (view.getId()){
                case R.id.barcode_btn_close_layout:
                case R.id.barcode_btn_close:

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    fragmentManager.popBackStack();

                    break;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish no longer update views or regenerate the code
        // after the fragment is destroyed.
        cancelCountdown();
    }
}
