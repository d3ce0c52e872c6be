/*
 * Shows a page of eleven tappable rows, each of which opens a fixed web address through an
 * ACTION_VIEW intent, so the system hands the link to whichever app handles it. setupViews finds
 * every row in rootView and registers this fragment as its click listener, so every tap lands in
 * the single onClick switch. That switch runs inside the callback given to runWhenActivityReady,
 * which also supplies the activity used for the back-stack case.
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

public class GuideFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Row containers filled in by setupViews; all share this fragment as their click listener and
     * are told apart in onClick only by view id.
     */
    private ConstraintLayout layoutExamination, layoutVaccineDoc, layoutVaccineGuide, layoutVaccineMap,
            layoutClinic, layoutReport, layoutTravel, layoutMask, layoutIsolation, layoutHotline, layoutQa;

    /**
     * Layout that rootView holds; every id looked up in setupViews must exist in it, or
     * findViewById returns null and the matching setOnClickListener call throws.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_epidemic_guide;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupViews runs after super.onViewCreated and relies on rootView already holding the
        // inflated layout.
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {

        // A touch goes to the child rows first, so row clicks still work; any touch no row takes
        // reaches this listener, and returning true consumes it rather than passing it back up to
        // parent views.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The lookups must come before the listener registrations below, since each registration
        // uses the field set here.
        layoutExamination = rootView.findViewById(R.id.layoutExamination);
        layoutVaccineDoc = rootView.findViewById(R.id.layoutVaccineDoc);
        layoutVaccineGuide =  rootView.findViewById(R.id.layoutVaccineGuide);
        layoutVaccineMap = rootView.findViewById(R.id.layoutVaccineMap);
        layoutClinic = rootView.findViewById(R.id.layoutClinic);
        layoutReport = rootView.findViewById(R.id.layoutReport);
        layoutTravel = rootView.findViewById(R.id.layoutTravel);
        layoutMask = rootView.findViewById(R.id.layoutMask);
        layoutIsolation = rootView.findViewById(R.id.layoutIsolation);
        layoutHotline = rootView.findViewById(R.id.layoutHotline);
        layoutQa = rootView.findViewById(R.id.layoutQa);

        // One shared listener for all eleven rows; adding a row means a new field, a lookup, a
        // registration here and a case in onClick.
        layoutExamination.setOnClickListener(this);
        layoutVaccineDoc.setOnClickListener(this);
        layoutVaccineGuide.setOnClickListener(this);
        layoutVaccineMap.setOnClickListener(this);
        layoutClinic.setOnClickListener(this);
        layoutReport.setOnClickListener(this);
        layoutTravel.setOnClickListener(this);
        layoutMask.setOnClickListener(this);
        layoutIsolation.setOnClickListener(this);
        layoutHotline.setOnClickListener(this);
        layoutQa.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All cases, including starting the intents, run inside this callback; only the back-stack
        // case uses the activity it receives.
        runWhenActivityReady(activity -> {
            Intent intent;
            // Each row case builds an ACTION_VIEW intent with a fixed https address and starts it.
            // The imgBack case starts nothing and pops the activity's fragment back stack instead.
            switch (view.getId()){
                case R.id.layoutExamination:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://antiflu.cdc.gov.tw/ExaminationCounter"));
                    startActivity(intent);
                    break;
                case R.id.layoutVaccineDoc:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/File/Get/_GsIMFZlOpN4fm4VC2GjwA"));
                    startActivity(intent);
                    break;
                case R.id.layoutVaccineGuide:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/File/Get/_GsIMFZlOpN4fm4VC2GjwA"));
                    startActivity(intent);
                    break;
                case R.id.layoutVaccineMap:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/Page/vleOMKqwuEbIMgqaTeXG8A"));
                    startActivity(intent);
                    break;
                case R.id.layoutClinic:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/MPage/_afAfKlDIk9aNpDdg_36lg"));
                    startActivity(intent);
                    break;
                case R.id.layoutReport:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/MPage/IRvJdHilZERpzIaEHWKAUg"));
                    startActivity(intent);
                    break;
                case R.id.layoutTravel:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/MPage/np0wef4IjYh9hvbiW2BnoQ"));
                    startActivity(intent);
                    break;
                case R.id.layoutMask:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/Page/jcqWcoPbS_p7qfZGpnCKxQ"));
                    startActivity(intent);
                    break;
                case R.id.layoutIsolation:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/MPage/h2486AT49qEfecnvL4VU3g"));
                    startActivity(intent);
                    break;
                case R.id.layoutHotline:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/MPage/mijiK5x3xOJpffIreCwBHg"));
                    startActivity(intent);
                    break;
                case R.id.layoutQa:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.cdc.gov.tw/Category/QAPage/B5ttQxRgFUZlRFPS1dRliw"));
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
