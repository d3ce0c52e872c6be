/*
 * Drives an evaluation dashboard of two needles, two line charts and a summary string, filled from
 * rows cached in PhrDataStore and refreshed through PhrRequestService. onResume, pull-to-refresh,
 * SAVE_HEALTH_RESULT queue events and page changes call loadEvaluations, requestAllEvaluations or
 * both. loadEvaluations copies cached date ranges and restarts the cursor loaders behind the
 * charts; requestAllEvaluations builds result objects from cached assessments or asks the server
 * for them. Built results reach the screen through EvaluateMessageHandler, which waits for the
 * layout flags set in bindViews, and assess events from the bus reach the UI thread through the
 * callback and runnable classes, which stop the spinner and rerun the matching request method.
 */
package com.galvonex.app.phr.fragment.management.evaluate;

import app.event.DashboardPageChangedEvent;
import app.event.DmriskAssessEvent;
import app.event.DmriskDataEvent;
import app.event.FrsAssessEvent;
import app.event.FrsDataEvent;
import app.event.HealthCoreBpvEvent;
import app.event.HealthCorePpgeEvent;
import app.event.QueueFinishedEvent;
import app.event.RedLightAssessEvent;
import app.event.RedLightDataEvent;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.about.PersonalInfoFragment;
import com.galvonex.app.phr.fragment.management.monitor.AddMeasureOptionFragment;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import app.model.DataRow;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.DiabetesRiskResponse;
import app.phr.response.FrsResponse;
import app.phr.response.HealthQuestionnaireResponse;
import app.phr.response.HealthRedLightResponse;
import app.phr.response.MetabolicRiskFormResponse;
import app.phr.response.RiskAssessmentResponse;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Pattern;

public class EvaluateFragment extends PHRBaseFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

  private ConstraintLayout bloodSugarDialPanel;
  private ConstraintLayout bloodSugarBottomPanel;
  private ConstraintLayout bloodSugarPanel;
  private ImageView bloodSugarBadgeIcon;
  ImageView bloodSugarNeedle;
  private TextView bloodSugarResultText;
  private ImageView bloodSugarLevelIcon;
  private TextView bloodSugarTitleText;
  private TextView bloodSugarStatusText;
  private ImageView bloodSugarStatusIcon;
  private ConstraintLayout bpvSummaryCard;
  private ImageView bpvBadgeIcon;
  ImageView bpvNeedle;
  private ConstraintLayout bpvDialPanel;
  private TextView bpvResultText;
  private ImageView bpvLevelIcon;
  private TextView bpvRiskText;
  private TextView bpvRiskLabel;
  private ImageView bpvRiskIcon;
  private TextView ppgTitleText;
  private ImageView ppgIconStart;
  private ImageView ppgIconEnd;

  /**
   * Message codes compared in EvaluateMessageHandler.handleMessage: 100 draws the BPV dial, 101
   * the blood-sugar dial, and 102 rebuilds summaryText from red-light advice; the request methods
   * post them after 200 ms.
   */
  public static int MSG_BPV_REFRESH = 100;
  public static int MSG_BLOOD_SUGAR_REFRESH = 101;
  public static int MSG_SUMMARY_REFRESH = 102;
  /**
   * Created in onCreate, and every request method posts to it, so none of them may run before
   * that.
   */
  public EvaluateMessageHandler messageHandler;

  /**
   * Filled together by requestBpvEvaluation or both set to null; showBpvResult draws a result only
   * when both are non-null.
   */
  private MetabolicRiskFormResponse.FormData formData;
  private DiabetesRiskResponse.RiskData riskData;

  /**
   * Same both-or-neither rule, set by requestFrsEvaluation and read by showBloodSugarResult, which
   * also needs riskInput.gender to be non-null.
   */
  private RiskAssessmentResponse.RiskInput riskInput;
  private FrsResponse.FrsEstimate frsEstimate;

  /**
   * Set together by requestPpgEvaluation; updateSummaryFromDetail reads the four advice fields of
   * redLightData.
   */
  private HealthQuestionnaireResponse.QuestionnaireAnswers questionnaireAnswers;
  private HealthRedLightResponse.HealthRedLightData redLightData;

  ConstraintLayout bpvCard;
  ConstraintLayout bloodSugarButton;
  ConstraintLayout bloodPressureCard;
  ConstraintLayout bloodPressureButton;
  LineChart bpvChart;
  Group bpvNormalGroup;
  Group bpvAbnormalGroup;
  // blood pressure card view
  ConstraintLayout bpvPanelTop;
  ConstraintLayout bpvPanelBottom;
  ImageView bpvStatusIcon;
  TextView bpvStatusText;
  private Group bpvSummaryGroup;
  Group bpvResultGroup;
  Group bpvEmptyGroup;
  // personal card view
  ConstraintLayout personalInfoCard;
  ConstraintLayout profileCard;
  ConstraintLayout personalInfoButton;
  ConstraintLayout ppgCard;
  LineChart ppgChart;
  TextView ppgStatusText;
  ImageView ppgStatusIcon;
  Group ppgChartGroup;
  Group ppgEmptyGroup;

  private Group bloodSugarSummaryGroup;
  Group bloodSugarResultGroup;
  Group bloodSugarEmptyGroup;

  // refresh layout
  SwipeRefreshLayout refreshLayout;

  // progress dialog
  PHRDialogFragment progressDialog;

  /**
   * Raw-typed working lists for the chart builders: triples hold (day timestamp, value, msg)
   * strings read from a cursor, entries hold chart points; clearBpvLists and clearPpgLists swap in
   * new lists before each build.
   */
  ArrayList bpvTriples = null;
  ArrayList bpvEntries = null;
  ArrayList ppgTriples = null;
  ArrayList ppgEntries = null;

  // bpv data info
  String bpvStartDate;
  /**
   * Copied from the cached healthcore BPV row by loadEvaluations and the BPV notify handler; the
   * start and end dates bound the loader query in onCreateLoader and the chart's x range, so they
   * must be set before loader 1001 restarts.
   */
  String bpvEndDate;
  String bpvSource;
  String bpvMethod;
  String bpvNote;
  String bpvDeviceId;
  String bpvOperator;
  String bpvStatus;

  // ppge data info
  String ppgStartDate;
  /**
   * PPGE counterparts of the BPV range fields, copied from the cached healthcore PPGE row and read
   * by onCreateLoader for loader 1002 and by buildPpgChart.
   */
  String ppgEndDate;
  String ppgSource;

  // bpv count
  int bpvAlertCount = -1;
  // ppge count
  int ppgAlertCount = -1;

  /**
   * Rebuilt from scratch by updateSummaryText from bpvAlertCount and ppgAlertCount, where -1 means
   * no chart has been built and adds no line, and by updateSummaryFromDetail from red-light
   * advice; whichever runs last decides the content.
   */
  String summaryText = "";

  /**
   * Set once by the one-shot layout listeners in bindViews; until then the handler reposts the
   * dial messages every 200 ms instead of animating a needle that has no size.
   */
  private boolean bpvLayoutReady = false;
  private boolean bloodSugarLayoutReady = false;

  /**
   * Last angles the needle animations targeted, written by PressureRotationRunnable and
   * PulseRotationRunnable, and only when the needle had a measured size.
   */
  float bpvAngle = 0.0f;
  float bloodSugarAngle = 0.0f;

  /**
   * Prefers cached results: when the dmrisk form row's data6 is "true" and the assess row has
   * non-empty percent (data1) and grade (data2) plus a non-null data3, it builds formData and
   * riskData and posts the BPV message. Otherwise it clears both and, with both tokens non-empty,
   * asks the server for dmrisk data; a later DmriskAssessEvent reruns this method through
   * DmriskAssessRunnable.
   */
  final void requestBpvEvaluation() {
    String apToken = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();
    DataRow dmriskData = PhrDataStore.getInstance().getDmriskData();
    if (dmriskData != null && dmriskData.data6 != null && dmriskData.data6.equalsIgnoreCase("true")) {
      DataRow dmriskAssess = PhrDataStore.getInstance().getDmriskAssess();
      if (dmriskAssess != null && dmriskAssess.data1 != null && dmriskAssess.data2 != null && dmriskAssess.data3 != null && dmriskAssess.data1.length() > 0 && dmriskAssess.data2.length() > 0) {
        formData = new MetabolicRiskFormResponse.FormData();
        formData.age = dmriskData.data1;
        formData.gender = dmriskData.data2;
        formData.waistCircum = dmriskData.data3;
        formData.htDrugHistory = dmriskData.data4;
        formData.diabetesHistory = dmriskData.data5;
        riskData = new DiabetesRiskResponse.RiskData();
        // Percent is parsed with parseDouble and grade with parseInt from cached text; the length
        // checks above rule out empty strings, but non-numeric text still throws
        // NumberFormatException here.
        riskData.percent = Double.parseDouble(dmriskAssess.data1);
        riskData.grade = Integer.parseInt(dmriskAssess.data2);
        riskData.educationTag = dmriskAssess.data3;
        // Drawing goes through the handler, which waits for bpvLayoutReady before calling
        // showBpvResult.
        messageHandler.sendEmptyMessageDelayed(MSG_BPV_REFRESH, 200);
        return;
      }
    }
    // Reached when either cached row is missing, the data6 flag is not "true", or an assess field
    // is empty; clearing the pair makes any still-queued BPV message show the empty group.
    formData = null;
    riskData = null;
    if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
      PhrRequestService.getInstance().getDmriskData(apToken, accessToken);
    }
  }

  /**
   * Same cache-first flow for the FRS pair: it needs frsData.data9 equal to "true", non-empty
   * score, percent and grade (data1 to data3) and a non-null data4, then posts the blood-sugar
   * message; otherwise it clears the pair and, with both tokens, asks the server for FRS data.
   */
  final void requestFrsEvaluation() {
    String apToken = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();
    DataRow frsData = PhrDataStore.getInstance().getFrsData();
    if (frsData != null && frsData.data9 != null && frsData.data9.equalsIgnoreCase("true")) {
      DataRow frsAssess = PhrDataStore.getInstance().getFrsAssess();
      if (frsAssess != null && frsAssess.data1 != null && frsAssess.data2 != null && frsAssess.data3 != null && frsAssess.data4 != null && frsAssess.data1.length() > 0 && frsAssess.data2.length() > 0 && frsAssess.data3.length() > 0) {
        riskInput = new RiskAssessmentResponse.RiskInput();
        riskInput.age = frsData.data1;
        riskInput.gender = frsData.data2;
        riskInput.hdl = frsData.data3;
        riskInput.totalCholesterol = frsData.data4;
        riskInput.bloodSys = frsData.data5;
        riskInput.bloodDia = frsData.data6;
        riskInput.smoking = frsData.data7;
        riskInput.diabetes = frsData.data8;
        frsEstimate = new FrsResponse.FrsEstimate();
        // Score and grade are parsed as int, percent as double; showBloodSugarResult later rounds
        // percent, e.g. 12.5 becomes 13 under Math.round, to choose a level and angle.
        frsEstimate.score = Integer.parseInt(frsAssess.data1);
        frsEstimate.percent = Double.parseDouble(frsAssess.data2);
        frsEstimate.grade = Integer.parseInt(frsAssess.data3);
        frsEstimate.healthEducationTag = frsAssess.data4;
        messageHandler.sendEmptyMessageDelayed(MSG_BLOOD_SUGAR_REFRESH, 200);
        return;
      }
    }
    riskInput = null;
    frsEstimate = null;
    if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
      PhrRequestService.getInstance().getFrsData(apToken, accessToken);
    }
  }

  /**
   * Only acts when the cached red-light row exists and its data15 is "true"; in any other case it
   * returns without touching the fields or the server. With the assess row's data8, data11, data14
   * and data17 non-null, it copies the questionnaire and assessment rows into two objects and
   * posts the summary message.
   */
  final void requestPpgEvaluation() {
    String apToken = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();
    DataRow redLightData = PhrDataStore.getInstance().getHealthRedLightData();
    if (redLightData != null && redLightData.data15 != null && redLightData.data15.equalsIgnoreCase("true")) {
      DataRow redLightAssess = PhrDataStore.getInstance().getHealthRedLightAssess();
      if (redLightAssess != null && redLightAssess.data8 != null && redLightAssess.data11 != null && redLightAssess.data14 != null && redLightAssess.data17 != null) {
        // Build questionnaire input
        questionnaireAnswers = new HealthQuestionnaireResponse.QuestionnaireAnswers();
        // Questionnaire answers come from data1 to data14 of the red-light row in order; data15 is
        // the flag tested above.
        questionnaireAnswers.age = redLightData.data1;
        questionnaireAnswers.gender = redLightData.data2;
        questionnaireAnswers.hdl = redLightData.data3;
        questionnaireAnswers.smoking = redLightData.data4;
        questionnaireAnswers.waistCircum = redLightData.data5;
        questionnaireAnswers.muscleSoreAndWorkOverload = redLightData.data6;
        questionnaireAnswers.eyesUncomfortableAndWorkOverload = redLightData.data7;
        questionnaireAnswers.bloodSys = redLightData.data8;
        questionnaireAnswers.bloodDia = redLightData.data9;
        questionnaireAnswers.acSugar = redLightData.data10;
        questionnaireAnswers.triacylglycerol = redLightData.data11;
        questionnaireAnswers.healthExamination = redLightData.data12;
        questionnaireAnswers.totalCholesterol = redLightData.data13;
        questionnaireAnswers.briefSymptomRatingScale = redLightData.data14;
        // this. is required from here on because the local DataRow named redLightData shadows the
        // field; the assessment row's data1 to data28 map onto it in order.
        this.redLightData = new HealthRedLightResponse.HealthRedLightData();
        this.redLightData.previousHealthRedLight = redLightAssess.data1;
        this.redLightData.previousHealthGreenLight = redLightAssess.data2;
        this.redLightData.healthRedLight = redLightAssess.data3;
        this.redLightData.healthGreenLight = redLightAssess.data4;

        this.redLightData.healthResult = redLightAssess.data5;
        this.redLightData.healthResultAdvice = redLightAssess.data6;
        this.redLightData.healthResultAdviceEng = redLightAssess.data7;

        this.redLightData.healthExaminationResult = redLightAssess.data8;
        this.redLightData.healthExaminationResultAdvice = redLightAssess.data9;
        this.redLightData.healthExaminationResultAdviceEng = redLightAssess.data10;

        this.redLightData.bsrsResult = redLightAssess.data11;
        this.redLightData.bsrsResultAdvice = redLightAssess.data12;
        this.redLightData.bsrsResultAdviceEng = redLightAssess.data13;

        this.redLightData.workOverloadResult = redLightAssess.data14;
        this.redLightData.workOverloadResultAdvice = redLightAssess.data15;
        this.redLightData.workOverloadResultAdviceEng = redLightAssess.data16;

        this.redLightData.age = redLightAssess.data17;
        this.redLightData.smoking = redLightAssess.data18;
        this.redLightData.waistCircum = redLightAssess.data19;
        this.redLightData.bloodPressure = redLightAssess.data20;
        this.redLightData.acSugar = redLightAssess.data21;
        this.redLightData.triacylglycerol = redLightAssess.data22;
        this.redLightData.totalCholesterol = redLightAssess.data23;
        this.redLightData.hdl = redLightAssess.data24;

        this.redLightData.healthExamination = redLightAssess.data25;
        this.redLightData.briefSymptomRatingScale = redLightAssess.data26;
        this.redLightData.workOverload = redLightAssess.data27;
        this.redLightData.weighting = redLightAssess.data28;

        // The summary message needs no layout flag: the handler calls updateSummaryFromDetail as
        // soon as it confirms the owner is still alive.
        messageHandler.sendEmptyMessageDelayed(MSG_SUMMARY_REFRESH, 200);
        return;
      }
      // Reached only when the red-light row is flagged but one of the required assess fields is
      // null; the server request is skipped without both tokens.
      questionnaireAnswers = null;
      this.redLightData = null;
      if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
        PhrRequestService.getInstance().getHealthRedlightData(apToken, accessToken);
      }
    }
  }

  /**
   * Each of the three calls finishes on its own path, through a delayed handler message or a later
   * assess event, so their order does not order the results.
   */
  private void requestAllEvaluations() {
    requestBpvEvaluation();
    requestFrsEvaluation();
    requestPpgEvaluation();
  }

  /**
   * Callable from any thread: the base class supplies the activity and the spinner is stopped on
   * its UI thread; the null check covers a call made before bindViews has assigned refreshLayout.
   */
  private void cancelRefreshing() {
    runWhenActivityReady(new ActivityCallback() {
      @Override
      public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (refreshLayout != null) {
              refreshLayout.setRefreshing(false);
            }
          }
        });
      }
    });
  }

  /**
   * Looks up every view from rootView, so it needs the layout the base class inflated;
   * onViewCreated runs it before styleCharts and setClickListeners, which use these fields. The
   * PPGE chart's groups and status views are bound to ids whose names mention BPV or blood sugar.
   */
  private void bindViews() {
    refreshLayout = rootView.findViewById(R.id.evaluateRefreshLayout);
    refreshLayout.setOnRefreshListener(EvaluateFragment.this);
    refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
        android.R.color.holo_blue_light,
        android.R.color.holo_green_light,
        android.R.color.holo_orange_light);

    bpvChart = rootView.findViewById(R.id.dashboardPhoneBpvChart);
    bpvNormalGroup = rootView.findViewById(R.id.dashboardPhoneBpvNormalGroup);
    bpvAbnormalGroup = rootView.findViewById(R.id.dashboardPhoneBpvAbnormalGroup);
    bpvCard = rootView.findViewById(R.id.dashboardPhonePressureCard);
    bloodSugarButton = rootView.findViewById(R.id.dashboardPhoneBloodSugarButton);
    bloodPressureCard = rootView.findViewById(R.id.dashboardPhoneBloodPressureCard);
    bloodPressureButton = rootView.findViewById(R.id.dashboardPhoneBloodPressureButton);
    ppgCard = rootView.findViewById(R.id.dashboardPhonePersonalCard);
    personalInfoButton = rootView.findViewById(R.id.dashboardPhonePersonalCardButton);
    profileCard = rootView.findViewById(R.id.dashboardPhoneProfileCard);
    personalInfoCard = rootView.findViewById(R.id.dashboardPhonePersonalInfoCard);

    bpvPanelTop = rootView.findViewById(R.id.dashboardPhoneBpvPanelTop);
    bpvPanelBottom = rootView.findViewById(R.id.dashboardPhoneBpvPanelBottom);

    bpvStatusText = rootView.findViewById(R.id.dashboardPhoneBloodPressureStatusText);
    bpvStatusIcon = rootView.findViewById(R.id.dashboardPhoneBloodPressureStatusIcon);

    ppgChart = rootView.findViewById(R.id.dashboardPhonePpgChart);
    ppgChartGroup = rootView.findViewById(R.id.dashboardPhoneBpvChartGroup);
    ppgEmptyGroup = rootView.findViewById(R.id.dashboardPhoneBpvEmptyGroup);
    ppgStatusText = rootView.findViewById(R.id.dashboardPhoneBloodSugarStatusText);
    ppgStatusIcon = rootView.findViewById(R.id.dashboardPhoneBloodSugarStatusIcon);

    bpvSummaryCard = rootView.findViewById(R.id.phoneDashboardBloodPressureSummaryBottomPanel);
    bpvBadgeIcon = rootView.findViewById(R.id.phoneDashboardBloodPressureBadgeIcon);
    bpvNeedle = rootView.findViewById(R.id.phoneDashboardBloodPressureNeedle);
    bpvDialPanel = rootView.findViewById(R.id.phoneDashboardBloodPressureBottomPanel);
    bpvResultText = rootView.findViewById(R.id.dashboardPhoneBloodPressureResultText);
    bpvLevelIcon = rootView.findViewById(R.id.dashboardPhoneBloodPressureLevelIcon);
    bpvRiskText = rootView.findViewById(R.id.dashboardPhoneBloodPressureRiskText);
    bpvRiskLabel = rootView.findViewById(R.id.dashboardPhoneBloodPressureRiskLabel);
    bpvRiskIcon = rootView.findViewById(R.id.dashboardPhoneBloodPressureRiskIcon);

    bloodSugarDialPanel = rootView.findViewById(R.id.phoneDashboardBloodSugarBadgePanel);
    bloodSugarBadgeIcon = rootView.findViewById(R.id.phoneDashboardBloodSugarBadgeIcon);
    bloodSugarNeedle = rootView.findViewById(R.id.phoneDashboardBloodSugarNeedle);
    bloodSugarBottomPanel = rootView.findViewById(R.id.phoneDashboardBloodSugarBottomPanel);
    bloodSugarResultText = rootView.findViewById(R.id.dashboardPhoneBloodSugarResultText);
    bloodSugarLevelIcon = rootView.findViewById(R.id.dashboardPhoneBloodSugarLevelIcon);
    bloodSugarTitleText = rootView.findViewById(R.id.dashboardPhoneBloodSugarTitleText);
    bloodSugarStatusText = rootView.findViewById(R.id.dashboardPhoneBloodSugarRiskText);
    bloodSugarStatusIcon = rootView.findViewById(R.id.dashboardPhoneBloodSugarRiskIcon);

    bloodSugarPanel = rootView.findViewById(R.id.phoneDashboardBloodSugarBodyPanel);
    ppgTitleText = rootView.findViewById(R.id.phoneDashboardBloodSugarTitleText);
    ppgIconStart = rootView.findViewById(R.id.dashboardPhoneBloodSugarIconStart);
    ppgIconEnd = rootView.findViewById(R.id.dashboardPhoneBloodSugarIconEnd);

    bpvSummaryGroup = rootView.findViewById(R.id.dashboardPhoneBloodPressureCardFailGroup);
    bloodSugarSummaryGroup = rootView.findViewById(R.id.dashboardPhoneBloodSugarCardFailGroup);

    bpvEmptyGroup = rootView.findViewById(R.id.dashboardPhoneBloodPressureEmptyGroup);
    bpvResultGroup = rootView.findViewById(R.id.dashboardPhoneBloodPressureResultGroup);
    bpvEmptyGroup = rootView.findViewById(R.id.dashboardPhoneBloodPressureEmptyGroup);

    bloodSugarResultGroup = rootView.findViewById(R.id.dashboardPhoneBloodSugarResultGroup);
    bloodSugarEmptyGroup = rootView.findViewById(R.id.dashboardPhoneBloodSugarEmptyGroup);

    // the needles can only be rotated once their panels have been laid out
    bpvSummaryCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removing the listener first makes it fire once, so the flag flips on the first layout
        // pass and stays true.
        bpvSummaryCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        bpvLayoutReady = true;
      }
    });

    bloodSugarDialPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        bloodSugarDialPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        bloodSugarLayoutReady = true;
      }
    });
  }

  // Maps a risk percentage to a level from 1 (lowest) to 4.
  private int getBpvLevel(double score) {
    // Bands: [0, 5) gives 1, [5, 10] gives 2, (10, 20] gives 3, and anything else, including
    // negatives, values above 20 and NaN, gives 4. Example: 10 gives 2 and 10.1 gives 3.
    if (score >= 0 && score < 5) {
      return 1;
    } else if (score >= 5 && score <= 10) {
      return 2;
    } else if (score > 10 && score <= 20) {
      return 3;
    } else {
      return 4;
    }
  }

  // Each level covers 45 degrees of the dial.
  private float getBpvAngle(double score) {
    // Linear interpolation inside each band: 0–5 maps to 0–45°, 5–10 to 45–90°, 10–20 to 90–135°
    // and 20–100 to 135–180°. Example: 15 gives (15 − 10) · 45 / 10 + 90 = 112.5°, and 60 gives 40
    // · 45 / 80 + 135 = 157.5°.
    if (score >= 0 && score < 5) {
      return (float) (Math.abs((score - 0) * 45 / (5 - 0)));
    } else if (score >= 5 && score <= 10) {
      return (float) (Math.abs((score - 5) * 45 / (10 - 5)) + 45);
    } else if (score > 10 && score <= 20) {
      return (float) (Math.abs((score - 10) * 45 / (20 - 10)) + 90);
    } else if (score > 20 && score <= 100) {
      return (float) (Math.abs((score - 20) * 45 / (100 - 20)) + 135);
    }
    // Scores below 0 or above 100, and NaN, leave the needle at 0°.
    return 0.0f;
  }

  /**
   * For gender "1" the bands are 2–9, 10–20 and 21–53; for any other gender 1–9, 10–20 and 21–27.
   * Scores outside every band return 1, so callers clamp first, as showBloodSugarResult does;
   * gender must be non-null. Example: 25 gives 3 for both genders.
   */
  private int getBloodSugarLevel(String gender, int score) {
    if (gender.equalsIgnoreCase("1")) {
      if (score >= 2 && score <= 9) {
        return 1;
      } else if (score >= 10 && score <= 20) {
        return 2;
      } else if (score >= 21 && score <= 53) {
        return 3;
      }
    } else {
      if (score >= 1 && score <= 9) {
        return 1;
      } else if (score >= 10 && score <= 20) {
        return 2;
      } else if (score >= 21 && score <= 27) {
        return 3;
      }
    }
    return 1;
  }

  // Each level covers 60 degrees of the dial.
  private float getBloodSugarAngle(String gender, int score) {
    // Each band splits its 60° into equal slots, one per integer score, and puts the score at the
    // slot centre: half-slot widths are 15/4 for 2–9 (8 scores), 15/5.5 for 10–20 (11 scores),
    // 15/16.5 for 21–53 (33 scores), and 15/4.5 and 15/3.5 for the other gender's 1–9 and 21–27.
    // Example: gender "1", score 15 gives 5 · 2 · 15/5.5 + 15/5.5 + 60 = 90°. Any score outside
    // the first two bands uses the third formula, so unclamped low scores would give negative
    // angles.
    if (gender.equalsIgnoreCase("1")) {
      if (score >= 2 && score <= 9) {
        return (score - 2) * (15.0f / 4) * 2 + (15.0f / 4);
      } else if (score >= 10 && score <= 20) {
        return (score - 10) * (15.0f / 5.5f) * 2 + (15.0f / 5.5f) + 60;
      } else {
        return (score - 21) * (15.0f / 16.5f) * 2 + (15.0f / 16.5f) + 120;
      }
    } else {
      if (score >= 1 && score <= 9) {
        return (score - 1) * (15.0f / 4.5f) * 2 + (15.0f / 4.5f);
      } else if (score >= 10 && score <= 20) {
        return (score - 10) * (15.0f / 5.5f) * 2 + (15.0f / 5.5f) + 60;
      } else {
        return (score - 21) * (15.0f / 3.5f) * 2 + (15.0f / 3.5f) + 120;
      }
    }
  }

  /**
   * Applies one static look to both charts: no no-data text, no zoom, drag or double-tap, white
   * background, descriptions and legends off, both y axes hidden, and x labels at the bottom with
   * dashed white grid lines. Runs once from onViewCreated; the build methods later reset only
   * ranges, labels and data.
   */
  private void styleCharts() {
    bpvChart.setNoDataText("");
    ppgChart.setNoDataText("");
    // scaling can now only be done on x- and y-axis separately
    bpvChart.setPinchZoom(false);
    ppgChart.setPinchZoom(false);
    // set an alternative background color
    bpvChart.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    bpvChart.setDrawGridBackground(false);
    ppgChart.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    ppgChart.setDrawGridBackground(false);
    // no description text
    bpvChart.getDescription().setEnabled(false);
    bpvChart.setDrawBorders(false);
    bpvChart.setScaleEnabled(false);
    bpvChart.setDragEnabled(false);
    bpvChart.setDoubleTapToZoomEnabled(false);

    ppgChart.getDescription().setEnabled(false);
    ppgChart.setDrawBorders(false);
    ppgChart.setScaleEnabled(false);
    ppgChart.setDragEnabled(false);
    ppgChart.setDoubleTapToZoomEnabled(false);

    // Value labels are drawn while a chart has fewer points than this limit.
    ppgChart.setMaxVisibleValueCount(300);
    bpvChart.setMaxVisibleValueCount(300);

    XAxis x1 = bpvChart.getXAxis();
    x1.setTextColor(getResources().getColor(R.color.chartTextColor));
    x1.setPosition(XAxis.XAxisPosition.BOTTOM);
    x1.setDrawAxisLine(false);
    x1.setDrawGridLines(true);
    x1.setGridLineWidth(1f);
    x1.enableGridDashedLine(10f, 10f, 0f);
    x1.setGridColor(getResources().getColor(R.color.colorWhite));
    x1.setDrawGridLinesBehindData(false);

    XAxis x2 = ppgChart.getXAxis();
    x2.setTextColor(getResources().getColor(R.color.chartTextColor));
    x2.setPosition(XAxis.XAxisPosition.BOTTOM);
    x2.setDrawAxisLine(false);
    x2.setDrawGridLines(true);
    x2.setGridLineWidth(1f);
    x2.enableGridDashedLine(10f, 10f, 0f);
    x2.setGridColor(getResources().getColor(R.color.colorWhite));
    x2.setDrawGridLinesBehindData(false);

    YAxis y1 = bpvChart.getAxisLeft();
    y1.setEnabled(false);
    y1.setDrawAxisLine(false);
    y1.setDrawGridLines(false);

    YAxis y2 = ppgChart.getAxisLeft();
    y2.setEnabled(false);
    y2.setDrawAxisLine(false);
    y2.setDrawGridLines(false);

    YAxis y5 = bpvChart.getAxisRight();
    y5.setEnabled(false);
    y5.setDrawAxisLine(false);
    y5.setDrawGridLines(false);

    YAxis y6 = ppgChart.getAxisRight();
    y6.setEnabled(false);
    y6.setDrawAxisLine(false);
    y6.setDrawGridLines(false);

    bpvChart.getLegend().setEnabled(false);
    ppgChart.getLegend().setEnabled(false);
  }

  /**
   * For each healthcore row with both a start (data1) and end (data2) date, stores the range and
   * metadata and restarts the matching loader so the chart redraws from local data, then, with
   * both tokens non-empty, requests all five data sets from the server. The BPV and PPGE replies
   * arrive as notify events that repeat the same copy-and-restart steps.
   */
  private void loadEvaluations() {
    String apToken = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();
    // Load BPV datas
    DataRow bpvData = PhrDataStore.getInstance().getHealthcoreBpv();
    if (bpvData != null && bpvData.data1 != null && bpvData.data2 != null) {
      bpvStartDate = bpvData.data1;
      bpvEndDate = bpvData.data2;
      bpvSource = bpvData.data3;
      bpvMethod = bpvData.data4;
      bpvNote = bpvData.data5;
      bpvDeviceId = bpvData.data6;
      bpvOperator = bpvData.data7;
      bpvStatus = bpvData.data8;
      // The date fields must be set before this call, since onCreateLoader reads them when the
      // loader restarts.
      restartBpvLoader();
    }
    // Load PPGE datas
    DataRow ppgeData = PhrDataStore.getInstance().getHealthcorePpge();
    if (ppgeData != null && ppgeData.data1 != null && ppgeData.data2 != null) {
      ppgStartDate = ppgeData.data1;
      ppgEndDate = ppgeData.data2;
      ppgSource = ppgeData.data3;
      restartPpgLoader();
    }
    // Retrieve server datas
    if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
      PhrRequestService.getInstance().getHealthcoreBpv(apToken, accessToken);
      PhrRequestService.getInstance().getHealthcorePpge(apToken, accessToken);

      PhrRequestService.getInstance().getFrsData(apToken, accessToken);
      PhrRequestService.getInstance().getDmriskData(apToken, accessToken);
      PhrRequestService.getInstance().getHealthRedlightData(apToken, accessToken);
    }
  }

  /**
   * Runs from the handler once bpvLayoutReady is true. With both result objects present it takes
   * riskData.percent, derives the level and needle angle, sets icon and text, shows the result
   * group and animates the needle; otherwise it shows the empty group. Example: 7.5 gives level 2
   * and (7.5 − 5) · 45 / 5 + 45 = 67.5°.
   */
  private void showBpvResult() {
    if (formData != null && riskData != null) {
      formData.gender.contains("1");
      bpvBadgeIcon.setImageResource(2131231591);

      double pressureScore = riskData.percent;
      int bpvLevel = getBpvLevel(pressureScore);
      setBpvLevelIcon(bpvLevel);
      showBpvResultText(pressureScore, bpvLevel);

      bpvResultGroup.setVisibility(View.VISIBLE);
      bpvEmptyGroup.setVisibility(View.GONE);
      float angle = getBpvAngle(pressureScore);
      rotateBpvNeedle(angle);
    } else {
      bpvResultGroup.setVisibility(View.GONE);
      bpvEmptyGroup.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Rounds frsEstimate.percent and clamps it into the gender's range, 2–53 for "1" and 1–27
   * otherwise, so the level and angle functions always hit a band. Example: another gender with
   * 31.6 rounds to 32, clamps to 27, gives level 3 and 6 · 2 · 15/3.5 + 15/3.5 + 120 ≈ 175.7°.
   */
  private void showBloodSugarResult() {
    if (riskInput != null && frsEstimate != null) {
      riskInput.gender.contains("1");
      bloodSugarBadgeIcon.setImageResource(2131231590);

      int bloodSugarScore = (int) Math.round(frsEstimate.percent);
      if (riskInput.gender.equalsIgnoreCase("1")) {
        bloodSugarScore = bloodSugarScore < 2 ? 2 : bloodSugarScore;
        bloodSugarScore = bloodSugarScore > 53 ? 53 : bloodSugarScore;
      } else {
        bloodSugarScore = bloodSugarScore < 1 ? 1 : bloodSugarScore;
        bloodSugarScore = bloodSugarScore > 27 ? 27 : bloodSugarScore;
      }
      int bloodSugarLevel = getBloodSugarLevel(riskInput.gender, bloodSugarScore);

      setBloodSugarLevelIcon(bloodSugarLevel);
      showBloodSugarResultText(bloodSugarScore, bloodSugarLevel);

      bloodSugarResultGroup.setVisibility(View.VISIBLE);
      bloodSugarEmptyGroup.setVisibility(View.GONE);
      float angle = getBloodSugarAngle(riskInput.gender, bloodSugarScore);
      rotateBloodSugarNeedle(angle);
    } else {
      bloodSugarResultGroup.setVisibility(View.GONE);
      bloodSugarEmptyGroup.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs from the summary message and replaces whatever updateSummaryText last wrote with the four
   * advice strings joined by newlines; string concatenation turns a null advice into the text
   * "null". With either object null, summaryText stays as it was.
   */
  private void updateSummaryFromDetail() {
    if (questionnaireAnswers != null && redLightData != null) {
      summaryText = "";
      summaryText = summaryText + redLightData.healthResultAdvice;
      summaryText = summaryText + "\n";
      summaryText = summaryText + redLightData.healthExaminationResultAdvice;
      summaryText = summaryText + "\n";
      summaryText = summaryText + redLightData.bsrsResultAdvice;
      summaryText = summaryText + "\n";
      summaryText = summaryText + redLightData.workOverloadResultAdvice;
    }
  }

  /**
   * Called at the start of buildBpvChart; both fields end up holding new, empty lists.
   */
  private void clearBpvLists() {
    if (bpvEntries != null) {
      bpvEntries.clear();
    }
    bpvEntries = new ArrayList();
    if (bpvTriples != null) {
      bpvTriples.clear();
    }
    bpvTriples = new ArrayList();
  }

  /**
   * Same replacement for the PPGE lists, called at the start of buildPpgChart.
   */
  private void clearPpgLists() {
    if (ppgEntries != null) {
      ppgEntries.clear();
    }
    ppgEntries = new ArrayList();
    if (ppgTriples != null) {
      ppgTriples.clear();
    }
    ppgTriples = new ArrayList();
  }

  /**
   * Skips when the fragment is not added or has no activity; otherwise restarts loader 1001 on the
   * UI thread, dropping the previous query so onCreateLoader uses the current date fields.
   */
  private void restartBpvLoader() {
    if (!isAdded() || getActivity() == null) {
      return;
    } else {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          getLoaderManager().restartLoader(1001,
              null,
              EvaluateFragment.this);
        }
      });
    }
  }

  /**
   * Same as restartBpvLoader, for loader 1002 and the PPGE date fields.
   */
  private void restartPpgLoader() {
    if (!isAdded() || getActivity() == null) {
      return;
    } else {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          getLoaderManager().restartLoader(1002,
              null,
              EvaluateFragment.this);
        }
      });
    }
  }

  /**
   * The angle travels inside the callback, and the animation is posted only once the base class
   * reports an activity.
   */
  private void rotateBpvNeedle(float angle) {
    runWhenActivityReady(new PressureRotationCallback(this, angle));
  }

  /**
   * Same route for the blood-sugar needle, through PulseRotationCallback.
   */
  private void rotateBloodSugarNeedle(float angle) {
    runWhenActivityReady(new PulseRotationCallback(this, angle));
  }

  /**
   * Splits each date on a literal "/" and formats items 1 and 2 of both into the measure-date
   * label held by a local builder; a date with fewer than three parts throws
   * ArrayIndexOutOfBoundsException and a non-numeric part NumberFormatException.
   */
  private void formatBpvDateRange(String startDate, String endDate) {
    String startDateString = startDate;
    String endDateString = endDate;
    String[] startDateItems = startDateString.split(Pattern.quote("/"));
    String[] endDateItems = endDateString.split(Pattern.quote("/"));
    StringBuilder strBpvDate = new StringBuilder();
    Formatter bpvFormat = new Formatter(strBpvDate);
    bpvFormat.format(getString(R.string.format_bpv_measure_date_label),
        Integer.parseInt(startDateItems[1]),
        Integer.parseInt(startDateItems[2]),
        Integer.parseInt(endDateItems[1]),
        Integer.parseInt(endDateItems[2]));
    bpvFormat.close();
  }

  /**
   * Called from buildBpvChart with whether no point was high or low; picks the normal label with
   * the green icon, or the abnormal label with the alert icon.
   */
  private void updateBpvStatus(boolean allNormal) {
    bpvStatusText.setText(getString(allNormal ?
        R.string.dashboardPhone_bpv_status_normal_label :
        R.string.dashboardPhone_bpv_status_abnormal_label));
    bpvStatusIcon.setImageResource(allNormal ?
        R.drawable.ico_safe_green :
        R.drawable.ico_alert_solid);
  }

  /**
   * Any level other than 1 or 2, including level 4, uses the level-three shape.
   */
  private void setBpvLevelIcon(int level) {
    if (level == 1) {
      bpvLevelIcon.setImageResource(R.drawable.shape_level_one);
    } else if (level == 2) {
      bpvLevelIcon.setImageResource(R.drawable.shape_level_two);
    } else {
      bpvLevelIcon.setImageResource(R.drawable.shape_level_three);
    }
  }

  /**
   * Each of the four levels chooses its own label, risk label and icon and formats the label
   * together with the raw percentage; only level 1 uses the green icon.
   */
  private void showBpvResultText(double pressureScore, int level) {
    StringBuilder strBpvResult = new StringBuilder();
    Formatter bpvResultFormat = new Formatter(strBpvResult);
    if (level == 1) {
      bpvResultFormat.format(getString(R.string.format_bpv_result_label),
          getString(R.string.dashboardPhone_bpv_level1_label),
          pressureScore);
      bpvRiskLabel.setText(R.string.dashboardPhone_bpv_level1_risk_label);
      bpvRiskIcon.setImageResource(R.drawable.ico_safe_green);
    } else if (level == 2) {
      bpvResultFormat.format(getString(R.string.format_bpv_result_label),
          getString(R.string.dashboardPhone_bpv_level2_label),
          pressureScore);
      bpvRiskLabel.setText(R.string.dashboardPhone_bpv_risk_label);
      bpvRiskIcon.setImageResource(R.drawable.ico_alert_solid);
    } else if (level == 3) {
      bpvResultFormat.format(getString(R.string.format_bpv_result_label),
          getString(R.string.dashboardPhone_bpv_level2_2_label),
          pressureScore);
      bpvRiskLabel.setText(R.string.dashboardPhone_bpv_high_label);
      bpvRiskIcon.setImageResource(R.drawable.ico_alert_solid);
    } else {
      bpvResultFormat.format(getString(R.string.format_bpv_result_label),
          getString(R.string.dashboardPhone_bpv_level3_label),
          pressureScore);
      bpvRiskLabel.setText(R.string.dashboardPhone_bpv_very_high_label);
      bpvRiskIcon.setImageResource(R.drawable.ico_alert_solid);
    }
    bpvResultFormat.close();
    bpvResultText.setText(strBpvResult.toString());
  }

  /**
   * Any level other than 1 or 2 uses the level-three shape.
   */
  private void setBloodSugarLevelIcon(int level) {
    if (level == 1) {
      bloodSugarLevelIcon.setImageResource(R.drawable.shape_level_one);
    } else if (level == 2) {
      bloodSugarLevelIcon.setImageResource(R.drawable.shape_level_two);
    } else {
      bloodSugarLevelIcon.setImageResource(R.drawable.shape_level_three);
    }
  }

  /**
   * Reuses the BPV level and risk labels for the three blood-sugar levels, formats the clamped
   * integer score, and gives only level 1 the green icon.
   */
  private void showBloodSugarResultText(int bloodSugarScore, int level) {
    StringBuilder strBpvResult = new StringBuilder();
    Formatter bpvResultFormat = new Formatter(strBpvResult);
    if (level == 1) {
      bpvResultFormat.format(getString(R.string.format_blood_sugar_result_label),
          getString(R.string.dashboardPhone_bpv_level1_label),
          bloodSugarScore);
      bloodSugarStatusText.setText(R.string.dashboardPhone_bpv_level1_risk_label);
      bloodSugarStatusIcon.setImageResource(R.drawable.ico_safe_green);
    } else if (level == 2) {
      bpvResultFormat.format(getString(R.string.format_blood_sugar_result_label),
          getString(R.string.dashboardPhone_bpv_level2_label),
          bloodSugarScore);
      bloodSugarStatusText.setText(R.string.dashboardPhone_bpv_risk_label);
      bloodSugarStatusIcon.setImageResource(R.drawable.ico_alert_solid);
    } else {
      bpvResultFormat.format(getString(R.string.format_blood_sugar_result_label),
          getString(R.string.dashboardPhone_bpv_level2_2_label),
          bloodSugarScore);
      bloodSugarStatusText.setText(R.string.dashboardPhone_bpv_high_label);
      bloodSugarStatusIcon.setImageResource(R.drawable.ico_alert_solid);
    }
    bpvResultFormat.close();
    bloodSugarResultText.setText(strBpvResult.toString());
  }

  /**
   * true makes the fragment the listener of all eight views; false removes it, which onDestroyView
   * does before the base class tears the view down. Clicks on views without a case in onClick do
   * nothing.
   */
  private void setClickListeners(boolean addListener) {
    bpvCard.setOnClickListener(addListener ? this : null);
    bloodSugarButton.setOnClickListener(addListener ? this : null);
    bloodPressureCard.setOnClickListener(addListener ? this : null);
    bloodPressureButton.setOnClickListener(addListener ? this : null);
    ppgCard.setOnClickListener(addListener ? this : null);
    personalInfoButton.setOnClickListener(addListener ? this : null);
    profileCard.setOnClickListener(addListener ? this : null);
    personalInfoCard.setOnClickListener(addListener ? this : null);
  }

  /**
   * Same parsing, label and exceptions as formatBpvDateRange, applied to the PPGE range.
   */
  private void formatPpgDateRange(String startDate, String endDate) {
    String startDateString = startDate;
    String endDateString = endDate;
    String[] startDateItems = startDateString.split(Pattern.quote("/"));
    String[] endDateItems = endDateString.split(Pattern.quote("/"));
    StringBuilder strBpvDate = new StringBuilder();
    Formatter bpvFormat = new Formatter(strBpvDate);

    bpvFormat.format(getString(R.string.format_bpv_measure_date_label),
        Integer.parseInt(startDateItems[1]),
        Integer.parseInt(startDateItems[2]),
        Integer.parseInt(endDateItems[1]),
        Integer.parseInt(endDateItems[2]));
    bpvFormat.close();
  }

  /**
   * Chooses the normal or alert summary label and the matching icon from whether any PPGE point is
   * high.
   */
  private void updatePpgStatus(boolean allNormal) {
    ppgStatusText.setText(getString(allNormal ?
        R.string.dashboardPhone_summary_normal_label :
        R.string.dashboardPhone_summary_alert_label));
    ppgStatusIcon.setImageResource(allNormal ?
        R.drawable.ico_safe_green :
        R.drawable.ico_alert_solid);
  }

  /**
   * Rebuilds the BPV chart from a non-empty cursor and returns the count of high or low points, or
   * -1 if no entry was made. The x axis counts whole days from bpvStartDate: one label per day
   * shows its day of month, and each row, truncated to local midnight, sits at its rounded day
   * offset. Example: start and end 6 days apart give x 0–6 with 7 labels, and a row at 15:00 on
   * day 3 lands at x = 3.
   */
  private int buildBpvChart(Cursor dataCursor) {
    int alertCount = -1;
    bpvChart.resetTracking();
    bpvChart.getAxisLeft().resetAxisMinimum();
    bpvChart.getAxisLeft().setAxisMinimum(0f);
    bpvChart.getXAxis().resetAxisMaximum();
    bpvChart.getXAxis().resetAxisMinimum();
    long timestamp, diffDays;
    ArrayList<Integer> bpvValueColors, bpvCircleColors;
    LineData lineData;
    LineDataSet bpvDataSet;
    // Build chart range
    long startTimestamp = AppUtils.parseTime(bpvStartDate + " 00:00:00",
        "", null);
    long endTimestamp = AppUtils.parseTime(bpvEndDate + " 00:00:00", "", null);
    long diff = endTimestamp - startTimestamp;

    // Rounding absorbs a one-hour daylight-saving shift: a 23- or 25-hour gap still counts as one
    // day.
    diffDays = Math.round(diff / 86400000.0);
    bpvChart.getXAxis().setLabelCount((int) diffDays + 1, true);

    Calendar calendar = Calendar.getInstance();

    final List<String> yLabels = new ArrayList<String>();

    for (long l = 0; l < diffDays + 1; l++) {
      // 24 * 60 * 60 * 1000 fits in an int, and multiplying by the long l widens the product, so
      // large offsets do not overflow.
      timestamp = startTimestamp + 24 * 60 * 60 * 1000 * l;
      calendar.setTimeInMillis(timestamp);
      yLabels.add("" + calendar.get(Calendar.DAY_OF_MONTH));
    }

    bpvChart.getXAxis().setAxisMinimum(0);
    bpvChart.getXAxis().setAxisMaximum(diffDays);

    // The index is the axis value truncated to int, matching positions in yLabels for values 0
    // through diffDays.
    bpvChart.getXAxis().setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        Log.d("###", "getFormattedValue value=" + value);
        int index = Math.round((int) value);
        return yLabels.get(index);
      }
    });

    int abnormalCount = 0;

    clearBpvLists();
    // moveToFirst before a do-while reads the first row without checking it; onLoadFinished calls
    // this only with a cursor whose count is above zero.
    dataCursor.moveToFirst();
    do {
      // The timestamp column is read as text and parsed as epoch milliseconds; parseLong throws on
      // anything else.
      timestamp = Long.parseLong(dataCursor.getString(dataCursor.getColumnIndex(
          "timestamp")));
      calendar.setTimeInMillis(timestamp);
      // Truncating to local midnight puts all rows of one day on the same whole-day x value.
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      timestamp = calendar.getTimeInMillis();

      String x = "" + timestamp;
      String y = dataCursor.getString(dataCursor.getColumnIndex(
          "pressure_difference"));
      String z = dataCursor.getString(dataCursor.getColumnIndex(
          "msg"));

      ImmutableTriple<String, String, String> triple = new ImmutableTriple<>(x, y, z);
      bpvTriples.add(triple);
    } while (dataCursor.moveToNext());
    bpvValueColors = new ArrayList<>();
    bpvCircleColors = new ArrayList<>();

    for (Object element : bpvTriples) {
      ImmutableTriple<String, String, String> triple = (ImmutableTriple) element;
      boolean isNormal = true;
      // A msg of "high" or "low" in any case marks the point abnormal and colours its value text
      // and circle red; any other msg uses alertColor. A null msg throws here.
      if (triple.right.equalsIgnoreCase("high")
          || triple.right.equalsIgnoreCase("low")) {
        isNormal = false;
        abnormalCount++;
      }
      bpvValueColors.add(isNormal ? getResources().getColor(R.color.alertColor) : Color.RED);
      bpvCircleColors.add(isNormal ? getResources().getColor(R.color.alertColor) : Color.RED);
      long current = Long.parseLong(triple.left);
      diff = current - startTimestamp;
      diffDays = Math.round(diff / 86400000.0);
      // The y value comes from the pressure_difference text via Float.valueOf, and the msg string
      // rides along as the entry's data.
      Entry xy = new Entry((float) diffDays, Float.valueOf(triple.middle), triple.right);
      bpvEntries.add(xy);
    }
    if (bpvEntries.size() > 0) {
      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      bpvDataSet = new LineDataSet(bpvEntries, "");
      bpvDataSet.setDrawCircles(true);
      bpvDataSet.setValueTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

      bpvDataSet.setValueTextColors(bpvValueColors);
      bpvDataSet.setColor(getResources().getColor(R.color.alertColor));
      bpvDataSet.setCircleColors(bpvCircleColors);
      bpvDataSet.setCircleRadius(3);
      bpvDataSet.setDrawCircleHole(false);
      bpvDataSet.setValueTextSize(10);
      bpvDataSet.setLineWidth(2f);
      bpvDataSet.setDrawValues(true);
      bpvDataSet.setDrawFilled(true);
      bpvDataSet.setFormLineWidth(1f);
      bpvDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
      bpvDataSet.setFormSize(15.f);

      if (Utils.getSDKInt() >= 18) {
        // fill drawable only supported on api level 18 and above
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_green);
        bpvDataSet.setFillDrawable(drawable);
      } else {
        bpvDataSet.setFillColor(getResources().getColor(R.color.alertColor));
      }
      dataSets.add(bpvDataSet);

      lineData = new LineData(dataSets);
      // ThousandsValueFormatter shows point values as grouped whole numbers.
      lineData.setValueFormatter(new ThousandsValueFormatter());
      lineData.setHighlightEnabled(true);
      bpvChart.setData(lineData);
      bpvChart.invalidate();
      // Every cursor row produced an entry, so this count is the number of abnormal rows; status
      // and date label are refreshed only on this path.
      alertCount = abnormalCount;
      updateBpvStatus(alertCount == 0);
      formatBpvDateRange(bpvStartDate, bpvEndDate);
    }
    return alertCount;
  }

  /**
   * Same structure as buildBpvChart for the ppge column, with three differences: rows whose ppge
   * text is not numeric are skipped, only "high" counts as abnormal, and each row is moved to
   * local noon and placed by integer division of its offset. Returns -1 when no numeric row
   * remains.
   */
  private int buildPpgChart(Cursor dataCursor) {
    int alertCount = -1;
    ppgChart.resetTracking();
    ppgChart.getAxisLeft().resetAxisMinimum();
    ppgChart.getAxisLeft().setAxisMinimum(0f);
    ppgChart.getXAxis().resetAxisMaximum();
    ppgChart.getXAxis().resetAxisMinimum();
    long timestamp, diffDays;
    ArrayList<Integer> ppgValueColors, ppgCircleColors;
    LineData lineData;
    LineDataSet ppgDataSet;
    // Build chart range
    long startTimestamp = AppUtils.parseTime(ppgStartDate + " 00:00:00",
        "", null);
    long endTimestamp = AppUtils.parseTime(ppgEndDate + " 00:00:00",
        "", null);
    long diff = endTimestamp - startTimestamp;

    diffDays = Math.round(diff / 86400000.0);
    ppgChart.getXAxis().setLabelCount((int) diffDays + 1, true);

    Calendar calendar = Calendar.getInstance();

    final List<String> xLabels = new ArrayList<String>();

    for (long l = 0; l < (long) ((diffDays + 1)); l++) {
      timestamp = startTimestamp + 24 * 60 * 60 * 1000 * l;
      calendar.setTimeInMillis(timestamp);
      xLabels.add(calendar.get(Calendar.DAY_OF_MONTH) + "");
    }

    ppgChart.getXAxis().setAxisMinimum(0);
    ppgChart.getXAxis().setAxisMaximum(diffDays);

    ppgChart.getXAxis().setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        Log.d("###", "getFormattedValue value=" + value);
        int index = Math.round((int) value);
        return xLabels.get(index);
      }
    });


    int abnormalCount = 0;

    clearPpgLists();
    dataCursor.moveToFirst();
    do {
      timestamp = Long.parseLong(dataCursor.getString(dataCursor.getColumnIndex("timestamp")));

      calendar.setTimeInMillis(timestamp);
      calendar.set(Calendar.HOUR_OF_DAY, 12);// 放12點才會顯示在中間
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      timestamp = calendar.getTimeInMillis();

      String x = "" + timestamp;
      String y = dataCursor.getString(dataCursor.getColumnIndex("ppge"));
      String z = dataCursor.getString(dataCursor.getColumnIndex("msg"));

      // Rows that AppUtils.isNumeric rejects never reach the chart and do not count toward the
      // alert count.
      if (AppUtils.isNumeric(y)) {
        ImmutableTriple<String, String, String> triple =
            new ImmutableTriple<>(x, y, z);
        ppgTriples.add(triple);
      }
    } while (dataCursor.moveToNext());
    ppgValueColors = new ArrayList<>();
    ppgCircleColors = new ArrayList<>();

    for (Object element : ppgTriples) {
      ImmutableTriple<String, String, String> triple = (ImmutableTriple) element;
      boolean isNormal = true;
      // Only "high" in any case marks a PPGE point abnormal; "low" stays normal here, unlike the
      // BPV chart.
      if (triple.right.equalsIgnoreCase("high")) {
        isNormal = false;
        abnormalCount++;
      }
      ppgValueColors.add(isNormal ? getResources().getColor(R.color.alertColor) : Color.RED);
      ppgCircleColors.add(isNormal ? getResources().getColor(R.color.alertColor) : Color.RED);
      long current = Long.parseLong(triple.left);
      diff = current - startTimestamp;
      // Integer division floors the offset: noon on day k lies k days plus 12 hours after the
      // start-day midnight, so the floor gives k, and a one-hour daylight-saving shift still
      // floors to k.
      diffDays = (diff / 86400000);
      Entry xy = new Entry((float) diffDays, Float.valueOf(triple.middle), triple.right);
      ppgEntries.add(xy);
    }
    // When every row was dropped as non-numeric, the list is empty and -1 is returned, leaving the
    // status and date label as they were.
    if (ppgEntries.size() > 0) {
      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      ppgDataSet = new LineDataSet(ppgEntries, "");
      ppgDataSet.setDrawCircles(true);
      ppgDataSet.setValueTextColors(ppgValueColors);
      ppgDataSet.setValueTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

      ppgDataSet.setColor(getResources().getColor(R.color.alertColor));
      ppgDataSet.setCircleColors(ppgCircleColors);
      ppgDataSet.setCircleRadius(3);
      ppgDataSet.setDrawCircleHole(false);
      ppgDataSet.setValueTextSize(10);
      ppgDataSet.setLineWidth(2f);
      ppgDataSet.setDrawValues(true);
      ppgDataSet.setDrawFilled(true);
      ppgDataSet.setFormLineWidth(1f);

      ppgDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0f));
      ppgDataSet.setFormSize(15.f);

      if (Utils.getSDKInt() >= 18) {
        // fill drawable only supported on api level 18 and above
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_green);
        ppgDataSet.setFillDrawable(drawable);
      } else {
        ppgDataSet.setFillColor(getResources().getColor(R.color.cardYellow));
      }
      dataSets.add(ppgDataSet);

      lineData = new LineData(dataSets);
      lineData.setValueFormatter(new ThousandsValueFormatter());
      lineData.setHighlightEnabled(true);
      ppgChart.setData(lineData);
      ppgChart.invalidate();
      alertCount = abnormalCount;
      updatePpgStatus(alertCount == 0);
      formatPpgDateRange(ppgStartDate, ppgEndDate);
    }
    return alertCount;
  }

  /**
   * Synchronized on the fragment. Each count adds at most one line: 0 adds the normal advice, a
   * positive count adds the alert advice formatted with that count, and -1 adds nothing. Example:
   * bpvAlertCount 2 and ppgAlertCount -1 give only the BPV alert line for 2, followed by a
   * newline.
   */
  private synchronized void updateSummaryText() {
    summaryText = "";
    if (bpvAlertCount == 0) {
      summaryText = summaryText + getString(R.string.bpv_dashboard_advice_normal);
      summaryText = summaryText + "\n";
    } else if (bpvAlertCount > 0) {
      StringBuilder builder = new StringBuilder();
      Formatter formatter = new Formatter(builder);
      formatter.format(getString(R.string.bpv_dashboard_advice_alert),
          bpvAlertCount);
      formatter.close();
      summaryText = summaryText + builder.toString();
      summaryText = summaryText + "\n";
    }
    if (ppgAlertCount == 0) {
      summaryText = summaryText + getString(R.string.ppg_dashboard_advice_normal);
      summaryText = summaryText + "\n";
    } else if (ppgAlertCount > 0) {
      StringBuilder builder = new StringBuilder();
      Formatter formatter = new Formatter(builder);
      formatter.format(getString(R.string.ppg_dashboard_advice_alert),
          ppgAlertCount);
      formatter.close();
      summaryText = summaryText + builder.toString();
      summaryText = summaryText + "\n";
    }
  }

  /**
   * Loader 1001 queries BPV rows and 1002 PPGE rows between the current date fields; any other id
   * returns null.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Log.d("###", "DashboardPhoneBaseFragment onCreateLoader id:" + id);
    switch (id) {
      case 1001:
        return CursorLoaderFactory.getInstance().createHealthCoreBpvLoader(
            bpvStartDate,
            bpvEndDate);
      case 1002:
        return CursorLoaderFactory.getInstance().createHealthCorePpgeLoader(
            ppgStartDate,
            ppgEndDate);
      default:
        return null;
    }
  }

  /**
   * Rechecks the stored "healthcore_bpv" and "healthcore_ppge" preferences when a cursor arrives.
   * An empty cursor or a missing preference shows the empty or abnormal group; an open non-empty
   * cursor with info builds the chart, stores its alert count and rebuilds the summary. A null
   * cursor with info present changes nothing.
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    DataRow bpvData = PhrDataStore.getInstance().getPreference(
        "healthcore_bpv");
    DataRow ppgeData = PhrDataStore.getInstance().getPreference(
        "healthcore_ppge");
    boolean hasBpvInfo =
        bpvData != null && bpvData.data1 != null;
    boolean hasPpgeInfo =
        ppgeData != null && ppgeData.data1 != null;
    switch (loader.getId()) {
      case 1001:
        if ((cursor != null && cursor.getCount() <= 0) || !hasBpvInfo) {
          bpvNormalGroup.setVisibility(View.GONE);
          bpvAbnormalGroup.setVisibility(View.VISIBLE);
        }
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && hasBpvInfo) {
          bpvAlertCount = buildBpvChart(cursor);
          // A build returning -1 leaves the groups as set above, while updateSummaryText still
          // runs and skips that count.
          if (bpvAlertCount >= 0) {
            bpvNormalGroup.setVisibility(View.VISIBLE);
            bpvAbnormalGroup.setVisibility(View.GONE);
          }
          updateSummaryText();
        }
        break;
      case 1002:
        if ((cursor != null && cursor.getCount() <= 0) || !hasPpgeInfo) {
          ppgChartGroup.setVisibility(View.GONE);
          ppgEmptyGroup.setVisibility(View.VISIBLE);
        }
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && hasPpgeInfo) {
          ppgAlertCount = buildPpgChart(cursor);
          if (ppgAlertCount >= 0) {
            ppgChartGroup.setVisibility(View.VISIBLE);
            ppgEmptyGroup.setVisibility(View.GONE);
          }
          updateSummaryText();
        }
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  /**
   * Handles only the personal card button and info card and the two measure buttons; the other
   * registered views fall through. Each case builds a fragment, the measure ones with an
   * upload-photo flag and a type-name string, and once an activity is available hands it to
   * MainActivity.addFullContentFragment, so the host must be a MainActivity.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.dashboardPhonePersonalCardButton:
      case R.id.dashboardPhonePersonalInfoCard:
        {
          final Fragment personalFragment = new PersonalInfoFragment();
          runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
              if (personalFragment != null) {
                ((MainActivity) activity).addFullContentFragment(personalFragment);
              }
            }
          });
        }
        break;
      case R.id.dashboardPhoneBloodSugarButton:
        final Fragment sugarFragment = new AddMeasureOptionFragment();
        Bundle sugarBundle = new Bundle();
        sugarBundle.putBoolean("BUNDLE_KEY_HAS_UPLOAD_PHOTO", true);
        sugarBundle.putString("BUNDLE_KEY_TYPE_NAME", "血糖");
        sugarFragment.setArguments(sugarBundle);
        runWhenActivityReady(new ActivityCallback() {
          @Override
          public void onActivityReady(FragmentActivity activity) {
            if (sugarFragment != null) {
              ((MainActivity) activity).addFullContentFragment(sugarFragment);
            }
          }
        });
        break;
      case R.id.dashboardPhoneBloodPressureButton:
        final Fragment fragment = new AddMeasureOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_KEY_HAS_UPLOAD_PHOTO", true);
        bundle.putString("BUNDLE_KEY_TYPE_NAME", "血壓");
        fragment.setArguments(bundle);
        runWhenActivityReady(new ActivityCallback() {
          @Override
          public void onActivityReady(FragmentActivity activity) {
            if (fragment != null) {
              ((MainActivity) activity).addFullContentFragment(fragment);
            }
          }
        });
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here rather than with the view so request methods reached from onResume and bus
    // events can always post; it holds the fragment only weakly.
    messageHandler = new EvaluateMessageHandler(EvaluateFragment.this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Order matters: styleCharts and setClickListeners use fields that bindViews assigns.
    bindViews();
    styleCharts();
    setClickListeners(true);
  }

  @Override
  public int getLayoutId() {
    // Both layouts must contain every id bindViews looks up; a missing id leaves its field null
    // and the first use of it fails.
    if (AppUtils.isTablet()) {
      return R.layout.fragment_evaluate_tablet;
    } else {
      return R.layout.fragment_evaluate_phone;
    }
  }

  @Override
  public void onUserVisible() {
    Log.d("###", "DashboardPhoneBaseFragment onVisible");
  }

  /**
   * Dismisses and drops any progress dialog when the page is no longer visible.
   */
  @Override
  public void onUserInvisible() {
    Log.d("###", "DashboardPhoneBaseFragment onInVisible");
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onDestroyView() {
    // Listeners are removed before the base class releases the views.
    setClickListeners(false);
    super.onDestroyView();
  }

  /**
   * The spinner is stopped by the assess and HealthCore event handlers, or by onPause. Without
   * both tokens nothing is requested, so it is stopped here.
   */
  @Override
  public void onRefresh() {
    // loadEvaluations restarts the chart loaders from cached rows even when no server request can
    // be made.
    loadEvaluations();
    requestAllEvaluations();
    String apToken = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();
    if (apToken == null || apToken.length() == 0 || accessToken == null || accessToken.length() == 0) {
      cancelRefreshing();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops a spinner left running by a refresh whose reply events have not arrived yet.
    cancelRefreshing();
  }

  @Override
  public void onResume() {
    super.onResume();
    // load local data and start evaluate step
    loadEvaluations();
    requestAllEvaluations();
  }

  /**
   * Uses a grouped pattern with at least one integer digit and no decimals, formatted for the
   * default locale; e.g. 12345.6 prints as 12,346 under an English locale.
   */
  static class ThousandsValueFormatter extends ValueFormatter {
    private DecimalFormat decimalFormat;

    public ThousandsValueFormatter() {
      this.decimalFormat = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {
      return decimalFormat.format(value);
    }
  }

  @Subscribe
  public void onQueueFinished(QueueFinishedEvent event) {
    // Only the SAVE_HEALTH_RESULT queue triggers a reload; other queue types are ignored.
    if (event.queueType == QueueType.SAVE_HEALTH_RESULT) {
      // load local data and start evaluate step
      loadEvaluations();
      requestAllEvaluations();
    }
  }

  @Subscribe
  public void onGetDmriskDataEvent(DmriskDataEvent event) {

  }

  @Subscribe
  public void onGetDmriskAssessEvent(DmriskAssessEvent event) {
    if (!isAdded()) {
      return;
    }
    runWhenActivityReady(new DmriskAssessCallback(this, event));
  }

  @Subscribe
  public void onGetFRSDataEvent(FrsDataEvent event) {

  }

  @Subscribe
  public void onGetFRSAssessEvent(FrsAssessEvent event) {
    // Same route for the FRS result, which reruns requestFrsEvaluation or shows the blood-sugar
    // empty group.
    if (!isAdded()) {
      return;
    }
    runWhenActivityReady(new FrsAssessCallback(this, event));
  }

  @Subscribe
  public void onGetHealthRedLightDataEvent(RedLightDataEvent event) {

  }

  @Subscribe
  public void onGetHealthRedLightAssessEvent(RedLightAssessEvent event) {
    // Same route for the red-light result, which reruns requestPpgEvaluation only on success.
    if (!isAdded()) {
      return;
    }
    runWhenActivityReady(new RedLightAssessCallback(this, event));
  }

  /**
   * Always stops the spinner; on success repeats the BPV copy-and-restart steps of loadEvaluations
   * so loader 1001 reloads the freshly stored rows. The event parameter is effectively final,
   * which lets the inner runnable read it.
   */
  @Subscribe
  public void onGetHealthCoreBPVNotify(HealthCoreBpvEvent event) {
    if (!isAdded()) {
      return;
    }
    runWhenActivityReady(new ActivityCallback() {
      @Override
      public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refreshLayout.setRefreshing(false);
            if (event.success) {
              // Load BPV datas
              DataRow bpvData = PhrDataStore.getInstance().getHealthcoreBpv();
              if (bpvData != null && bpvData.data1 != null && bpvData.data2 != null) {
                bpvStartDate = bpvData.data1;
                bpvEndDate = bpvData.data2;
                bpvSource = bpvData.data3;
                bpvMethod = bpvData.data4;
                bpvNote = bpvData.data5;
                bpvDeviceId = bpvData.data6;
                bpvOperator = bpvData.data7;
                bpvStatus = bpvData.data8;
                restartBpvLoader();
              }
            }
          }
        });
      }
    });
  }

  /**
   * PPGE counterpart: stops the spinner and, on success with both dates cached, refreshes the PPGE
   * range and restarts loader 1002.
   */
  @Subscribe
  public void onGetHealthCorePPGENotify(HealthCorePpgeEvent event) {
    if (!isAdded()) {
      return;
    }
    runWhenActivityReady(new ActivityCallback() {
      @Override
      public void onActivityReady(FragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            refreshLayout.setRefreshing(false);
            if (event.success) {
              // Load PPGE datas
              DataRow ppgeData = PhrDataStore.getInstance().getHealthcorePpge();
              if (ppgeData != null && ppgeData.data1 != null && ppgeData.data2 != null) {
                ppgStartDate = ppgeData.data1;
                ppgEndDate = ppgeData.data2;
                ppgSource = ppgeData.data3;
                restartPpgLoader();
              }
            }
          }
        });
      }
    });
  }

  /**
   * Page 0 reloads charts from cache and refetches the five server data sets; page 1 reruns the
   * three evaluations from cache or server.
   */
  @Subscribe
  public void onNotifyDashboardPageChangedEvent(DashboardPageChangedEvent event) {
    if (event.page == 0) {
      loadEvaluations();
    }
    if (event.page == 1) {
      requestAllEvaluations();
    }
  }

  /**
   * Static with a weak reference so queued messages do not keep a destroyed fragment alive; it is
   * created in onCreate, so messages are handled on the main thread. Each message first drops
   * itself when the owner is gone; the two dial messages then repost themselves every 200 ms until
   * the matching layout flag is true, and draw after that.
   */
  public static class EvaluateMessageHandler extends Handler {

    private WeakReference ownerRef;

    public EvaluateMessageHandler(EvaluateFragment owner) {
      this.ownerRef = new WeakReference(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == MSG_BPV_REFRESH) {
        if (ownerRef == null || ownerRef.get() == null || ((EvaluateFragment) ownerRef.get()).getActivity() == null &&
            ((EvaluateFragment) ownerRef.get()).getContext() == null) {
          // removeMessages also drops any other queued copy of the same code.
          removeMessages(MSG_BPV_REFRESH);
          return;
        }
        if (((EvaluateFragment) ownerRef.get()).bpvLayoutReady) {
          ((EvaluateFragment) ownerRef.get()).showBpvResult();
        } else {
          // Polling continues at 200 ms steps until the layout listener in bindViews sets the
          // flag.
          sendEmptyMessageDelayed(MSG_BPV_REFRESH, 200);
        }
      } else if (msg.what == MSG_BLOOD_SUGAR_REFRESH) {
        if (ownerRef == null || ownerRef.get() == null || ((EvaluateFragment) ownerRef.get()).getActivity() == null &&
            ((EvaluateFragment) ownerRef.get()).getContext() == null) {
          removeMessages(MSG_BLOOD_SUGAR_REFRESH);
          return;
        }
        if (((EvaluateFragment) ownerRef.get()).bloodSugarLayoutReady) {
          ((EvaluateFragment) ownerRef.get()).showBloodSugarResult();
        } else {
          sendEmptyMessageDelayed(MSG_BLOOD_SUGAR_REFRESH, 200);
        }
      } else {
        // The summary code only rebuilds summaryText; it does not wait for any layout flag.
        if (msg.what == MSG_SUMMARY_REFRESH) {
          if (ownerRef == null || ownerRef.get() == null || ((EvaluateFragment) ownerRef.get()).getActivity() == null &&
              ((EvaluateFragment) ownerRef.get()).getContext() == null) {
            removeMessages(MSG_SUMMARY_REFRESH);
            return;
          }
          ((EvaluateFragment) ownerRef.get()).updateSummaryFromDetail();
        }
      }
    }
  }
}
