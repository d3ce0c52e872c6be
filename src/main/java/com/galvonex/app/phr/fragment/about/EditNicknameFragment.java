/*
 * Lets the user view and change their member nickname. On view creation it fills the input from
 * the cached member record in PhrDataStore. When no nickname is cached and both tokens are
 * present, it requests member info instead, disables saving and shows a delayed progress dialog.
 * Saving sends the new nickname through PhrRequestService, and the outcome of either request
 * arrives as a MembersInfoEvent or ModifyNicknameEvent, whose handlers dismiss any dialogs,
 * re-enable saving and update currentNickname. If the progress dialog times out, an error dialog
 * offers only a way back, and onDestroyView requests fresh member info before detaching listeners.
 */
package com.galvonex.app.phr.fragment.about;

import event.ModifyNicknameEvent;
import event.MembersInfoEvent;
import app.event.HomeEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;

import app.model.DataRow;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

/**
 * Screen for editing the member nickname. It starts from the cached member info, or fetches it
 * when none is cached. Results of both the fetch and the save arrive as events in the
 * Subscribe-annotated methods below. The save button stays disabled while a request is pending.
 */
public class EditNicknameFragment extends PHRBaseFragment implements View.OnClickListener, ProgressDialogFragment.ProgressListener, TextView.OnEditorActionListener {

    /**
     * Used as the prefix of the progress dialog's fragment tag, as in TAG7 + "processing".
     */
    private final static String TAG7 = "EditNicknameFragment";

    ImageView clearButton;
    Button saveButton;
    EditText nicknameInput;
    TextView titleView;
    View underline;
    private ConstraintLayout backLayout, homeLayout;
    /**
     * Error dialog shown on timeout; it is cleared on dismiss so the event handlers never dismiss
     * it twice.
     */
    private PHRDialogFragment dialog;
    /**
     * Pending progress dialog; it is null when none is showing, after cancel, or after timeout.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Last nickname known to be stored. submitNickname skips a save whose text matches it, and the
     * event handlers update it.
     */
    String currentNickname = "";

    /**
     * Attaches or detaches every click target together. The home button is only wired on tablets,
     * where initViews makes it visible.
     */
    private void setClickListenersEnabled(boolean isEnabled)
    {
        backLayout.setOnClickListener(isEnabled ? this : null);
        clearButton.setOnClickListener(isEnabled ? this : null);
        saveButton.setOnClickListener(isEnabled ? this : null);
        if (AppUtils.isTablet())
            homeLayout.setOnClickListener(isEnabled ? this : null);
    }

    /**
     * Only keeps the clear button's visibility in step with the input; the other callbacks do
     * nothing.
     */
    public class NicknameTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String nickname = nicknameInput.getText().toString();
            // An empty field hides the clear button with GONE, and any text such as "a" shows it.
            clearButton.setVisibility(nickname.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private NicknameTextWatcher textWatcher = new NicknameTextWatcher();

    /**
     * Paired calls in onViewCreated and onDestroyView, so the same watcher instance is added once
     * and later removed.
     */
    private void setTextWatcherEnabled(boolean isEnabled)
    {
        if (isEnabled)
            nicknameInput.addTextChangedListener(textWatcher);
        else
            nicknameInput.removeTextChangedListener(textWatcher);
    }

    private void  initViews()
    {
        // Touching outside the input drops its focus and hides the keyboard
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Turning focusable off and back on drops any lingering focus while leaving the
                // field focusable for the next tap.
                if(nicknameInput != null){
                    nicknameInput.clearFocus();
                    nicknameInput.setFocusable(false);
                    nicknameInput.setFocusable(true);
                    nicknameInput.setFocusableInTouchMode(true);
                    AppUtils.hideKeyboard(nicknameInput);
                }
                // Returning true consumes the touch so it does not fall through to views beneath
                // the root.
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.btnBack);
        homeLayout = rootView.findViewById(R.id.btnHome);
        // The home button exists only on tablets; phones navigate back only.
        homeLayout.setVisibility(AppUtils.isTablet() ? View.VISIBLE : View.GONE);

        titleView =  rootView.findViewById(R.id.title);
        underline = rootView.findViewById(R.id.homeTouchShadowLight);
        nicknameInput = rootView.findViewById(R.id.nickname);
        nicknameInput.setOnFocusChangeListener(focusChangeListener);
        nicknameInput.setOnEditorActionListener(this);
        clearButton =  rootView.findViewById(R.id.clearButton);
        saveButton = rootView.findViewById(R.id.saveButton);

        // The title text is taken from a string resource id.
        titleView.setText(getString(2131886826));
    }

    /**
     * Hides the keyboard for whichever view currently holds focus in the activity. It does nothing
     * when no view is focused or that view has no window token.
     */
    private void hideKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            if (binder != null)
                inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void submitNickname()
    {
        AppUtils.hideKeyboard(nicknameInput);
        String nickname = nicknameInput.getText().toString();
        // Empty text, or text equal to currentNickname ignoring case, sends nothing. For example,
        // "Amy" stored and "amy" entered returns here.
        if (nickname == null || nickname.length() <= 0 || nickname.equalsIgnoreCase(currentNickname))
            return;

        String token = PhrDataStore.getInstance().getApToken();
        String ssoToken = PhrDataStore.getInstance().getAccessToken();
        // Without both tokens nothing is sent, and the save button stays enabled.
        if (token != null && token.length() > 0 && ssoToken != null && ssoToken.length() > 0) {
            // Saving stays disabled until one of the event handlers or onTimeout re-enables it.
            saveButton.setEnabled(false);
            PhrRequestService.getInstance().modifyAccountNickName(token, ssoToken, nickname);
            try {
                progressDialog = new ProgressDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", getString(2131887011));
                bundle.putInt("color", getResources().getColor(2131099721));
                progressDialog.setArguments(bundle);
                // The request is already sent at this point, so if showing the dialog throws, the
                // exception is dropped and only the progress indicator is lost.
                progressDialog.showWithDelay(getChildFragmentManager(), TAG7 + "processing", 30000);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Called by the progress dialog; clearing the reference keeps the event handlers from
     * dismissing it again.
     */
    @Override
    public void onCancel() {
        progressDialog = null;
    }

    /**
     * Runs the UI work on the main thread. It re-enables saving and shows a non-cancelable
     * one-button dialog whose button closes the dialog and pops the activity back stack.
     */
    @Override
    public void onTimeout() {
        progressDialog = null;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveButton.setEnabled(true);
                final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
                EditNicknameFragment.this.dialog = dialog;
                dialog.setTitle(getString(2131886430));
                dialog.setMessage(getString(2131886425));
                dialog.setFirstButton(getString(2131886434), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        EditNicknameFragment.this.dialog = null;
                    }
                });
                dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
            }
        });
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The underline background follows focus, with separate drawables for tablet and
            // phone.
            if (hasFocus)
                underline.setBackgroundResource(AppUtils.isTablet() ? 2131230887 : 2131231451);
            else
                underline.setBackgroundResource(AppUtils.isTablet() ? 2131230888 : 2131231452);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.clearButton:
                nicknameInput.setText("");
                break;
            case R.id.btnBack:

                // On tablets the back button pops the child back stack of the AboutPadFragment
                // held in MainActivity.contentRef, doing nothing if that reference is empty. On
                // phones it pops the activity's own back stack.
                if (AppUtils.isTablet()) {
                    if (((MainActivity) getActivity()).contentRef.get() != null)
                        ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).getChildFragmentManager().popBackStack();
                }
                else
                    getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.saveButton:
                submitNickname();
                break;
            case R.id.btnHome:
                EventBus.getDefault().post(new HomeEvent());
                break;
        }
    }

    /**
     * Tablets and phones inflate different layouts.
     */
    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? 2131492976 : 2131492975;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the NEXT action submits and consumes the event; any other action returns false so
        // default handling applies.
        switch (i) {
            case EditorInfo.IME_ACTION_NEXT:
                submitNickname();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        // When leaving the screen it asks for member info again, provided both tokens exist, so
        // the cached member record can be refreshed.
        String token = PhrDataStore.getInstance().getApToken();
        String ssoToken = PhrDataStore.getInstance().getAccessToken();
        if (token != null && token.length() > 0 && ssoToken != null && ssoToken.length() > 0)
            PhrRequestService.getInstance().getMembersInfo(token, ssoToken);
        setTextWatcherEnabled(false);
        setClickListenersEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setTextWatcherEnabled(true);
        setClickListenersEnabled(true);

        // A cached non-empty nickname is used directly. Otherwise the nickname is fetched, or,
        // without tokens, the field stays empty and saving stays enabled.
        DataRow member = PhrDataStore.getInstance().getMemberInfo();
        if (member != null && member.data1 != null && member.data1.length() > 0) {
            currentNickname = member.data1;
            nicknameInput.setText(currentNickname);
        }
        else {
            String token = PhrDataStore.getInstance().getApToken();
            String ssoToken = PhrDataStore.getInstance().getAccessToken();
            if (token != null && token.length() > 0 && ssoToken != null && ssoToken.length() > 0) {
                saveButton.setEnabled(false);
                PhrRequestService.getInstance().getMembersInfo(token, ssoToken);
                try {
                    progressDialog = new ProgressDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getString(2131886667));
                    bundle.putInt("color", getResources().getColor(2131099721));
                    progressDialog.setArguments(bundle);
                    progressDialog.showWithDelay(getChildFragmentManager(), TAG7 + "processing", 30000);
                }
                catch (Exception e) {
                }
            }
        }
    }


    /**
     * Runs on the UI thread. It closes both dialogs, re-enables saving, then reads the nickname
     * from PhrDataStore rather than from the event, clearing the input if none is stored.
     */
    @Subscribe
    public void onGetMembersInfoNotify(final MembersInfoEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                saveButton.setEnabled(true);

                DataRow member = PhrDataStore.getInstance().getMemberInfo();
                if (member != null && member.data1 != null && member.data1.length() != 0) {
                    currentNickname = member.data1;
                    nicknameInput.setText(currentNickname);
                } else
                    nicknameInput.setText("");
            }
        });
    }

    /**
     * On success the toast confirms, and currentNickname takes event.nickname, so resubmitting the
     * same text is skipped. On failure a different toast shows, and both the input and
     * currentNickname keep their values.
     */
    @Subscribe
    public void onModifiyNicknameNitify(final ModifyNicknameEvent event)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                saveButton.setEnabled(true);

                if (event.success){
                    Toast.makeText(getContext(), 2131887838, Toast.LENGTH_LONG).show();
                    currentNickname = event.nickname;
                    nicknameInput.setText(currentNickname);
                }
                else {
                    Toast.makeText(getContext(), 2131887837, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
