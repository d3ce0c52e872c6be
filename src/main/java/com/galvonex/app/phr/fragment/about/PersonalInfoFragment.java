/*
 * Edits a questionnaire and submits it through PhrRequestService as two records. The form holds
 * eight text fields, a two-way option, seven yes/no flags and five 0–4 ratings. bindViews fills
 * the form from the last results in PhrDataStore, or requests them when none are stored; the
 * @Subscribe handlers reload it on the UI thread once a successful result event arrives. Every
 * input path (text watchers, onClick) writes a string field, where empty means unanswered, then
 * calls updateSubmitEnabled. onViewCreated must run bindViews before attaching watchers and click
 * listeners, and onDestroyView detaches them again. A progress dialog tagged TAG + "processing" is
 * shown on submit and dismissed when the save event arrives.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HealthResultSaveEvent;
import app.event.HomeEvent;
import event.LastBriefSymptomRatingScaleResultEvent;
import app.event.LastHealthResultEvent;
import event.MembersInfoEvent;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.MessageModalFragment;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.BriefSymptomParam;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

/**
 * One OnClickListener, this fragment, serves every button and row; onClick tells them apart by
 * view id, so an id added to the layout also needs a branch there and a line in setClickListeners.
 */
public class PersonalInfoFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Also the prefix of the progress dialog's fragment tag, which showProgressDialog and
     * dismissProgressDialog must build identically.
     */
    private static final String TAG = PersonalInfoFragment.class.getSimpleName();



    /**
     * Created in bindViews and attached or detached only in setTextWatchers; the same instances
     * must be passed to remove as were added, or removal does nothing.
     */
    private NicknameWatcher nicknameWatcher;
    private Field2Watcher field2Watcher;
    private Field3Watcher field3Watcher;

    /**
     * Form state as strings, where "" means unanswered; updateSubmitEnabled only tests length() >
     * 0, so a field holding only spaces counts as answered. optionValue is "1", "2" or "" as set
     * by updateOptionValue or loadHealthData.
     */
    private String nickname = "";
    private String optionValue = "";
    private String field2Value = "";
    private String field3Value = "";
    private String field4Value = "";
    private String field5Value = "";
    private String field6Value = "";
    private String field7Value = "";
    private String field8Value = "";

    /**
     * Each is "", "true" or "false", written only by the matching setFlagN; note the declaration
     * order differs from the submit order, where flag5 precedes flag4.
     */
    private String flag1Value = "";
    private String flag2Value = "";
    private String flag3Value = "";
    private String flag5Value = "";
    private String flag4Value = "";
    private String flag6Value = "";
    private String flag7Value = "";

	private Field4Watcher field4Watcher;
	private Field5Watcher field5Watcher;
	private Field6Watcher field6Watcher;
	private Field7Watcher field7Watcher;
	private Field8Watcher field8Watcher;

	/**
	 * Each is "" or a single digit "0" to "4", written only by the matching setAnswerN; submit
	 * sends the rating record only when all five are non-empty.
	 */
	public String answer1Value = "";

	public String answer2Value = "";

	public String answer3Value = "";

	public String answer4Value = "";

	public String answer5Value = "";
    /**
     * Whether each load found a complete stored record; both true makes setContentVisible hide
     * contentPanel. They start false and change only through bindViews or a successful result
     * event.
     */
    private boolean basicInfoDone = false;
    private boolean rateInfoDone = false;
    /**
     * Set on the UI thread in showProgressDialog; dismissal looks the dialog up by tag instead of
     * through this field.
     */
    private ProgressDialogFragment progressDialog;


    /**
     * Copies nicknameEdit's text into nickname, which submit sends as the age value, on every
     * edit, then recomputes the submit button state.
     */
    public static class NicknameWatcher implements TextWatcher {

        /**
         * A static class holding only a weak reference keeps the listener from keeping the
         * fragment reachable; once the fragment is collected, callbacks return without effect.
         */
        private WeakReference fragment;

        public NicknameWatcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Guards both a missing reference and a collected fragment; the text is read back from
            // the EditText rather than from charSequence.
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).nickname = ((PersonalInfoFragment)this.fragment.get()).nicknameEdit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field2Edit; field2Value is sent as height.
     */
    public static class Field2Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field2Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field2Value = ((PersonalInfoFragment)this.fragment.get()).field2Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field3Edit; field3Value is sent as weight.
     */
    public static class Field3Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field3Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field3Value = ((PersonalInfoFragment)this.fragment.get()).field3Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field4Edit; field4Value is sent as waistCircum.
     */
    public static class Field4Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field4Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field4Value = ((PersonalInfoFragment)this.fragment.get()).field4Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field5Edit; field5Value is sent as hdl.
     */
    public static class Field5Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field5Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field5Value = ((PersonalInfoFragment)this.fragment.get()).field5Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field6Edit; field6Value is sent as ldl.
     */
    public static class Field6Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field6Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field6Value = ((PersonalInfoFragment)this.fragment.get()).field6Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field7Edit; field7Value is sent as totalCholesterol.
     */
    public static class Field7Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field7Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field7Value = ((PersonalInfoFragment)this.fragment.get()).field7Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }

    /**
     * Same pattern for field8Edit; field8Value is sent as triacylglycerol.
     */
    public static class Field8Watcher implements TextWatcher {

        private WeakReference fragment;

        public Field8Watcher(PersonalInfoFragment f) {
            this.fragment = new WeakReference(f);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (this.fragment == null || this.fragment.get() == null)
                return;

            ((PersonalInfoFragment)this.fragment.get()).field8Value = ((PersonalInfoFragment)this.fragment.get()).field8Edit.getText().toString();
            ((PersonalInfoFragment)this.fragment.get()).updateSubmitEnabled();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }



    /**
     * Bound in bindViews; titleText, backRow and tabletOnlyRow are bound only when
     * AppUtils.isTablet() is false and stay null otherwise, so code touching them must check the
     * same condition.
     */
    private TextView titleText;

    private TextView nameText;
    private ImageView headerImage;

    private ConstraintLayout backRow;
    private ConstraintLayout tabletOnlyRow;
    private ConstraintLayout contentPanel;
    private ConstraintLayout nicknameRow;

    private EditText nicknameEdit;
    private EditText field2Edit;
    private EditText field3Edit;
    private EditText field4Edit;
    private EditText field5Edit;
    private EditText field6Edit;
    private EditText field7Edit;
    private EditText field8Edit;
    private Button optionOneButton;
    private Button optionTwoButton;

    private Button flag1YesButton;
    private Button flag1NoButton;
    private Button flag2YesButton;
    private Button flag2NoButton;
    private Button flag3YesButton;
    private Button flag3NoButton;
    private Button flag4YesButton;
    private Button flag4NoButton;
    private Button flag6YesButton;
    private Button flag6NoButton;
    private Button flag7YesButton;
    private Button flag7NoButton;
    
    private Button flag5YesButton;
    private Button flag5NoButton;

    private Button answer2Button0;
    private Button answer2Button1;
    private Button answer2Button2;
    private Button answer2Button3;
    private Button answer2Button4;

    private Button answer3Button0;
    private Button answer3Button1;
    private Button answer3Button2;
    private Button answer3Button3;
    private Button answer3Button4;

    private Button answer4Button0;
    private Button answer4Button1;
    private Button answer4Button2;
    private Button answer4Button3;
    private Button answer4Button4;

    private Button answer5Button0;
    private Button answer5Button1;
    private Button answer5Button2;
    private Button answer5Button3;
    private Button answer5Button4;

    private Button answer1Button0;
    private Button answer1Button1;
    private Button answer1Button2;
    private Button answer1Button3;
    private Button answer1Button4;
    private Button submitButton;

    /**
     * The ids of the fourteen flag yes/no buttons, in pair order; used only to resize them on
     * tablets.
     */
    private int[] optionButtonIds;

    /**
     * Picks one of two layout resources by AppUtils.isTablet(); the ids bound in bindViews must
     * exist in whichever layout is chosen.
     */
    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet())
            return 2131492985;
        else
            return 2131492984;
    }

    /**
     * Posts to the UI thread because the save event may be delivered on another thread;
     * getActivity() is called immediately, before the post.
     */
    private void dismissProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Finds the dialog by the same tag showProgressDialog used; if it was never
                    // shown, or the delayed show has not yet added it, the lookup returns null and
                    // nothing is dismissed.
                    Fragment f = PersonalInfoFragment.this.getChildFragmentManager().findFragmentByTag(PersonalInfoFragment.TAG + "processing");
                    if(f != null && f instanceof DialogFragment){
                        DialogFragment df = (DialogFragment)f;
                        // getDialog() can be null for a dialog fragment whose dialog no longer
                        // exists; the resulting exception is swallowed by the empty catch, as is
                        // any other.
                        df.getDialog().dismiss();
                    }

                } catch (Exception e) {

                }
            }
        });
    }

	/**
	 * Looks up every view, creates the watchers, then fills the form from stored data. It must run
	 * before setTextWatchers and setClickListeners, which dereference the fields set here.
	 */
	private void bindViews() {
		// Consume all touches so they don't reach the views underneath
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		headerImage = rootView.findViewById(2131297297);
		nameText = rootView.findViewById(2131298577);
		nicknameRow = rootView.findViewById(2131297004);
		contentPanel = rootView.findViewById(2131297735);
		nicknameEdit = rootView.findViewById(2131297346);
		optionTwoButton = rootView.findViewById(2131296470);
		optionOneButton = rootView.findViewById(2131296477);
		field2Edit = rootView.findViewById(2131297364);
		field3Edit = rootView.findViewById(2131297390);
		nicknameWatcher = new NicknameWatcher(this);
        field2Watcher = new Field2Watcher(this);
		field3Watcher = new Field3Watcher(this);
		field4Edit = rootView.findViewById(2131297387);
		field5Edit = rootView.findViewById(2131297360);
		field6Edit = rootView.findViewById(2131297367);
		field7Edit = rootView.findViewById(2131297380);
		field8Edit = rootView.findViewById(2131297383);
		// Fourteen entries, one yes/no pair per flag, matching the ids bound to the flag buttons
		// just below.
		int[] arrayOfInt = new int[14];
		arrayOfInt[0] = 2131296502;
		arrayOfInt[1] = 2131296501;
		arrayOfInt[2] = 2131296438;
		arrayOfInt[3] = 2131296437;
		arrayOfInt[4] = 2131296449;
		arrayOfInt[5] = 2131296448;
		arrayOfInt[6] = 2131296507;
		arrayOfInt[7] = 2131296506;
		arrayOfInt[8] = 2131296481;
		arrayOfInt[9] = 2131296480;
		arrayOfInt[10] = 2131296447;
		arrayOfInt[11] = 2131296446;
		arrayOfInt[12] = 2131296475;
		arrayOfInt[13] = 2131296474;
		optionButtonIds = arrayOfInt;
		flag1YesButton = rootView.findViewById(2131296502);
		flag1NoButton = rootView.findViewById(2131296501);
		flag2YesButton = rootView.findViewById(2131296438);
		flag2NoButton = rootView.findViewById(2131296437);
		flag3YesButton = rootView.findViewById(2131296449);
		flag3NoButton = rootView.findViewById(2131296448);
		flag4YesButton = rootView.findViewById(2131296507);
		flag4NoButton = rootView.findViewById(2131296506);
		flag6YesButton = rootView.findViewById(2131296481);
		flag6NoButton = rootView.findViewById(2131296480);
		flag7YesButton = rootView.findViewById(2131296447);
		flag7NoButton = rootView.findViewById(2131296446);
		flag5YesButton = rootView.findViewById(2131296475);
		flag5NoButton = rootView.findViewById(2131296474);
		answer1Button0 = rootView.findViewById(2131296465);
		answer1Button1 = rootView.findViewById(2131296466);
		answer1Button2 = rootView.findViewById(2131296467);
		answer1Button3 = rootView.findViewById(2131296468);
		answer1Button4 = rootView.findViewById(2131296469);
		answer2Button0 = rootView.findViewById(2131296460);
		answer2Button1 = rootView.findViewById(2131296461);
		answer2Button2 = rootView.findViewById(2131296462);
		answer2Button3 = rootView.findViewById(2131296463);
		answer2Button4 = rootView.findViewById(2131296464);
		answer3Button0 = rootView.findViewById(2131296455);
		answer3Button1 = rootView.findViewById(2131296456);
		answer3Button2 = rootView.findViewById(2131296457);
		answer3Button3 = rootView.findViewById(2131296458);
		answer3Button4 = rootView.findViewById(2131296459);
		answer4Button0 = rootView.findViewById(2131296450);
		answer4Button1 = rootView.findViewById(2131296451);
		answer4Button2 = rootView.findViewById(2131296452);
		answer4Button3 = rootView.findViewById(2131296453);
		answer4Button4 = rootView.findViewById(2131296454);
		answer5Button0 = rootView.findViewById(2131296439);
		answer5Button1 = rootView.findViewById(2131296440);
		answer5Button2 = rootView.findViewById(2131296441);
		answer5Button3 = rootView.findViewById(2131296442);
		answer5Button4 = rootView.findViewById(2131296443);
		field4Watcher = new Field4Watcher(this);
		field5Watcher = new Field5Watcher(this);
		field6Watcher = new Field6Watcher(this);
		field7Watcher = new Field7Watcher(this);
		field8Watcher = new Field8Watcher(this);
		// On tablets, after the first layout pass, every flag button is given answer1Button0's
		// measured width; getWidth() is 0 before layout, so the listener waits for it.
		if (AppUtils.isTablet())
			answer1Button0.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							PersonalInfoFragment.this.setButtonWidths(PersonalInfoFragment.this.optionButtonIds,
									PersonalInfoFragment.this.answer1Button0.getWidth());
							// Removes itself so the widths are applied once, not on every later
							// layout pass.
							PersonalInfoFragment.this.answer1Button0.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});
		submitButton = rootView.findViewById(2131296472);
		// Phone-only views; on tablets these fields stay null, which setClickListeners mirrors
		// with the same check.
		if (!(AppUtils.isTablet())) {
			titleText = rootView.findViewById(R.id.title);
			titleText.setText(getString(2131887241));
			backRow = rootView.findViewById(2131297121);
			tabletOnlyRow = rootView.findViewById(2131297736);
			tabletOnlyRow.setVisibility(View.GONE);
		}
        // Runs after all views are bound, since the loaders write to EditTexts and buttons.
        // Watchers are not attached yet, so setText here does not trigger them;
        // updateSubmitEnabled is called by the loaders instead.
        loadMemberName();
        basicInfoDone = loadHealthData();
        rateInfoDone = loadRatingsData();
        setContentVisible(basicInfoDone && rateInfoDone);
	}

	/**
	 * Uses field4Edit only as the view whose window the keyboard is hidden from, whichever field
	 * had focus.
	 */
	private void hideKeyboard() {
		if (field4Edit != null)
			AppUtils.hideKeyboard(field4Edit);
	}

	/**
	 * Sets each listed button's layout width to paramInt pixels. The cast requires each button's
	 * layout params to be ConstraintLayout.LayoutParams, so a button moved into another parent
	 * type would throw ClassCastException here.
	 */
	private void setButtonWidths(int[] paramArrayOfInt, int paramInt) {
		int i = paramArrayOfInt.length;
		for (int j = 0; j < i; j++) {
			Button localButton = (Button) rootView.findViewById(paramArrayOfInt[j]);
			ConstraintLayout.LayoutParams localLayoutParams = (ConstraintLayout.LayoutParams) localButton
					.getLayoutParams();
			localLayoutParams.width = paramInt;
			localButton.setLayoutParams(localLayoutParams);
		}
	}

	/**
	 * Builds the health-answer record from the current field values and saves it, then saves the
	 * five ratings as a second record. Field mapping: nickname→age, optionValue→gender,
	 * field2–8→height to triacylglycerol, flags 1,2,3,5,4,6,7 in that order.
	 */
	private void submit() {
		hideKeyboard();
		String str1 = PhrDataStore.getInstance().getApToken();
		String str2 = PhrDataStore.getInstance().getAccessToken();
		HealthAnswerParam.HealthAnswerData localHealthAnswerData = new HealthAnswerParam.HealthAnswerData();
		localHealthAnswerData.age = nickname;
		localHealthAnswerData.gender = optionValue;
		localHealthAnswerData.height = field2Value;
		localHealthAnswerData.weight = field3Value;
		localHealthAnswerData.waistCircum = field4Value;
		localHealthAnswerData.hdl = field5Value;
		localHealthAnswerData.ldl = field6Value;
		localHealthAnswerData.totalCholesterol = field7Value;
		localHealthAnswerData.triacylglycerol = field8Value;
		localHealthAnswerData.smoking = flag1Value;
		localHealthAnswerData.diabetes = flag2Value;
		localHealthAnswerData.familyHistory = flag3Value;
		localHealthAnswerData.healthExamination = flag5Value;
		localHealthAnswerData.takingHighBloodPressureDrugs = flag4Value;
		localHealthAnswerData.musclesSoreAndWorkOverload = flag6Value;
		localHealthAnswerData.eyesUncomfortableAndWorkOverload = flag7Value;
		// The progress dialog is shown after the health save is requested; only the
		// HealthResultSaveEvent handler dismisses it, so the rating save has no dialog of its own.
		PhrRequestService.getInstance().saveHealthResult(str1, str2, localHealthAnswerData);
		showProgressDialog();
		// The rating record is sent only when all five answers are set. onClick calls submit only
		// while the button is enabled, which already requires them, so this guard stops nothing in
		// that path.
		if ((answer1Value.length() <= 0) || (answer2Value.length() <= 0) || (answer3Value.length() <= 0)
				|| (answer4Value.length() <= 0) || (answer5Value.length() <= 0))
			return;
		BriefSymptomParam.SymptomRatings localSymptomRatings = new BriefSymptomParam.SymptomRatings();
		localSymptomRatings.feelingNervous = answer1Value;
		localSymptomRatings.feelingDistressedOrAngry = answer2Value;
		localSymptomRatings.feelingDepressed = answer3Value;
		localSymptomRatings.feelingBehindOthers = answer4Value;
		localSymptomRatings.difficultSleep = answer5Value;
		PhrRequestService.getInstance().saveBriefSymptomRatingScaleResult(
				str1, str2, localSymptomRatings);
	}

	/**
	 * Adds a ProgressDialogFragment under TAG + "processing" via showWithDelay with 30000L;
	 * dismissProgressDialog depends on that tag.
	 */
	private void showProgressDialog() {
		// A dialog already registered under the tag suppresses a second one, so repeated submits
		// do not stack dialogs.
		if (this.getChildFragmentManager().findFragmentByTag(PersonalInfoFragment.TAG + "processing") != null)
			return;
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PersonalInfoFragment.this.progressDialog = new ProgressDialogFragment();
					Bundle localBundle = new Bundle();
					localBundle.putString("message",
							PersonalInfoFragment.this.getString(2131887834));
					localBundle.putInt("color", PersonalInfoFragment.this.getResources().getColor(2131099721));
					PersonalInfoFragment.this.progressDialog.setArguments(localBundle);
					PersonalInfoFragment.this.progressDialog.showWithDelay(
							PersonalInfoFragment.this.getChildFragmentManager(), PersonalInfoFragment.TAG + "processing", 30000L);
				} catch (Exception localException) {
				}
			}
		});
	}

	/**
	 * Shows a confirmation message through MainActivity.addFullContentFragment; the cast requires
	 * the host activity to be MainActivity.
	 */
	private void showMessageModal() {
		if (this.getActivity() == null)
			return;
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment localFragment = new MessageModalFragment();
				Bundle localBundle = new Bundle();
				localBundle.putString("message", PersonalInfoFragment.this.getString(2131887239));
				localBundle.putInt("width", 270);
				localBundle.putInt("height", 60);
				localFragment.setArguments(localBundle);
				((MainActivity) PersonalInfoFragment.this.getActivity()).addFullContentFragment(localFragment);
			}
		});
	}

	/**
	 * Fills the five rating rows from the last stored rating result and returns true only when all
	 * five values are present. With no stored result it requests one, if both tokens are
	 * non-empty, and returns false; the rating event handler then calls this again.
	 */
	private boolean loadRatingsData() {
		DataRow localDataRow = PhrDataStore.getInstance().getLastBriefSymptomResult();
		if (localDataRow != null) {
			boolean bool = false;
			boolean complete;
			// complete starts from data1; each later missing value forces it false and nothing
			// sets it true again.
			if ((localDataRow.data1 != null) && (localDataRow.data1.length() > 0)) {
				// parseInt on a stored value such as "3" selects button 3; a number outside 0–4
				// such as "7" parses, selects no button and leaves the answer empty. A non-numeric
				// value throws NumberFormatException, which is not caught here.
				setAnswer1(Integer.parseInt(localDataRow.data1));
				complete = true;
			} else {
				setAnswer1(-1);
				complete = false;
			}
			if ((localDataRow.data2 != null) && (localDataRow.data2.length() > 0)) {
				setAnswer2(Integer.parseInt(localDataRow.data2));
			} else {
				setAnswer2(-1);
				complete = false;
			}
			if ((localDataRow.data3 != null) && (localDataRow.data3.length() > 0)) {
				setAnswer3(Integer.parseInt(localDataRow.data3));
			} else {
				setAnswer3(-1);
				complete = false;
			}
			if ((localDataRow.data4 != null) && (localDataRow.data4.length() > 0)) {
				setAnswer4(Integer.parseInt(localDataRow.data4));
			} else {
				setAnswer4(-1);
				complete = false;
			}
			// bool stays false unless data5 is present, so it equals complete only when all five
			// values exist.
			if ((localDataRow.data5 != null) && (localDataRow.data5.length() > 0)) {
				setAnswer5(Integer.parseInt(localDataRow.data5));
				bool = complete;
			} else {
				setAnswer5(-1);
			}
			// The setAnswerN calls do not update the submit button themselves.
			updateSubmitEnabled();
			return bool;
		}
		String str1 = PhrDataStore.getInstance().getApToken();
		String str2 = PhrDataStore.getInstance().getAccessToken();
		if ((str1 != null) && (str1.length() > 0)
				&& (str2 != null) && (str2.length() > 0)) {
			PhrRequestService.getInstance().getLastBriefSymptomRatingScaleResult(
					str1, str2);
		}
		// false also covers the case where no request could be sent because a token was missing.
		return false;
	}

	/**
	 * Same scheme as loadRatingsData for the sixteen health values, data1 to data16, returning
	 * true only when all are present. When this runs from the result event, watchers are attached,
	 * so each setText also fires its watcher, which stores the same value again.
	 */
	private boolean loadHealthData() {
		DataRow localDataRow = PhrDataStore.getInstance().getLastHealthResult();
		if (localDataRow != null) {
			boolean bool = false;
			boolean complete;
			if ((localDataRow.data1 != null) && (localDataRow.data1.length() > 0)) {
				nickname = localDataRow.data1;
				nicknameEdit.setText(nickname);
				complete = true;
			} else {
				nickname = "";
				nicknameEdit.setText("");
				complete = false;
			}
			if ((localDataRow.data2 != null) && (localDataRow.data2.length() > 0)) {
				optionValue = localDataRow.data2;
				// Only "1" or "2", case-insensitively, selects a button; any other non-empty value
				// is stored in optionValue but selects neither.
				optionTwoButton.setSelected(optionValue.equalsIgnoreCase("2"));
				optionOneButton.setSelected(optionValue.equalsIgnoreCase("1"));
			} else {
				optionValue = "";
				optionTwoButton.setSelected(false);
				optionOneButton.setSelected(false);
				complete = false;
			}
			if ((localDataRow.data3 != null) && (localDataRow.data3.length() > 0)) {
				field2Value = localDataRow.data3;
				field2Edit.setText(field2Value);
			} else {
				field2Value = "";
				field2Edit.setText("");
				complete = false;
			}
			if ((localDataRow.data4 != null) && (localDataRow.data4.length() > 0)) {
				field3Value = localDataRow.data4;
				field3Edit.setText(field3Value);
			} else {
				field3Value = "";
				field3Edit.setText("");
				complete = false;
			}
			if ((localDataRow.data5 != null) && (localDataRow.data5.length() > 0)) {
				field4Value = localDataRow.data5;
				field4Edit.setText(field4Value);
			} else {
				field4Value = "";
				field4Edit.setText("");
				complete = false;
			}
			if ((localDataRow.data6 != null) && (localDataRow.data6.length() > 0)) {
				field5Value = localDataRow.data6;
				field5Edit.setText(field5Value);
			} else {
				field5Value = "";
				field5Edit.setText("");
				complete = false;
			}
			if ((localDataRow.data7 != null) && (localDataRow.data7.length() > 0)) {
				field6Value = localDataRow.data7;
				field6Edit.setText(field6Value);
			} else {
				field6Value = "";
				field6Edit.setText("");
				complete = false;
			}
			if ((localDataRow.data8 != null) && (localDataRow.data8.length() > 0)) {
				field7Value = localDataRow.data8;
				field7Edit.setText(field7Value);
			} else {
				field7Value = "";
				field7Edit.setText("");
				complete = false;
			}
			if ((localDataRow.data9 != null) && (localDataRow.data9.length() > 0)) {
				field8Value = localDataRow.data9;
				field8Edit.setText(field8Value);
			} else {
				field8Value = "";
				field8Edit.setText("");
				complete = false;
			}
			// Boolean.parseBoolean yields true only for "true", ignoring case; a stored "yes"
			// becomes false, so the No button is selected and flag1Value becomes "false".
			if ((localDataRow.data10 != null) && (localDataRow.data10.length() > 0)) {
				setFlag1(Boolean.parseBoolean(localDataRow.data10), true);
			} else {
				setFlag1(false, false);
				complete = false;
			}
			if ((localDataRow.data11 != null) && (localDataRow.data11.length() > 0)) {
				setFlag2(Boolean.parseBoolean(localDataRow.data11), true);
			} else {
				setFlag2(false, false);
				complete = false;
			}
			if ((localDataRow.data12 != null) && (localDataRow.data12.length() > 0)) {
				setFlag3(Boolean.parseBoolean(localDataRow.data12), true);
			} else {
				setFlag3(false, false);
				complete = false;
			}
			// data13 feeds flag5 and data14 feeds flag4, the same crossed order submit uses for
			// healthExamination and takingHighBloodPressureDrugs.
			if ((localDataRow.data13 != null) && (localDataRow.data13.length() > 0)) {
				setFlag5(Boolean.parseBoolean(localDataRow.data13), true);
			} else {
				setFlag5(false, false);
				complete = false;
			}
			if ((localDataRow.data14 != null) && (localDataRow.data14.length() > 0)) {
				setFlag4(Boolean.parseBoolean(localDataRow.data14), true);
			} else {
				setFlag4(false, false);
				complete = false;
			}
			if ((localDataRow.data15 != null) && (localDataRow.data15.length() > 0)) {
				setFlag6(Boolean.parseBoolean(localDataRow.data15), true);
			} else {
				setFlag6(false, false);
				complete = false;
			}
			// As in loadRatingsData, only the last value being present lets complete reach the
			// result.
			if ((localDataRow.data16 != null) && (localDataRow.data16.length() > 0)) {
				setFlag7(Boolean.parseBoolean(localDataRow.data16), true);
				bool = complete;
			} else {
				setFlag7(false, false);
			}
			updateSubmitEnabled();
			return bool;
		}
		String str1 = PhrDataStore.getInstance().getApToken();
		String str2 = PhrDataStore.getInstance().getAccessToken();
		if ((str1 != null) && (str1.length() > 0)
				&& (str2 != null) && (str2.length() > 0)) {
			// The LastHealthResultEvent handler reloads the form once this request succeeds.
			PhrRequestService.getInstance().getLastHealthResult(str1, str2);
		}
		return false;
	}

	/**
	 * paramBoolean2 says whether the flag is answered at all. (x, false) clears both buttons and
	 * the value; (true, true) selects Yes and stores "true"; (false, true) selects No and stores
	 * "false". setFlag1 to setFlag7 follow the same rule for their own pair.
	 */
	private void setFlag2(boolean paramBoolean1, boolean paramBoolean2) {
		flag2YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag2NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag2Value = "";
		} else if (paramBoolean1) {
			flag2Value = "true";
		} else {
			flag2Value = "false";
		}
	}

	/**
	 * Selects at most one of the five buttons; out-of-range input such as -1, used by the loaders
	 * for a missing value, selects none and clears the answer. setAnswer1 to setAnswer4 follow the
	 * same rule.
	 */
	private void setAnswer5(int paramInt) {
		answer5Button0.setSelected(paramInt == 0);
		answer5Button1.setSelected(paramInt == 1);
		answer5Button2.setSelected(paramInt == 2);
		answer5Button3.setSelected(paramInt == 3);
		answer5Button4.setSelected(paramInt == 4);
		// Only 0 to 4 produce a value, so answer5Value is always "" or one digit.
		if ((paramInt < 0) || (paramInt > 4)) {
			answer5Value = "";
		} else {
			answer5Value = Integer.toString(paramInt);
		}
	}

	private void setFlag7(boolean paramBoolean1, boolean paramBoolean2) {
		flag7YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag7NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag7Value = "";
		} else if (paramBoolean1) {
			flag7Value = "true";
		} else {
			flag7Value = "false";
		}
	}

	private void setFlag3(boolean paramBoolean1, boolean paramBoolean2) {
		flag3YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag3NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag3Value = "";
		} else if (paramBoolean1) {
			flag3Value = "true";
		} else {
			flag3Value = "false";
		}
	}

	private void setAnswer4(int paramInt) {
		answer4Button0.setSelected(paramInt == 0);
		answer4Button1.setSelected(paramInt == 1);
		answer4Button2.setSelected(paramInt == 2);
		answer4Button3.setSelected(paramInt == 3);
		answer4Button4.setSelected(paramInt == 4);
		if ((paramInt < 0) || (paramInt > 4)) {
			answer4Value = "";
		} else {
			answer4Value = Integer.toString(paramInt);
		}
	}

	private void setAnswer3(int paramInt) {
		answer3Button0.setSelected(paramInt == 0);
		answer3Button1.setSelected(paramInt == 1);
		answer3Button2.setSelected(paramInt == 2);
		answer3Button3.setSelected(paramInt == 3);
		answer3Button4.setSelected(paramInt == 4);
		if ((paramInt < 0) || (paramInt > 4)) {
			answer3Value = "";
		} else {
			answer3Value = Integer.toString(paramInt);
		}
	}

	private void setAnswer2(int paramInt) {
		answer2Button0.setSelected(paramInt == 0);
		answer2Button1.setSelected(paramInt == 1);
		answer2Button2.setSelected(paramInt == 2);
		answer2Button3.setSelected(paramInt == 3);
		answer2Button4.setSelected(paramInt == 4);
		if ((paramInt < 0) || (paramInt > 4)) {
			answer2Value = "";
		} else {
			answer2Value = Integer.toString(paramInt);
		}
	}

	private void setAnswer1(int paramInt) {
		answer1Button0.setSelected(paramInt == 0);
		answer1Button1.setSelected(paramInt == 1);
		answer1Button2.setSelected(paramInt == 2);
		answer1Button3.setSelected(paramInt == 3);
		answer1Button4.setSelected(paramInt == 4);
		if ((paramInt < 0) || (paramInt > 4)) {
			answer1Value = "";
		} else {
			answer1Value = Integer.toString(paramInt);
		}
	}

	/**
	 * The button is enabled only when all 21 values are non-empty: nickname, optionValue, seven
	 * field values, seven flags and five answers. Any new input must be added here or it will not
	 * gate submission.
	 */
	private synchronized void updateSubmitEnabled() {
		boolean bool;
		if ((nickname.length() > 0) && (optionValue.length() > 0)
				&& (field2Value.length() > 0) && (field3Value.length() > 0)
				&& (field4Value.length() > 0) && (field5Value.length() > 0)
				&& (field6Value.length() > 0) && (field7Value.length() > 0)
				&& (field8Value.length() > 0) && (flag1Value.length() > 0)
				&& (flag2Value.length() > 0) && (flag3Value.length() > 0)
				&& (flag5Value.length() > 0) && (flag4Value.length() > 0)
				&& (flag6Value.length() > 0) && (flag7Value.length() > 0)
				&& (answer1Value.length() > 0) && (answer2Value.length() > 0)
				&& (answer3Value.length() > 0) && (answer4Value.length() > 0) && (answer5Value.length() > 0))
			bool = true;
		else
			bool = false;
		submitButton.setEnabled(bool);
	}

	/**
	 * Derives optionValue from the button selection state, so onClick must set the selected flags
	 * before calling this; neither selected gives "".
	 */
	private void updateOptionValue() {
		if (optionOneButton.isSelected())
			optionValue = "1";
		else if (optionTwoButton.isSelected())
			optionValue = "2";
		else
			optionValue = "";
	}

	/**
	 * true attaches this fragment to every clickable view and false removes it. It must run after
	 * bindViews, since a null view field would throw here.
	 */
	private void setClickListeners(boolean paramBoolean) {
		optionOneButton.setOnClickListener(paramBoolean ? this : null);
		optionTwoButton.setOnClickListener(paramBoolean ? this : null);
		submitButton.setOnClickListener(paramBoolean ? this : null);
		// backRow and tabletOnlyRow are bound only off tablets, so the same isTablet check must
		// stay around them.
		if (!AppUtils.isTablet()) {
			backRow.setOnClickListener(paramBoolean ? this : null);
			tabletOnlyRow.setOnClickListener(paramBoolean ? this : null);
		}
		nicknameRow.setOnClickListener(paramBoolean ? this : null);
		flag1YesButton.setOnClickListener(paramBoolean ? this : null);
		flag1NoButton.setOnClickListener(paramBoolean ? this : null);
		flag2YesButton.setOnClickListener(paramBoolean ? this : null);
		flag2NoButton.setOnClickListener(paramBoolean ? this : null);
		flag3YesButton.setOnClickListener(paramBoolean ? this : null);
		flag3NoButton.setOnClickListener(paramBoolean ? this : null);
		flag4YesButton.setOnClickListener(paramBoolean ? this : null);
		flag4NoButton.setOnClickListener(paramBoolean ? this : null);
		flag6YesButton.setOnClickListener(paramBoolean ? this : null);
		flag6NoButton.setOnClickListener(paramBoolean ? this : null);
		flag7YesButton.setOnClickListener(paramBoolean ? this : null);
		flag7NoButton.setOnClickListener(paramBoolean ? this : null);
		flag5YesButton.setOnClickListener(paramBoolean ? this : null);
		flag5NoButton.setOnClickListener(paramBoolean ? this : null);
		answer1Button0.setOnClickListener(paramBoolean ? this : null);
		answer1Button1.setOnClickListener(paramBoolean ? this : null);
		answer1Button2.setOnClickListener(paramBoolean ? this : null);
		answer1Button3.setOnClickListener(paramBoolean ? this : null);
		answer1Button4.setOnClickListener(paramBoolean ? this : null);
		answer2Button0.setOnClickListener(paramBoolean ? this : null);
		answer2Button1.setOnClickListener(paramBoolean ? this : null);
		answer2Button2.setOnClickListener(paramBoolean ? this : null);
		answer2Button3.setOnClickListener(paramBoolean ? this : null);
		answer2Button4.setOnClickListener(paramBoolean ? this : null);
		answer3Button0.setOnClickListener(paramBoolean ? this : null);
		answer3Button1.setOnClickListener(paramBoolean ? this : null);
		answer3Button2.setOnClickListener(paramBoolean ? this : null);
		answer3Button3.setOnClickListener(paramBoolean ? this : null);
		answer3Button4.setOnClickListener(paramBoolean ? this : null);
		answer4Button0.setOnClickListener(paramBoolean ? this : null);
		answer4Button1.setOnClickListener(paramBoolean ? this : null);
		answer4Button2.setOnClickListener(paramBoolean ? this : null);
		answer4Button3.setOnClickListener(paramBoolean ? this : null);
		answer4Button4.setOnClickListener(paramBoolean ? this : null);
		answer5Button0.setOnClickListener(paramBoolean ? this : null);
		answer5Button1.setOnClickListener(paramBoolean ? this : null);
		answer5Button2.setOnClickListener(paramBoolean ? this : null);
		answer5Button3.setOnClickListener(paramBoolean ? this : null);
		answer5Button4.setOnClickListener(paramBoolean ? this : null);
	}

	private void setFlag5(boolean paramBoolean1, boolean paramBoolean2) {
		flag5YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag5NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag5Value = "";
		} else if (paramBoolean1) {
			flag5Value = "true";
		} else {
			flag5Value = "false";
		}
	}

	/**
	 * true adds and false removes the eight watchers; adding twice without removing would register
	 * them twice, so each call with true should be paired with one call with false.
	 */
	private void setTextWatchers(boolean paramBoolean) {
		if (paramBoolean) {
			nicknameEdit.addTextChangedListener(nicknameWatcher);
			field2Edit.addTextChangedListener(field2Watcher);
			field3Edit.addTextChangedListener(field3Watcher);
			field4Edit.addTextChangedListener(field4Watcher);
			field5Edit.addTextChangedListener(field5Watcher);
			field6Edit.addTextChangedListener(field6Watcher);
			field7Edit.addTextChangedListener(field7Watcher);
			field8Edit.addTextChangedListener(field8Watcher);
		} else {
			nicknameEdit.removeTextChangedListener(nicknameWatcher);
			field2Edit.removeTextChangedListener(field2Watcher);
			field3Edit.removeTextChangedListener(field3Watcher);
			field4Edit.removeTextChangedListener(field4Watcher);
			field5Edit.removeTextChangedListener(field5Watcher);
			field6Edit.removeTextChangedListener(field6Watcher);
			field7Edit.removeTextChangedListener(field7Watcher);
			field8Edit.removeTextChangedListener(field8Watcher);
		}
	}


	private void setFlag6(boolean paramBoolean1, boolean paramBoolean2) {
		flag6YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag6NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag6Value = "";
		} else if (paramBoolean1) {
			flag6Value = "true";
		} else {
			flag6Value = "false";
		}
	}

	/**
	 * Shows the member name if one is stored; otherwise requests member info when both tokens are
	 * non-empty, and onGetMembersInfoNotify sets the name later.
	 */
	private void loadMemberName() {
		DataRow localDataRow = PhrDataStore.getInstance().getMemberInfo();
		if ((localDataRow != null) && (localDataRow.data1 != null)
				&& (localDataRow.data1.length() > 0)) {
			nameText.setText(localDataRow.data1);
		} else {
			String str1 = PhrDataStore.getInstance().getApToken();
			String str2 = PhrDataStore.getInstance().getAccessToken();
			if ((str1 != null) && (str1.length() > 0)
					&& (str2 != null) && (str2.length() > 0))
				PhrRequestService.getInstance().getMembersInfo(str1, str2);
		}
	}

	/**
	 * true, meaning both stored records were complete, sets contentPanel to GONE; false makes it
	 * VISIBLE.
	 */
	private synchronized void setContentVisible(boolean paramBoolean) {
		contentPanel.setVisibility(paramBoolean ? View.GONE : View.VISIBLE);
	}

	private void setFlag1(boolean paramBoolean1, boolean paramBoolean2) {
		flag1YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag1NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag1Value = "";
		} else if (paramBoolean1) {
			flag1Value = "true";
		} else {
			flag1Value = "false";
		}
	}

	private void setFlag4(boolean paramBoolean1, boolean paramBoolean2) {
		flag4YesButton.setSelected(paramBoolean1 && paramBoolean2);
		flag4NoButton.setSelected((!paramBoolean1) && (paramBoolean2));
		if (!paramBoolean2) {
			flag4Value = "";
		} else if (paramBoolean1) {
			flag4Value = "true";
		} else {
			flag4Value = "false";
		}
	}

	/**
	 * Navigation clicks (submit, back, home, nickname) return early; every selection click falls
	 * through to hide the keyboard and recompute the submit state.
	 */
	@Override
	public void onClick(View paramView) {
		int i = paramView.getId();
		// The isEnabled check keeps a click on a disabled button from submitting an incomplete
		// form.
		if (i == 2131296472) {
			if (submitButton.isEnabled())
				submit();
			return;
		}
		// backRow exists only off tablets, so this branch runs only there.
		if (i == 2131297121) {
			getActivity().getSupportFragmentManager().popBackStack();
			return;
		}
		// Posts a HomeEvent on the default EventBus; its handling happens elsewhere.
		if (i == 2131297736) {
			EventBus.getDefault().post(new HomeEvent());
			return;
		}
		// Opens EditNicknameFragment: full-screen via MainActivity on phones, or inside the tablet
		// content fragment when MainActivity.contentRef still holds one.
		if (i == 2131297004) {
			hideKeyboard();
			// Records the current time in HBApplication.startTime just before the nickname editor
			// opens.
			HBApplication.startTime = System.currentTimeMillis();
			EditNicknameFragment localEditNicknameFragment = new EditNicknameFragment();
			// The tablet branch casts contentRef's fragment to AboutPadFragment, so it requires
			// that fragment to be the one held there; if contentRef is empty, nothing opens.
			if (!(AppUtils.isTablet()))
				((MainActivity) getActivity()).addFullContentFragment(localEditNicknameFragment);
			else if (((MainActivity) getActivity()).contentRef.get() != null)
				((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).addContentFragment(localEditNicknameFragment);
			return;
		}
		// Selecting one option deselects the other before updateOptionValue reads the states,
		// keeping the pair mutually exclusive.
		if (i == 2131296477) {
			optionOneButton.setSelected(true);
			optionTwoButton.setSelected(false);
			updateOptionValue();
		} else if (i == 2131296470) {
			optionTwoButton.setSelected(true);
			optionOneButton.setSelected(false);
			updateOptionValue();
		} else if (i == 2131296502) {
			setFlag1(true, true);
		} else if (i == 2131296501) {
			setFlag1(false, true);
		} else if (i == 2131296438) {
			setFlag2(true, true);
		} else if (i == 2131296437) {
			setFlag2(false, true);
		} else if (i == 2131296449) {
			setFlag3(true, true);
		} else if (i == 2131296448) {
			setFlag3(false, true);
		} else if (i == 2131296507) {
			setFlag4(true, true);
		} else if (i == 2131296506) {
			setFlag4(false, true);
		} else if (i == 2131296481) {
			setFlag6(true, true);
		} else if (i == 2131296480) {
			setFlag6(false, true);
		} else if (i == 2131296447) {
			setFlag7(true, true);
		} else if (i == 2131296446) {
			setFlag7(false, true);
		} else if (i == 2131296475) {
			setFlag5(true, true);
		} else if (i == 2131296474) {
			setFlag5(false, true);
		} else if (i == 2131296465) {
			setAnswer1(0);
		} else if (i == 2131296466) {
			setAnswer1(1);
		} else if (i == 2131296467) {
			setAnswer1(2);
		} else if (i == 2131296468) {
			setAnswer1(3);
		} else if (i == 2131296469) {
			setAnswer1(4);
		} else if (i == 2131296460) {
			setAnswer2(0);
		} else if (i == 2131296461) {
			setAnswer2(1);
		} else if (i == 2131296462) {
			setAnswer2(2);
		} else if (i == 2131296463) {
			setAnswer2(3);
		} else if (i == 2131296464) {
			setAnswer2(4);
		} else if (i == 2131296455) {
			setAnswer3(0);
		} else if (i == 2131296456) {
			setAnswer3(1);
		} else if (i == 2131296457) {
			setAnswer3(2);
		} else if (i == 2131296458) {
			setAnswer3(3);
		} else if (i == 2131296459) {
			setAnswer3(4);
		} else if (i == 2131296450) {
			setAnswer4(0);
		} else if (i == 2131296451) {
			setAnswer4(1);
		} else if (i == 2131296452) {
			setAnswer4(2);
		} else if (i == 2131296453) {
			setAnswer4(3);
		} else if (i == 2131296454) {
			setAnswer4(4);
		} else if (i == 2131296439) {
			setAnswer5(0);
		} else if (i == 2131296440) {
			setAnswer5(1);
		} else if (i == 2131296441) {
			setAnswer5(2);
		} else if (i == 2131296442) {
			setAnswer5(3);
		} else if (i == 2131296443) {
			setAnswer5(4);
		}
		// Runs for every selection click and for any other id reaching this point, so the submit
		// state always reflects the latest choice.
		hideKeyboard();
		updateSubmitEnabled();
	}


	/**
	 * Detaches watchers and listeners before the base class tears down the view, so no callback
	 * reaches views that are being destroyed.
	 */
	@Override
	public void onDestroyView() {
		setTextWatchers(false);
		setClickListeners(false);
		super.onDestroyView();
	}

	/**
	 * Only a successful event reloads; on failure rateInfoDone keeps its value and the panel is
	 * unchanged. The reload reads PhrDataStore again rather than the event.
	 */
	@Subscribe
	public void onGetLastBriefSymptomRatingScaleResultNotify(LastBriefSymptomRatingScaleResultEvent paramLastBriefSymptomRatingScaleResultEvent) {
		if ((paramLastBriefSymptomRatingScaleResultEvent.success) && (this.getActivity() != null))
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If the store still has no result, loadRatingsData requests it again and
					// returns false.
					PersonalInfoFragment.this.rateInfoDone = PersonalInfoFragment.this.loadRatingsData();
					PersonalInfoFragment.this.setContentVisible(PersonalInfoFragment.this.basicInfoDone && PersonalInfoFragment.this.rateInfoDone);
				}
			});
	}

	/**
	 * Mirrors the rating handler for the health record, recomputing basicInfoDone and the panel
	 * visibility from both flags.
	 */
	@Subscribe
	public void onGetLastHealthResultNotify(LastHealthResultEvent paramLastHealthResultEvent) {
		if ((paramLastHealthResultEvent.success) && (this.getActivity() != null))
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PersonalInfoFragment.this.basicInfoDone = PersonalInfoFragment.this.loadHealthData();
					PersonalInfoFragment.this.setContentVisible(PersonalInfoFragment.this.basicInfoDone && PersonalInfoFragment.this.rateInfoDone);
				}
			});
	}

	/**
	 * Runs regardless of success, clearing the name when the store holds none.
	 */
	@Subscribe
	public void onGetMembersInfoNotify(MembersInfoEvent paramMembersInfoEvent) {
		if (this.getActivity() == null)
			return;
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DataRow localDataRow = PhrDataStore.getInstance().getMemberInfo();
				if ((localDataRow != null) && (localDataRow.data1 != null)
						&& (localDataRow.data1.length() > 0))
					nameText.setText(localDataRow.data1);
				else
					nameText.setText("");
			}
		});
	}


	/**
	 * Dismisses the progress dialog whether or not the save succeeded; the message modal appears
	 * only when the event's flag is true.
	 */
	@Subscribe
	public void onSaveHealthResultNotify(HealthResultSaveEvent paramHealthResultSaveEvent) {
		dismissProgressDialog();
		if (paramHealthResultSaveEvent.flag)
			showMessageModal();
	}


	/**
	 * Wires the fragment in the order the fields require (bind, watch, listen), then requests
	 * member info and family account data through PhrRequestService with the current tokens.
	 */
	@Override
	public void onViewCreated(View paramView, Bundle paramBundle) {
		super.onViewCreated(paramView, paramBundle);
		bindViews();
		setTextWatchers(true);
		setClickListeners(true);
		String str1 = PhrDataStore.getInstance().getApToken();
		String str2 = PhrDataStore.getInstance().getAccessToken();
		// This member-info request is made even if loadMemberName found a stored name or already
		// sent one.
		PhrRequestService.getInstance().getMembersInfo(str1, str2);
		PhrRequestService.getInstance().selectAccountsPhrInfoByFamily(str1, str2);
	}
}
