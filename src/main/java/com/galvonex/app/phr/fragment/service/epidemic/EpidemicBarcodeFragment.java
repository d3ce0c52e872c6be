/*
 * Shows the stored epidemic UUID as a QR code image and closes itself on tap. onViewCreated binds
 * the views first, then reads the UUID from PreferenceManager and hands it to showBarcode, which
 * draws into qrImage, so the binding must happen before the barcode is drawn.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class EpidemicBarcodeFragment extends PHRBaseFragment implements
		View.OnClickListener {

	private static final String TAG = "EpidemicBarcodeFragment";
	private ConstraintLayout backLayout;
	private ImageView closeButton;
	private ImageView qrImage;

	private void initViews() {

		backLayout = rootView.findViewById(R.id.barcode_layout);
		closeButton = rootView.findViewById(R.id.close_button);
		qrImage = rootView.findViewById(R.id.qr_image);

		backLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// qrImage gets this listener too, but onClick matches neither of its ids for it, so a tap
		// on the code itself does not close the screen.
		qrImage.setOnClickListener(this);

	} // initViews

	private void showBarcode(String content) {

		Log.d(TAG, "setBarcodeImg(content): " + content);

		BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
		try {
			// Renders an 800 by 800 pixel QR bitmap; if encoding throws WriterException the trace
			// is printed and the image stays as it was.
			Bitmap bitmap = barcodeEncoder.encodeBitmap(content,
					BarcodeFormat.QR_CODE, 400 * 2, 400 * 2);
			qrImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	} // showBarcode

	@Override
	public int getLayoutId() {

		return R.layout.fragment_epidemic_barcode;
	}

	@Override
	public void onClick(View v) {
		runWhenActivityReady(activity -> {
			int id = v.getId();
			if (id ==R.id.barcode_layout || id == R.id.close_button) {
				activity.getSupportFragmentManager().popBackStack();
			}
		});

	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();

		String content = PreferenceManager.getInstance().getEpidemicUuid();
		showBarcode(content);

	}

}
