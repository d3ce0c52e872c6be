/*
 * Shows an advanced dashboard page with three cached risk results (a dmrisk gauge, an FRS gauge
 * and a red-light advice summary) and one education video picked from those results. onViewCreated
 * binds the views and calls requestAllData. Each request method either rebuilds its model from
 * PhrDataStore rows and posts a delayed message to FragmentHandler, or clears the model and asks
 * PhrRequestService to fetch. On success, an EventBus assess event re-runs that same request
 * method. FragmentHandler waits in 200 ms steps until the matching gauge has been sized by its
 * one-shot layout listener, then runs the update method. That method draws the level icon, score
 * text and pointer animation, and refreshes the video area.
 */
package com.galvonex.app.phr.fragment.dashboard;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.DashboardPageChangedEvent;
import app.event.DmriskAssessEvent;
import app.event.DmriskDataEvent;
import app.event.EducationDbListEvent;
import app.event.EducationVideoEvent;
import app.event.FrsAssessEvent;
import app.event.FrsDataEvent;
import app.event.RedLightAssessEvent;
import app.event.RedLightDataEvent;
import app.model.DataRow;
import app.phr.response.DiabetesRiskResponse;
import app.phr.response.FrsResponse;
import app.phr.response.HealthQuestionnaireResponse;
import app.phr.response.HealthRedLightResponse;
import app.phr.response.MetabolicRiskFormResponse;
import app.phr.response.RiskAssessmentResponse;
import org.greenrobot.eventbus.Subscribe;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.Formatter;

/**
 * Implements OnClickListener so that setClickListeners can attach this single instance to all four
 * clickable views, and onClick can tell them apart by view id.
 */
public class DashboardPhoneAdvFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Message codes for FragmentHandler, one per card. The request methods post them and
     * handleMessage dispatches on them to the matching update method.
     */
    public static int DMRISK_WHAT = 100;
    public static int FRS_WHAT = 101;
    public static int RED_LIGHT_WHAT = 102;

    /**
     * Creates the fragment with an empty argument Bundle; no arguments are read back anywhere in
     * this class.
     */
    public static DashboardPhoneAdvFragment newInstance() {
        Log.d("###", "DashboardPadAdvFragment newInstance:" + System.currentTimeMillis());

        Bundle args = new Bundle();
        DashboardPhoneAdvFragment fragment = new DashboardPhoneAdvFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in onCreate. The request methods post to it, so they rely on onCreate having run
     * first, which the fragment lifecycle ensures before onViewCreated calls requestAllData.
     */
    public FragmentHandler handler;

    /**
     * Each card is driven by a pair of models. Both are set together from store rows, and both are
     * nulled together before a fetch. If either one is null, the update methods show the
     * empty-state text.
     */
    private MetabolicRiskFormResponse.FormData dmriskData;
    private DiabetesRiskResponse.RiskData dmriskAssess;
    private RiskAssessmentResponse.RiskInput frsData;
    private FrsResponse.FrsEstimate frsAssess;
    private HealthQuestionnaireResponse.QuestionnaireAnswers redLightData;
    private HealthRedLightResponse.HealthRedLightData redLightAssess;

    /**
     * Joined advice text from the last updateRedLightView. The more button hands it to the report
     * fragment; it stays empty until red-light data has been shown once.
     */
    String summaryText = "";
    private String videoUrl;
    private String videoThumbnailUrl;
    /**
     * Limits the education list and video fetch to one per requestAllData cycle. updateVideoView
     * runs after every gauge update and after each education event, so without this flag it could
     * keep issuing fetches.
     */
    private boolean educationRequested = false;

    /**
     * Holds the open info dialog so onUserInvisible can dismiss it. The dialog's dismiss listener
     * clears it back to null.
     */
    PHRDialogFragment infoDialog;

    /**
     * Serves the dmrisk card from the cache when the stored form row is marked complete and the
     * assessment row holds usable values. Otherwise it clears the models and starts a network
     * fetch. After a successful fetch, onGetDmriskAssessEvent calls this method again, so the
     * second pass normally takes the cached branch.
     */
    private void requestDmriskData() {
        String ap = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();

        DataRow dmriskDataRow = PhrDataStore.getInstance().getDmriskData();
        // The form row counts only when data6 reads "true" in any letter case. A null row or a
        // null flag goes straight to the fetch path.
        if (dmriskDataRow != null && dmriskDataRow.data6 != null && dmriskDataRow.data6.equalsIgnoreCase("true")) {
            DataRow dmriskAssessRow = PhrDataStore.getInstance().getDmriskAssess();
            // data1 and data2 are parsed as the percent and grade, so they must be non-empty.
            // data3 is only copied as the education tag, so being non-null is enough.
            if (dmriskAssessRow != null && dmriskAssessRow.data1 != null && dmriskAssessRow.data2 != null && dmriskAssessRow.data3 != null &&
                    dmriskAssessRow.data1.length() > 0 && dmriskAssessRow.data2.length() > 0) {
                dmriskData = new MetabolicRiskFormResponse.FormData();
                dmriskData.age = dmriskDataRow.data1;
                dmriskData.gender = dmriskDataRow.data2;
                dmriskData.waistCircum = dmriskDataRow.data3;
                dmriskData.htDrugHistory = dmriskDataRow.data4;
                dmriskData.diabetesHistory = dmriskDataRow.data5;
                dmriskAssess = new DiabetesRiskResponse.RiskData();
                dmriskAssess.percent = Double.parseDouble(dmriskAssessRow.data1);
                dmriskAssess.grade = Integer.parseInt(dmriskAssessRow.data2);
                dmriskAssess.educationTag = dmriskAssessRow.data3;
                // Drawing is deferred to FragmentHandler, which keeps retrying every 200 ms until
                // the gauge layout is ready. This is why the view is not touched directly here.
                handler.sendEmptyMessageDelayed(DMRISK_WHAT, 200);
                return;
            }
        }

        // Clearing the models first means a later update shows the empty state rather than stale
        // values. When either token is missing or empty, no fetch is made and the view is left as
        // it was.
        dmriskData = null;
        dmriskAssess = null;
        if (ap != null && ap.length() > 0 && token != null && token.length() > 0) {
            PhrRequestService.getInstance().getDmriskData(ap, token);
        }
    }

    /**
     * Same cache-or-fetch pattern as requestDmriskData for the FRS card. The completion flag is
     * data9 of the form row, and onGetFRSAssessEvent re-runs this method after a successful fetch.
     */
    private void requestFrsData() {
        String ap = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();

        DataRow frsDataRow = PhrDataStore.getInstance().getFrsData();
        if (frsDataRow != null && frsDataRow.data9 != null && frsDataRow.data9.equalsIgnoreCase("true")) {
            DataRow frsAssessRow = PhrDataStore.getInstance().getFrsAssess();
            // data1 to data3 are parsed as score, percent and grade, so they must be non-empty.
            // data4 is the education tag and only needs to be non-null.
            if (frsAssessRow != null && frsAssessRow.data1 != null && frsAssessRow.data2 != null && frsAssessRow.data3 != null && frsAssessRow.data4 != null &&
                    frsAssessRow.data1.length() > 0 && frsAssessRow.data2.length() > 0 && frsAssessRow.data3.length() > 0) {
                frsData = new RiskAssessmentResponse.RiskInput();
                frsData.age = frsDataRow.data1;
                frsData.gender = frsDataRow.data2;
                frsData.diabetes = frsDataRow.data3;
                frsData.totalCholesterol = frsDataRow.data4;
                frsData.bloodSys = frsDataRow.data5;
                frsData.bloodDia = frsDataRow.data6;
                frsData.smoking = frsDataRow.data7;
                frsData.hdl = frsDataRow.data8;
                frsAssess = new FrsResponse.FrsEstimate();
                frsAssess.score = Integer.parseInt(frsAssessRow.data1);
                frsAssess.percent = Double.parseDouble(frsAssessRow.data2);
                frsAssess.grade = Integer.parseInt(frsAssessRow.data3);
                frsAssess.healthEducationTag = frsAssessRow.data4;
                // Like the dmrisk card, drawing waits on FragmentHandler until the FRS gauge has
                // been sized.
                handler.sendEmptyMessageDelayed(FRS_WHAT, 200);
                return;
            }
        }

        // Models are nulled before fetching. With no usable tokens, nothing is requested and the
        // card stays as it was.
        frsData = null;
        frsAssess = null;
        if (ap != null && ap.length() > 0 && token != null && token.length() > 0) {
            PhrRequestService.getInstance().getFrsData(ap, token);
        }
    }

    /**
     * Cache-or-fetch for the red-light card. The form row's data15 must read "true", and
     * onGetHealthRedLightAssessEvent repeats the call after a successful fetch.
     */
    private void requestRedLightData() {
        String ap = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();

        DataRow redLightDataRow = PhrDataStore.getInstance().getHealthRedLightData();
        if (redLightDataRow != null && redLightDataRow.data15 != null && redLightDataRow.data15.equalsIgnoreCase("true")) {
            DataRow redLightAssessRow = PhrDataStore.getInstance().getHealthRedLightAssess();
            // The four fields checked here, data6, data9, data12 and data15, are the ones copied
            // into the four advice texts that updateRedLightView joins, so the summary never
            // starts from a null.
            if (redLightAssessRow != null && redLightAssessRow.data6 != null && redLightAssessRow.data9 != null && redLightAssessRow.data12 != null && redLightAssessRow.data15 != null) {
                redLightData = new HealthQuestionnaireResponse.QuestionnaireAnswers();
                redLightData.age = redLightDataRow.data1;
                redLightData.gender = redLightDataRow.data2;
                redLightData.hdl = redLightDataRow.data3;
                redLightData.smoking = redLightDataRow.data4;
                redLightData.waistCircum = redLightDataRow.data5;
                redLightData.muscleSoreAndWorkOverload = redLightDataRow.data6;
                redLightData.eyesUncomfortableAndWorkOverload = redLightDataRow.data7;
                redLightData.bloodSys = redLightDataRow.data8;
                redLightData.bloodDia = redLightDataRow.data9;
                redLightData.acSugar = redLightDataRow.data10;
                redLightData.triacylglycerol = redLightDataRow.data11;
                redLightData.healthExamination = redLightDataRow.data12;
                redLightData.totalCholesterol = redLightDataRow.data13;
                redLightData.briefSymptomRatingScale = redLightDataRow.data14;

                redLightAssess = new HealthRedLightResponse.HealthRedLightData();
                redLightAssess.previousHealthRedLight = redLightAssessRow.data1;
                redLightAssess.previousHealthGreenLight = redLightAssessRow.data2;
                redLightAssess.healthRedLight = redLightAssessRow.data3;
                redLightAssess.healthGreenLight = redLightAssessRow.data4;
                redLightAssess.healthResult = redLightAssessRow.data5;
                redLightAssess.healthResultAdvice = redLightAssessRow.data6;
                redLightAssess.healthResultAdviceEng = redLightAssessRow.data7;
                redLightAssess.healthExaminationResult = redLightAssessRow.data8;
                redLightAssess.healthExaminationResultAdvice = redLightAssessRow.data9;
                redLightAssess.healthExaminationResultAdviceEng = redLightAssessRow.data10;
                redLightAssess.bsrsResult = redLightAssessRow.data11;
                redLightAssess.bsrsResultAdvice = redLightAssessRow.data12;
                redLightAssess.bsrsResultAdviceEng = redLightAssessRow.data13;
                redLightAssess.workOverloadResult = redLightAssessRow.data14;
                redLightAssess.workOverloadResultAdvice = redLightAssessRow.data15;
                redLightAssess.workOverloadResultAdviceEng = redLightAssessRow.data16;
                redLightAssess.age = redLightAssessRow.data17;
                redLightAssess.smoking = redLightAssessRow.data18;
                redLightAssess.waistCircum = redLightAssessRow.data19;
                redLightAssess.bloodPressure = redLightAssessRow.data20;
                redLightAssess.acSugar = redLightAssessRow.data21;
                redLightAssess.triacylglycerol = redLightAssessRow.data22;
                redLightAssess.totalCholesterol = redLightAssessRow.data23;
                redLightAssess.hdl = redLightAssessRow.data24;
                redLightAssess.healthExamination = redLightAssessRow.data25;
                redLightAssess.briefSymptomRatingScale = redLightAssessRow.data26;
                redLightAssess.workOverload = redLightAssessRow.data27;
                redLightAssess.weighting = redLightAssessRow.data28;
                // Posts RED_LIGHT_WHAT. The handler draws this card on the first message because
                // it has no gauge to wait for.
                handler.sendEmptyMessageDelayed(RED_LIGHT_WHAT, 200);
                return;
            }
        }

        redLightData = null;
        redLightAssess = null;
        if (ap != null && ap.length() > 0 && token != null && token.length() > 0) {
            PhrRequestService.getInstance().getHealthRedlightData(ap, token);
        }
    }

    /**
     * Resets the education guard first so that each reload, including a dashboard page change, may
     * fetch the education lists once more. The three requests are independent and each finishes
     * through its own handler message or event.
     */
    private void requestAllData() {
        educationRequested = false;
        requestDmriskData();
        requestFrsData();
        requestRedLightData();
    }

    private ConstraintLayout dmriskLayout;
    private ImageView dmriskGauge;
    private ImageView dmriskPointer;
    private ConstraintLayout dmriskDataLayout;
    private TextView dmriskScoreText;
    private ImageView dmriskLevelIcon;
    private TextView dmriskEmptyText;

    private ConstraintLayout frsLayout;
    private ImageView frsGauge;
    private ImageView frsPointer;

    private ConstraintLayout frsDataLayout;
    private TextView frsScoreText;
    private ImageView frsLevelIcon;
    private TextView frsEmptyText;

    private TextView redLightDataText;
    private TextView redLightEmptyText;

    private ConstraintLayout videoLayout;
    private TextView videoPlaceholderText;
    private ImageView videoThumbnail;
    private ImageView videoPlayIcon;

    private TextView moreButton;
    private ImageView dmriskInfoButton;
    private ImageView frsInfoButton;

    /**
     * Set by the one-shot layout listeners in bindViews. FragmentHandler keeps postponing gauge
     * updates while these are false.
     */
    private boolean dmriskLayoutReady = false;
    private boolean frsLayoutReady = false;
    /**
     * Current pointer angle in degrees for each gauge. The next rotation animation starts from
     * here, so the pointer moves from its last value rather than from zero.
     */
    private float dmriskAngle = 0f;
    private float frsAngle = 0f;

    /**
     * Must run before any update or click wiring, since every other method uses these view fields
     * without a null check.
     */
    private void bindViews() {
        dmriskLayout = rootView.findViewById(R.id.risk_view_dm);
        dmriskGauge = rootView.findViewById(R.id.risk_gauge_dm);
        dmriskPointer = rootView.findViewById(R.id.risk_pointer_dm);

        dmriskDataLayout = rootView.findViewById(R.id.risk_data_layout_dm);
        dmriskScoreText = rootView.findViewById(R.id.dm_risk_score);
        dmriskLevelIcon = rootView.findViewById(R.id.dm_risk_level_icon);
        dmriskEmptyText = rootView.findViewById(R.id.dm_risk_empty_text);

        frsLayout = rootView.findViewById(R.id.risk_view_frs);
        frsGauge = rootView.findViewById(R.id.risk_gauge_frs);
        frsPointer = rootView.findViewById(R.id.risk_pointer_frs);

        frsDataLayout = rootView.findViewById(R.id.risk_data_layout_frs);
        frsScoreText = rootView.findViewById(R.id.frs_risk_score);
        frsLevelIcon = rootView.findViewById(R.id.frs_risk_level_icon);
        frsEmptyText = rootView.findViewById(R.id.frs_risk_empty_text);

        redLightEmptyText = rootView.findViewById(R.id.red_light_empty_text);
        redLightDataText = rootView.findViewById(R.id.red_light_data);

        moreButton = rootView.findViewById(R.id.more_button);

        videoLayout = rootView.findViewById(R.id.video_layout);
        videoPlaceholderText = rootView.findViewById(R.id.video_placeholder);
        videoThumbnail = rootView.findViewById(R.id.thumbnail_image);
        videoPlayIcon = rootView.findViewById(R.id.thumbnail_play_btn);

        dmriskInfoButton = rootView.findViewById(R.id.dm_risk_info_btn);
        frsInfoButton = rootView.findViewById(R.id.frs_risk_info_btn);

        // Makes the gauge image half as tall as the card is wide, for example 300 px for a 600 px
        // card. The listener removes itself after the first layout pass, so this runs once, and
        // only then marks the gauge ready for FragmentHandler.
        dmriskLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = dmriskLayout.getWidth();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dmriskGauge.getLayoutParams();
                params.height = width / 2;
                dmriskGauge.setLayoutParams(params);

                dmriskLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                dmriskLayoutReady = true;
            }
        });

        frsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = frsLayout.getWidth();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) frsGauge.getLayoutParams();
                params.height = width / 2;
                frsGauge.setLayoutParams(params);

                frsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                frsLayoutReady = true;
            }
        });
    }

    /**
     * Maps a percent to a level. Example: 7.5 gives 2, 5 and 10 both give 2, 20 gives 3, and 20.1
     * gives 4. Any value outside the listed ranges, including a negative one, falls through to
     * level 4.
     */
    private int getDmriskLevel(double score) {
        // 1    0 ~ 5%
        // 2    5 ~ 10%
        // 3    10 ~ 20%
        // 4    > 20%

        int level;
        if (score >= 0 && score < 5)
            level = 1;
        else if (score >= 5 && score <= 10)
            level = 2;
        else if (score > 10 && score <= 20)
            level = 3;
        else
            level = 4;

        return level;
    }

    /**
     * Linear interpolation inside each band. Example: 7.5 gives 45 + 2.5 * 45 / 5 = 67.5, 15 gives
     * 90 + 5 * 45 / 10 = 112.5, and 60 gives 135 + 40 * 45 / 80 = 157.5. Values below 0 or above
     * 100 give 0.
     */
    private float getDmriskAngle(double score) {
        // 5%   45
        // 10%  90
        // 20%  135
        // 100% 180

        double angle;

        if (score >= 0 && score < 5)
            angle = Math.abs(0 + (score - 0) * 45 / 5);
        else if (score >= 5 && score <= 10)
            angle = Math.abs(45 + (score - 5) * 45 / 5);
        else if (score > 10 && score <= 20)
            angle = Math.abs(90 + (score - 10) * 45 / 10);
        else if (score > 20 && score <= 100)
            angle = Math.abs(135 + (score - 20) * 45 / 80);
        else
            angle = 0;

        return (float) angle;
    }

    /**
     * Gender "1" takes the male ranges and anything else takes the female ones. A score outside
     * every band returns level 1, but updateFrsView clamps scores into range before calling this.
     */
    private int getFrsLevel(String gender, int score) {
        int level;

        if (gender.equalsIgnoreCase("1")) {  // male
            if (score >= 2 && score <= 9) {
                level = 1;
            } else if (score >= 10 && score <= 20) {
                level = 2;
            } else if (score >= 21 && score <= 53) {
                level = 3;
            } else {
                level = 1;
            }
        } else {  //female
            if (score >= 1 && score <= 9) {
                level = 1;
            } else if (score >= 10 && score <= 20) {
                level = 2;
            } else if (score >= 21 && score <= 27) {
                level = 3;
            } else {
                level = 1;
            }
        }

        return level;
    }

    /**
     * Each step constant is 60 divided by the number of scores in the band, and adding one step
     * centres the pointer. Male 2 to 9 has 8 scores, so 60 / 8 = 7.5 (3.75 * 2); the 11 scores of
     * 10 to 20 give 5.4545; the 33 scores of 21 to 53 give 1.818.
     */
    private float getFrsAngle(String gender, int score) {
        // each level range spans 60 degrees; the pointer sits in the middle of its score step
        float angle;

        if (gender.equalsIgnoreCase("1")) {  // male
            // 2~9: 0 ~ 60, 10~20: 60 ~ 120, 21~53: 120 ~ 180
            if (score >= 2 && score <= 9) {
                // Example: male score 5 gives 3 * 7.5 + 3.75 = 26.25 degrees. Male score 15 in the
                // next branch gives 5 * 5.4545 + 2.727 + 60 = 90.
                angle = (score - 2) * 3.75f * 2f + 3.75f;
            } else if (score >= 10 && score <= 20) {
                angle = (score - 10) * 2.7272727f * 2f + 2.7272727f + 60f;
            } else {
                angle = (score - 21) * 0.90909094f * 2f + 0.90909094f + 120f;
            }
        } else {  //female
            // 1~9: 0 ~ 60, 10~20: 60 ~ 120, 21~27: 120 ~ 180
            if (score >= 1 && score <= 9) {
                // Female 1 to 9 has 9 scores, giving a step of 60 / 9 = 6.667. Score 1 gives 3.33
                // degrees and score 9 gives 8 * 6.667 + 3.33 = 56.67.
                angle = (score - 1) * 3.3333333f * 2f + 3.3333333f;
            } else if (score >= 10 && score <= 20) {
                angle = (score - 10) * 2.7272727f * 2f + 2.7272727f + 60f;
            } else {
                // Female 21 to 27 has 7 scores, giving a step of 60 / 7 = 8.571. Score 27 gives 6
                // * 8.571 + 4.286 + 120 = 175.71. A score below 10 cannot reach this branch after
                // clamping in updateFrsView.
                angle = (score - 21) * 4.285714f * 2f + 4.285714f + 120f;
            }
        }

        return angle;
    }

    /**
     * Loads a thumbnail through Glide with both the disk and memory caches turned off, so every
     * call fetches the image again. A null url does nothing, and any exception from the load is
     * only printed.
     */
    private void loadImage(String url, ImageView view) {
        if (url == null)
            return;

        try {
            Glide.with(BaseApplication.getAppContext())
                    .load(url)
                    .placeholder(R.drawable.default_empty_img_horizontal)
                    .fallback(R.drawable.default_error_img_vertical)
                    .error(R.drawable.default_error_img_vertical)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the dmrisk card from dmriskData and dmriskAssess, or shows the empty text when either
     * is null. It is called only from FragmentHandler, after the gauge has been sized.
     */
    private void updateDmriskView() {
        int level;
        double score;

        if (dmriskData == null || dmriskAssess == null) {
            dmriskLayout.setVisibility(View.INVISIBLE);
            dmriskDataLayout.setVisibility(View.INVISIBLE);
            dmriskEmptyText.setVisibility(View.VISIBLE);
            return;
        }

        // Picks the gauge drawing by whether the gender string contains "1". The level ranges use
        // a plain equals, so the two checks differ for values other than "1".
        dmriskGauge.setImageResource(dmriskData.gender.contains("1") ? R.drawable.risk_gauge_dm_male : R.drawable.risk_gauge_dm_female);
        score = dmriskAssess.percent;
        level = getDmriskLevel(score);
        setDmriskLevelIcon(level);
        setDmriskScoreText(score, level);
        dmriskLayout.setVisibility(View.VISIBLE);
        dmriskDataLayout.setVisibility(View.VISIBLE);
        dmriskEmptyText.setVisibility(View.INVISIBLE);
        // Called after the card is made visible so the pointer animation is attached to a shown
        // view. The angle comes from the unrounded percent.
        rotateDmriskPointer(getDmriskAngle(score));

        // Refreshes the video area each time a gauge is drawn, because the chosen video depends on
        // the education tags of both assessments.
        updateVideoView();
    }

    private void updateFrsView() {
        int level;
        int score;

        if (frsData == null || frsAssess == null) {
            frsLayout.setVisibility(View.INVISIBLE);
            frsDataLayout.setVisibility(View.INVISIBLE);
            frsEmptyText.setVisibility(View.VISIBLE);
            return;
        }

        frsGauge.setImageResource(frsData.gender.contains("1") ? R.drawable.risk_gauge_frs_male : R.drawable.risk_gauge_frs_female);
        // Rounds the percent and clamps it into the gender's score range before computing level
        // and angle. Example: a male 1.4 rounds to 1 and is raised to 2, and a female 30.6 rounds
        // to 31 and is lowered to 27.
        score = (int) Math.round(frsAssess.percent);
        if (frsData.gender.equalsIgnoreCase("1")) {  // male
            if (score < 2) score = 2;
            if (score > 53) score = 53;
        } else {  //female
            if (score < 1) score = 1;
            if (score > 27) score = 27;
        }

        level = getFrsLevel(frsData.gender, score);
        setFrsLevelIcon(level);
        setFrsScoreText(score, level);
        frsLayout.setVisibility(View.VISIBLE);
        frsDataLayout.setVisibility(View.VISIBLE);
        frsEmptyText.setVisibility(View.INVISIBLE);
        rotateFrsPointer(getFrsAngle(frsData.gender, score));

        updateVideoView();
    }

    /**
     * Shows the four advice texts of the red-light assessment, one per line, and enables the more
     * button. If either model is null, the text and button are hidden instead.
     */
    private void updateRedLightView() {
        if (redLightData == null || redLightAssess == null) {
            redLightDataText.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            redLightEmptyText.setVisibility(View.VISIBLE);
            return;
        }

        // Joined with newlines in a fixed order: overall advice, examination advice, symptom-scale
        // advice, then work-overload advice. The result is also kept in summaryText for the report
        // page.
        String summary = redLightAssess.healthResultAdvice;
        summary += "\n" + redLightAssess.healthExaminationResultAdvice;
        summary += "\n" + redLightAssess.bsrsResultAdvice;
        summary += "\n" + redLightAssess.workOverloadResultAdvice;
        summaryText = summary;
        redLightDataText.setText(summary);
        redLightEmptyText.setVisibility(View.INVISIBLE);
        redLightDataText.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses an education subcategory from the assessment tags, looks up its name and then the
     * first video stored for it. It shows that video's thumbnail, or keeps the placeholder and
     * triggers a one-time fetch when nothing is cached.
     */
    private void updateVideoView() {
        showVideo(false); // init state

        String subCategory = "";

        // A tag is used only if AppUtils.isNumeric accepts it. The dmrisk tag wins, and the FRS
        // tag is used only when the dmrisk tag is missing or rejected.
        if (dmriskAssess != null && dmriskAssess.educationTag != null && AppUtils.isNumeric(dmriskAssess.educationTag)) {
            // get dm-risk education tag first
            subCategory = dmriskAssess.educationTag;
        } else if (frsAssess != null && frsAssess.healthEducationTag != null && AppUtils.isNumeric(frsAssess.healthEducationTag)) {
            // get frs education tag as backup
            subCategory = frsAssess.healthEducationTag;
        }

        // if there is no education tag
        if (subCategory == null || subCategory.length() == 0 || subCategory.equalsIgnoreCase("null"))
            subCategory = "10"; // default value

        // query education list
        Cursor listCursor = PhrDataStore.getInstance().queryEducationList(subCategory);
        // Both cursors are closed on every path. An empty education list returns quietly, leaving
        // the placeholder that showVideo(false) just set.
        if (listCursor == null || listCursor.getCount() == 0) {
            if (listCursor != null)
                listCursor.close();
            return;
        } else {
            listCursor.moveToFirst();
            // Only the first list row is used. Its "name" column, not the numeric tag, is the key
            // for the video query.
            String subCategoryName = listCursor.getString(listCursor.getColumnIndex("name"));
            listCursor.close();

            // query education videos
            Cursor videoCursor = PhrDataStore.getInstance().queryEducationVideosBySubcategory(subCategoryName);
            if (videoCursor == null || videoCursor.getCount() == 0) {
                if (videoCursor != null)
                    videoCursor.close();

                // With no cached videos, both education lists are fetched once per reload. Their
                // events call this method again to retry the lookup.
                String ap = PhrDataStore.getInstance().getApToken();
                String token = PhrDataStore.getInstance().getAccessToken();
                if (!educationRequested && ap != null && ap.length() > 0 && token != null && token.length() > 0) {
                    educationRequested = true;
                    PhrRequestService.getInstance().getPatientEducationDbList(ap);
                    PhrRequestService.getInstance().getPatientEducationVideo(ap);
                }

                return;
            }

            videoCursor.moveToFirst();
            // Only the first video row is used. Its url is kept for the click handler, and its
            // thumbnail is kept for showVideo.
            videoUrl = videoCursor.getString(videoCursor.getColumnIndex("url"));
            videoThumbnailUrl = videoCursor.getString(videoCursor.getColumnIndex("thumbnail"));
            videoCursor.close();

            showVideo(true);
        }
    }

    /**
     * Toggles between the placeholder text and the thumbnail with play icon. The work is posted to
     * the UI thread through runOnUiThread, and nothing happens once the fragment is detached from
     * its activity.
     */
    private void showVideo(boolean show) {
        if (!isAdded() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    // A null thumbnail url skips loading but still reveals the thumbnail view and
                    // play icon.
                    if (videoThumbnailUrl != null) {
                        loadImage(videoThumbnailUrl, videoThumbnail);
                    }

                    videoPlaceholderText.setVisibility(View.GONE);
                    videoThumbnail.setVisibility(View.VISIBLE);
                    videoPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    videoPlaceholderText.setVisibility(View.VISIBLE);
                    videoThumbnail.setVisibility(View.GONE);
                    videoPlayIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Animates from the stored angle to the new one over one second, pivoting on the pointer's
     * centre in pixels (integer halves of its size). setFillAfter keeps the end pose, and saving
     * the angle lets the next call continue from there.
     */
    private void rotateDmriskPointer(float angle) {
        RotateAnimation rotate = new RotateAnimation(
                dmriskAngle,
                angle,
                dmriskPointer.getWidth() / 2,
                dmriskPointer.getHeight() / 2
        );

        rotate.setDuration(1000);
        rotate.setRepeatCount(0);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setFillAfter(true); //to make the image not returning to its 0 degree after the rotation
        dmriskPointer.setAnimation(rotate);

        dmriskAngle = angle;
    }

    /**
     * Same animation as rotateDmriskPointer, for the FRS pointer and its own stored angle.
     */
    private void rotateFrsPointer(float angle) {
        RotateAnimation rotate = new RotateAnimation(
                frsAngle,
                angle,
                frsPointer.getWidth() / 2,
                frsPointer.getHeight() / 2
        );

        rotate.setDuration(1000);
        rotate.setRepeatCount(0);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setFillAfter(true); //to make the image not returning to its 0 degree after the rotation
        frsPointer.setAnimation(rotate);

        frsAngle = angle;
    }

    /**
     * Levels 3 and 4 share the red icon; only 1 (green) and 2 (orange) differ.
     */
    private void setDmriskLevelIcon(int level) {
        // 1    0 ~ 5%
        // 2    5 ~ 10%
        // 3    10 ~ 20%
        // 4    > 20%

        if (level == 1)
            dmriskLevelIcon.setImageResource(R.drawable.risk_level_icon_green);
        else if (level == 2)
            dmriskLevelIcon.setImageResource(R.drawable.risk_level_icon_orange);
        else
            dmriskLevelIcon.setImageResource(R.drawable.risk_level_icon_red);
    }

    /**
     * Fills the dm_risk_data_format resource with a level label string and the raw double percent.
     * Each of the four levels has its own label, and anything not 1 to 3 uses the very-bad label.
     */
    private void setDmriskScoreText(double score, int level) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);

        if (level == 1) {
            formatter.format(getString(R.string.dm_risk_data_format), getString(R.string.risk_data_percent_good), score);
        } else if (level == 2) {
            formatter.format(getString(R.string.dm_risk_data_format), getString(R.string.risk_data_percent_normal), score);
        } else if (level == 3) {
            formatter.format(getString(R.string.dm_risk_data_format), getString(R.string.risk_data_percent_bad), score);
        } else {
            formatter.format(getString(R.string.dm_risk_data_format), getString(R.string.risk_data_percent_very_bad), score);
        }

        formatter.close();
        dmriskScoreText.setText(sb.toString());
    }

    /**
     * Three icons for the three FRS levels; any level other than 1 or 2 shows red.
     */
    private void setFrsLevelIcon(int level) {
        if (level == 1)
            frsLevelIcon.setImageResource(R.drawable.risk_level_icon_green);
        else if (level == 2)
            frsLevelIcon.setImageResource(R.drawable.risk_level_icon_orange);
        else
            frsLevelIcon.setImageResource(R.drawable.risk_level_icon_red);
    }

    /**
     * Like setDmriskScoreText, but the score is the clamped integer and there are three labels,
     * with every level above 2 sharing the bad label.
     */
    private void setFrsScoreText(int score, int level) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);

        if (level == 1) {
            formatter.format(getString(R.string.frs_risk_data_format), getString(R.string.risk_data_percent_good), score);
        } else if (level == 2) {
            formatter.format(getString(R.string.frs_risk_data_format), getString(R.string.risk_data_percent_normal), score);
        } else {
            formatter.format(getString(R.string.frs_risk_data_format), getString(R.string.risk_data_percent_bad), score);
        }

        formatter.close();
        frsScoreText.setText(sb.toString());
    }

    /**
     * Attaches or removes this fragment as the listener on all four clickable views. Passing false
     * in onDestroyView stops the views from holding a reference to the fragment.
     */
    private void setClickListeners(boolean set) {
        moreButton.setOnClickListener(set ? this : null);
        videoLayout.setOnClickListener(set ? this : null);
        dmriskInfoButton.setOnClickListener(set ? this : null);
        frsInfoButton.setOnClickListener(set ? this : null);
    }

    /**
     * Builds a one-button dialog whose button and dismiss both clear infoDialog. It is shown
     * through the child fragment manager, so it is tied to this fragment.
     */
    private void showInfoDialog(int titleRes, int messageRes) {
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
        infoDialog = dialog;
        dialog.setMaxLines(0);
        // The dialog width depends on AppUtils.isTablet: 500 on tablets, 300 otherwise.
        dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
        dialog.setTitle(getString(titleRes));
        dialog.setMessageGravity(Gravity.NO_GRAVITY);
        dialog.setMessage(getString(messageRes));
        dialog.setFirstButton(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                infoDialog = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Layout inflated by PHRBaseFragment. bindViews reads its views from rootView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard_phone;
    }

    /**
     * Order matters: views must be bound before listeners are set and before requestAllData, whose
     * cached path reaches the views through FragmentHandler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        setClickListeners(true);
        requestAllData();
    }

    /**
     * The handler is created here, ahead of onViewCreated, so the request methods always have it
     * to post to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new FragmentHandler(this);
    }

    @Override
    public void onDestroyView() {
        setClickListeners(false);

        super.onDestroyView();
    }

    /**
     * Logs an analytics event for each button, then acts on it. The more button passes summaryText
     * as "report" and needs the host to be MainActivity for the cast to succeed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_button: {
                HBApplication.getInstance().logEvent("dashboard_advanced_more_btn");
                Fragment fragment = new DashboardReportFragment();
                Bundle bundle = new Bundle();
                bundle.putString("report", summaryText);
                fragment.setArguments(bundle);

                ((MainActivity) getActivity()).addFullContentFragment(fragment);
            }
            break;
            case R.id.video_layout: {
                HBApplication.getInstance().logEvent("dashboard_advanced_video_screen_btn");
                // Plays only a url that begins with "http". With no video cached, videoUrl stays
                // null and the click does nothing beyond logging.
                if (videoUrl != null && videoUrl.startsWith("http")) {
                    AppUtils.playVideo(videoUrl);
                }
            }
            break;
            case R.id.dm_risk_info_btn: {
                HBApplication.getInstance().logEvent("dashboard_advanced_dmrisk_info_btn");
                showInfoDialog(R.string.dm_risk, R.string.dmrisk_info_text);
            }
            break;
            case R.id.frs_risk_info_btn: {
                HBApplication.getInstance().logEvent("dashboard_advanced_frs_info_btn");
                showInfoDialog(R.string.ascvd_risk, R.string.ascvd_info_text);
            }
            break;
        }
    }


    /**
     * Holds the fragment through a WeakReference so that queued delayed messages do not keep it
     * alive. Each message re-reads the reference and casts it, since the reference is untyped.
     */
    public static class FragmentHandler extends Handler {
        private WeakReference fragmentRef;

        public FragmentHandler(DashboardPhoneAdvFragment fragment) {
            fragmentRef = new WeakReference<DashboardPhoneAdvFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == DMRISK_WHAT) {
                // When the fragment has been collected, or has neither an activity nor a context,
                // pending messages of this code are removed and nothing is drawn.
                if (fragmentRef == null || fragmentRef.get() == null ||
                        (((DashboardPhoneAdvFragment) fragmentRef.get()).getActivity() == null && ((DashboardPhoneAdvFragment) fragmentRef.get()).getContext() == null)) {
                    this.removeMessages(DMRISK_WHAT);
                    return;
                }

                // Until the gauge has been sized, the same code is re-posted every 200 ms, so the
                // update always sees the final gauge height.
                if (((DashboardPhoneAdvFragment) fragmentRef.get()).dmriskLayoutReady) {
                    ((DashboardPhoneAdvFragment) fragmentRef.get()).updateDmriskView();
                } else {
                    this.sendEmptyMessageDelayed(DMRISK_WHAT, 200);
                }
            } else if (msg.what == FRS_WHAT) {
                if (fragmentRef == null || fragmentRef.get() == null ||
                        (((DashboardPhoneAdvFragment) fragmentRef.get()).getActivity() == null && ((DashboardPhoneAdvFragment) fragmentRef.get()).getContext() == null)) {
                    this.removeMessages(FRS_WHAT);
                    return;
                }

                if (((DashboardPhoneAdvFragment) fragmentRef.get()).frsLayoutReady) {
                    ((DashboardPhoneAdvFragment) fragmentRef.get()).updateFrsView();
                } else {
                    this.sendEmptyMessageDelayed(FRS_WHAT, 200);
                }
            } else if (msg.what == RED_LIGHT_WHAT) {
                // Red-light messages use the same liveness check but draw at once, since this card
                // has no gauge-ready flag.
                if (fragmentRef == null || fragmentRef.get() == null ||
                        (((DashboardPhoneAdvFragment) fragmentRef.get()).getActivity() == null && ((DashboardPhoneAdvFragment) fragmentRef.get()).getContext() == null)) {
                    this.removeMessages(RED_LIGHT_WHAT);
                    return;
                }

                ((DashboardPhoneAdvFragment) fragmentRef.get()).updateRedLightView();
            }
        }
    }


    /**
     * Fired when the dmrisk assessment fetch finishes. Success re-runs requestDmriskData to read
     * the store again, and failure shows the empty state. Both run on the UI thread and are
     * skipped when the fragment is detached.
     */
    @Subscribe
    public void onGetDmriskAssessEvent(DmriskAssessEvent event) {
        if (!isAdded() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.success) {
                    requestDmriskData();
                } else {
                    dmriskLayout.setVisibility(View.INVISIBLE);
                    dmriskDataLayout.setVisibility(View.INVISIBLE);
                    dmriskEmptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Subscribe
    public void onGetDmriskDataEvent(DmriskDataEvent event) {
    }

    /**
     * FRS counterpart of onGetDmriskAssessEvent: success reloads from the store, failure hides the
     * gauge and shows the empty text.
     */
    @Subscribe
    public void onGetFRSAssessEvent(FrsAssessEvent event) {
        if (!isAdded() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.success) {
                    requestFrsData();
                } else {
                    frsLayout.setVisibility(View.INVISIBLE);
                    frsDataLayout.setVisibility(View.INVISIBLE);
                    frsEmptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Subscribe
    public void onGetFRSDataEvent(FrsDataEvent event) {
    }

    /**
     * Red-light counterpart: success reloads the cached rows, failure hides the summary and the
     * more button.
     */
    @Subscribe
    public void onGetHealthRedLightAssessEvent(RedLightAssessEvent event) {
        if (!isAdded() || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.success) {
                    requestRedLightData();
                } else {
                    redLightDataText.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.INVISIBLE);
                    redLightEmptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Subscribe
    public void onGetHealthRedLightDataEvent(RedLightDataEvent event) {
    }

    /**
     * Each education event retries updateVideoView. educationRequested stays true until the next
     * requestAllData, so a retry that still finds nothing does not fetch again.
     */
    @Subscribe
    public void onGetEducationDBListEvent(EducationDbListEvent event) {
        updateVideoView();
    }

    @Subscribe
    public void onGetEducationVideoEvent(EducationVideoEvent event) {
        updateVideoView();
    }

    /**
     * Reloads every card whenever the dashboard pager reports page 1, which also resets the
     * education fetch guard.
     */
    @Subscribe
    public void onNotifyDashboardPageChangedEvent(DashboardPageChangedEvent event) {
        if (event.page == 1) {
            requestAllData();
        }
    }


    /**
     * Dismisses any open info dialog when the page stops being visible, so it does not stay over
     * another page.
     */
    @Override
    public void onUserInvisible() {
        Log.d("###", "DashboardPhoneAdvFragment onInVisible");

        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    @Override
    public void onUserVisible() {
        Log.d("###", "DashboardPhoneAdvFragment onVisible");
    }

}
