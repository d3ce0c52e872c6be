/*
 * Collects a short health survey made of one optional text value, three required text values and a
 * required choice between two option buttons, then submits it. `onViewCreated` calls `initViews`,
 * which finds the views and attaches listeners. Static `TextWatcher` classes copy each field's
 * text into a string field and re-check whether submit may be enabled. The two buttons are kept
 * mutually exclusive and mapped to the codes "1" and "2". On submit, the optional value goes
 * through `modifyAccountNickName`, the four required answers go through `saveHealthResult`, and an
 * `AdvInfoEvent` carrying them is posted on the default EventBus.
 */
package com.galvonex.app.phr.fragment.survey;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.AdvInfoEvent;
import app.util.AppUtils;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import org.greenrobot.eventbus.EventBus;

/**
 * A single `onClick` serves both option buttons, the submit button and the area around it, told
 * apart by view id.
 */
public class BaseHealthInfoFragment extends PHRBaseFragment implements View.OnClickListener {
    private ScrollView scrollView;

    private ConstraintLayout submitArea;
    private ConstraintLayout formLayout;
    private Button submitButton;

    private EditText singleValueInput;
    private EditText valueOneInput;
    private Button optionOneButton;
    private Button optionTwoButton;
    private EditText valueThreeInput;
    private EditText valueFourInput;

    /**
     * Cached field contents, written only by the watchers and `updateOptionSelection`. They start
     * empty, so submit stays disabled until every required field has input.
     */
    private String singleValue = "";
    private String valueOne = "";
    private String optionCode = "";
    private String valueThree = "";
    private String valueFour = "";

    /**
     * Pixel offset used by the delayed focus scroll, in case that scroll fires before the first
     * layout has replaced it with the form's top.
     */
    private int scrollTarget = 300;

    /**
     * Kept as fields so `onDestroyView` can remove the same instances that were added.
     */
    private SingleValueWatcher singleValueWatcher;
    private ValueOneWatcher valueOneWatcher;
    private ValueThreeWatcher valueThreeWatcher;
    private ValueFourWatcher valueFourWatcher;

    /**
     * Enables submit only when `valueOne`, `optionCode`, `valueThree` and `valueFour` are all
     * non-empty. `singleValue` is not checked, which makes it optional. For example, with
     * `valueOne` "30" and no option tapped, `optionCode` is "" and the button stays disabled.
     */
    private synchronized void updateSubmitEnabled() {
        if (valueOne.length() == 0 || optionCode.length() == 0 || valueThree.length() == 0 || valueFour.length() == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Sends nothing when the optional value is empty. Tokens are read from `PhrDataStore` at call
     * time.
     */
    private void saveSingleValue() {
        if (singleValue.length() > 0) {
            String apAccessToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            PhrRequestService.getInstance().modifyAccountNickName(apAccessToken, accessToken, singleValue);
        }
    }

    /**
     * Sends the cached strings exactly as typed, with no parsing or trimming.
     */
    private void uploadSurvey() {
        String apAccessToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        HealthAnswerParam.HealthAnswerData healthAnswerData = new HealthAnswerParam.HealthAnswerData();
        healthAnswerData.age = valueOne;
        healthAnswerData.gender = optionCode;
        healthAnswerData.height = valueThree;
        healthAnswerData.weight = valueFour;
        PhrRequestService.getInstance().saveHealthResult(apAccessToken, accessToken, healthAnswerData);
    }

    /**
     * Derives `optionCode` from the buttons' selected state. If neither is selected, the code is
     * "" and this alone keeps submit disabled.
     */
    private void updateOptionSelection() {
        if (optionOneButton.isSelected()) {
            optionCode = "1";
        } else if (optionTwoButton.isSelected()) {
            optionCode = "2";
        } else{
            optionCode = "";
        }
    }

    /**
     * Requires `rootView` to be inflated, which is why it runs from `onViewCreated`.
     */
    private void initViews() {
        scrollView = rootView.findViewById(R.id.advInfoScrollView);
        submitArea = rootView.findViewById(R.id.advHealthSubmitArea);
        submitButton = rootView.findViewById(R.id.advHealthSubmit);
        formLayout = rootView.findViewById(R.id.advHealthQuestions);
        singleValueInput = rootView.findViewById(R.id.advHealthValueName);
        valueOneInput = rootView.findViewById(R.id.advHealthValue1);
        optionTwoButton = rootView.findViewById(R.id.advHealthOption2);
        optionOneButton = rootView.findViewById(R.id.advHealthOption1);
        valueThreeInput = rootView.findViewById(R.id.advHealthValue3);
        valueFourInput = rootView.findViewById(R.id.advHealthValue4);

        // Each watcher gets the fragment so it can write its own cached field and re-check submit.
        singleValueWatcher = new SingleValueWatcher(this);
        valueOneWatcher = new ValueOneWatcher(this);
        valueThreeWatcher = new ValueThreeWatcher(this);
        valueFourWatcher = new ValueFourWatcher(this);

        singleValueInput.addTextChangedListener(singleValueWatcher);
        valueOneInput.addTextChangedListener(valueOneWatcher);
        valueThreeInput.addTextChangedListener(valueThreeWatcher);
        valueFourInput.addTextChangedListener(valueFourWatcher);

        // Records the form's top after the first layout pass, then unregisters itself so this runs
        // only once.
        formLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollTarget = formLayout.getTop();
                formLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // When the optional field gains focus, the scroll view scrolls to `scrollTarget` after a
        // 1000 ms delay.
        singleValueInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == R.id.advHealthValueName && hasFocus) {
                    scrollView.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, scrollTarget);
                        }
                    }, 1000);
                }
            }
        });

        optionTwoButton.setOnClickListener(this);
        optionOneButton.setOnClickListener(this);

        // Disabled at start to match the empty cached values; the watchers and option clicks
        // re-evaluate it later.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        // The area is clickable so a tap near a disabled button can explain why nothing happens.
        submitArea.setOnClickListener(this);

        // Neither button is selected at start, so this sets `optionCode` to "".
        updateOptionSelection();
    }

    /**
     * Holds the fragment through a `WeakReference` so the watcher does not keep it reachable. The
     * nested class is static so it has no implicit reference to the fragment either.
     */
    public static class SingleValueWatcher implements TextWatcher {
        private WeakReference fragmentRef;

        public SingleValueWatcher(BaseHealthInfoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Reference ref = fragmentRef;
            // If the fragment has been collected, the change is ignored.
            if (ref != null && ref.get() != null) {
                ((BaseHealthInfoFragment)fragmentRef.get()).singleValue = ((BaseHealthInfoFragment) fragmentRef.get()).singleValueInput.getText().toString();
                ((BaseHealthInfoFragment)fragmentRef.get()).updateSubmitEnabled();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Same pattern as `SingleValueWatcher`, but writes `valueOne`.
     */
    public static class ValueOneWatcher implements TextWatcher {
        private WeakReference fragmentRef;

        public ValueOneWatcher(BaseHealthInfoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Reference ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                ((BaseHealthInfoFragment)fragmentRef.get()).valueOne = ((BaseHealthInfoFragment) fragmentRef.get()).valueOneInput.getText().toString();
                ((BaseHealthInfoFragment)fragmentRef.get()).updateSubmitEnabled();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Same pattern as `SingleValueWatcher`, but writes `valueThree`.
     */
    public static class ValueThreeWatcher implements TextWatcher {
        private WeakReference fragmentRef;

        public ValueThreeWatcher(BaseHealthInfoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Reference ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                ((BaseHealthInfoFragment)fragmentRef.get()).valueThree = ((BaseHealthInfoFragment) fragmentRef.get()).valueThreeInput.getText().toString();
                ((BaseHealthInfoFragment)fragmentRef.get()).updateSubmitEnabled();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Same pattern as `SingleValueWatcher`, but writes `valueFour`.
     */
    public static class ValueFourWatcher implements TextWatcher {
        private WeakReference fragmentRef;

        public ValueFourWatcher(BaseHealthInfoFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Reference ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                ((BaseHealthInfoFragment)fragmentRef.get()).valueFour = ((BaseHealthInfoFragment) fragmentRef.get()).valueFourInput.getText().toString();
                ((BaseHealthInfoFragment)fragmentRef.get()).updateSubmitEnabled();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.advHealthSubmit:
                // Disabling before sending stops a second tap from submitting twice. The button
                // stays disabled until a text change or option tap runs `updateSubmitEnabled`
                // again.
                if (submitButton.isEnabled()) {
                    submitButton.setEnabled(false);
                    saveSingleValue();
                    uploadSurvey();
                    // The event carries the same four strings that were just uploaded.
                    EventBus.getDefault().post(new AdvInfoEvent(valueOne, optionCode, valueThree, valueFour));
                }
                break;

            case R.id.advHealthOption2:
                // Selecting one button deselects the other, then the code and submit state are
                // re-derived in that order, since `updateSubmitEnabled` reads `optionCode`.
                optionTwoButton.setSelected(true);
                optionOneButton.setSelected(false);
                updateOptionSelection();
                updateSubmitEnabled();
                break;

            case R.id.advHealthOption1:
                optionOneButton.setSelected(true);
                optionTwoButton.setSelected(false);
                updateOptionSelection();
                updateSubmitEnabled();
                break;

            case R.id.advHealthSubmitArea:
                // Shows the hint only while submit is disabled; with submit enabled, a tap on the
                // area does nothing here.
                if (!submitButton.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.fill_in_health_survey, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onDestroyView() {
        // Detaches every click, text and focus listener added in `initViews` before the base class
        // tears the view down.
        optionTwoButton.setOnClickListener(null);
        optionOneButton.setOnClickListener(null);
        submitButton.setOnClickListener(null);
        submitArea.setOnClickListener(null);
        singleValueInput.removeTextChangedListener(singleValueWatcher);
        valueOneInput.removeTextChangedListener(valueOneWatcher);
        valueThreeInput.removeTextChangedListener(valueThreeWatcher);
        valueFourInput.removeTextChangedListener(valueFourWatcher);
        singleValueInput.setOnFocusChangeListener(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public int getLayoutId() {
        // Both layouts must contain every view id looked up in `initViews`.
        return AppUtils.isTablet() ? R.layout.fragment_base_health_info_tb : R.layout.fragment_base_health_info;
    }
}
