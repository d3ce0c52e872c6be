/*
 * Shows the full-screen detail of one voucher. onViewCreated copies five strings from the
 * arguments, then initViews fills the text views and wires the back button, then generateQrCode
 * draws the qrCode string as a QR bitmap. That order is required because generateQrCode draws into
 * qrImage, which initViews assigns, and both read the fields set from the arguments.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class MemberProductVoucherFragment extends PHRBaseFragment {

    private ConstraintLayout backButton;
    private ImageView qrImage;
    private TextView qrCodeText;
    private TextView priceText;
    private TextView expireText;
    private TextView locationText;
    private String title;
    private String qrCode;
    private String price;
    private String expireTime;
    private String location;

    private void initViews(){

        // Consume all touches on the root view
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks each event as handled, so taps don't fall through to views
                // beneath this fragment.
                return true;
            }
        });

        backButton = rootView.findViewById(R.id.backBtn);
        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack closes this page; onDestroy then posts the refresh event.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        qrImage = rootView.findViewById(R.id.qrImage);
        qrCodeText = rootView.findViewById(R.id.qrCodeText);
        priceText = rootView.findViewById(R.id.priceText);
        expireText = rootView.findViewById(R.id.expireText);
        locationText = rootView.findViewById(R.id.locationText);

        qrCodeText.setText(qrCode);
        // The local price shadows the field; this.price is the raw argument value.
        String price = String.format(getString(R.string.voucher_price), this.price);
        priceText.setText(price);
        // An empty expireTime shows R.string.not_attend_text; otherwise the time is inserted into
        // R.string.valid_until_text.
        expireText.setText(expireTime.equals("") ? getString(R.string.not_attend_text) : String.format(getString(R.string.valid_until_text), expireTime));
        locationText.setText(location);
    }

    /**
     * On a WriterException the trace is printed and qrImage keeps whatever image it had.
     */
    private void generateQrCode(){
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {
            // Encodes the argument string as an 800 by 800 pixel QR bitmap.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(qrCode, BarcodeFormat.QR_CODE, 800, 800);
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_product_voucher;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, a VoucherRefreshEvent with refresh true is posted on EventBus.
        // MemberServiceFragment has a handler for this type that re-requests the product list only
        // when refresh is true.
        EventBus.getDefault().post(new MemberServiceFragment.VoucherRefreshEvent(true));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keys match those VoucherAdapter puts in the bundle; without arguments every field stays
        // null.
        Bundle args = getArguments();
        if(args!=null){
            title = args.getString("title");
            qrCode = args.getString("qrCode");
            price = args.getString("price");
            expireTime = args.getString("expireTime");
            location = args.getString("location");
        }

        initViews();
        generateQrCode();
    }
}
