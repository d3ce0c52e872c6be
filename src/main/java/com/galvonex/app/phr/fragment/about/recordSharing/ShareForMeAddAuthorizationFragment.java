/*
 * Lets the user type a code and submit it to merge family members through PhrRequestService, then
 * reports the outcome. Tablet and phone use different layouts: the tablet has close and cancel
 * buttons and hides the keyboard on a content touch, while the phone has a back button. A submit,
 * from either the button or the keyboard action, is posted to the root view. It hides the
 * keyboard, starts the spinner, disables the button and sends the request with the stored tokens.
 * The reply arrives as an AuthorizationEvent, which shows a toast, stops the spinner, enables the
 * button again and requests the member list again.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import app.event.AuthorizationEvent;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;

import org.greenrobot.eventbus.Subscribe;

public class ShareForMeAddAuthorizationFragment extends PHRBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private ConstraintLayout backButtonLayout;
    private ConstraintLayout cancelButtonLayout;
    private ConstraintLayout contentLayout;
    private ImageView closeButton;
    private Button submitButton;
    private EditText authInput;
    RotateLoading loadingView;

    /**
     * Only the views of the current layout are looked up. Fields that belong to the other layout
     * stay null, which is why onDestroyView null-checks each one.
     */
    private void setupViews() {

        if (AppUtils.isTablet()) {

            closeButton = (ImageView)rootView.findViewById(2131297326);
            closeButton.setOnClickListener(this);

            cancelButtonLayout = (ConstraintLayout)rootView.findViewById(2131297111);
            cancelButtonLayout.setOnClickListener(this);

            contentLayout = (ConstraintLayout)rootView.findViewById(2131297585);
            contentLayout.requestFocus();

            contentLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    AppUtils.hideKeyboard(authInput);

                    // 不讓事件繼續傳遞下去
                    return true;
                }
            });

        } else {

            backButtonLayout = (ConstraintLayout)rootView.findViewById(2131297121);
            backButtonLayout.setOnClickListener(this);

            rootView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // 不讓事件繼續傳遞下去
                    return true;
                }
            });
        }

        submitButton = (Button)rootView.findViewById(2131296499);

        submitButton.setOnClickListener(this);

        TextView textViewTitle = (TextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(this.getString(2131887347));

        loadingView =  (RotateLoading)rootView.findViewById(2131297901);

        authInput =  (EditText)rootView.findViewById(2131297040);
        authInput.setOnEditorActionListener(this);
    }

    /**
     * Asks for the member list again only when both tokens are non-empty; otherwise nothing is
     * requested.
     */
    private void reloadShareList() {

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {

            PhrRequestService.getInstance().selectChtMembersByFamilyId(apToken, accessToken);
        }
    }

    /**
     * Does nothing once the root view is gone. With an empty code it only hides the keyboard.
     * After a send, the button stays disabled until onSendAuthorizationSuccess enables it again.
     */
    private void submitAuthorization() {

        if (rootView != null) {

            rootView.post(new Runnable() {
                @Override
                public void run() {

                    AppUtils.hideKeyboard(authInput);

                    if (authInput != null && authInput.getText().length() > 0) {

                        if (loadingView != null) {
                            loadingView.start();
                        }

                        if (submitButton != null) {
                            submitButton.setEnabled(false);
                        }

                        String apToken = PhrDataStore.getInstance().getApToken();
                        String accessToken = PhrDataStore.getInstance().getAccessToken();

                        String summonCode = authInput.getText().toString();
                        // Every merge request is sent with an empty token string.
                        String token = "";

                        PhrRequestService.getInstance().mergeChtFamilyMembers(apToken, accessToken, summonCode, token);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {

        // The two layouts here match the tablet and phone branches in setupViews.
        if (AppUtils.isTablet()) {

            return 2131492991;
        } else {
            return 2131492990;
        }
    }

    @Override
    public void onClick(View v) {

        // All three dismiss ids hide the keyboard and pop the back stack; only the ids in the
        // current layout have listeners.
        switch (v.getId()) {
            case 2131297326:
            case 2131297121:
            case 2131297111:
                AppUtils.hideKeyboard(authInput);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case 2131296499:
                submitAuthorization();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Any editor action submits when the input has text, whatever its action id, and returning
        // true consumes it. With empty text it returns false, so the default handling runs.
        if (authInput != null && authInput.getText().length() > 0) {

            submitAuthorization();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Runs for each AuthorizationEvent that EventBus delivers, whether the merge succeeded or
     * failed, and posts its UI work to the root view. The success flag picks one of two messages.
     * In both cases the spinner stops, the button is enabled again and the list is requested
     * again.
     */
    @Subscribe
    public void onSendAuthorizationSuccess(AuthorizationEvent authorizationEvent) {

        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {

                    String response;

                    if (authorizationEvent.success) {
                        response = getResources().getString(2131887340);
                    } else {
                        response = getResources().getString(2131887339);
                    }

                    Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();

                    if (loadingView != null) {
                        loadingView.stop();
                    }

                    if (submitButton != null) {
                        submitButton.setEnabled(true);
                    }

                    reloadShareList();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {

        if (backButtonLayout != null) {
            backButtonLayout.setOnClickListener(null);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        if (cancelButtonLayout != null) {
            cancelButtonLayout.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }
}
