/*
 * Fetches and shows licence details for one drug code passed in the arguments. onViewCreated binds
 * the views, starts the spinner, and sends the request using tokens from PhrDataStore; its result
 * is handled in the subscriber. The subscriber fills the basic fields and adds one link row for
 * each URL in two JSON array strings. It then builds a label/value list in which each
 * manufacturing plant adds three more rows, and finally makes the hidden sections and action
 * button visible. labelList is shared field state that the subscriber appends to, and contentList
 * is built alongside it.
 */
package com.galvonex.app.phr.fragment.about.healthTimeline;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.EpidemicRecord;
import app.health.DebouncedClickListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * Shows license details for drugCode. The request is sent in onViewCreated, and the views are
 * filled when an EpidemicRecord reaches the subscriber method.
 */
public class HealthDrugInfoFragment extends PHRBaseFragment {

    /**
     * The nine fixed labels line up one-to-one with the nine values the subscriber adds to
     * contentList first. Manufacturer labels are appended after them, so both lists must keep
     * equal length and order.
     */
    ArrayList labelList = new ArrayList<>(Arrays.asList("有效日期", "發證日期", "許可證種類", "通關簽審", "劑型", "包裝", "藥品類別", "申請商名", "申請商地"));;
    /**
     * These sections and the action button are made visible only at the end of the subscriber,
     * after all rows are added.
     */
    private ConstraintLayout basicSection, licenseSection, manufacturerSection, detailSection;
    private ImageView backButton;
    private Button actionButton;
    private RotateLoading loadingView;
    /**
     * Stays empty when there are no arguments or the key is missing, and is still sent in the
     * request.
     */
    private String drugCode = "";
    private TextView validDateText, issueDateText, licenseTypeText, nameText, addressText;
    private static final String TAG13 = HealthDrugInfoFragment.class.getSimpleName();

    private void initViews() {

        backButton = rootView.findViewById(2131296531);
        actionButton = rootView.findViewById(2131296434);
        loadingView = rootView.findViewById(2131297899);

        basicSection = rootView.findViewById(2131296974);
        licenseSection = rootView.findViewById(2131297589);
        manufacturerSection = rootView.findViewById(2131297770);
        detailSection = rootView.findViewById(2131296925);

        validDateText = rootView.findViewById(2131296971);
        issueDateText = rootView.findViewById(2131296972);
        licenseTypeText = rootView.findViewById(2131296973);

        nameText = rootView.findViewById(2131297553);
        addressText = rootView.findViewById(2131297588);

        // Leaves the screen by popping the activity's fragment back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back button's listener, so both buttons leave the screen the same
                // way.
                backButton.performClick();
            }
        });
    }

    @Subscribe
    public void onAccessDrugLicenseInfoEventNotify(EpidemicRecord event) {

        // Every view change below runs inside runOnUiThread, so the updates happen on the main
        // thread whichever thread delivers the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the spinner started in onViewCreated before the request was sent.
                loadingView.stop();

                validDateText.setText(event.info.expirationDate);
                issueDateText.setText(event.info.issuingDate);
                licenseTypeText.setText(event.info.licenseType);

                nameText.setText(event.info.chineseName);
                addressText.setText(event.info.applicantAddress);

                // Container that receives one inflated row per image URL, from both JSON arrays.
                LinearLayout previewImageList = rootView.findViewById(2131297769);

                if (event.info.instructionsOfUseImg != null) {
                    try {
                        // The field is a JSON array string. A parse error jumps to the catch,
                        // which stops adding rows, but rows already added stay.
                        JSONArray jsonArray = new JSONArray(event.info.instructionsOfUseImg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            View drugImageItem = LayoutInflater.from(getActivity()).inflate(2131493285, previewImageList, false);
                            TextView labelLabel = drugImageItem.findViewById(2131297420);
                            labelLabel.setText(getString(2131886702));

                            TextView linkText = drugImageItem.findViewById(2131297417);

                            Drawable drawable = getResources().getDrawable(2131231196);
                            // setCompoundDrawables uses the drawable's own bounds, so these 50×50
                            // bounds must be set or the icon does not show at the intended size.
                            drawable.setBounds(0, 0, 50, 50);
                            linkText.setCompoundDrawables(drawable, null, null, null);
                            linkText.setCompoundDrawablePadding(20);

                            linkText.setText(getString(2131886703));

                            // A new local on each pass, so each row's listener opens its own URL.
                            String url = jsonArray.get(i).toString();
                            linkText.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onThrottledClick(View v) {
                                    Log.e(TAG13, "performClick: " + url);
                                    // Opens the URL with an ACTION_VIEW intent, which hands it to
                                    // whichever app on the device handles that URL.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(browserIntent);
                                }
                            });

                            previewImageList.addView(drugImageItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (event.info.outerBoxImg != null) {
                    try {
                        // Same row building as above, with the outer box label and link text.
                        JSONArray jsonArray = new JSONArray(event.info.outerBoxImg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            View drugImageItem = LayoutInflater.from(getActivity()).inflate(2131493285, previewImageList, false);
                            TextView labelLabel = drugImageItem.findViewById(2131297420);
                            labelLabel.setText(getString(2131886709));

                            TextView linkText = drugImageItem.findViewById(2131297417);

                            Drawable drawable = getResources().getDrawable(2131231196);
                            drawable.setBounds(0, 0, 50, 50);
                            linkText.setCompoundDrawables(drawable, null, null, null);
                            linkText.setCompoundDrawablePadding(20);

                            linkText.setText(getString(2131886710));

                            String url = jsonArray.get(i).toString();
                            linkText.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onThrottledClick(View v) {
                                    Log.e(TAG13, "performClick: " + url);
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(browserIntent);
                                }
                            });
                            previewImageList.addView(drugImageItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // values in the same order as the labels in labelList
                ArrayList contentList = new ArrayList<>();

                contentList.add(event.info.expirationDate);
                contentList.add(event.info.issuingDate);
                contentList.add(event.info.licenseType);
                contentList.add(event.info.clearanceDocNo);
                contentList.add(event.info.dosageForm);
                contentList.add(event.info.packaging);
                contentList.add(event.info.category);
                contentList.add(event.info.applicantName);
                contentList.add(event.info.applicantAddress);

                if (event.info.manufacturingPlant != null) {
                    try {
                        // Each plant object must have the keys Name, PlantAddress, CompanyAddress,
                        // Country and Process. getString throws JSONException for a missing key,
                        // and that ends the loop. CompanyAddress and Process are read but their
                        // values are discarded, yet their absence still stops the loop.
                        JSONArray manufactureArray = new JSONArray(event.info.manufacturingPlant);
                        for (int i = 0; i < manufactureArray.length(); i++) {
                            JSONObject jsonObject = manufactureArray.getJSONObject(i);
                            String factoryName = jsonObject.getString("Name");
                            String plantAddress = jsonObject.getString("PlantAddress");
                            jsonObject.getString("CompanyAddress");
                            String country = jsonObject.getString("Country");
                            jsonObject.getString("Process");

                            // All reads for a plant come before these adds, so a plant that fails
                            // adds nothing to either list. Example: two valid plants give 9 + 6 =
                            // 15 rows.
                            labelList.add(getString(2131886708));
                            labelList.add(getString(2131886706));
                            labelList.add(getString(2131886707));

                            contentList.add(factoryName);
                            contentList.add(plantAddress);
                            contentList.add(country);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                LinearLayout factoryDetailList = rootView.findViewById(2131296924);

                // Driven by labelList's size; contentList.get(i) needs contentList to be at least
                // that long.
                for (int i = 0; i < labelList.size(); i++) {
                    View factoryDetailItem = LayoutInflater.from(getActivity()).inflate(2131493285, factoryDetailList, false);
                    TextView labelText = factoryDetailItem.findViewById(2131297420);
                    labelText.setText((CharSequence) labelList.get(i));

                    TextView contentText = factoryDetailItem.findViewById(2131297417);
                    contentText.setText((CharSequence) contentList.get(i));

                    factoryDetailList.addView(factoryDetailItem);
                }

                basicSection.setVisibility(View.VISIBLE);
                licenseSection.setVisibility(View.VISIBLE);
                manufacturerSection.setVisibility(View.VISIBLE);
                detailSection.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            drugCode = bundle.getString("drugCode", "");
        }

        initViews();

        // The spinner runs until the subscriber stops it.
        loadingView.start();

        String userApToken = PhrDataStore.getInstance().getApToken();
        String userAccessToken = PhrDataStore.getInstance().getAccessToken();

        // The result is not returned here; the views are filled only when the matching event
        // reaches the subscriber.
        PhrRequestService.getInstance()
                .accessDrugLicenseInfo(userApToken, userAccessToken, drugCode);
    }

    @Override
    public int getLayoutId() {
        return 2131493130;
    }
}
