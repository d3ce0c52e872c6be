/*
 * Shows a dashboard page with four panels: a diabetes-risk gauge (the bpv views), an FRS risk
 * gauge, a red-light health report and one education video. loadAll first reads cached rows from
 * PhrDataStore. When a cache is complete, it builds the model objects and posts a delayed message.
 * DashboardPadAdvHandler handles that message, waiting until the gauge's layout listener has run
 * before drawing the panel and rotating its pointer. When a cache is incomplete, the models are
 * cleared and the server is asked. The assess events then call the matching load method again or
 * show the empty text. Each gauge update finally picks the video from the loaded education tags.
 */
package com.galvonex.app.phr.fragment.dashboard;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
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
import app.util.AppUtils;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
 * The fragment is its own click listener, so onClick tells the four clickable views apart by their
 * ids.
 */
public class DashboardPadAdvFragment extends PHRBaseFragment
    implements View.OnClickListener
{
  /**
   * These are the message ids shared between the load methods, which post them, and the handler,
   * which compares msg.what against them.
   */
  public static int MSG_LOAD_DMRISK = 100;
  public static int MSG_LOAD_FRS = 101;
  public static int MSG_LOAD_RED_LIGHT = 102;

  /**
   * This handler is created in onCreate and used by the load methods. It must exist before
   * onViewCreated calls loadAll.
   */
  public DashboardPadAdvHandler handler;

  private ConstraintLayout bpvContainer;
  private ImageView bpvGenderIcon;
  private ImageView bpvPointer;
  private ConstraintLayout bpvContent;
  private ConstraintLayout bpvDetail;
  private TextView bpvResultText;
  private ImageView bpvLevelIcon;
  private TextView bpvEmptyText;
  private ConstraintLayout frsContainer;
  private ImageView frsGenderIcon;
  private ImageView frsPointer;
  private ConstraintLayout frsContent;
  private ConstraintLayout frsDetail;
  private TextView frsResultText;
  private ImageView frsLevelIcon;
  private TextView frsEmptyText;
  private TextView redLightEmptyText;
  private TextView redLightResultText;
  private TextView redLightMoreButton;

  private ConstraintLayout videoLayout;
  private TextView videoEmptyText;
  private ImageView videoThumbnail;
  private ImageView videoPlayIcon;
  private ImageView dmriskInfoButton;
  private ImageView frsInfoButton;


  /**
   * Each flag is set once by its container's first global layout pass. The handler will not draw
   * that gauge until its flag is true.
   */
  private boolean bpvLayoutReady = false;
  private boolean frsLayoutReady = false;

  /**
   * These hold the angle each pointer was last rotated to, so the next animation starts from where
   * the previous one ended.
   */
  private float bpvAngle = 0f;
  private float riskAngle = 0f;

  /**
   * Holds the joined advice text built by updateRedLightView. The more button passes it on to the
   * report screen, and it stays empty until red-light data is shown.
   */
  String reportText = "";

  /**
   * Each gauge uses a pair of models: frsEstimate with riskInput, and riskData with formData. The
   * red-light panel uses redLightData with questionnaireAnswers. A null in either member of a pair
   * makes its update method show the empty text.
   */
  private FrsResponse.FrsEstimate frsEstimate;  // frs
  private RiskAssessmentResponse.RiskInput riskInput;
  private DiabetesRiskResponse.RiskData riskData;  // dmrisk
  private MetabolicRiskFormResponse.FormData formData;
  private HealthRedLightResponse.HealthRedLightData redLightData;  // red light
  private HealthQuestionnaireResponse.QuestionnaireAnswers questionnaireAnswers;

  /**
   * Both values are read from the first video row found by loadVideo. They are used by the video
   * click and by showVideo.
   */
  private String videoUrl;
  private String videoThumbnailUrl;
  /**
   * Limits the education list requests to one per page visit. The flag is reset only when the
   * dashboard switches to page 1.
   */
  private boolean educationRequested = false;
  /**
   * Points at the info dialog that is currently open, or null. It is kept so the dialog can be
   * closed when the page is hidden.
   */
  PHRDialogFragment dialogFragment;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_dashboard_pad_adv;
  }

  @Override
  public void onUserVisible() {
    Log.d("###", "DashboardPadAdvFragment onVisible");
  }

  /**
   * Closes any open info dialog when the page is hidden. This prevents it from staying on screen
   * over another page.
   */
  @Override
  public void onUserInvisible() {
    Log.d("###", "DashboardPadAdvFragment onInVisible");
    if (dialogFragment != null) {
      dialogFragment.dismiss();
      dialogFragment = null;
    }
  }

  /**
   * Runs the delayed panel updates on the thread that created it. It holds the fragment weakly so
   * queued messages do not keep the fragment alive. Each message looks up the fragment again,
   * because the fragment may have been collected or detached while the message was waiting.
   */
  public static class DashboardPadAdvHandler extends Handler {
    /**
     * This is a raw WeakReference, so every use must cast get() back to DashboardPadAdvFragment.
     */
    private WeakReference fragmentRef;

    public DashboardPadAdvHandler(DashboardPadAdvFragment fragmentRef) {
      this.fragmentRef = new WeakReference(fragmentRef);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      int id = msg.what;
      // The update is dropped if the fragment is gone or has neither an activity nor a context.
      // removeMessages also clears any duplicate messages still queued.
      if (id == MSG_LOAD_DMRISK) {
        if (fragmentRef == null || fragmentRef.get() == null ||
            (((DashboardPadAdvFragment)fragmentRef.get()).getActivity() == null &&
             ((DashboardPadAdvFragment)fragmentRef.get()).getContext() == null)) {
          removeMessages(MSG_LOAD_DMRISK);
          return;
        }

        // Until the bpv container has been laid out, the message re-posts itself every 200 ms. The
        // pointer's width and height, which set the rotation pivot, are 0 before layout.
        if (((DashboardPadAdvFragment)fragmentRef.get()).bpvLayoutReady)
          ((DashboardPadAdvFragment) fragmentRef.get()).updateBpvView();
        else
          sendEmptyMessageDelayed(MSG_LOAD_DMRISK, 200);

      } else if (id == MSG_LOAD_FRS) {
        // This branch stops only when the fragment itself is gone. If the layout is not ready or
        // the fragment is detached, it keeps re-posting every 200 ms for as long as the fragment
        // object is reachable.
        if (fragmentRef == null || fragmentRef.get() == null) {
          removeMessages(MSG_LOAD_FRS);
          return;
        }

        if (((DashboardPadAdvFragment)fragmentRef.get()).frsLayoutReady &&
            (((DashboardPadAdvFragment)fragmentRef.get()).getActivity() != null ||
             ((DashboardPadAdvFragment)fragmentRef.get()).getContext() != null))
          ((DashboardPadAdvFragment)fragmentRef.get()).updateRiskView();
        else
          sendEmptyMessageDelayed(MSG_LOAD_FRS, 200);

      } else if (id == MSG_LOAD_RED_LIGHT) {
        // The red-light panel has no gauge, so there is no layout wait. The update runs as soon as
        // the fragment is attached.
        if (fragmentRef == null || fragmentRef.get() == null ||
            (((DashboardPadAdvFragment)fragmentRef.get()).getActivity() == null &&
             ((DashboardPadAdvFragment)fragmentRef.get()).getContext() == null)) {
          removeMessages(MSG_LOAD_RED_LIGHT);
          return;
        }

        ((DashboardPadAdvFragment)fragmentRef.get()).updateRedLightView();
      }
    }
  }

  /**
   * Views must be bound before the listeners are set and before loadAll, because bindViews also
   * installs the layout listeners that the handler waits on.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    bindViews();
    setClickListeners(true);
    loadAll();
  }

  /**
   * Removes the fragment as click listener on each view before the views are torn down.
   */
  @Override
  public void onDestroyView() {
    setClickListeners(false);
    super.onDestroyView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The no-argument Handler binds to the looper of the calling thread, which is the main thread
    // here. This makes handleMessage, and every view update it calls, run on the UI thread.
    handler = new DashboardPadAdvHandler(this);
  }

  public static DashboardPadAdvFragment newInstance() {
    Log.d("###", "DashboardPadAdvFragment newInstance:" + System.currentTimeMillis());

    Bundle args = new Bundle();

    DashboardPadAdvFragment fragment = new DashboardPadAdvFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Builds a one-button scrollable dialog showing the given title and message strings. The width
   * is 500 on tablets and 300 otherwise. The "got it" button and a cancel both dismiss the dialog.
   */
  private void showInfoDialog(int titleId, int messageId) {
    final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
                                                                   R.style.Phr_Dialog_Scrollable_FullHeight,
                                                                   PHRDialogFragment.BUTTON_MODE.ONE);
    // The dialog is stored before it is shown, so onUserInvisible can close it even if it is
    // hidden at once.
    dialogFragment = dialog;
    dialog.setMaxLines(0);
    dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
    dialog.setTitle(getString(titleId));
    dialog.setMessageGravity(0);
    dialog.setMessage(getString(messageId));

    View.OnClickListener firstClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    };
    dialog.setFirstButton(getString(R.string.str_got_it), firstClick);
    dialog.setCancelable(true);

    // Clears the tracked dialog on any dismissal, so onUserInvisible does not dismiss it a second
    // time.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        dialogFragment = null;
      }
    });

    dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
  }

  /**
   * Each branch logs its analytics event before acting. The more button requires the host activity
   * to be a MainActivity, because of the cast.
   */
  @Override
  public void onClick(View view) {
    Fragment fragment = null;
    switch (view.getId()) {
      case R.id.adv_red_light_more_button:
        HBApplication.getInstance().logEvent("dashboard_advanced_more_btn");
        fragment = new DashboardReportFragment();
        Bundle bundle = new Bundle();
        // The report screen reads the text under the key "report". If no red-light data has been
        // shown yet, the text is empty.
        bundle.putString("report", reportText);
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).addFullContentFragment(fragment);
        break;

      case R.id.adv_video_layout:
        HBApplication.getInstance().logEvent("dashboard_advanced_video_screen_btn");
        // The video plays only when the URL starts with "http". A null or non-web URL does
        // nothing.
        if (videoUrl != null && videoUrl.startsWith("http"))
          AppUtils.playVideo(videoUrl);
        break;

      case R.id.adv_dmrisk_info_button:
        HBApplication.getInstance().logEvent("dashboard_advanced_dmrisk_info_btn");
        showInfoDialog(R.string.str_main_danger_diabetes, R.string.str_diabetes_dashboard_information_only);
        break;

      case R.id.adv_frs_info_button:
        HBApplication.getInstance().logEvent("dashboard_advanced_frs_info_btn");
        showInfoDialog(R.string.str_main_danger_frs, R.string.str_frs_dashboard_information_only);
        break;
    }
  }

  /**
   * EventBus's default thread mode delivers on the posting thread, so the work is moved to the UI
   * thread. It is skipped once the fragment is detached. On success the cache is read again. On
   * failure only the empty text stays visible.
   */
  @Subscribe
  public void onGetDmriskAssessEvent(DmriskAssessEvent event) {
    if (isAdded() && getActivity() != null) {
      // Both branches touch views, so they must run on the main thread.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (event.success) {
            loadDmrisk();
          } else {
            bpvContainer.setVisibility(View.INVISIBLE);
            bpvContent.setVisibility(View.INVISIBLE);
            bpvDetail.setVisibility(View.INVISIBLE);
            bpvEmptyText.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  /**
   * Data events need no action here. Only the assess events lead to a reload.
   */
  @Subscribe
  public void onGetDmriskDataEvent(DmriskDataEvent event) {
  }

  /**
   * Either education list arriving triggers a new lookup. This completes the request that
   * loadVideo made when its cache was empty.
   */
  @Subscribe
  public void onGetEducationDBListEvent(EducationDbListEvent event) {
    loadVideo();
  }

  @Subscribe
  public void onGetEducationVideoEvent(EducationVideoEvent event) {
    loadVideo();
  }

  @Subscribe
  public void onGetFRSAssessEvent(FrsAssessEvent event) {
    if (isAdded() && getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (event.success) {
            loadFrs();
          } else {
            frsContainer.setVisibility(View.INVISIBLE);
            frsContent.setVisibility(View.INVISIBLE);
            frsDetail.setVisibility(View.INVISIBLE);
            frsEmptyText.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  @Subscribe
  public void onGetFRSDataEvent(FrsDataEvent event) {
  }

  @Subscribe
  public void onGetHealthRedLightAssessEvent(RedLightAssessEvent event) {
    if (isAdded() && getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (event.success) {
            loadRedLight();
          } else {
            redLightResultText.setVisibility(View.INVISIBLE);
            redLightMoreButton.setVisibility(View.INVISIBLE);
            redLightEmptyText.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  @Subscribe
  public void onGetHealthRedLightDataEvent(RedLightDataEvent event) {
  }

  /**
   * Page 1 is this dashboard page. Coming back to it allows one new education request and reloads
   * all three panels from the cache.
   */
  @Subscribe
  public void onNotifyDashboardPageChangedEvent(DashboardPageChangedEvent event) {
    if (event.page == 1) {
      educationRequested = false;
      loadAll();
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////

  private void loadAll() {
    // The three loads are independent. loadDmrisk and loadFrs fill their models synchronously
    // before their delayed messages fire, so the later loadVideo calls can already see both
    // education tags.
    loadDmrisk();
    loadFrs();
    loadRedLight();
  }

  private void bindViews() {
    bpvContainer = rootView.findViewById(R.id.adv_bpv_container);
    bpvGenderIcon = rootView.findViewById(R.id.adv_bpv_gender_icon);
    bpvPointer = rootView.findViewById(R.id.adv_bpv_pointer);
    bpvContent = rootView.findViewById(R.id.adv_bpv_content);
    bpvDetail = rootView.findViewById(R.id.adv_bpv_detail);
    bpvResultText = rootView.findViewById(R.id.adv_bpv_result_text);
    bpvLevelIcon = rootView.findViewById(R.id.adv_bpv_level_icon);
    bpvEmptyText = rootView.findViewById(R.id.adv_bpv_empty_text);

    frsContainer = rootView.findViewById(R.id.adv_frs_container);
    frsGenderIcon = rootView.findViewById(R.id.adv_frs_gender_icon);
    frsPointer = rootView.findViewById(R.id.adv_frs_pointer);
    frsContent = rootView.findViewById(R.id.adv_frs_content);
    frsDetail = rootView.findViewById(R.id.adv_frs_detail);
    frsResultText = rootView.findViewById(R.id.adv_frs_result_text);
    frsLevelIcon = rootView.findViewById(R.id.adv_frs_level_icon);
    frsEmptyText = rootView.findViewById(R.id.adv_frs_empty_text);

    redLightEmptyText = rootView.findViewById(R.id.adv_red_light_empty_text);
    redLightResultText = rootView.findViewById(R.id.adv_red_light_result_text);
    redLightMoreButton = rootView.findViewById(R.id.adv_red_light_more_button);

    videoLayout = rootView.findViewById(R.id.adv_video_layout);
    videoEmptyText = rootView.findViewById(R.id.adv_video_empty_text);
    videoThumbnail = rootView.findViewById(R.id.adv_video_thumbnail);
    videoPlayIcon = rootView.findViewById(R.id.adv_video_play_icon);

    dmriskInfoButton = rootView.findViewById(R.id.adv_dmrisk_info_button);
    frsInfoButton = rootView.findViewById(R.id.adv_frs_info_button);

    // The gender icon is set to twice the container's height, for example 240 for a 120-pixel
    // container. Only after that is the gauge marked ready.
    bpvContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int h = bpvContainer.getHeight();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)bpvGenderIcon.getLayoutParams();
        params.width = h * 2;
        bpvGenderIcon.setLayoutParams(params);
        // The listener removes itself, so the resize and the flag happen only on the first layout
        // pass and not on every relayout.
        bpvContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        bpvLayoutReady = true;
      }
    });

    frsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int h = frsContainer.getHeight();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)frsGenderIcon.getLayoutParams();
        params.width = h * 2;
        frsGenderIcon.setLayoutParams(params);
        frsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        frsLayoutReady = true;
      }
    });
  }

  /**
   * Passing true sets this fragment as the listener on all four clickable views, and passing false
   * removes it.
   */
  private void setClickListeners(boolean flag) {
    redLightMoreButton.setOnClickListener(flag ? this : null);
    videoLayout.setOnClickListener(flag ? this : null);
    dmriskInfoButton.setOnClickListener(flag ? this : null);
    frsInfoButton.setOnClickListener(flag ? this : null);
  }

  /**
   * A cached result is used only if the data row's data6 flag equals "true", ignoring case, and
   * the assess row's first three fields are non-empty. Otherwise both models are cleared and the
   * server is asked, but only when both the ApToken and the access token are non-empty.
   */
  private void loadDmrisk() {
    String udid = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();

    DataRow row = PhrDataStore.getInstance().getDmriskData();
    if (row != null && row.data6 != null && row.data6.equalsIgnoreCase("true")) {
      DataRow row2 = PhrDataStore.getInstance().getDmriskAssess();
      if (row2 != null && row2.data1 != null && row2.data2 != null && row2.data3 != null &&
          row2.data1.length() > 0 && row2.data2.length() > 0 && row2.data3.length() > 0) {
        formData = new MetabolicRiskFormResponse.FormData();
        formData.age = row.data1;
        formData.gender = row.data2;
        formData.waistCircum = row.data3;
        formData.htDrugHistory = row.data4;
        formData.diabetesHistory = row.data5;

        riskData = new DiabetesRiskResponse.RiskData();
        // data1 must parse as a double and data2 as an int. Any other text throws
        // NumberFormatException out of this method.
        riskData.percent = Double.parseDouble(row2.data1);
        riskData.grade = Integer.parseInt(row2.data2);
        riskData.educationTag = row2.data3;

        // The view is not updated here. The handler does it once the layout is ready, even if the
        // layout is already done.
        handler.sendEmptyMessageDelayed(MSG_LOAD_DMRISK, 200);

        return;
      }
    }

    // Clearing the models means a later MSG_LOAD_DMRISK, or a failed request, shows the empty text
    // instead of stale values.
    formData = null;
    riskData = null;
    if (udid != null && udid.length() > 0 && accessToken != null && accessToken.length() > 0)
      PhrRequestService.getInstance().getDmriskData(udid, accessToken);
  }

  /**
   * Same flow as loadDmrisk, but the flag is data9 and four assess fields (data1 to data4) must be
   * non-empty. The first three become the score, the percent and the grade, so they must parse as
   * int, double and int.
   */
  private void loadFrs() {
    String udid = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();

    DataRow row = PhrDataStore.getInstance().getFrsData();
    if (row != null && row.data9 != null && row.data9.equalsIgnoreCase("true")) {
      DataRow row2 = PhrDataStore.getInstance().getFrsAssess();
      if (row2 != null && row2.data1 != null && row2.data2 != null && row2.data3 != null && row2.data4 != null &&
          row2.data1.length() > 0 && row2.data2.length() > 0 && row2.data3.length() > 0 && row2.data4.length() > 0) {
        riskInput = new RiskAssessmentResponse.RiskInput();
        riskInput.age = row.data1;
        riskInput.gender = row.data2;
        riskInput.diabetes = row.data3;
        riskInput.totalCholesterol = row.data4;
        riskInput.bloodSys = row.data5;
        riskInput.bloodDia = row.data6;
        riskInput.smoking = row.data7;
        riskInput.hdl = row.data8;

        frsEstimate = new FrsResponse.FrsEstimate();
        frsEstimate.score = Integer.parseInt(row2.data1);
        frsEstimate.percent = Double.parseDouble(row2.data2);
        frsEstimate.grade = Integer.parseInt(row2.data3);
        frsEstimate.healthEducationTag = row2.data4;

        handler.sendEmptyMessageDelayed(MSG_LOAD_FRS, 200);

        return;
      }
    }

    riskInput = null;
    frsEstimate = null;
    if (udid != null && udid.length() > 0 && accessToken != null && accessToken.length() > 0)
      PhrRequestService.getInstance().getFrsData(udid, accessToken);
  }

  /**
   * The cached report is used when data15 of the data row is "true". The data row supplies 14
   * questionnaire answers, and the assess row supplies 28 result fields.
   */
  private void loadRedLight() {
    String udid = PhrDataStore.getInstance().getApToken();
    String accessToken = PhrDataStore.getInstance().getAccessToken();

    DataRow row = PhrDataStore.getInstance().getHealthRedLightData();
    if (row != null && row.data15 != null && row.data15.equalsIgnoreCase("true")) {
      DataRow row2 = PhrDataStore.getInstance().getHealthRedLightAssess();
      // Only the four advice fields joined by updateRedLightView (data6, data9, data12 and data15)
      // are checked. They must be non-null, but empty strings pass.
      if (row2 != null && row2.data6 != null && row2.data9 != null && row2.data12 != null && row2.data15 != null) {
        questionnaireAnswers = new HealthQuestionnaireResponse.QuestionnaireAnswers();
        questionnaireAnswers.age = row.data1;
        questionnaireAnswers.gender = row.data2;
        questionnaireAnswers.hdl = row.data3;
        questionnaireAnswers.smoking = row.data4;
        questionnaireAnswers.waistCircum = row.data5;
        questionnaireAnswers.muscleSoreAndWorkOverload = row.data6;
        questionnaireAnswers.eyesUncomfortableAndWorkOverload = row.data7;
        questionnaireAnswers.bloodSys = row.data8;
        questionnaireAnswers.bloodDia = row.data9;
        questionnaireAnswers.acSugar = row.data10;
        questionnaireAnswers.triacylglycerol = row.data11;
        questionnaireAnswers.healthExamination = row.data12;
        questionnaireAnswers.totalCholesterol = row.data13;
        questionnaireAnswers.briefSymptomRatingScale = row.data14;

        redLightData = new HealthRedLightResponse.HealthRedLightData();
        redLightData.previousHealthRedLight = row2.data1;
        redLightData.previousHealthGreenLight = row2.data2;
        redLightData.healthRedLight = row2.data3;
        redLightData.healthGreenLight = row2.data4;
        redLightData.healthResult = row2.data5;
        redLightData.healthResultAdvice = row2.data6;
        redLightData.healthResultAdviceEng = row2.data7;
        redLightData.healthExaminationResult = row2.data8;
        redLightData.healthExaminationResultAdvice = row2.data9;
        redLightData.healthExaminationResultAdviceEng = row2.data10;
        redLightData.bsrsResult = row2.data11;
        redLightData.bsrsResultAdvice = row2.data12;
        redLightData.bsrsResultAdviceEng = row2.data13;
        redLightData.workOverloadResult = row2.data14;
        redLightData.workOverloadResultAdvice = row2.data15;
        redLightData.workOverloadResultAdviceEng = row2.data16;
        redLightData.age = row2.data17;
        redLightData.smoking = row2.data18;
        redLightData.waistCircum = row2.data19;
        redLightData.bloodPressure = row2.data20;
        redLightData.acSugar = row2.data21;
        redLightData.triacylglycerol = row2.data22;
        redLightData.totalCholesterol = row2.data23;
        redLightData.hdl = row2.data24;
        redLightData.healthExamination = row2.data25;
        redLightData.briefSymptomRatingScale = row2.data26;
        redLightData.workOverload = row2.data27;
        redLightData.weighting = row2.data28;

        handler.sendEmptyMessageDelayed(MSG_LOAD_RED_LIGHT, 200);

        return;
      }
    }

    // Without complete cached data the server is asked, as for the diabetes and FRS risks.
    questionnaireAnswers = null;
    redLightData = null;
    if (udid != null && udid.length() > 0 && accessToken != null && accessToken.length() > 0)
      PhrRequestService.getInstance().getHealthRedlightData(udid, accessToken);
  }

  /**
   * Sorts a percent into four bands, with 5 and 10 closed on both sides. For example, 10 gives 2
   * and 10.01 gives 3. Negative values and NaN fail every range check and get level 4.
   */
  private int getBpvLevel(double bpv) {
    if (bpv >= 0 && bpv < 5)
      return 1;
    else if (bpv >= 5 && bpv <= 10)
      return 2;
    else if (bpv > 10 && bpv <= 20)
      return 3;
    else
      return 4;
  }

  /**
   * Each band spans 45 degrees. For example, bpv 7 gives 45 + 2 * 9 = 63. Negative values,
   * values over 100 and NaN all return 0, which sends the pointer back to its start.
   */
  private float getBpvAngle(double bpv) {
    if (bpv >= 0 && bpv < 5) {
      // 0~5: 0~45 deg
      return (float)Math.abs((bpv - 0) * 45 / 5);
    } else if (bpv >= 5 && bpv <= 10) {
      // 5~10: 45~90 deg
      return (float)(45 + Math.abs((bpv - 5) * 45 / 5));
    } else if (bpv > 10 && bpv <= 20) {
      // 10~20: 90~135 deg
      return (float)(90 + Math.abs((bpv - 10) * 45 / 10));
    } else if (bpv > 20 && bpv <= 100) {
      // 20~100: from 135 deg
      return (float)(135 + Math.abs((bpv - 20) * 45 / 80));
    } else {  // below 0 or above 100
      return 0;
    }
  }

  /**
   * Maps a clamped score to level 1, 2 or 3. Sex "1" uses the ranges 2–9, 10–20 and 21–53, and any
   * other value uses 1–9, 10–20 and 21–27. sex must not be null.
   */
  private int getRiskLevel(String sex, int score) {
    if (sex.equalsIgnoreCase("1")) {
      if (score >= 2 && score <= 9)
        return 1;
      else if (score >= 10 && score <= 20)
        return 2;
      else if (score >= 21 && score <= 53)
        return 3;
    } else {
      if (score >= 1 && score <= 9)
        return 1;
      else if (score >= 10 && score <= 20)
        return 2;
      else if (score >= 21 && score <= 27)
        return 3;
    }
    // Scores outside every band fall back to level 1. updateRiskView clamps the score before
    // calling, so this happens only for other callers.
    return 1;
  }

  /**
   * Each level takes 60 degrees of a 180-degree dial. Each score gets an equal slot within its
   * level, and the pointer sits in the middle of its slot. This means the angle is (score − first)
   * × slot + slot/2 + 60 × (level − 1).
   */
  private float getRiskAngle(String sex, int score) {
    if (sex.equalsIgnoreCase("1")) {
      if (score >= 2 && score <= 9) {
        // There are 8 scores in 60 degrees, so each slot is 7.5. Score 2 gives 3.75 and score 9
        // gives 56.25.
        return (score - 2) * 3.75f * 2 + 3.75f;
      } else if (score >= 10 && score <= 20) {
        // There are 11 scores, so each slot is about 5.45. Score 10 gives about 62.73 and score 20
        // gives about 117.27.
        return (score - 10) * 2.7272727f * 2 + 2.7272727f + 60f;
      } else {
        // There are 33 scores, so each slot is about 1.82. Score 21 gives about 120.91 and score
        // 53 gives about 179.09.
        return (score - 21) * 0.90909094f * 2 + 0.90909094f + 120f;
      }
    } else {
      if (score >= 1 && score <= 9) {
        // There are 9 scores, so each slot is about 6.67. Score 1 gives about 3.33 and score 9
        // gives about 56.67.
        return (score - 1) * 3.3333333f * 2 + 3.3333333f;
      } else if (score >= 10 && score <= 20) {
        return (score - 10) * 2.7272727f * 2 + 2.7272727f + 60f;
      } else {
        // There are 7 scores, so each slot is about 8.57. Score 21 gives about 124.29 and score 27
        // gives about 175.71.
        return (score - 21) * 4.285714f * 2 + 4.285714f + 120f;
      }
    }
  }

  /**
   * Does nothing for a null URL. Exceptions thrown while building the request are printed and
   * swallowed.
   */
  private void loadImage(String url, ImageView imageView) {
    if (url == null)
      return;

    try {
      // The application context ties the load to the app's lifecycle rather than this fragment's.
      // Disk and memory caching are both off, so the image is fetched again on every call.
      Glide.with(BaseApplication.getAppContext())
          .load(url)
          .placeholder(R.drawable.placeholder)
          .fallback(R.drawable.no_picture)
          .error(R.drawable.no_picture)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .skipMemoryCache(true)
          .into(imageView);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Runs on the main thread from the handler. It shows the empty state if either dmrisk model is
   * missing. Otherwise it fills the icon and text, reveals the panel, animates the pointer and
   * refreshes the video.
   */
  private void updateBpvView() {
    if (formData == null || riskData == null) {
      bpvContainer.setVisibility(View.INVISIBLE);
      bpvContent.setVisibility(View.INVISIBLE);
      bpvDetail.setVisibility(View.INVISIBLE);
      bpvEmptyText.setVisibility(View.VISIBLE);
      return;
    }

    // The icon is male when the gender string contains "1" and female otherwise.
    bpvGenderIcon.setImageResource(formData.gender.contains("1") ? R.drawable.male : R.drawable.female);

    double bpv = riskData.percent;
    int bpvLevel = getBpvLevel(bpv);

    setBpvLevelIcon(bpvLevel);
    setBpvText(bpv, bpvLevel);

    bpvContainer.setVisibility(View.VISIBLE);
    bpvContent.setVisibility(View.VISIBLE);
    bpvDetail.setVisibility(View.VISIBLE);
    bpvEmptyText.setVisibility(View.INVISIBLE);

    // The angle uses the raw percent, not the level. For example, 7 gives 63 degrees and anything
    // out of range gives 0.
    float angle = getBpvAngle(bpv);
    rotateBpv(angle);

    // The video is picked again after each gauge update, so it follows the education tags loaded
    // by then.
    loadVideo();
  }

  private void updateRiskView() {
    if (riskInput == null || frsEstimate == null) {
      frsContainer.setVisibility(View.INVISIBLE);
      frsContent.setVisibility(View.INVISIBLE);
      frsDetail.setVisibility(View.INVISIBLE);
      frsEmptyText.setVisibility(View.VISIBLE);
      return;
    }

    frsGenderIcon.setImageResource(riskInput.gender.contains("1") ? R.drawable.male2 : R.drawable.female2);

    // The score comes from the estimate's percent rounded to the nearest int. For example, 12.5
    // becomes 13.
    int riskScore = (int)Math.round(frsEstimate.percent);
    // Clamps to the score range of the gender, so getRiskLevel and getRiskAngle always receive an
    // in-band value. For example, for gender "1", 0 becomes 2 and 60 becomes 53. For other
    // genders, 30 becomes 27.
    if (riskInput.gender.equalsIgnoreCase("1"))
      riskScore = riskScore >= 2 && riskScore <= 53 ? riskScore : riskScore < 2 ? 2 : 53;
    else
      riskScore = riskScore >= 1 && riskScore <= 27 ? riskScore : riskScore < 1 ? 1 : 27;

    int riskLevel = getRiskLevel(riskInput.gender, riskScore);

    setRiskLevelIcon(riskLevel);
    setRiskText(riskScore, riskLevel);

    frsContainer.setVisibility(View.VISIBLE);
    frsContent.setVisibility(View.VISIBLE);
    frsDetail.setVisibility(View.VISIBLE);
    frsEmptyText.setVisibility(View.INVISIBLE);

    // For example, gender "1" with score 15 is level 2 and gets an angle of about 5 × 5.45 + 2.73
    // + 60 ≈ 90.0.
    float angle = getRiskAngle(riskInput.gender, riskScore);
    rotateRisk(angle);

    loadVideo();
  }

  /**
   * Shows the four advice texts or the empty state. There is no gauge, so nothing waits on layout.
   */
  private void updateRedLightView() {
    if (questionnaireAnswers == null || redLightData == null) {
      redLightResultText.setVisibility(View.INVISIBLE);
      redLightMoreButton.setVisibility(View.INVISIBLE);
      redLightEmptyText.setVisibility(View.VISIBLE);
      return;
    }

    // The four advice strings are joined with newlines in a fixed order. The same text is shown
    // here and handed to the report screen by the more button.
    reportText = redLightData.healthResultAdvice + "\n" +
                 redLightData.healthExaminationResultAdvice + "\n" +
                 redLightData.bsrsResultAdvice + "\n" +
                 redLightData.workOverloadResultAdvice;

    redLightResultText.setText(reportText);

    redLightEmptyText.setVisibility(View.INVISIBLE);
    redLightResultText.setVisibility(View.VISIBLE);
    redLightMoreButton.setVisibility(View.VISIBLE);
  }

  /**
   * First hides the video panel. Then it looks up an education list row by risk tag, then the
   * first video of that row's subcategory. It shows the video only if both lookups find a row.
   */
  private void loadVideo() {
    showVideo(false);

    String risk = "";
    // The dmrisk education tag wins if it passes AppUtils.isNumeric. Otherwise the FRS tag is
    // used.
    if (riskData != null && riskData.educationTag != null && AppUtils.isNumeric(riskData.educationTag)) {
      risk = riskData.educationTag;
    } else if (frsEstimate != null && frsEstimate.healthEducationTag != null && AppUtils.isNumeric(frsEstimate.healthEducationTag)) {
      risk = frsEstimate.healthEducationTag;
    }

    // With no usable tag, the lookup uses the tag "10".
    if (risk == null || risk.length() == 0 || risk.equalsIgnoreCase("null")) {
      risk = "10";
    }

    // An empty or missing list ends the lookup with the panel hidden. No request is made, unlike
    // an empty video result.
    Cursor cursor = PhrDataStore.getInstance().queryEducationList(risk);
    if (cursor == null || cursor.getCount() == 0) {
      if (cursor != null)
        cursor.close();
      return;
    }

    cursor.moveToFirst();
    // Only the first matching row is used. Its "name" column is the subcategory key for the video
    // query.
    String subcategory = cursor.getString(cursor.getColumnIndex("name"));
    cursor.close();

    cursor = PhrDataStore.getInstance().queryEducationVideosBySubcategory(subcategory);
    // When no video is cached, both education lists are requested once. Their events call
    // loadVideo again, so the lookup repeats once the data arrives.
    if (cursor == null || cursor.getCount() == 0) {
      if (cursor != null)
        cursor.close();

      String udid = PhrDataStore.getInstance().getApToken();
      String accessToken = PhrDataStore.getInstance().getAccessToken();
      // The flag is set before the requests, so education events that call loadVideo again cannot
      // request a second time during this page visit.
      if (!educationRequested && udid != null && udid.length() > 0 && accessToken != null && accessToken.length() > 0) {
        educationRequested = true;
        PhrRequestService.getInstance().getPatientEducationDbList(udid);
        PhrRequestService.getInstance().getPatientEducationVideo(udid);
      }

      return;
    }

    // Only the first video of the subcategory is shown. Its URL is kept for the click handler.
    cursor.moveToFirst();
    videoUrl = cursor.getString(cursor.getColumnIndex("url"));
    videoThumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail"));
    cursor.close();

    showVideo(true);
  }

  /**
   * Does nothing once the fragment is detached. It may be called from event threads, so the view
   * changes are posted to the UI thread.
   */
  private void showVideo(final boolean flag) {
    if (!isAdded() || getActivity() == null)
      return;

    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (flag) {
          if (videoThumbnailUrl != null)
            loadImage(videoThumbnailUrl, videoThumbnail);
          videoEmptyText.setVisibility(View.GONE);
          videoThumbnail.setVisibility(View.VISIBLE);
          videoPlayIcon.setVisibility(View.VISIBLE);
        } else {
          videoEmptyText.setVisibility(View.VISIBLE);
          videoThumbnail.setVisibility(View.GONE);
          videoPlayIcon.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Rotates around the pointer's centre, given in pixels from its top-left corner. The animation
   * runs from the last stored angle to the new one.
   */
  private void rotateBpv(float angle) {
    RotateAnimation animation = new RotateAnimation(bpvAngle, angle, bpvPointer.getWidth() / 2, bpvPointer.getHeight() / 2);
    animation.setDuration(1000);  // duration in ms
    animation.setRepeatCount(0);  // -1 = infinite repeat
    animation.setRepeatMode(Animation.REVERSE);  // reverses each repeat
    // Fill-after keeps the pointer at the end angle once the animation finishes, instead of
    // snapping back.
    animation.setFillAfter(true);

    bpvPointer.setAnimation(animation);

    // Recording the target makes the next rotation start from here. For example, going from 63 to
    // 100 degrees sweeps only 37 degrees.
    bpvAngle = angle;
  }

  /**
   * Same as rotateBpv, but for the FRS pointer and its own stored angle.
   */
  private void rotateRisk(float angle) {
    RotateAnimation animation = new RotateAnimation(riskAngle, angle, frsPointer.getWidth() / 2, frsPointer.getHeight() / 2);
    animation.setDuration(1000);
    animation.setRepeatCount(0);
    animation.setRepeatMode(Animation.REVERSE);
    animation.setFillAfter(true);

    frsPointer.setAnimation(animation);

    riskAngle = angle;
  }

  /**
   * Levels 3 and 4 both get the red icon, so only the text tells them apart.
   */
  private void setBpvLevelIcon(int bpvLevel) {
    if (bpvLevel == 1)
      bpvLevelIcon.setImageResource(R.drawable.green);
    else if (bpvLevel == 2)
      bpvLevelIcon.setImageResource(R.drawable.orange);
    else
      bpvLevelIcon.setImageResource(R.drawable.red);
  }

  /**
   * Every level uses the same format template, filled with a different index label and the
   * percent.
   */
  private void setBpvText(double bpv, int bpvLevel) {
    StringBuilder sb = new StringBuilder();
    Formatter f = new Formatter(sb);
    if (bpvLevel == 1) {
      f.format(getString(R.string.str_bpv_level_1_text), getString(R.string.str_red_light_index_normal), bpv);
    } else if (bpvLevel == 2) {
      f.format(getString(R.string.str_bpv_level_1_text), getString(R.string.str_red_light_index_yellow), bpv);
    } else if (bpvLevel == 3) {
      f.format(getString(R.string.str_bpv_level_1_text), getString(R.string.str_red_light_index_abnormal), bpv);
    } else {
      f.format(getString(R.string.str_bpv_level_1_text), getString(R.string.str_red_light_index_very_abnormal), bpv);
    }
    f.close();

    bpvResultText.setText(sb.toString());
  }

  /**
   * Level 1 is green, level 2 is orange and any other level is red.
   */
  private void setRiskLevelIcon(int riskLevel) {
    if (riskLevel == 1)
      frsLevelIcon.setImageResource(R.drawable.green);
    else if (riskLevel == 2)
      frsLevelIcon.setImageResource(R.drawable.orange);
    else
      frsLevelIcon.setImageResource(R.drawable.red);
  }

  /**
   * Same template approach as setBpvText, but with three levels and the clamped integer score as
   * the second argument.
   */
  private void setRiskText(int riskScore, int riskLevel) {
    StringBuilder sb = new StringBuilder();
    Formatter f = new Formatter(sb);
    if (riskLevel == 1) {
      f.format(getString(R.string.str_frs_level_1_text), getString(R.string.str_red_light_index_normal), riskScore);
    } else if (riskLevel == 2) {
      f.format(getString(R.string.str_frs_level_1_text), getString(R.string.str_red_light_index_yellow), riskScore);
    } else {
      f.format(getString(R.string.str_frs_level_1_text), getString(R.string.str_red_light_index_abnormal), riskScore);
    }
    f.close();

    frsResultText.setText(sb.toString());
  }
}
