/*
 * Shows the details of one epidemic-related health record: an antigen test, a vaccination, or a
 * self-reported symptom entry. onViewCreated reads the fragment arguments, binds the views and
 * asks PhrRequestService for the record named by fileName. The reply arrives as a PHRDataEvent and
 * is handled on the UI thread. There parseRecordType picks the record type, one type-specific
 * jsoup XML parser fills the rows, and updateUiByRecordType sets the labels, advice and guide
 * fragment. The parsed vital readings and abnormality flags are shared fields, read again by the
 * four dialogs that open when a vital-sign panel is tapped.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.PHRDataEvent;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.business.data.MedicalEvaluationType;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the click listener itself, so the back area and the four vital-sign panels share one
 * onClick that dispatches by view id.
 */
public class EpidemicRecordFragment extends PHRBaseFragment implements View.OnClickListener {

    private static final String TAG = EpidemicRecordFragment.class.getSimpleName();

    /**
     * Abnormality flags are raised by updateAbnormalFlags. They are read when colouring the vital
     * panels and when choosing the self-reported conclusion.
     */
    private boolean hasFever;
    private boolean hasLowOxygen;
    private boolean hasHighHeartRate;
    private boolean hasHighRespirationRate;
    /**
     * Holds one "- name\n" line per symptom whose tag text is "true". parseSymptoms empties it
     * first, and the conclusion logic counts its "-" characters.
     */
    private StringBuffer symptomsBuilder = new StringBuffer();

    /**
     * A reading of 0 is the default, and the dialogs treat it as no reading. temperatureMethod
     * starts as "耳溫", so the ear threshold applies unless a 體溫類型 tag replaces it.
     */
    private double temperature = 0;
    private String temperatureMethod = "耳溫";
    private int oxygenLevel = 0;
    private int heartRate = 0;
    private int respirationRate = 0;
    /**
     * Cut-offs are: fever at ≥ 38 for "耳溫" or ≥ 37.5 otherwise, low oxygen at ≤ 94, high heart
     * rate at > 100 and fast breathing at ≥ 30. updateAbnormalFlags and the four dialogs use these
     * same comparisons.
     */
    private double earFeverThreshold = 38;
    private double otherFeverThreshold = 37.5;
    private int oxygenThreshold = 94;
    private int heartRateThreshold = 100;
    private int respirationThreshold = 30;

    /**
     * Package-private because ResponseParseRunnable reads it. It starts as the "record" argument,
     * and parseRecordType replaces it with 快篩站篩檢, 居家快篩, 疫苗 or 自覺.
     */
    String recordType;
    /**
     * Starts as the "result" argument. parseAntigenResponse overwrites it with "陽性" or "陰性", and
     * updateUiByRecordType formats it into the summary text.
     */
    private String result;
    private String fileName;

    private ConstraintLayout backLayout;
    private TextView titleText;

    private ConstraintLayout firstSectionLayout;
    private ConstraintLayout secondSectionLayout;
    private ConstraintLayout thirdSectionLayout;
    private ConstraintLayout fourthSectionLayout;
    private ConstraintLayout fifthSectionLayout;
    private ConstraintLayout sixthSectionLayout;
    private ConstraintLayout seventhSectionLayout;

    private TextView item1Label;
    private TextView item2Label;
    private TextView item3Label;
    private TextView item4Label;
    private TextView item5Label;

    private TextView detailText1;
    private TextView detailText2;
    private TextView vaccineBrandText;
    private TextView recordDateText;
    private TextView resultText;
    private TextView symptomsText;
    private TextView doseText;
    private TextView nextAppointmentText;

    private ConstraintLayout temperatureLayout;
    private ConstraintLayout oxygenLayout;
    private ConstraintLayout pulseLayout;
    private ConstraintLayout respirationLayout;

    private TextView temperatureDescText;
    private ImageView temperatureIcon;
    private ImageView oxygenIcon;
    private ImageView pulseIcon;
    private ImageView respirationIcon;

    private TextView temperatureText;
    private TextView oxygenText;
    private TextView pulseText;
    private TextView respirationText;

    private ImageView mainIcon;
    private TextView summaryText;
    private TextView conclusionText;
    private TextView adviceText1;
    private TextView adviceText2;
    private TextView adviceText3;
    private TextView adviceText4;
    private TextView adviceText5;
    private TextView adviceText6;

    /**
     * Holds the dialog currently shown, if any. Its dismiss listener sets this back to null, and
     * onDestroy dismisses whatever is still held.
     */
    PHRDialogFragment dialogFragment;

    /**
     * Package-private so LoadingStateRunnable can start and stop it. setLoading does nothing until
     * initViews has assigned it.
     */
    RotateLoading loadingView;

    /**
     * Compares the parsed readings with the thresholds and raises the matching flags. Example:
     * with method "額溫" and temperature 37.6, 37.6 ≥ 37.5 sets hasFever. The same 37.6 with "耳溫"
     * stays below 38 and leaves it unset.
     */
    private void updateAbnormalFlags() {
        if (StringUtils.equals(temperatureMethod, "耳溫")) {
            if (temperature >= earFeverThreshold) {
                hasFever = true;
            }
        } else {
            if (temperature >= otherFeverThreshold) {
                hasFever = true;
            }
        }
        // An oxygen reading of 0 is skipped, so a missing value is never counted as low oxygen.
        if (oxygenLevel != 0) {
            if (oxygenLevel <= oxygenThreshold) {
                hasLowOxygen = true;
            }
        }
        if (heartRate > heartRateThreshold) {
            hasHighHeartRate = true;
        }
        if (respirationRate >= respirationThreshold) {
            hasHighRespirationRate = true;
        }
    }

    private void initViews() {
        // Returning true consumes every touch that reaches the root view. Touches on empty areas
        // therefore stop here instead of reaching views beneath the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Views are looked up by raw numeric ids. onClick compares against the same numbers for
        // the back area and the four vital panels, so both places must change together.
        loadingView = rootView.findViewById(2131297899);

        titleText = rootView.findViewById(R.id.title);

        backLayout = rootView.findViewById(2131297121);
        firstSectionLayout = rootView.findViewById(2131296778);
        secondSectionLayout = rootView.findViewById(2131296780);
        thirdSectionLayout = rootView.findViewById(2131296781);
        fourthSectionLayout = rootView.findViewById(2131296782);
        fifthSectionLayout = rootView.findViewById(2131296783);
        sixthSectionLayout = rootView.findViewById(2131296784);
        seventhSectionLayout = rootView.findViewById(2131296785);

        item1Label = rootView.findViewById(2131298395);
        item2Label = rootView.findViewById(2131298396);
        item3Label = rootView.findViewById(2131298397);
        item4Label = rootView.findViewById(2131298398);
        item5Label = rootView.findViewById(2131298399);

        detailText1 = rootView.findViewById(2131298400);
        detailText2 = rootView.findViewById(2131298401);
        vaccineBrandText = rootView.findViewById(2131298421);
        recordDateText = rootView.findViewById(2131298422);
        resultText = rootView.findViewById(2131298423);
        symptomsText = rootView.findViewById(2131298424);
        doseText = rootView.findViewById(2131298425);
        nextAppointmentText = rootView.findViewById(2131298426);

        temperatureLayout = rootView.findViewById(2131296808);
        oxygenLayout = rootView.findViewById(2131296804);
        pulseLayout = rootView.findViewById(2131296793);
        respirationLayout = rootView.findViewById(2131296761);

        temperatureDescText = rootView.findViewById(2131298404);
        temperatureIcon = rootView.findViewById(2131297523);
        oxygenIcon = rootView.findViewById(2131297522);
        pulseIcon = rootView.findViewById(2131297521);
        respirationIcon = rootView.findViewById(2131297520);

        temperatureText = rootView.findViewById(2131298429);
        oxygenText = rootView.findViewById(2131298428);
        pulseText = rootView.findViewById(2131298427);
        respirationText = rootView.findViewById(2131298420);

        mainIcon = rootView.findViewById(2131297491);
        summaryText = rootView.findViewById(2131298291);
        conclusionText = rootView.findViewById(2131298290);
        adviceText1 = rootView.findViewById(2131298382);
        adviceText2 = rootView.findViewById(2131298384);
        adviceText3 = rootView.findViewById(2131298386);
        adviceText4 = rootView.findViewById(2131298383);
        adviceText5 = rootView.findViewById(2131298385);
        adviceText6 = rootView.findViewById(2131298387);

        // Only these five views get the click listener, and onClick routes them by id.
        backLayout.setOnClickListener(this);
        temperatureLayout.setOnClickListener(this);
        oxygenLayout.setOnClickListener(this);
        pulseLayout.setOnClickListener(this);
        respirationLayout.setOnClickListener(this);
    }

    /**
     * Sets labels, main icon, summary, conclusion and advice texts for the current recordType,
     * then swaps in the matching guide fragment. It runs after the type-specific parser. For test
     * records it therefore reads the normalized result field, and for self-reported records it can
     * keep the conclusion already chosen.
     */
    void updateUiByRecordType() {
        // Branch order matters. The two home-test spellings come first, then 快篩站篩檢, then 疫苗. Any
        // other value, including null, falls to the self-reported layout.
        if (StringUtils.contains(recordType, "自主快篩") || StringUtils.contains(recordType, "居家快篩")) {
            titleText.setText("居家快篩紀錄");
            item1Label.setText(getString(2131886561));
            item2Label.setText(getString(2131886562));
            item3Label.setText(getString(2131886563));
            item4Label.setText(getString(2131886564));
            item5Label.setText(getString(2131886565));
            mainIcon.setImageDrawable(getResources().getDrawable(2131231333));
            summaryText.setText(String.format(getString(2131886520), result));

            // result must be non-null here. Any value other than exactly "陽性" selects the second
            // set of texts.
            if (result.equals("陽性")) {
                conclusionText.setText(getString(2131886514));
                adviceText1.setText(getString(2131886537));
                adviceText4.setText(getString(2131886530));
                adviceText2.setText(getString(2131886550));
                adviceText5.setText(getString(2131886544));
                adviceText3.setText(getString(2131886559));
                adviceText6.setText(getString(2131886556));
            } else {
                conclusionText.setText(getString(2131886513));
                adviceText1.setText(getString(2131886536));
                adviceText4.setText(getString(2131886529));
                adviceText2.setText(getString(2131886549));
                adviceText5.setText(getString(2131886543));
                adviceText3.setText(getString(2131886558));
                adviceText6.setText(getString(2131886555));
            }
        } else if (StringUtils.contains(recordType, "快篩站篩檢")) {
            titleText.setText("快篩站篩檢");
            item1Label.setText(getString(2131886561));
            item2Label.setText(getString(2131886562));
            item3Label.setText(getString(2131886563));
            item4Label.setText(getString(2131886564));
            item5Label.setText(getString(2131886565));
            mainIcon.setImageDrawable(getResources().getDrawable(2131231333));
            summaryText.setText(String.format(getString(2131886520), result));
            // This variant shows only four advice lines, so the third and sixth are hidden.
            adviceText3.setVisibility(View.GONE);
            adviceText6.setVisibility(View.GONE);

            if (result.equals("陽性")) {
                conclusionText.setText(getString(2131886516));
                adviceText1.setText(getString(2131886539));
                adviceText4.setText(getString(2131886532));
                adviceText2.setText(getString(2131886552));
                adviceText5.setText(getString(2131886546));
            } else {
                conclusionText.setText(getString(2131886515));
                adviceText1.setText(getString(2131886538));
                adviceText4.setText(getString(2131886531));
                adviceText2.setText(getString(2131886551));
                adviceText5.setText(getString(2131886545));
            }
        } else if (StringUtils.contains(recordType, "疫苗")) {
            titleText.setText("疫苗接種");
            item1Label.setText(getString(2131886570));
            item2Label.setText(getString(2131886571));
            item3Label.setText(getString(2131886572));
            // Vaccination hides sections four and five and shows sections six and seven instead.
            fourthSectionLayout.setVisibility(View.GONE);
            fifthSectionLayout.setVisibility(View.GONE);
            sixthSectionLayout.setVisibility(View.VISIBLE);
            seventhSectionLayout.setVisibility(View.VISIBLE);
            detailText1.setText(getString(2131886573));
            detailText2.setText(getString(2131886574));
            mainIcon.setImageDrawable(getResources().getDrawable(2131231381));
            summaryText.setText(getString(2131886522));
            conclusionText.setText(getString(2131886519));
            adviceText1.setText(getString(2131886542));
            adviceText4.setText(getString(2131886535));
            adviceText3.setText(getString(2131886560));
            adviceText6.setText(getString(2131886557));
        } else {
            titleText.setText("自覺症狀紀錄");
            firstSectionLayout.setVisibility(View.GONE);
            secondSectionLayout.setVisibility(View.GONE);
            item3Label.setText(getString(2131886566));
            item4Label.setText(getString(2131886567));
            item5Label.setText(getString(2131886568));
            sixthSectionLayout.setVisibility(View.VISIBLE);
            detailText1.setText(getString(2131886569));
            mainIcon.setImageDrawable(getResources().getDrawable(2131231366));
            summaryText.setText(getString(2131886521));
            adviceText2.setVisibility(View.GONE);
            adviceText5.setVisibility(View.GONE);
            adviceText3.setVisibility(View.GONE);
            adviceText6.setVisibility(View.GONE);
            // The default is filled only when the text is empty, so a conclusion set by
            // parseSelfPerceivedResponse survives.
            if (StringUtils.isEmpty(conclusionText.getText())) {
                conclusionText.setText(getString(2131886517));
            }
            adviceText1.setText(getString(2131886540));
            adviceText4.setText(getString(2131886533));
        }

        // replace() puts GuideVaccineFragment or GuideFragment into the container with this id,
        // dropping any guide added by an earlier call.
        if (StringUtils.contains(recordType, "疫苗")) {
            getParentFragmentManager().beginTransaction().replace(2131297336, new GuideVaccineFragment()).commit();
        } else {
            getParentFragmentManager().beginTransaction().replace(2131297336, new GuideFragment()).commit();
        }
    }

    /**
     * Reads the vital-sign tags listed by HealthSettings and stores and shows each numeric value.
     * It then recomputes the flags and colours each panel with a matching icon. A tag that is
     * absent or has empty text leaves the previous value in place.
     */
    private void parseVitalSigns(Document xmlDoc) {
        try {
            HealthSettings healthSettings = HealthSettings.getInstance();
            String[] vitals = healthSettings.getVitalSigns();

            for (int i = 0; i < vitals.length; i++) {
                Elements vitalElements = xmlDoc.getElementsByTag(vitals[i]);
                if (vitalElements != null && vitalElements.size() > 0) {
                    String vitalValue = vitalElements.get(0).text();
                    if (StringUtils.isNotEmpty(vitalValue)) {
                        // Tag names not matched here are ignored. A non-numeric value throws
                        // inside the loop, and the catch below then skips the remaining tags and
                        // all of the colouring.
                        switch (vitals[i]) {
                            case "體溫":
                                temperature = Double.parseDouble(vitalValue);
                                temperatureText.setText(String.valueOf(temperature));
                                break;
                            case "體溫類型":
                                temperatureMethod = vitalValue;
                                if (StringUtils.contains(vitalValue, "額溫")) {
                                    temperatureDescText.setText("額溫、腋溫");
                                } else {
                                    temperatureDescText.setText(temperatureMethod);
                                }
                                break;
                            case "脈搏":
                                heartRate = Integer.parseInt(vitalValue);
                                pulseText.setText(String.valueOf(heartRate));
                                break;
                            case "血氧":
                                oxygenLevel = Integer.parseInt(vitalValue);
                                oxygenText.setText(String.valueOf(oxygenLevel));
                                break;
                            case "呼吸次數":
                                respirationRate = Integer.parseInt(vitalValue);
                                respirationText.setText(String.valueOf(respirationRate));
                                break;
                        }
                    }
                }
            }

            // Runs after the loop, so the fever check sees the 體溫類型 method whichever order
            // HealthSettings lists the tags in.
            updateAbnormalFlags();

            // Red #F06273 marks a raised flag and grey #666666 a normal reading.
            temperatureText.setTextColor(hasFever ? Color.parseColor("#F06273") : Color.parseColor("#666666"));
            temperatureIcon.setImageDrawable(hasFever ? getResources().getDrawable(2131231226) : getResources().getDrawable(2131231295));

            pulseText.setTextColor(hasHighHeartRate ? Color.parseColor("#F06273") : Color.parseColor("#666666"));
            pulseIcon.setImageDrawable(hasHighHeartRate ? getResources().getDrawable(2131231226) : getResources().getDrawable(2131231295));

            oxygenText.setTextColor(hasLowOxygen ? Color.parseColor("#F06273") : Color.parseColor("#666666"));
            // Low oxygen uses a different warning drawable from the other three readings.
            oxygenIcon.setImageDrawable(hasLowOxygen ? getResources().getDrawable(2131231246) : getResources().getDrawable(2131231295));

            respirationText.setTextColor(hasHighRespirationRate ? Color.parseColor("#F06273") : Color.parseColor("#666666"));
            respirationIcon.setImageDrawable(hasHighRespirationRate ? getResources().getDrawable(2131231226) : getResources().getDrawable(2131231295));
        } catch (Exception e) {
            Log.e(TAG, "parseSymptoms exception: ", e);
        }
    }

    /**
     * Rebuilds symptomsBuilder from the symptom tags listed by HealthSettings. A symptom counts
     * only when its first element's text is exactly "true". Example: tags A="true" and B="false"
     * produce "- A\n". Clearing first keeps repeated parses from piling up lines.
     */
    private void parseSymptoms(Document xmlDoc) {
        symptomsBuilder.setLength(0);
        try {
            HealthSettings healthSettings = HealthSettings.getInstance();
            String[] symptoms = healthSettings.getSymptoms();
            for (int i = 0; i < symptoms.length; i++) {
                Elements symptoElements = xmlDoc.getElementsByTag(symptoms[i]);
                if (symptoElements != null && symptoElements.size() > 0) {
                    String symptomValue = symptoElements.get(0).text();
                    if (StringUtils.equals(symptomValue, "true")) {
                        symptomsBuilder.append("- ").append(symptoms[i]).append("\n");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseSymptoms exception: ", e);
        }
    }

    /**
     * Fills a test record. 試劑種類 goes into vaccineBrandText, and 檢驗日期 is reformatted from
     * yyyyMMddHHmmss to yyyy/MM/dd HH:mm into recordDateText. 篩檢結果 sets result and the coloured
     * resultText, then symptoms and vitals follow. Any exception ends the rest of the parse and is
     * only logged.
     */
    void parseAntigenResponse(String response) {
        try {
            Document xmlDoc = Jsoup.parse(response, "", Parser.xmlParser());

            Elements brandElements = xmlDoc.getElementsByTag("試劑種類");
            if (brandElements != null && brandElements.size() > 0) {
                String vaccineBrand = brandElements.get(0).text();
                vaccineBrandText.setText(vaccineBrand);
            }

            Elements timeElements = xmlDoc.getElementsByTag("檢驗日期");
            if (timeElements != null && timeElements.size() > 0) {
                String timeString = timeElements.get(0).text();
                long millis = AppUtils.parseTime(timeString, "yyyyMMddHHmmss", Locale.TAIWAN);
                if (StringUtils.isNotEmpty(timeElements.get(0).text())) {
                    String timeStr = AppUtils.formatTime(millis, "yyyy/MM/dd HH:mm", Locale.TAIWAN);
                    recordDateText.setText(timeStr);
                }
            }

            Elements resultElements = xmlDoc.getElementsByTag("篩檢結果");
            if (resultElements != null && resultElements.size() > 0) {
                String resultString = resultElements.get(0).text();
                if (StringUtils.isNotEmpty(resultString)) {
                    // Every non-empty value other than "陽性" is normalized to "陰性", so
                    // updateUiByRecordType sees only these two.
                    if (StringUtils.equals(resultString, "陽性")) {
                        result = "陽性";
                        resultText.setText(String.format(Locale.TAIWAN, "%s / 請立即與1922聯繫", resultString));
                        resultText.setTextColor(Color.parseColor("#F06273"));
                    } else {
                        result = "陰性";
                        resultText.setText(String.format(Locale.TAIWAN, "%s / 自我健康檢測", resultString));
                        resultText.setTextColor(Color.parseColor("#2B3143"));
                    }
                }
            }

            // The symptom text below comes from the buffer that parseSymptoms rebuilds; if no
            // symptom is true, "- 無" is shown.
            parseSymptoms(xmlDoc);
            parseVitalSigns(xmlDoc);

            if (StringUtils.isNotEmpty(symptomsBuilder.toString())) {
                symptomsText.setText(symptomsBuilder.toString());
            } else {
                symptomsText.setText("- 無");
            }
        } catch (Exception e) {
            Log.e(TAG, "parseXmlResponseForSelfPerceived exception: ", e);
        }
    }

    /**
     * Maps the 來源代碼 text to one of four canonical types by substring. 快篩站篩檢 is tested first, both
     * home-test spellings collapse to 居家快篩, and 疫苗 comes next. A missing or empty tag, or a parse
     * failure, leaves recordType unchanged.
     */
    void parseRecordType(String response) {
        try {
            Document xmlDoc = Jsoup.parse(response, "", Parser.xmlParser());
            Elements typeElements = xmlDoc.getElementsByTag("來源代碼");
            if (typeElements != null && typeElements.size() > 0) {
                String type = typeElements.get(0).text();
                if (StringUtils.isNotEmpty(type)) {
                    if (StringUtils.contains(type, "快篩站篩檢")) {
                        recordType = "快篩站篩檢";
                    } else if (StringUtils.contains(type, "自主快篩") || StringUtils.contains(type, "居家快篩")) {
                        recordType = "居家快篩";
                    } else if (StringUtils.contains(type, "疫苗")) {
                        recordType = "疫苗";
                    } else {
                        recordType = "自覺";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseXmlResponseForRecordType exception: ", e);
        }
    }

    /**
     * Fills a self-reported record: the document time, the care-status category, symptoms and
     * vitals. It then chooses a conclusion by severity.
     */
    void parseSelfPerceivedResponse(String response) {
        try {
            Document xmlDoc = Jsoup.parse(response, "", Parser.xmlParser());

            // 文件產生日期時間 is formatted like the other timestamps and written into resultText for this
            // record type.
            Elements timeElements = xmlDoc.getElementsByTag("文件產生日期時間");
            if (timeElements != null && timeElements.size() > 0) {
                String timeString = timeElements.get(0).text();
                long millis = AppUtils.parseTime(timeString, "yyyyMMddHHmmss", Locale.TAIWAN);
                if (StringUtils.isNotEmpty(timeElements.get(0).text())) {
                    String timeStr = AppUtils.formatTime(millis, "yyyy/MM/dd HH:mm", Locale.TAIWAN);
                    resultText.setText(timeStr);
                }
            }

            Elements goToDoctorElements = xmlDoc.getElementsByTag("就醫狀態");
            if (goToDoctorElements != null && goToDoctorElements.size() > 0) {
                String goToDoctor = goToDoctorElements.get(0).text();
                if (StringUtils.isNotEmpty(goToDoctor)) {
                    Log.e(TAG, "goToDoctor: " + goToDoctor);
                    MedicalEvaluationType type;
                    // A substring match picks MedicalEvaluationType index 1, 2 or 3. Any other
                    // non-empty text uses index 0, and the type's name is shown in doseText.
                    if (StringUtils.contains(goToDoctor, "擬就醫")) {
                        type = MedicalEvaluationType.fromIndex(1);
                    } else if (StringUtils.contains(goToDoctor, "已就醫")) {
                        type = MedicalEvaluationType.fromIndex(2);
                    } else if (StringUtils.contains(goToDoctor, "未就醫")) {
                        type = MedicalEvaluationType.fromIndex(3);
                    } else {
                        type = MedicalEvaluationType.fromIndex(0);
                    }
                    doseText.setText(type.getTypeName());

                }
            }

            // Both must run before the conclusion below, which reads the flags and the symptom
            // buffer they set.
            parseSymptoms(xmlDoc);
            parseVitalSigns(xmlDoc);

            // Conclusion priority runs in this order: low oxygen or fast breathing, then fever
            // ahead of high pulse, then no symptoms, then any of three named symptoms, then two or
            // more symptoms, else the last text. Example: no flags with "- A\n- B\n" holds two "-"
            // characters, so the two-or-more text is used.
            if (hasLowOxygen || hasHighRespirationRate) {
                conclusionText.setText(2131886524);
            } else if (hasFever || hasHighHeartRate) {
                if (hasFever) {
                    conclusionText.setText(2131886528);
                } else {
                    conclusionText.setText(2131886527);
                }
            } else if (StringUtils.isEmpty(symptomsBuilder.toString())) {
                conclusionText.setText(2131886523);
            } else if (StringUtils.containsAny(symptomsBuilder.toString(), "疲勞及全身無力","嗅覺異常或味覺異常","呼吸急促或呼吸困難")) {
                conclusionText.setText(2131886524);
            } else if (StringUtils.countMatches(symptomsBuilder.toString(), "-") >= 2) {
                conclusionText.setText(2131886525);
            } else {
                conclusionText.setText(2131886526);
            }

            if (StringUtils.isNotEmpty(symptomsBuilder.toString())) {
                symptomsText.setText(symptomsBuilder.toString());
            } else {
                symptomsText.setText("- 無");
            }
        } catch (Exception e) {
            Log.e(TAG, "parseXmlResponseForSelfPerceived exception: ", e);
        }
    }

    /**
     * Fills a vaccination record. The brand goes into vaccineBrandText with brand-specific advice
     * in lines two and five, which are hidden for other brands. 接種單位 goes into recordDateText, the
     * formatted 接種日期 into resultText, the dose into doseText and 下次預約日期 into nextAppointmentText.
     * 疫苗種類 is only logged.
     */
    void parseVaccineResponse(String response) {
        try {
            Document xmlDoc = Jsoup.parse(response, "", Parser.xmlParser());

            Elements brandElements = xmlDoc.getElementsByTag("疫苗廠牌");
            if (brandElements != null && brandElements.size() > 0) {
                String brand = brandElements.get(0).text();
                if (StringUtils.isNotEmpty(brand)) {
                    Log.e(TAG, "label: " + brand);
                    vaccineBrandText.setText(brand);

                    if (StringUtils.contains(brand, "AstraZeneca")) {
                        adviceText2.setText(getString(2131886553));
                        adviceText5.setText(getString(2131886547));
                    } else if (StringUtils.containsAny(brand, "BioNTech", "Moderna")) {
                        adviceText2.setText(getString(2131886554));
                        adviceText5.setText(getString(2131886548));
                    } else {
                        adviceText2.setVisibility(View.GONE);
                        adviceText5.setVisibility(View.GONE);
                    }
                }
            }

            Elements typeElements = xmlDoc.getElementsByTag("疫苗種類");
            if (typeElements != null && typeElements.size() > 0) {
                String vaccineType = typeElements.get(0).text();
                if (StringUtils.isNotEmpty(vaccineType)) {
                    Log.e(TAG, "vaccineType: " + vaccineType);
                }
            }

            Elements hosNameElements = xmlDoc.getElementsByTag("接種單位");
            if (hosNameElements != null && hosNameElements.size() > 0) {
                String hosName = hosNameElements.get(0).text();
                if (StringUtils.isNotEmpty(hosName)) {
                    Log.e(TAG, "hosName: " + hosName);
                    recordDateText.setText(hosName);
                }
            }

            Elements timeElements = xmlDoc.getElementsByTag("接種日期");
            if (timeElements != null && timeElements.size() > 0) {
                String timeString = timeElements.get(0).text();
                long millis = AppUtils.parseTime(timeString, "yyyyMMddHHmmss", Locale.TAIWAN);
                if (StringUtils.isNotEmpty(timeElements.get(0).text())) {
                    String timeStr = AppUtils.formatTime(millis, "yyyy/MM/dd HH:mm", Locale.TAIWAN);
                    Log.e(TAG, "time: " + timeStr);
                    resultText.setText(timeStr);
                }
            }

            Elements doseElements = xmlDoc.getElementsByTag("劑次");
            if (doseElements != null && doseElements.size() > 0) {
                String dose = doseElements.get(0).text();
                if (StringUtils.isNotEmpty(dose)) {
                    Log.e(TAG, "dose: " + dose);
                    // Keeps only digits and dots, then wraps them as 第%s劑. For example, "2劑"
                    // becomes "2" and then "第2劑".
                    dose = dose.replaceAll("[^0-9.]", "");
                    String doseStr = String.format(Locale.TAIWAN, "第%s劑", dose);
                    doseText.setText(doseStr);
                }
            }

            Elements nextTimeElements = xmlDoc.getElementsByTag("下次預約日期");
            if (nextTimeElements != null && nextTimeElements.size() > 0) {
                String nextTime = nextTimeElements.get(0).text();
                if (StringUtils.isNotEmpty(nextTime)) {
                    Log.e(TAG, "nextTime: " + nextTime);
                    // An eight-character value is read as yyyyMMdd and split 4/2/2 into
                    // yyyy/MM/dd. Any other length is shown unchanged.
                    if (nextTime.length() == 8) {
                        nextTime = nextTime.substring(0, 4) + "/" + nextTime.substring(4, 6) + "/" + nextTime.substring(6, 8);
                        nextAppointmentText.setText(nextTime);
                    } else {
                        nextAppointmentText.setText(nextTime);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseXmlResponseForSelfPerceived exception: ", e);
        }
    }

    /**
     * Shows the loading indicator and asks PhrRequestService for the record named by fileName,
     * passing the stored tokens and the HealthSettings date range. Nothing is returned here. The
     * reply is handled by onGetPHRDataNotify, whose runnable turns the indicator off.
     */
    private void fetchRecordDetail(String fileName) {
        setLoading(true);

        PhrDataStore dataStore = PhrDataStore.getInstance();
        String apToken = dataStore.getApToken();
        String accessToken = dataStore.getAccessToken();

        PhrRequestService requestService = PhrRequestService.getInstance();

        String sDate = HealthSettings.getInstance().getFromDate();
        String eDate = HealthSettings.getInstance().getToDate();
        requestService.accessPhrData(apToken, accessToken, 22, fileName, sDate, eDate, "");
    }

    /**
     * Builds the respiration dialog. A rate of 0 gives the no-reading title and message; otherwise
     * the message states the rate plus a coloured verdict line. Example: rate 25 gives "您的呼吸頻率為 25
     * 次/分" of 14 chars. The span then starts at 14 + 6 = 20 and covers the 11 chars of "< 30 次/分
     * 正常", ending at 31.
     */
    private void showRespirationDialog() {
        String temp = "您的呼吸頻率為 " + this.respirationRate + " 次/分";
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(temp);
        if (this.respirationRate != 0) {
            int color = Color.parseColor("#666666");
            String temp2;
            if (this.respirationRate >= respirationThreshold) {
                temp2 = "≧ " + respirationThreshold + " 次/分 呼吸急促";
                color = Color.parseColor("#F06273");
            } else {
                temp2 = "< " + respirationThreshold + " 次/分 正常";
                color = Color.parseColor("#60BE68");
            }
            // start is computed before appending, so it points just past the "\n呼吸頻率 " prefix and
            // only temp2 is coloured.
            int start = strBuilder.length() + ("\n" + "呼吸頻率" + " ").length();
            int end = start + temp2.length();
            strBuilder.append("\n");
            strBuilder.append("呼吸頻率").append(" ").append(temp2);
            strBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append("\n");
        }

        // The field keeps a reference so onDestroy can dismiss the dialog. The button listener
        // dismisses the dialog through the final local copy.
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        dialogFragment = dialog;

        if (this.respirationRate == 0) {
            dialogFragment.setTitle(getString(2131886505));
            dialogFragment.setMessage(getString(2131886504));
        } else if (this.respirationRate >= respirationThreshold) {
            dialogFragment.setTitle(getString(2131886502));
            dialogFragment.setMessage(strBuilder);
        } else {
            dialogFragment.setTitle(getString(2131886503));
            dialogFragment.setMessage(strBuilder);
        }

        dialogFragment.setFirstButton(getString(2131886512), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogFragment.setCancelable(true);
        // Clearing the field on dismiss means onDestroy only dismisses a dialog that is still
        // held.
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogFragment = null;
            }
        });

        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Same structure as the respiration dialog, but high means strictly above 100 bpm, matching
     * hasHighHeartRate. A reading of 0 shows the no-reading text.
     */
    private void showPulseDialog() {
        String temp = "您的脈搏為 " + this.heartRate + " bpm";
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(temp);
        if (this.heartRate != 0) {
            int color = Color.parseColor("#666666");
            String temp2;
            if (this.heartRate > heartRateThreshold) {
                temp2 = "> " + heartRateThreshold + " bpm 過高";
                color = Color.parseColor("#F06273");
            } else {
                temp2 = "≦ " + heartRateThreshold + " bpm 正常";
                color = Color.parseColor("#60BE68");
            }
            int start = strBuilder.length() + ("\n" + "脈搏" + " ").length();
            int end = start + temp2.length();
            strBuilder.append("\n");
            strBuilder.append("脈搏").append(" ").append(temp2);
            strBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append("\n");
        }

        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        dialogFragment = dialog;

        if (this.heartRate == 0) {
            dialogFragment.setTitle(getString(2131886505));
            dialogFragment.setMessage(getString(2131886504));
        } else if (this.heartRate > heartRateThreshold) {
            dialogFragment.setTitle(getString(2131886506));
            dialogFragment.setMessage(strBuilder);
        } else {
            dialogFragment.setTitle(getString(2131886507));
            dialogFragment.setMessage(strBuilder);
        }

        dialogFragment.setFirstButton(getString(2131886512), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogFragment.setCancelable(true);
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogFragment = null;
            }
        });

        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Oxygen is inverted. Above 94 % is the green normal line and 94 or below is red, matching the
     * low-oxygen flag. A reading of 0 shows the no-reading text.
     */
    private void showOxygenDialog() {
        String temp = "您的血氧為 " + this.oxygenLevel + " %";
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(temp);
        if (this.oxygenLevel != 0) {
            int color = Color.parseColor("#666666");
            String temp2;
            if (this.oxygenLevel > oxygenThreshold) {
                temp2 = "> " + oxygenThreshold + " % 正常";
                color = Color.parseColor("#60BE68");
            } else {
                temp2 = "≦ " + oxygenThreshold + " % 過低";
                color = Color.parseColor("#F06273");
            }
            int start = strBuilder.length() + ("\n" + "血氧" + " ").length();
            int end = start + temp2.length();
            strBuilder.append("\n");
            strBuilder.append("血氧").append(" ").append(temp2);
            strBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append("\n");
        }

        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        dialogFragment = dialog;

        if (this.oxygenLevel == 0) {
            dialogFragment.setTitle(getString(2131886505));
            dialogFragment.setMessage(getString(2131886504));
        } else if (this.oxygenLevel <= oxygenThreshold) {
            dialogFragment.setTitle(getString(2131886508));
            dialogFragment.setMessage(strBuilder);
        } else {
            dialogFragment.setTitle(getString(2131886509));
            dialogFragment.setMessage(strBuilder);
        }

        dialogFragment.setFirstButton(getString(2131886512), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogFragment.setCancelable(true);
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogFragment = null;
            }
        });

        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Chooses ear or 額溫、腋溫 wording by an exact match on "耳溫", so any other method uses the 37.5
     * threshold. Example: 37.8 with "腋溫" gives a red "≧ 37.5 °C 發燒". The same reading with "耳溫"
     * gives a green "< 38.0 °C 正常", since the double 38 prints as 38.0.
     */
    private void showTemperatureDialog() {
        String temp = "";
        boolean isEarMode = false;
        if (StringUtils.equals(temperatureMethod, "耳溫")) {
            isEarMode = true;
            temp = "您的耳溫為 " + this.temperature + " °C";
        } else {
            temp = "您的額溫、腋溫為 " + this.temperature + " °C";
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(temp);
        if (this.temperature != 0) {
            String method;
            if (isEarMode) {
                method = "耳溫 ";
            } else {
                method = "額溫、腋溫 ";
            }
            int color = Color.parseColor("#666666");
            String temp2;
            if (isEarMode) {
                if (this.temperature >= earFeverThreshold) {
                    temp2 = "≧ " + earFeverThreshold + " °C 發燒";
                    color = Color.parseColor("#F06273");
                } else {
                    temp2 = "< " + earFeverThreshold + " °C 正常";
                    color = Color.parseColor("#60BE68");
                }
            } else {
                if (this.temperature >= otherFeverThreshold) {
                    temp2 = "≧ " + otherFeverThreshold + " °C 發燒";
                    color = Color.parseColor("#F06273");
                } else {
                    temp2 = "< " + otherFeverThreshold + " °C 正常";
                    color = Color.parseColor("#60BE68");
                }
            }
            // method already ends in a space, so the prefix before temp2 is just "\n" plus method.
            int start = strBuilder.length() + ("\n" + method).length();
            int end = start + temp2.length();
            strBuilder.append("\n");
            strBuilder.append(method).append(temp2);
            strBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append("\n");
        }

        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        dialogFragment = dialog;

        if (this.temperature == 0) {
            dialogFragment.setTitle(getString(2131886505));
            dialogFragment.setMessage(getString(2131886504));
        } else {
            if (isEarMode) {
                if (this.temperature >= earFeverThreshold) {
                    dialogFragment.setTitle(getString(2131886510));
                } else {
                    dialogFragment.setTitle(getString(2131886511));
                }
            } else {
                if (this.temperature >= otherFeverThreshold) {
                    dialogFragment.setTitle(getString(2131886510));
                } else {
                    dialogFragment.setTitle(getString(2131886511));
                }
            }
            dialogFragment.setMessage(strBuilder);
        }

        dialogFragment.setFirstButton(getString(2131886512), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogFragment.setCancelable(true);
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogFragment = null;
            }
        });

        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Does nothing before initViews assigns loadingView. Otherwise the change reaches the UI
     * thread through LoadingStateCallback once the activity is ready.
     */
    void setLoading(boolean loading) {
        if (loadingView != null) {
            runWhenActivityReady(new LoadingStateCallback(this, loading));
        }
    }

    /**
     * Dispatch runs inside runWhenActivityReady, so the back action has an activity whose fragment
     * manager it can pop. Each id matches a view given this listener in initViews.
     */
    @Override
    public void onClick(View view) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                final int id = view.getId();
                if (id == 2131297121) {
                    activity.getSupportFragmentManager().popBackStack();
                } else if (id == 2131296808) {
                    if (StringUtils.isNoneEmpty(String.valueOf(temperature))) {
                        showTemperatureDialog();
                    }
                } else if (id == 2131296804) {
                    if (StringUtils.isNoneEmpty(String.valueOf(oxygenLevel))) {
                        showOxygenDialog();
                    }
                } else if (id == 2131296793) {
                    if (StringUtils.isNoneEmpty(String.valueOf(heartRate))) {
                        showPulseDialog();
                    }
                } else if (id == 2131296761) {
                    if (StringUtils.isNoneEmpty(String.valueOf(respirationRate))) {
                        showRespirationDialog();
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 2131493101;
    }

    /**
     * Reads the "record", "result" and "fileName" arguments, then calls initViews, and only then
     * fetches. The order matters because fetchRecordDetail calls setLoading, which needs
     * loadingView. Without a fileName no request is made.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            recordType = bundle.getString("record");
            result = bundle.getString("result");
            fileName = bundle.getString("fileName");
            Log.e(TAG, "(record) " + recordType + "\n" +
                    "(result) " + result + "\n" +
                    "(fileName) " + fileName);
        }

        initViews();

        if (StringUtils.isNotEmpty(fileName)) {
            fetchRecordDetail(fileName);
        }
    }

    /**
     * Event-bus entry point for PHRDataEvent. The work goes to ResponseCallback, so parsing and
     * view updates run on the UI thread once the activity is ready.
     */
    @Subscribe
    public void onGetPHRDataNotify(PHRDataEvent response) {
        runWhenActivityReady(new ResponseCallback(this, response));
    }

    /**
     * Dismisses any dialog still open so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        super.onDestroy();
    }
}
