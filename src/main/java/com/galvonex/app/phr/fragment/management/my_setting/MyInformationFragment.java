/*
 * Fragment screen for editing the user's profile: a nickname, a second field that is submitted as
 * age, gender, height and weight, plus twelve optional values that are carried over unchanged from
 * the last saved health result. When the view is created, it binds views, attaches text watchers
 * and fills fields from cached store data, or asks the request service to fetch that data. Each
 * watcher copies its field's text into a string field and re-evaluates the Save button. Save sends
 * the nickname, the health answer and a height/weight/BMI measurement list while a processing
 * dialog shows. EventBus handlers show the photo, or dismiss the dialog and show a success
 * message, when requests complete.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.HealthResultSaveEvent;
import app.event.PersonalPhotoRefreshEvent;
import app.event.QueueFinishedEvent;
import app.model.DataRow;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.MessageModalFragment;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.feed.param.HealthAnswerParam;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam;
import com.google.android.material.card.MaterialCardView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class MyInformationFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Tag for log output and the base of the "processing" dialog tag that both
     * showProcessingDialog and dismissProcessingDialog look up, so the two must keep building it
     * the same way.
     */
    static final String TAG = MyInformationFragment.class.getSimpleName();
    private ImageView photoImage;
    private EditText firstInputEditText;
    private EditText secondInputEditText;
    private EditText heightEditText;
    private EditText weightEditText;
    private Button maleButton;
    private Button femaleButton;
    private Button saveButton;
    private FirstInputWatcher firstInputWatcher;
    private SecondInputWatcher secondInputWatcher;
    private HeightWatcher heightWatcher;
    private WeightWatcher weightWatcher;
    private ConstraintLayout submitHintLayout;
    private ConstraintLayout backLayout;
    private MaterialCardView photoCard;
    /**
     * Mirrors of the edit fields and the gender choice, kept current by the watchers and click
     * handlers; they start empty so length checks in updateSaveButtonState never see null before
     * the first bind.
     */
    private String firstInputText = "";
    private String secondInputText = "";
    private String genderCode = "";
    private String heightText = "";
    private String weightText = "";
    /**
     * Values G to R are shown nowhere on this screen; bindSavedValues loads them and submitProfile
     * resends them, and they stay null until bindSavedValues has run with a cached result.
     */
    private String optionalFieldG;
    private String optionalFieldH;
    private String optionalFieldI;
    private String optionalFieldJ;
    private String optionalFieldK;
    private String optionalFieldL;
    private String optionalFieldM;
    private String optionalFieldN;
    private String optionalFieldO;
    private String optionalFieldP;
    private String optionalFieldQ;
    private String optionalFieldR;

    private ProgressDialogFragment progressDialog;

    /**
     * Save is enabled only when the second field, gender, height and weight are all non-empty, and
     * neither height nor weight is a bare dot, which no number parse accepts. The nickname
     * (firstInputText) is not required.
     */
    private synchronized void updateSaveButtonState() {
        // Example: height "170" and weight "." keep Save disabled until the weight holds a digit.
        if (secondInputText.length() == 0 ||
                genderCode.length() == 0 ||
                heightText.length() == 0 ||
                weightText.length() == 0 ||
                heightText.equals(".") ||
                weightText.equals(".")) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    private void loadPersonalInfo() {
        // A photo request is only sent when both tokens are present and non-empty; otherwise
        // nothing happens and the current image stays.
        String accountToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (accountToken != null && accountToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            PhrRequestService.getInstance().getPersonalPhoto(accountToken, accessToken);
        }
    }

    private void showPersonalPhoto() {
        runWhenActivityReady(new ActivityCallback(){
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // The photo may be refreshed from an event callback, so the view update is posted
                // to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils.isNotEmpty(HealthSettings.getInstance().getPatientKey())) {
                            // The patient key setting is decoded as Base64 image bytes into a
                            // bitmap; an empty setting falls back to the default avatar.
                            byte[] decodedBytes = Base64.decode(HealthSettings.getInstance().getPatientKey(), Base64.DEFAULT);
                            Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                            photoImage.setImageBitmap(decodeByte);
                        } else {
                            photoImage.setImageResource(R.drawable.avatar_default_1);
                        }
                    }
                });
            }
        });
    }

    private void setupViews() {
        // Returning true consumes every touch on the root, so touches do not pass through to views
        // behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The title bar and back button are wired only on the phone layout, so backLayout stays
        // null on tablets.
        if (!AppUtils.isTablet()) {
            TextView titleTextView = rootView.findViewById(R.id.title);
            titleTextView.setText(getString(R.string.txt_my_information));
            backLayout = rootView.findViewById(R.id.back_layout);
            backLayout.setOnClickListener(this);
        }

        photoCard = rootView.findViewById(R.id.card_photo);
        photoImage = rootView.findViewById(R.id.photo_image);
        firstInputEditText = rootView.findViewById(R.id.first_edit_text);
        secondInputEditText = rootView.findViewById(R.id.second_edit_text);
        heightEditText = rootView.findViewById(R.id.height_edit_text);
        weightEditText = rootView.findViewById(R.id.weight_edit_text);
        maleButton = rootView.findViewById(R.id.male_button);
        femaleButton = rootView.findViewById(R.id.female_button);
        submitHintLayout = rootView.findViewById(R.id.submit_hint_layout);
        saveButton = rootView.findViewById(R.id.save_button);
        // Watchers are attached before bindSavedValues runs, so its setText calls flow through
        // them and update the string fields and the Save state.
        firstInputWatcher = new FirstInputWatcher(this);
        secondInputWatcher = new SecondInputWatcher(this);
        heightWatcher = new HeightWatcher(this);
        weightWatcher = new WeightWatcher(this);
        firstInputEditText.addTextChangedListener(firstInputWatcher);
        secondInputEditText.addTextChangedListener(secondInputWatcher);
        heightEditText.addTextChangedListener(heightWatcher);
        weightEditText.addTextChangedListener(weightWatcher);

        photoCard.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        submitHintLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Save starts disabled, and updateGenderSelection with neither button selected resets
        // genderCode to empty.
        saveButton.setEnabled(false);
        updateGenderSelection();

        // Must come after the watchers are attached so the prefilled nickname also reaches
        // firstInputText.
        setupNameFilter();

        bindSavedValues();
    }

    /**
     * Fills the form from the cached last health result, or requests it when nothing is cached. It
     * returns false if any of the sixteen values is missing or if no result is cached. Missing
     * values are reset to empty strings.
     */
    private boolean bindSavedValues() {
        boolean isOk = true;
        DataRow lastHealthResult = PhrDataStore.getInstance().getLastHealthResult();
        if (lastHealthResult != null) {
            if (lastHealthResult.data1 != null && lastHealthResult.data1.length() > 0) {
                secondInputText = lastHealthResult.data1;
                secondInputEditText.setText(secondInputText);
            } else {
                secondInputText = "";
                secondInputEditText.setText(secondInputText);
                isOk = false;
            }
            if (lastHealthResult.data2 != null && lastHealthResult.data2.length() > 0) {
                genderCode = lastHealthResult.data2;
                // Code "2" selects male and "1" selects female; any other non-empty code leaves
                // both buttons unselected but still counts as a gender for the Save check.
                maleButton.setSelected(genderCode.equalsIgnoreCase("2"));
                femaleButton.setSelected(genderCode.equalsIgnoreCase("1"));
            } else {
                genderCode = "";
                maleButton.setSelected(false);
                femaleButton.setSelected(false);
                isOk = false;
            }
            if (lastHealthResult.data3 != null && lastHealthResult.data3.length() > 0) {
                heightText = lastHealthResult.data3;
                heightEditText.setText(heightText);
            } else {
                heightText = "";
                heightEditText.setText(heightText);
                isOk = false;
            }
            if (lastHealthResult.data4 != null && lastHealthResult.data4.length() > 0) {
                weightText = lastHealthResult.data4;
                weightEditText.setText(weightText);
            } else {
                weightText = "";
                weightEditText.setText(weightText);
                isOk = false;
            }

            //資料帶入G~R
            if (lastHealthResult.data5 != null && lastHealthResult.data5.length() > 0) {
                optionalFieldG = lastHealthResult.data5;
            } else {
                optionalFieldG = "";
                isOk = false;
            }
            if (lastHealthResult.data6 != null && lastHealthResult.data6.length() > 0) {
                optionalFieldH = lastHealthResult.data6;
            } else {
                optionalFieldH = "";
                isOk = false;
            }
            if (lastHealthResult.data7 != null && lastHealthResult.data7.length() > 0) {
                optionalFieldI = lastHealthResult.data7;
            } else {
                optionalFieldI = "";
                isOk = false;
            }
            if (lastHealthResult.data8 != null && lastHealthResult.data8.length() > 0) {
                optionalFieldJ = lastHealthResult.data8;
            } else {
                optionalFieldJ = "";
                isOk = false;
            }
            if (lastHealthResult.data9 != null && lastHealthResult.data9.length() > 0) {
                optionalFieldK = lastHealthResult.data9;
            } else {
                optionalFieldK = "";
                isOk = false;
            }
            if (lastHealthResult.data10 != null && lastHealthResult.data10.length() > 0) {
                optionalFieldL = lastHealthResult.data10;
            } else {
                optionalFieldL = "";
                isOk = false;
            }
            if (lastHealthResult.data11 != null && lastHealthResult.data11.length() > 0) {
                optionalFieldM = lastHealthResult.data11;
            } else {
                optionalFieldM = "";
                isOk = false;
            }
            if (lastHealthResult.data12 != null && lastHealthResult.data12.length() > 0) {
                optionalFieldN = lastHealthResult.data12;
            } else {
                optionalFieldN = "";
                isOk = false;
            }
            if (lastHealthResult.data13 != null && lastHealthResult.data13.length() > 0) {
                optionalFieldO = lastHealthResult.data13;
            } else {
                optionalFieldO = "";
                isOk = false;
            }
            if (lastHealthResult.data14 != null && lastHealthResult.data14.length() > 0) {
                optionalFieldP = lastHealthResult.data14;
            } else {
                optionalFieldP = "";
                isOk = false;
            }
            if (lastHealthResult.data15 != null && lastHealthResult.data15.length() > 0) {
                optionalFieldQ = lastHealthResult.data15;
            } else {
                optionalFieldQ = "";
                isOk = false;
            }
            if (lastHealthResult.data16 != null && lastHealthResult.data16.length() > 0) {
                optionalFieldR = lastHealthResult.data16;
            } else {
                optionalFieldR = "";
                isOk = false;
            }

            //再call一次更新會開關
            updateSaveButtonState();
        } else {
            isOk = false;
            // With no cached result, a fetch is requested; the form stays empty until this
            // fragment is set up again, since no handler here rebinds after that fetch.
            String accountToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            if (accountToken != null && accountToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                PhrRequestService.getInstance().getLastHealthResult(accountToken, accessToken);
            }
        }
        return isOk;
    }

    /**
     * Derives genderCode from the buttons' selected state; female is checked first, so it wins if
     * both were ever selected.
     */
    private void updateGenderSelection() {
        if (femaleButton.isSelected()) {
            genderCode = "1";
        } else if (maleButton.isSelected()){
            genderCode = "2";
        } else {
            genderCode = "";
        }
    }

    /**
     * Nickname filter: replaceAll removes the whole inserted text only when every character is in
     * the allowed class. Unchanged text therefore means it held something disallowed, and the
     * insertion is rejected by returning an empty string. Returning null accepts the input as
     * typed. A deletion has an empty source, which matches and yields an empty string, so it is
     * always allowed.
     */
    final private InputFilter symbolFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String trimSymbol = source.toString().replaceAll("^[\u278b\u278c\u278d\u278e\u278f\u2790\u2791\u27920-9a-zA-Z\\u4E00-\\u9FA5\\\\d]*$", "");
            Log.e("###", "source: " + source);
            Log.e("###", "trimSymbol: " + trimSymbol);

            if (StringUtils.equals(trimSymbol, source)) {
                return "";
            } else {
                return null;
            }
        }
    };

    /**
     * Prefills the nickname from cached member info, or requests member info when none is cached.
     */
    private void setupNameFilter() {
        DataRow headerInfo = PhrDataStore.getInstance().getMemberInfo();
        if (headerInfo != null && headerInfo.data1 != null && headerInfo.data1.length() > 0) {
            firstInputEditText.setText(headerInfo.data1);
        } else {
            String accountToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            if (accountToken != null && accountToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                PhrRequestService.getInstance().getMembersInfo(accountToken, accessToken);
            }
        }
        // The filters are installed after the prefill, so the stored nickname is set without
        // passing through the character and 10-character length limits.
        firstInputEditText.setFilters(new InputFilter[] { symbolFilter, new InputFilter.LengthFilter(10) });
    }

    /**
     * Sends the second field as age, along with gender, height, weight and the twelve carried-over
     * values, so a save does not overwrite those values with blanks.
     */
    private void submitProfile() {
        String accountToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        HealthAnswerParam.HealthAnswerData healthAnswerData = new HealthAnswerParam.HealthAnswerData();
        healthAnswerData.age = secondInputText;
        healthAnswerData.gender = genderCode;
        healthAnswerData.height = heightText;
        healthAnswerData.weight = weightText;

        //增加G~R資料
        healthAnswerData.waistCircum = optionalFieldG;
        healthAnswerData.hdl = optionalFieldH;
        healthAnswerData.ldl = optionalFieldI;
        healthAnswerData.totalCholesterol = optionalFieldJ;
        healthAnswerData.triacylglycerol = optionalFieldK;
        healthAnswerData.smoking = optionalFieldL;
        healthAnswerData.diabetes = optionalFieldM;
        healthAnswerData.familyHistory = optionalFieldN;
        healthAnswerData.healthExamination = optionalFieldO;
        healthAnswerData.takingHighBloodPressureDrugs = optionalFieldP;
        healthAnswerData.musclesSoreAndWorkOverload = optionalFieldQ;
        healthAnswerData.eyesUncomfortableAndWorkOverload = optionalFieldR;
        PhrRequestService.getInstance().saveHealthResult(accountToken, accessToken, healthAnswerData);
    }

    private void saveNickname() {
        // An empty nickname skips the request entirely, which is why the nickname is not needed
        // for Save.
        if (firstInputText.length() > 0) {
            String accountToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();
            PhrRequestService.getInstance().modifyAccountNickName(accountToken, accessToken, firstInputText);
        }
    }

    /**
     * Normalises each number before parsing: a trailing dot is dropped ("170." becomes "170"), or
     * else a leading dot gets a zero ("0.5" from ".5"). BMI is weight divided by height in metres
     * squared. For example, 65 and 170 give 65 / (1.7 × 1.7) ≈ 22.49, which is formatted to two
     * decimals as "22.49".
     */
    private void saveBmiRecord() {
        String localWeightText = weightText;
        String localHeightText = heightText;
        if (localWeightText.endsWith(".")){
            localWeightText = localWeightText.substring(0, localWeightText.length()-1);
        } else if(localWeightText.startsWith(".")) {
            localWeightText = "0" + localWeightText;
        }
        if (localHeightText.endsWith(".")){
            localHeightText = localHeightText.substring(0, localHeightText.length()-1);
        } else if(localHeightText.startsWith(".")) {
            localHeightText = "0" + localHeightText;
        }
        double localWeight = Double.parseDouble(localWeightText);
        double localHeight = Double.parseDouble(localHeightText);
        double bmi = localWeight/((localHeight/100)*(localHeight/100));
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        //拿到Calendar
        Calendar ca = Calendar.getInstance();
        //保留重設時間前取得的秒數
        int ms = ca.get(Calendar.SECOND);
        ca.setTimeInMillis(System.currentTimeMillis());
        ca.set(Calendar.SECOND, ms);
        String currentDate = df.format(ca.getTime());

        // The type names and the JSON values are parallel lists, so their order (height, weight,
        // BMI) must match.
        ArrayList<String> typeArray = new ArrayList<>();
        typeArray.add("Height");
        typeArray.add("Weight");
        typeArray.add("BMI");
        ArrayList<String> valueArray = new ArrayList<>();
        PhrDataParam.HeightData heightData = new PhrDataParam.HeightData();
        valueArray.add(heightData.toJson(localHeight, "", currentDate).toString());
        PhrDataParam.WeightData weightData = new PhrDataParam.WeightData();
        valueArray.add(weightData.toJson(localWeight, "", currentDate).toString());
        PhrDataParam.BmiData bmiData = new PhrDataParam.BmiData();
        valueArray.add(bmiData.toJson(String.format(Locale.TAIWAN, "%.2f", bmi), localHeight, localWeight, "", currentDate).toString());
        String accountToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().storeMeasureList(accountToken, accessToken, false, true, typeArray, valueArray);
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Only the photo-fetch queue matters here; other finished queues are ignored.
        if (event.queueType == QueueType.GET_PERSONAL_PHOTO) {
            showPersonalPhoto();
        }
    }

    @Subscribe
    public void onRefreshPersonalPhotoEvent(final PersonalPhotoRefreshEvent event) {
        // With a stored photo, the refresh just redraws it; otherwise the photo is fetched, and
        // the queue-finished handler draws it when the fetch completes.
        if (event.flag) {
            runWhenActivityReady(new ActivityCallback(){
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    if (StringUtils.isNotEmpty(HealthSettings.getInstance().getPatientKey())) {
                        showPersonalPhoto();
                    } else {
                        loadPersonalInfo();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSaveHealthResultNotify(HealthResultSaveEvent event) {
        // The dialog is dismissed whether or not the save succeeded; only a successful save shows
        // the confirmation message.
        dismissProcessingDialog();
        if (event.flag) {
            showSaveMessage();
        }
    }

    private void dismissProcessingDialog() {
        runWhenActivityReady(activity -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lookup uses the same tag as showProcessingDialog, and errors such as
                        // a dialog that is not yet shown are logged instead of thrown.
                        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG + "processing");
                        if (fragment != null && fragment instanceof DialogFragment) {
                            DialogFragment dialogFragment = (DialogFragment) fragment;
                            dialogFragment.getDialog().dismiss();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }));
    }

    private void showProcessingDialog() {
        // Skips creating a second dialog while one with the processing tag is still registered.
        if (getChildFragmentManager().findFragmentByTag(TAG + "processing") != null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog = new ProgressDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(R.string.txt_processing));
                    bundle.putInt("color", getResources().getColor(R.color.main_tone));
                    progressDialog.setArguments(bundle);
                    // The dialog is passed a delay of 30 000, and any failure while showing it is
                    // swallowed so the save requests still go out.
                    progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 30 * 1000);
                } catch (Exception ignore) {
                }
            }
        });
    }

    private void showSaveMessage() {
        runWhenActivityReady(activity -> activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The confirmation is shown as a full-content fragment through MainActivity, with
                // a fixed message size of 270 by 60 passed in its arguments.
                MessageModalFragment fragment = new MessageModalFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message",getString(R.string.txt_txt_modify_ok));
                bundle.putInt("width", 270);
                bundle.putInt("height", 60);
                fragment.setArguments(bundle);
                ((MainActivity)activity).addFullContentFragment(fragment);
            }
        }));
    }

    /**
     * Each watcher holds the fragment through a WeakReference, so an attached watcher does not
     * keep a destroyed fragment alive. The four watchers differ only in which field and string
     * they sync. Each reads the EditText's full current text rather than the changed range.
     */
    public static class FirstInputWatcher implements TextWatcher {

        private WeakReference fragmentRef;

        public FirstInputWatcher(MyInformationFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The null check drops text changes once the fragment has been collected.
            if (fragmentRef != null && fragmentRef.get() != null) {
                ((MyInformationFragment) fragmentRef.get()).firstInputText = ((MyInformationFragment) fragmentRef.get()).firstInputEditText.getText().toString();
                ((MyInformationFragment) fragmentRef.get()).updateSaveButtonState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public static class SecondInputWatcher implements TextWatcher {

        private WeakReference fragmentRef;

        public SecondInputWatcher(MyInformationFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                ((MyInformationFragment) fragmentRef.get()).secondInputText = ((MyInformationFragment) fragmentRef.get()).secondInputEditText.getText().toString();
                ((MyInformationFragment) fragmentRef.get()).updateSaveButtonState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public static class HeightWatcher implements TextWatcher {

        private WeakReference fragmentRef;

        public HeightWatcher(MyInformationFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                ((MyInformationFragment) fragmentRef.get()).heightText = ((MyInformationFragment) fragmentRef.get()).heightEditText.getText().toString();
                ((MyInformationFragment) fragmentRef.get()).updateSaveButtonState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public static class WeightWatcher implements TextWatcher {

        private WeakReference fragmentRef;

        public WeightWatcher(MyInformationFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                ((MyInformationFragment) fragmentRef.get()).weightText = ((MyInformationFragment) fragmentRef.get()).weightEditText.getText().toString();
                ((MyInformationFragment) fragmentRef.get()).updateSaveButtonState();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // Click handling is deferred until an activity is available, so clicks while
                // detached do nothing.
                switch (v.getId()) {
                    case R.id.back_layout: {
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                    }
                    case R.id.card_photo: {
                        EditProfilePictureFragment fragment = new EditProfilePictureFragment();
                        ((MainActivity)activity).addFullContentFragment(fragment);
                        break;
                    }
                    case R.id.male_button: {
                        // Selecting one gender button deselects the other before genderCode and
                        // the Save state are recomputed.
                        maleButton.setSelected(true);
                        femaleButton.setSelected(false);
                        updateGenderSelection();
                        updateSaveButtonState();
                        break;
                    }
                    case R.id.female_button: {
                        femaleButton.setSelected(true);
                        maleButton.setSelected(false);
                        updateGenderSelection();
                        updateSaveButtonState();
                        break;
                    }
                    case R.id.submit_hint_layout: {
                        // The hint area shows a toast only while Save is disabled, pointing out
                        // that fields are still incomplete.
                        if (!saveButton.isEnabled()) {
                            Toast.makeText(activity, "尚有資料未填寫完成", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case R.id.save_button: {
                        // Order of a save: the dialog appears first, then the nickname, health
                        // answer and BMI record requests are sent, and the dialog closes when the
                        // health-result event arrives.
                        showProcessingDialog();
                        saveNickname();
                        submitProfile();
                        saveBmiRecord();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // A stored photo is drawn at once; otherwise it is fetched, and the queue-finished handler
        // draws it later.
        if (StringUtils.isNotEmpty(HealthSettings.getInstance().getPatientKey())) {
            showPersonalPhoto();
        } else {
            loadPersonalInfo();
        }
    }

    @Override
    public int getLayoutId() {
        // Picks the pad layout on tablets, which has no title or back controls wired in
        // setupViews.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_my_information_pad;
        } else {
            return R.layout.fragment_my_information;
        }
    }
}
