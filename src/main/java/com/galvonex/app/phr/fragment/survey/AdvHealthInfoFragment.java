/*
 * Collects an extended health questionnaire of five free-text answers, seven yes/no questions and
 * five 0–4 rating scales, and combines them with age, gender, height and weight taken from the
 * fragment arguments. onCreate reads the arguments, and onViewCreated calls initViews, which binds
 * the views, attaches the text watchers and points every button at this fragment's onClick. Each
 * text change or button tap stores its answer as a string field, then calls updateSubmitState,
 * which enables submit only while every answer string is non-empty. Tapping submit sends two
 * requests through PhrRequestService, one for the health answers and one for the symptom ratings,
 * and then posts an AdvInfoFinishEvent on the default EventBus. onDestroyView detaches the click
 * listeners and text watchers again.
 */
package com.galvonex.app.phr.fragment.survey;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.AdvInfoFinishEvent;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.connection.request.feed.param.BriefSymptomParam;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;

import java.lang.ref.WeakReference;
import org.greenrobot.eventbus.EventBus;

/**
 * Implementing OnClickListener lets a single onClick serve every button, which tells them apart by
 * view id instead of having one listener object per button.
 */
public class AdvHealthInfoFragment extends PHRBaseFragment implements View.OnClickListener {
	//第一題
	private EditText firstInput;
	/**
	 * Kept as a field so onDestroyView can remove the same watcher instance that initViews added.
	 */
	private FirstFieldWatcher firstWatcher;
	/**
	 * Latest text of the first field, written by FirstFieldWatcher on every change and sent as
	 * waistCircum; it starts empty, so submit stays off until something is typed.
	 */
	private String firstInputValue = "";
	//第二題
	private EditText secondInput;
	private SecondFieldWatcher secondWatcher;
	/**
	 * Written by SecondFieldWatcher and sent as hdl.
	 */
	private String secondInputValue = "";
	//第三題
	private EditText thirdInput;
	private ThirdFieldWatcher thirdWatcher;
	/**
	 * Written by ThirdFieldWatcher and sent as ldl.
	 */
	private String thirdInputValue = "";
	//第四題
	private EditText fourthInput;
	private FourthFieldWatcher fourthWatcher;
	/**
	 * Written by FourthFieldWatcher and sent as totalCholesterol.
	 */
	private String fourthInputValue = "";
	//第五題
	private EditText fifthInput;
	private FifthFieldWatcher fifthWatcher;
	/**
	 * Written by FifthFieldWatcher and sent as triacylglycerol.
	 */
	private String fifthInputValue = "";

	//第一題選項
	private Button firstChoiceYesButton;
	private Button firstChoiceNoButton;
	//第二題選項
	private Button secondChoiceYesButton;
	private Button secondChoiceNoButton;
	//第三題選項
	private Button thirdChoiceYesButton;
	private Button thirdChoiceNoButton;
	//第四題選項
	private Button fourthChoiceYesButton;
	private Button fourthChoiceNoButton;
	//第五題選項
	private Button fifthChoiceYesButton;
	private Button fifthChoiceNoButton;
	//第六題選項
	private Button sixthChoiceYesButton;
	private Button sixthChoiceNoButton;
	//第七題選項
	private Button seventhChoiceYesButton;
	private Button seventhChoiceNoButton;

	//送出按鈕
	private Button submitButton;

	//儲存使用者輸入資料(前一頁資料+是/否題目)
	private String age = "";
	/**
	 * age, gender, height and weight are replaced from the fragment arguments in onCreate and are
	 * only forwarded in submitForm; nothing on this page edits them.
	 */
	private String gender = "";
	private String height = "";
	private String weight = "";
	/**
	 * Each yes/no answer is "" until one of its buttons is tapped and "true" or "false"
	 * afterwards; updateSubmitState treats "" as unanswered.
	 */
	private String firstChoice = "";
	private String secondChoice = "";
	private String thirdChoice = "";
	private String fourthChoice = "";
	private String fifthChoice = "";
	private String sixthChoice = "";
	private String seventhChoice = "";

	// 症狀行程度評估第一題
	private Button firstRatingButton0;
	private Button firstRatingButton1;
	private Button firstRatingButton2;
	private Button firstRatingButton3;
	private Button firstRatingButton4;
	// 症狀行程度評估第二題
	private Button secondRatingButton0;
	private Button secondRatingButton1;
	private Button secondRatingButton2;
	private Button secondRatingButton3;
	private Button secondRatingButton4;
	// 症狀行程度評估第3題
	private Button thirdRatingButton0;
	private Button thirdRatingButton1;
	private Button thirdRatingButton2;
	private Button thirdRatingButton3;
	private Button thirdRatingButton4;
	// 症狀行程度評估第4題
	private Button fourthRatingButton0;
	private Button fourthRatingButton1;
	private Button fourthRatingButton2;
	private Button fourthRatingButton3;
	private Button fourthRatingButton4;
	// 症狀行程度評估第5題
	private Button fifthRatingButton0;
	private Button fifthRatingButton1;
	private Button fifthRatingButton2;
	private Button fifthRatingButton3;
	private Button fifthRatingButton4;

	/**
	 * Each rating is "" until chosen, then the digit "0" to "4" giving the tapped button's
	 * position in its row of five.
	 */
	public String firstRating = "";
	public String secondRating = "";
	public String thirdRating = "";
	public String fourthRating = "";
	public String fifthRating = "";



	/**
	 * Ids of the fourteen yes/no buttons, used only to resize them on tablets, so it has to list
	 * the same ids that the choice buttons below are bound to.
	 */
	private int[] choiceButtonIds;


	/**
	 * Needs rootView, so it runs from onViewCreated. Every field looked up here is dereferenced
	 * afterwards, because setClickListeners calls a method on each button, so every id must exist
	 * in the layout chosen by getLayoutId.
	 */
	private void initViews() {
		submitButton = (Button) rootView.findViewById(R.id.button_confirm);


		//第一題
		firstInput = rootView.findViewById(R.id.edit_why);
		//第二題
		secondInput = rootView.findViewById(R.id.edit_doctor_suggestion);
		//第三題
		thirdInput = rootView.findViewById(R.id.edit_status);
		//第四題
		fourthInput = rootView.findViewById(R.id.edit_effect);
		//第五題
		fifthInput = rootView.findViewById(R.id.edit_medicine_name);

		// Ids come in yes/no pairs; the 09 pair belongs to the fourth question, not to a ninth.
		choiceButtonIds = new int[] {
				R.id.button_age_01_yes, R.id.button_age_01_no,
				R.id.button_age_02_yes, R.id.button_age_02_no,
				R.id.button_age_03_yes, R.id.button_age_03_no,
				R.id.button_age_05_yes, R.id.button_age_05_no,
				R.id.button_age_06_yes, R.id.button_age_06_no,
				R.id.button_age_07_yes, R.id.button_age_07_no,
				R.id.button_age_09_yes, R.id.button_age_09_no
		}; //定義按鈕


		//第一題選項是否按鈕
		firstChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_01_yes);
		firstChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_01_no);

		//第二題選項是否按鈕
		secondChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_02_yes);
		secondChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_02_no);

		//第三題選項是否按鈕
		thirdChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_03_yes);
		thirdChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_03_no);

		//第五題選項是否按鈕
		fifthChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_05_yes);
		fifthChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_05_no);

		//第六題選項是否按鈕
		sixthChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_06_yes);
		sixthChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_06_no);

		//第七題選項是否按鈕
		seventhChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_07_yes);
		seventhChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_07_no);

		//第四題選項是否按鈕
		fourthChoiceYesButton = (Button) rootView.findViewById(R.id.button_age_09_yes);
		// The fourth question is bound to the 09 ids, which is why onClick sends button_age_09_yes
		// and button_age_09_no to setFourthChoice.
		fourthChoiceNoButton = (Button) rootView.findViewById(R.id.button_age_09_no);

		// 症狀行程度評估第一題
		firstRatingButton0 = (Button) rootView.findViewById(R.id.button_age_1_1);
		// Ids in each row run from _1 to _5 while the fields run from 0 to 4; onClick turns suffix
		// n into degree n − 1, so button_age_1_3 stores firstRating "2".
		firstRatingButton1 = (Button) rootView.findViewById(R.id.button_age_1_2);
		firstRatingButton2 = (Button) rootView.findViewById(R.id.button_age_1_3);
		firstRatingButton3 = (Button) rootView.findViewById(R.id.button_age_1_4);
		firstRatingButton4 = (Button) rootView.findViewById(R.id.button_age_1_5);
		// 症狀行程度評估第二題
		secondRatingButton0 = (Button) rootView.findViewById(R.id.button_age_2_1);
		secondRatingButton1 = (Button) rootView.findViewById(R.id.button_age_2_2);
		secondRatingButton2 = (Button) rootView.findViewById(R.id.button_age_2_3);
		secondRatingButton3 = (Button) rootView.findViewById(R.id.button_age_2_4);
		secondRatingButton4 = (Button) rootView.findViewById(R.id.button_age_2_5);
		// 症狀行程度評估第三題
		thirdRatingButton0 = (Button) rootView.findViewById(R.id.button_age_3_1);
		thirdRatingButton1 = (Button) rootView.findViewById(R.id.button_age_3_2);
		thirdRatingButton2 = (Button) rootView.findViewById(R.id.button_age_3_3);
		thirdRatingButton3 = (Button) rootView.findViewById(R.id.button_age_3_4);
		thirdRatingButton4 = (Button) rootView.findViewById(R.id.button_age_3_5);
		// 症狀行程度評估第四題
		fourthRatingButton0 = (Button) rootView.findViewById(R.id.button_age_4_1);
		fourthRatingButton1 = (Button) rootView.findViewById(R.id.button_age_4_2);
		fourthRatingButton2 = (Button) rootView.findViewById(R.id.button_age_4_3);
		fourthRatingButton3 = (Button) rootView.findViewById(R.id.button_age_4_4);
		fourthRatingButton4 = (Button) rootView.findViewById(R.id.button_age_4_5);
		// 症狀行程度評估第五題
		fifthRatingButton0 = (Button) rootView.findViewById(R.id.button_age_5_1);
		fifthRatingButton1 = (Button) rootView.findViewById(R.id.button_age_5_2);
		fifthRatingButton2 = (Button) rootView.findViewById(R.id.button_age_5_3);
		fifthRatingButton3 = (Button) rootView.findViewById(R.id.button_age_5_4);
		fifthRatingButton4 = (Button) rootView.findViewById(R.id.button_age_5_5);



		// Each watcher holds the fragment only weakly and copies its field's whole text into the
		// matching input value string on every change.
		firstWatcher = new FirstFieldWatcher(this);
		secondWatcher = new SecondFieldWatcher(this);
		thirdWatcher = new ThirdFieldWatcher(this);
		fourthWatcher = new FourthFieldWatcher(this);
		fifthWatcher = new FifthFieldWatcher(this);
		//第一題
		firstInput.addTextChangedListener(firstWatcher);
		//第二題
		secondInput.addTextChangedListener(secondWatcher);
		//第三題
		thirdInput.addTextChangedListener(thirdWatcher);
		//第四題
		fourthInput.addTextChangedListener(fourthWatcher);
		//第五題
		fifthInput.addTextChangedListener(fifthWatcher);

		// Nothing recomputes this until a watcher fires or a button is tapped, so the button stays
		// disabled until the first input event even when the arguments are already filled.
		submitButton.setEnabled(false); //狀態為不可編輯，直到填完所有欄位

		// Button widths are zero before the first measure pass, so the resize waits for a global
		// layout callback; after it, all fourteen yes/no buttons take the measured width of the
		// first rating button.
		if (AppUtils.isTablet()) { //如果是平板
			firstRatingButton0
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									int buttonWidth = firstRatingButton0.getWidth(); // 是否題的button寬設為評估第一題第一個button的寬
									setButtonWidths(choiceButtonIds,buttonWidth);
									// Removing the listener inside its own callback keeps later
									// layout passes, including the one caused by the width change
									// just made, from running the resize again.
									firstRatingButton0.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 確保這個動作只做一次
								}
							});
		}

		// Listeners are attached last, once every button field has been found.
		this.setClickListeners(true);
	}


	/**
	 * Looks each id up again in rootView and overwrites only the width of its layout params. The
	 * cast requires each button's parent to be a ConstraintLayout and throws ClassCastException
	 * otherwise.
	 */
	private void setButtonWidths(final int[] buttonIdArray, final int buttonWidth) {
		Button button = null;
		ConstraintLayout.LayoutParams params = null;
		for(int buttonId: buttonIdArray) {
			button = (Button) rootView.findViewById(buttonId);
			params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
			params.width = buttonWidth;
			// Passing the params back through setLayoutParams asks for a new layout; changing
			// params.width by itself would not re-measure the button.
			button.setLayoutParams(params);
		}
	}

	/**
	 * Reads both tokens from PhrDataStore and issues two separate requests in a fixed order,
	 * health answers first and symptom ratings second. Values are sent exactly as stored: a first
	 * field holding "85" goes out as waistCircum "85", and a "no" on the first question goes out
	 * as smoking "false". Nothing here reads a result from either call.
	 */
	private void submitForm() {
		String phrToken = PhrDataStore.getInstance().getApToken();
		String webToken = PhrDataStore.getInstance().getAccessToken();

		HealthAnswerParam.HealthAnswerData answerData = new HealthAnswerParam.HealthAnswerData();
		answerData.age = age;
		answerData.gender = gender;
		answerData.height = height;
		answerData.weight = weight;
		answerData.waistCircum = firstInputValue;
		answerData.hdl = secondInputValue;
		answerData.ldl = thirdInputValue;
		answerData.totalCholesterol = fourthInputValue;
		answerData.triacylglycerol = fifthInputValue;
		// Choices map in question order; the fourth question's answer, from the 09 buttons, is
		// sent as takingHighBloodPressureDrugs.
		answerData.smoking = firstChoice;
		answerData.diabetes = secondChoice;
		answerData.familyHistory = thirdChoice;
		answerData.takingHighBloodPressureDrugs = fourthChoice;
		answerData.healthExamination = fifthChoice;
		answerData.musclesSoreAndWorkOverload = sixthChoice;
		answerData.eyesUncomfortableAndWorkOverload = seventhChoice;
		PhrRequestService.getInstance().saveHealthResult(phrToken, webToken, answerData);

		// Each rating goes out as its stored digit, "0" to "4".
		BriefSymptomParam.SymptomRatings ratings = new BriefSymptomParam.SymptomRatings();
		ratings.feelingNervous = firstRating;
		ratings.feelingDistressedOrAngry = secondRating;
		ratings.feelingDepressed = thirdRating;
		ratings.feelingBehindOthers = fourthRating;
		ratings.difficultSleep = fifthRating;

		PhrRequestService.getInstance().saveBriefSymptomRatingScaleResult(phrToken, webToken, ratings);
	}


	//設定按鈕
	private void setClickListeners(boolean enable) {
		// With false, every button gets a null listener and no longer refers to this fragment. The
		// buttons listed here must stay in step with the buttons bound in initViews.
		this.submitButton.setOnClickListener(enable ? this : null);

		this.firstChoiceYesButton.setOnClickListener(enable ? this : null);
		this.firstChoiceNoButton.setOnClickListener(enable ? this : null);
		this.secondChoiceYesButton.setOnClickListener(enable ? this : null);
		this.secondChoiceNoButton.setOnClickListener(enable ? this : null);
		this.thirdChoiceYesButton.setOnClickListener(enable ? this : null);
		this.thirdChoiceNoButton.setOnClickListener(enable ? this : null);
		this.fifthChoiceYesButton.setOnClickListener(enable ? this : null);
		this.fifthChoiceNoButton.setOnClickListener(enable ? this : null);
		this.sixthChoiceYesButton.setOnClickListener(enable ? this : null);
		this.sixthChoiceNoButton.setOnClickListener(enable ? this : null);
		this.seventhChoiceYesButton.setOnClickListener(enable ? this : null);
		this.seventhChoiceNoButton.setOnClickListener(enable ? this : null);
		this.fourthChoiceYesButton.setOnClickListener(enable ? this : null);
		this.fourthChoiceNoButton.setOnClickListener(enable ? this : null);

		this.firstRatingButton0.setOnClickListener(enable ? this : null);
		this.firstRatingButton1.setOnClickListener(enable ? this : null);
		this.firstRatingButton2.setOnClickListener(enable ? this : null);
		this.firstRatingButton3.setOnClickListener(enable ? this : null);
		this.firstRatingButton4.setOnClickListener(enable ? this : null);
		this.secondRatingButton0.setOnClickListener(enable ? this : null);
		this.secondRatingButton1.setOnClickListener(enable ? this : null);
		this.secondRatingButton2.setOnClickListener(enable ? this : null);
		this.secondRatingButton3.setOnClickListener(enable ? this : null);
		this.secondRatingButton4.setOnClickListener(enable ? this : null);
		this.thirdRatingButton0.setOnClickListener(enable ? this : null);
		this.thirdRatingButton1.setOnClickListener(enable ? this : null);
		this.thirdRatingButton2.setOnClickListener(enable ? this : null);
		this.thirdRatingButton3.setOnClickListener(enable ? this : null);
		this.thirdRatingButton4.setOnClickListener(enable ? this : null);
		this.fourthRatingButton0.setOnClickListener(enable ? this : null);
		this.fourthRatingButton1.setOnClickListener(enable ? this : null);
		this.fourthRatingButton2.setOnClickListener(enable ? this : null);
		this.fourthRatingButton3.setOnClickListener(enable ? this : null);
		this.fourthRatingButton4.setOnClickListener(enable ? this : null);
		this.fifthRatingButton0.setOnClickListener(enable ? this : null);
		this.fifthRatingButton1.setOnClickListener(enable ? this : null);
		this.fifthRatingButton2.setOnClickListener(enable ? this : null);
		this.fifthRatingButton3.setOnClickListener(enable ? this : null);
		this.fifthRatingButton4.setOnClickListener(enable ? this : null);
	}

	//第二題
	private void setSecondChoice(boolean isSelect) { //設定第二題按鈕
		// The selected state only changes how the two buttons look; the stored string is what
		// updateSubmitState and submitForm read.
		secondChoiceYesButton.setSelected(isSelect);
		secondChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取
		secondChoice = isSelect ? "true" : "false";//是「true」否「false」
	}
	/**
	 * Selects the one button whose index equals degree and clears the other four, so degree 3
	 * selects button3 and stores "3". onClick only ever passes 0 to 4.
	 */
	private void setFifthRating(int degree) {
		fifthRatingButton0.setSelected(degree == 0);
		fifthRatingButton1.setSelected(degree == 1);
		fifthRatingButton2.setSelected(degree == 2);
		fifthRatingButton3.setSelected(degree == 3);
		fifthRatingButton4.setSelected(degree == 4);
		// Concatenating with "" turns the int into its decimal string, so the field is non-empty
		// once any degree has been chosen.
		this.fifthRating = "" + degree;
	}

	// 第七題
	private void setSeventhChoice(boolean isSelect) { // 設定第七題按鈕
		seventhChoiceYesButton.setSelected(isSelect);
		seventhChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取

		// Sent as eyesUncomfortableAndWorkOverload.
		this.seventhChoice = isSelect ? "true" : "false"; //是「true」否「false」
	}
	private void setThirdChoice(boolean isSelect) { //設定第三題按鈕
		thirdChoiceYesButton.setSelected(isSelect);
		thirdChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取
		// Sent as familyHistory.
		this.thirdChoice = isSelect ? "true" : "false"; //是「true」否「false」
	}
	/**
	 * Same one-of-five selection as setFifthRating, for the fourth scale, which is sent as
	 * feelingBehindOthers.
	 */
	private void setFourthRating(int degree) {
		this.fourthRatingButton0.setSelected(degree == 0);
		this.fourthRatingButton1.setSelected(degree == 1);
		this.fourthRatingButton2.setSelected(degree == 2);
		this.fourthRatingButton3.setSelected(degree == 3);
		this.fourthRatingButton4.setSelected(degree == 4);
		this.fourthRating = "" + degree;
	}

	/**
	 * Same selection for the third scale, sent as feelingDepressed.
	 */
	private void setThirdRating(int degree) {
		this.thirdRatingButton0.setSelected(degree == 0);
		this.thirdRatingButton1.setSelected(degree == 1);
		this.thirdRatingButton2.setSelected(degree == 2);
		this.thirdRatingButton3.setSelected(degree == 3);
		this.thirdRatingButton4.setSelected(degree == 4);
		this.thirdRating = "" + degree;
	}

	/**
	 * Same selection for the second scale, sent as feelingDistressedOrAngry.
	 */
	private void setSecondRating(int degree) {
		this.secondRatingButton0.setSelected(degree == 0);
		this.secondRatingButton1.setSelected(degree == 1);
		this.secondRatingButton2.setSelected(degree == 2);
		this.secondRatingButton3.setSelected(degree == 3);
		this.secondRatingButton4.setSelected(degree == 4);
		this.secondRating = "" + degree;
	}

	/**
	 * Same selection for the first scale, sent as feelingNervous.
	 */
	private void setFirstRating(int degree) {
		this.firstRatingButton0.setSelected(degree == 0);
		this.firstRatingButton1.setSelected(degree == 1);
		this.firstRatingButton2.setSelected(degree == 2);
		this.firstRatingButton3.setSelected(degree == 3);
		this.firstRatingButton4.setSelected(degree == 4);
		this.firstRating = "" + degree;
	}




	/**
	 * Recomputes the state from scratch on each call, with no memory of earlier results. Submit is
	 * enabled only when all twenty-one strings are non-empty: four from the arguments, five text
	 * fields, seven yes/no answers and five ratings. Length is not trimmed, so a field holding
	 * only a space counts as filled, and clearing any field back to empty disables the button
	 * again.
	 */
	private synchronized void updateSubmitState() {
		boolean hasAllInformation = age.length() > 0
				&& gender.length() > 0
				&& height.length() > 0
				&& weight.length() > 0

				&& firstInputValue.length() > 0
				&& secondInputValue.length() > 0
				&& thirdInputValue.length() > 0
				&& fourthInputValue.length() > 0
				&& fifthInputValue.length() > 0

				&& firstChoice.length() > 0
				&& secondChoice.length() > 0
				&& thirdChoice.length() > 0
				&& fourthChoice.length() > 0
				&& fifthChoice.length() > 0
				&& sixthChoice.length() > 0
				&& seventhChoice.length() > 0

				&& firstRating.length() > 0
				&& secondRating.length() > 0
				&& thirdRating.length() > 0
				&& fourthRating.length() > 0
				&& fifthRating.length() > 0;




		// Set in both directions, so this call can turn the button off as well as on.
		this.submitButton.setEnabled(hasAllInformation);
	}

	/**
	 * Called from the 09 buttons in onClick.
	 */
	private void setFourthChoice(boolean isSelect) { //設定第四題按鈕
		fourthChoiceYesButton.setSelected(isSelect);
		fourthChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取

		this.fourthChoice = isSelect ? "true" : "false"; //是「true」否「false」
	}


	private void setSixthChoice(boolean isSelect) { //設定第六題按鈕
		sixthChoiceYesButton.setSelected(isSelect);
		sixthChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取

		// Sent as musclesSoreAndWorkOverload.
		this.sixthChoice = isSelect ? "true" : "false"; //是「true」否「false」
	}

	private void setFirstChoice(boolean isSelect) { //設定第一題按鈕
		firstChoiceYesButton.setSelected(isSelect);
		firstChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取

		// Sent as smoking.
		this.firstChoice = isSelect ? "true" : "false"; //是「true」否「false」
	}

	private void setFifthChoice(boolean isSelect) { //設定第五題按鈕
		fifthChoiceYesButton.setSelected(isSelect);
		fifthChoiceNoButton.setSelected(!isSelect); //是與否按鈕只會有一個被選取

		// Sent as healthExamination.
		this.fifthChoice = isSelect ? "true" : "false"; //是「true」否「false」
	}

	@Override
	public void onClick(View view) {

		// Submit is handled first and returns early, which skips the updateSubmitState at the end,
		// so the button stays disabled after sending.
		if (view.getId() == R.id.button_confirm) {
			// Checking isEnabled and disabling at once means a second tap on the button cannot
			// send both requests twice.
			if (this.submitButton.isEnabled()) {
				this.submitButton.setEnabled(false);
				this.submitForm(); //使上面的表單提交
				// Posted as soon as submitForm returns; the event carries nothing about whether
				// the requests succeeded.
				EventBus.getDefault().post(new AdvInfoFinishEvent());

			}
			return;
		}


		int id = view.getId();
		// Every other id updates at most one answer; an id not listed changes nothing but still
		// refreshes the submit state below.
		switch (id) {
			case R.id.button_age_01_yes:
				this.setFirstChoice(true);
				break;
			case R.id.button_age_01_no:
				this.setFirstChoice(false);
				break;

			case R.id.button_age_02_yes:
				this.setSecondChoice(true);
				break;
			case R.id.button_age_02_no:
				this.setSecondChoice(false);
				break;

			case R.id.button_age_03_yes:
				this.setThirdChoice(true);
				break;
			case R.id.button_age_03_no:
				this.setThirdChoice(false);
				break;
			case R.id.button_age_05_yes:
				this.setFifthChoice(true);
				break;
			case R.id.button_age_05_no:
				this.setFifthChoice(false);
				break;

			case R.id.button_age_06_yes:
				this.setSixthChoice(true);
				break;
			case R.id.button_age_06_no:
				this.setSixthChoice(false);
				break;

			case R.id.button_age_07_yes:
				this.setSeventhChoice(true);
				break;
			case R.id.button_age_07_no:
				this.setSeventhChoice(false);
				break;


			// The 09 pair feeds the fourth question, matching how initViews bound
			// fourthChoiceYesButton and fourthChoiceNoButton.
			case R.id.button_age_09_yes:
				this.setFourthChoice(true);
				break;
			case R.id.button_age_09_no:
				this.setFourthChoice(false);
				break;

			// 第一題
			case R.id.button_age_1_1:
				// Suffixes _1 to _5 become degrees 0 to 4 in every rating row below.
				this.setFirstRating(0);
				break;
			case R.id.button_age_1_2:
				this.setFirstRating(1);
				break;
			case R.id.button_age_1_3:
				this.setFirstRating(2);
				break;
			case R.id.button_age_1_4:
				this.setFirstRating(3);
				break;
			case R.id.button_age_1_5:
				this.setFirstRating(4);
				break;

			// 第二題
			case R.id.button_age_2_1:
				this.setSecondRating(0);
				break;
			case R.id.button_age_2_2:
				this.setSecondRating(1);
				break;
			case R.id.button_age_2_3:
				this.setSecondRating(2);
				break;
			case R.id.button_age_2_4:
				this.setSecondRating(3);
				break;
			case R.id.button_age_2_5:
				this.setSecondRating(4);
				break;

			// 第三題
			case R.id.button_age_3_1:
				this.setThirdRating(0);
				break;
			case R.id.button_age_3_2:
				this.setThirdRating(1);
				break;
			case R.id.button_age_3_3:
				this.setThirdRating(2);
				break;
			case R.id.button_age_3_4:
				this.setThirdRating(3);
				break;
			case R.id.button_age_3_5:
				this.setThirdRating(4);
				break;

			// 第4題
			case R.id.button_age_4_1:
				this.setFourthRating(0);
				break;
			case R.id.button_age_4_2:
				this.setFourthRating(1);
				break;
			case R.id.button_age_4_3:
				this.setFourthRating(2);
				break;
			case R.id.button_age_4_4:
				this.setFourthRating(3);
				break;
			case R.id.button_age_4_5:
				this.setFourthRating(4);
				break;

			// 第5題
			case R.id.button_age_5_1:
				this.setFifthRating(0);
				break;
			case R.id.button_age_5_2:
				this.setFifthRating(1);
				break;
			case R.id.button_age_5_3:
				this.setFifthRating(2);
				break;
			case R.id.button_age_5_4:
				this.setFifthRating(3);
				break;
			case R.id.button_age_5_5:
				this.setFifthRating(4);
				break;



		}
		// Runs after every answer tap, so submit becomes enabled as soon as the last missing
		// answer is given.
		this.updateSubmitState();

	}


	/**
	 * Runs before the view is created, so the four base values are set before initViews wires any
	 * listener. With no arguments they stay empty strings, and submit can then never be enabled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments(); //從前一頁取得{"項目":"內容",..}
		if (args != null) {
			this.age = args.getString("age");
			this.gender = args.getString("gender");
			this.height = args.getString("height");
			this.weight = args.getString("weight");
		}
	}
	/**
	 * Detaching happens before super.onDestroyView, while the view fields still point at the views
	 * bound in initViews; the watchers removed are the same instances that were added.
	 */
	@Override
	public void onDestroyView() {
		this.setClickListeners(false); //移除所有按鈕的點擊監聽器
		this.firstInput.removeTextChangedListener(this.firstWatcher); //輸入欄位移除文字改變監聽器
		//第二題
		this.secondInput.removeTextChangedListener(this.secondWatcher); //輸入欄位移除文字改變監聽器

		this.thirdInput.removeTextChangedListener(this.thirdWatcher); //輸入欄位移除文字改變監聽器

		this.fourthInput.removeTextChangedListener(this.fourthWatcher); //輸入欄位移除文字改變監聽器

		this.fifthInput.removeTextChangedListener(this.fifthWatcher); //輸入欄位移除文字改變監聽器

		super.onDestroyView();
	}

	/**
	 * initViews runs on every view creation, so a new view gets fresh bindings, watchers and
	 * listeners. The answer strings are fragment fields, not view state.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.initViews();


	}

	//宣告第一題
	public static class FirstFieldWatcher implements TextWatcher {
		/**
		 * A weak reference lets the EditText hold its watcher without keeping the fragment
		 * reachable through it. The raw type is why every use casts back to AdvHealthInfoFragment.
		 */
		private WeakReference fragmentRef;

		public FirstFieldWatcher(AdvHealthInfoFragment fragment) { //存入監視器的碎片
			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			//no code to do here
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Both null checks guard against a watcher that outlives its fragment; when the
			// fragment is gone the change is ignored, otherwise the field's full text is copied
			// and the submit state refreshed on each change.
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {

				//設定第一欄字串
				((AdvHealthInfoFragment) this.fragmentRef.get()).firstInputValue = ((AdvHealthInfoFragment) this.fragmentRef.get()).firstInput.getText().toString();


				((AdvHealthInfoFragment) this.fragmentRef.get()).updateSubmitState();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			//no code to do here
		}
	}

	//宣告第二題
	public static class SecondFieldWatcher implements TextWatcher {
		/**
		 * Same pattern as FirstFieldWatcher, for the second field.
		 */
		private WeakReference fragmentRef;

		public SecondFieldWatcher(AdvHealthInfoFragment fragment) { //存入監視器的碎片

			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//no code to do here
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Copies the second field's text into secondInputValue, then refreshes the submit
			// state.
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {

				//設定第二欄字串
				((AdvHealthInfoFragment) this.fragmentRef.get()).secondInputValue = ((AdvHealthInfoFragment) this.fragmentRef.get()).secondInput.getText().toString();


				((AdvHealthInfoFragment) this.fragmentRef.get()).updateSubmitState();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			//no code to do here
		}
	}

	//宣告第三題
	public static class ThirdFieldWatcher implements TextWatcher {
		/**
		 * Same pattern as FirstFieldWatcher, for the third field.
		 */
		private WeakReference fragmentRef;

		public ThirdFieldWatcher(AdvHealthInfoFragment fragment) { //存入監視器的碎片

			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//no code to do here
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Copies the third field's text into thirdInputValue, then refreshes the submit state.
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {

				//設定第三欄字串
				((AdvHealthInfoFragment) this.fragmentRef.get()).thirdInputValue = ((AdvHealthInfoFragment) this.fragmentRef.get()).thirdInput.getText().toString();


				((AdvHealthInfoFragment) this.fragmentRef.get()).updateSubmitState();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			//no code to do here
		}
	}

	//宣告第四題
	public static class FourthFieldWatcher implements TextWatcher {
		/**
		 * Same pattern as FirstFieldWatcher, for the fourth field.
		 */
		private WeakReference fragmentRef;

		public FourthFieldWatcher(AdvHealthInfoFragment fragment) { //存入監視器的碎片

			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//no code to do here
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Copies the fourth field's text into fourthInputValue, then refreshes the submit
			// state.
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {

				//設定第四欄字串
				((AdvHealthInfoFragment) this.fragmentRef.get()).fourthInputValue = ((AdvHealthInfoFragment) this.fragmentRef.get()).fourthInput.getText().toString();


				((AdvHealthInfoFragment) this.fragmentRef.get()).updateSubmitState();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			//no code to do here
		}
	}

	//宣告第五題
	public static class FifthFieldWatcher implements TextWatcher {
		/**
		 * Same pattern as FirstFieldWatcher, for the fifth field.
		 */
		private WeakReference fragmentRef;

		public FifthFieldWatcher(AdvHealthInfoFragment fragment) { //存入監視器的碎片

			fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//no code to do here
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Copies the fifth field's text into fifthInputValue, then refreshes the submit state.
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {

				//設定第五欄字串
				((AdvHealthInfoFragment) this.fragmentRef.get()).fifthInputValue = ((AdvHealthInfoFragment) this.fragmentRef.get()).fifthInput.getText().toString();


				((AdvHealthInfoFragment) this.fragmentRef.get()).updateSubmitState();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			//no code to do here
		}
	}


	/**
	 * Chooses the tablet layout when AppUtils.isTablet() is true. Both layouts must contain every
	 * id that initViews looks up, because each lookup is used without a null check.
	 */
	@Override
	public int getLayoutId() { //得到版面配置ID
		return AppUtils.isTablet() ? R.layout.fragment_sc_age_8_support_tablet : R.layout.fragment_sc_age_8_support;
	}

}
