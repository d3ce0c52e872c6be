/*
 * Shows a page of four question rows, each opening a fixed web address through an ACTION_VIEW
 * intent when tapped. setupViews finds the rows in rootView and registers this fragment as their
 * click listener, and onClick maps the clicked view's id to an address inside the
 * runWhenActivityReady callback.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

public class GuideVaccineFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * The four rows reuse the ids layoutVaccineDoc, layoutVaccineGuide, layoutVaccineMap and
     * layoutClinic, so fragment_epidemic_guide_vaccine must declare views under those ids.
     */
    private ConstraintLayout layoutVaccineFaq1, layoutVaccineFaq2, layoutVaccineFaq3, layoutVaccineFaq4;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_epidemic_guide_vaccine;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {

        // Touches no row takes are consumed here and not passed back up to parent views.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Field n pairs with the nth id in this block; for example layoutVaccineFaq3 is the view
        // with id layoutVaccineMap.
        layoutVaccineFaq1 = rootView.findViewById(R.id.layoutVaccineDoc);
        layoutVaccineFaq2 = rootView.findViewById(R.id.layoutVaccineGuide);
        layoutVaccineFaq3 = rootView.findViewById(R.id.layoutVaccineMap);
        layoutVaccineFaq4 = rootView.findViewById(R.id.layoutClinic);

        layoutVaccineFaq1.setOnClickListener(this);
        layoutVaccineFaq2.setOnClickListener(this);
        layoutVaccineFaq3.setOnClickListener(this);
        layoutVaccineFaq4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        runWhenActivityReady(activity -> {
            Intent intent;
            // Cases are keyed by the reused ids, so the same ids lead to different addresses here
            // than on the main guide page.
            switch (view.getId()){
                case R.id.layoutVaccineDoc:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/QAPage/JCyOJznV52tt35_bDBeHfA"));
                    startActivity(intent);
                    break;
                case R.id.layoutVaccineGuide:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/QAPage/yaqfRDwXRIOEAz_FJqF6Gg"));
                    startActivity(intent);
                    break;
                case R.id.layoutVaccineMap:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/QAPage/U6RuirseltWaY9Nd7LuWXA"));
                    startActivity(intent);
                    break;
                case R.id.layoutClinic:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/QAPage/xvN5xl0uGdBq6joYoe3LZw"));
                    startActivity(intent);
                    break;
                case R.id.imgBack:
                    activity.getSupportFragmentManager().popBackStack();
                    break;
                default:
                    intent = new Intent(Intent.ACTION_VIEW);
                    startActivity(intent);
                    break;
            }
        });
    }

}
