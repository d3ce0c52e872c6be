/*
 * Changes the card PIN from a form with a password field and a confirmation field. Text watchers
 * on both fields toggle their clear buttons and keep the submit button enabled only while both
 * fields hold text. On submit, the two values must match and be at least four characters long
 * before updateModPinCode is sent with the stored tokens. The result comes back as a PinCodeEvent:
 * success adds a message modal through MainActivity, and failure opens a dialog with a contact
 * number. Listeners are attached in onViewCreated after initViews and detached in onDestroyView
 * before super runs.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HomeEvent;
import app.event.PinCodeEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.MessageModalFragment;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.util.Formatter;

import org.greenrobot.eventbus.Subscribe;

public class EditCardPasswordFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout;
    private ConstraintLayout homeLayout;

    private ConstraintLayout firstInputContainer;
    private ConstraintLayout secondInputContainer;

    private EditText passwordField;
    private EditText confirmField;

    private ImageView clearPasswordButton;
    private ImageView clearConfirmButton;

    private Button submitButton;

    private PHRDialogFragment dialogFragment;

    private FirstFieldWatcher firstFieldWatcher = new FirstFieldWatcher();
    private SecondFieldWatcher secondFieldWatcher = new SecondFieldWatcher();

    /**
     * Swaps the first field's background between a focused drawable and an unfocused drawable,
     * with separate pairs for tablet and phone.
     */
    private View.OnFocusChangeListener firstFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                firstInputContainer.setBackgroundResource(
                        AppUtils.isTablet() ? 2131230893 : 2131231451);
            } else {
                firstInputContainer.setBackgroundResource(
                        AppUtils.isTablet() ? 2131230890 : 2131231452);
            }
        }
    };

    /**
     * Same as the first listener but with the second field's drawables. On a phone both fields
     * share the focused drawable and differ only when unfocused.
     */
    private View.OnFocusChangeListener secondFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                secondInputContainer.setBackgroundResource(
                        AppUtils.isTablet() ? 2131230892 : 2131231451);
            } else {
                secondInputContainer.setBackgroundResource(
                        AppUtils.isTablet() ? 2131230891 : 2131231458);
            }
        }
    };

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return 2131492972;
        }
        return 2131492971;
    }

    /**
     * Clearing the field after dismissing stops a later call from dismissing the same dialog
     * again; the dialog's own dismiss listener also clears it.
     */
    private void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    private void initViews() {
        // Consume touches so they do not reach views underneath this fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backLayout = (ConstraintLayout) rootView.findViewById(2131297121);
        homeLayout = (ConstraintLayout) rootView.findViewById(2131297736);
        firstInputContainer = (ConstraintLayout) rootView.findViewById(2131297003);
        secondInputContainer = (ConstraintLayout) rootView.findViewById(2131297002);
        passwordField = (EditText) rootView.findViewById(2131297344);
        confirmField = (EditText) rootView.findViewById(2131297341);
        clearPasswordButton = (ImageView) rootView.findViewById(2131297285);
        clearConfirmButton = (ImageView) rootView.findViewById(2131297284);
        submitButton = (Button) rootView.findViewById(2131296494);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(getString(2131887217));

        // Only tablets show the home bar, which matches setClickListeners wiring it only on
        // tablets.
        if (AppUtils.isTablet()) {
            homeLayout.setVisibility(View.VISIBLE);
        } else {
            homeLayout.setVisibility(View.GONE);
        }
        // Puts the submit button into the disabled, dimmed state at start, since both fields begin
        // empty and the watchers are not attached yet.
        updateSubmitState();
    }

    /**
     * Does nothing when no view holds focus or the focused view has no window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Passing false attaches null listeners, so onDestroyView can release this fragment from every
     * view it wired.
     */
    private void setClickListeners(boolean enabled) {
        backLayout.setOnClickListener(enabled ? this : null);
        if (AppUtils.isTablet()) {
            homeLayout.setOnClickListener(enabled ? this : null);
        }
        clearConfirmButton.setOnClickListener(enabled ? this : null);
        clearPasswordButton.setOnClickListener(enabled ? this : null);
        submitButton.setOnClickListener(enabled ? this : null);
    }

    private void setFocusListeners(boolean enabled) {
        passwordField.setOnFocusChangeListener(enabled ? firstFocusListener : null);
        confirmField.setOnFocusChangeListener(enabled ? secondFocusListener : null);
    }

    /**
     * Adds and removes must be paired, because the same watcher added twice would run twice for
     * each edit.
     */
    private void setTextWatchers(boolean enabled) {
        if (enabled) {
            passwordField.addTextChangedListener(firstFieldWatcher);
            confirmField.addTextChangedListener(secondFieldWatcher);
        } else {
            passwordField.removeTextChangedListener(firstFieldWatcher);
            confirmField.removeTextChangedListener(secondFieldWatcher);
        }
    }

    /**
     * Posts to the UI thread because the event that triggers it may be delivered elsewhere, and it
     * does nothing once the fragment has no activity.
     */
    private void showContactDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder stringBuilder = new StringBuilder();
                    Formatter formatter = new Formatter(stringBuilder);
                    DataRow contactTel = PhrDataStore.getInstance().getPreference("contactTel");
                    String message;
                    // Uses the stored contactTel value only when it is non-empty; otherwise the
                    // template is filled with the fixed number below.
                    if (contactTel != null && contactTel.data2 != null && contactTel.data2.length() > 0) {
                        formatter.format(getString(2131887221), contactTel.data2);
                        formatter.close();
                        message = stringBuilder.toString();
                    } else {
                        // Fallback contact number when none is stored
                        formatter.format(getString(2131887221), "0800-000-000");
                        formatter.close();
                        message = stringBuilder.toString();
                    }

                    final PHRDialogFragment dialog = PHRDialogFragment.newInstance(
                            2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                    // Kept so dismissDialog in onDestroyView can close it if the view goes away
                    // while it is showing.
                    dialogFragment = dialog;
                    dialog.setTitle(getString(2131887222));
                    dialog.setMessage(message);
                    // Both buttons only dismiss the dialog.
                    dialog.setLastTwoButtons(getString(2131886887), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, getString(2131886271), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogFragment = null;
                        }
                    });
                    // Shown through the child fragment manager, so it belongs to this fragment
                    // rather than to the activity.
                    dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                }
            });
        }
    }

    /**
     * Casts the activity to MainActivity, so this only works when the fragment is hosted there.
     * The modal gets its text and a 270 by 60 size through its arguments.
     */
    private void showMessageModal() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageModalFragment fragment = new MessageModalFragment();
                    Bundle args = new Bundle();
                    args.putString("message", getString(2131887219));
                    args.putInt("width", 270);
                    args.putInt("height", 60);
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).addFullContentFragment(fragment);
                }
            });
        }
    }

    /**
     * Only emptiness is checked here, and matching is left to submitPasswordChange. Alpha 0.5 dims
     * the disabled button.
     */
    private void updateSubmitState() {
        String password = passwordField.getText().toString();
        String confirm = confirmField.getText().toString();
        if (password.length() == 0 || confirm.length() == 0) {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        } else {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        }
    }

    /**
     * Checks run in order. Empty or mismatched input shows the first toast, so "1234" and "1235"
     * stop there. Matching input shorter than four characters shows the second, so "12" and "12"
     * stop there. Only then is the request sent.
     */
    private void submitPasswordChange() {
        String password = passwordField.getText().toString();
        String confirm = confirmField.getText().toString();
        if (password.length() == 0 || confirm.length() == 0 || !password.equals(confirm)) {
            Toast.makeText(getContext(), 2131887231, Toast.LENGTH_LONG).show();
            return;
        }
        if (password.length() < 4 || confirm.length() < 4) {
            Toast.makeText(getContext(), 2131887232, Toast.LENGTH_LONG).show();
            return;
        }
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        // If either token is missing or empty, nothing is sent and no message is shown.
        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
            PhrRequestService.getInstance().updateModPinCode(apToken, accessToken, password, confirm);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case 2131297736:
                EventBus.getDefault().post(new HomeEvent());
                break;
            // Clearing a field re-runs updateSubmitState right away, so the button disables
            // without waiting for an edit.
            case 2131297285:
                passwordField.setText("");
                updateSubmitState();
                break;
            case 2131297284:
                confirmField.setText("");
                updateSubmitState();
                break;
            case 2131296494:
                // Empty fields show the same toast as a mismatch. Otherwise the submit goes ahead
                // only while the button is enabled.
                if (passwordField.getText().toString().length() == 0 || confirmField.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), 2131887231, Toast.LENGTH_LONG).show();
                } else if (submitButton.isEnabled()) {
                    submitPasswordChange();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed and the keyboard hidden while the views are still attached, then
        // every listener is detached before super tears the view down.
        dismissDialog();
        hideKeyboard();
        setFocusListeners(false);
        setTextWatchers(false);
        setClickListeners(false);
        super.onDestroyView();
    }

    @Subscribe
    public void onUpdateAppPinCodeNotify(PinCodeEvent event) {
        if (event.flag) {
            showMessageModal();
        } else {
            showContactDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the listener setters use the views it finds.
        initViews();
        setFocusListeners(true);
        setTextWatchers(true);
        setClickListeners(true);
    }

    public class FirstFieldWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Every edit to the first field updates its clear button and the shared submit state.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = passwordField.getText().toString().length();
            clearPasswordButton.setVisibility((len > 0) ? View.VISIBLE : View.GONE);
            updateSubmitState();
        }
    }

    public class SecondFieldWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Mirrors the first watcher for the confirmation field and its clear button.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = confirmField.getText().toString().length();
            clearConfirmButton.setVisibility((len > 0) ? View.VISIBLE : View.GONE);
            updateSubmitState();
        }
    }
}
