/*
 * Lets the user type a code by hand and submit it as a family id for merging family members, then
 * reports the outcome. Submitting starts the spinner, disables the submit button and sends the
 * request. The reply arrives later as an AuthorizationEvent: the handler shows a toast, restores
 * the button and spinner, requests the main member's family list again and, on success, closes
 * this screen. The loading and submitButton fields are the state shared between the click handler
 * and the event handler.
 */
package com.galvonex.app.phr.fragment.management.friends;

import app.event.AuthorizationEvent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

public class FriendsBarcodeEnterFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout;

    private EditText codeInput;
    private Button submitButton;
    private Button myBarcodeButton;
    private RotateLoading loading;

    private void initViews() {
        // Consumes every touch on the root so that taps do not fall through to the screen
        // underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.insurance_barcode));

        backLayout = rootView.findViewById(R.id.back_layout);
        codeInput = rootView.findViewById(R.id.code_input);
        submitButton = rootView.findViewById(R.id.submit_button);
        myBarcodeButton = rootView.findViewById(R.id.my_barcode_text_button);
        loading = rootView.findViewById(R.id.rotate_loading);

        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        myBarcodeButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phr_barcode_enter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(activity -> {
            switch (v.getId()) {
                case R.id.back_layout:
                    activity.getSupportFragmentManager().popBackStack();
                    break;

                case R.id.my_barcode_text_button:
                    MyBarcodeFragment myBarcodeFragment = new MyBarcodeFragment();

                    ((MainActivity) activity).addFullContentFragment(myBarcodeFragment);
                    break;

                case R.id.submit_button:

                    AppUtils.hideKeyboard(codeInput);

                    // An empty code sends nothing and leaves the button enabled, so the only
                    // effect of the tap is hiding the keyboard.
                    if(codeInput != null && codeInput.getText().length() > 0) {
                        if(loading != null){
                            loading.start();
                        }

                        if(submitButton != null){
                            // Stays disabled until onSendAuthorizationSuccess re-enables it, which
                            // prevents a second submit while a request is in flight.
                            submitButton.setEnabled(false);
                        }

                        String apToken = PhrDataStore.getInstance().getApToken();
                        String accessToken = PhrDataStore.getInstance().getAccessToken();
                        String familyId = codeInput.getText().toString();


                        // The typed text is passed as the familyId argument, with an empty string
                        // as the last argument. No response is read here; the outcome comes back
                        // through the event handler below.
                        PhrRequestService.getInstance().mergeChtFamilyMembers(apToken,accessToken, familyId, "");
                    }
                    break;
            }
            // Runs after every branch, including back and the barcode screen.
            AppUtils.hideKeyboard(codeInput);
        });
    }

    @Subscribe
    public void onSendAuthorizationSuccess(final AuthorizationEvent event) {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    String resultMessage = event.success ? getResources().getString(R.string.send_authorization_success) : getResources().getString(R.string.send_authorization_fail);
                    Toast.makeText(getContext(), resultMessage, Toast.LENGTH_SHORT).show();

                    if(loading != null){
                        loading.stop();
                    }

                    if(submitButton != null){
                        submitButton.setEnabled(true);
                    }

                    // Runs on failure as well as on success, before the screen is popped.
                    sendAuthorizationRequest();

                    if(event.success){
                        getActivity().getSupportFragmentManager().popBackStack();

                    }

                }
            });
        }
    }

    /**
     * Uses the same token check as FriendsFragment.refreshFamilies, but requests only the main-id
     * family list. If either token is missing, it sends nothing.
     */
    private void sendAuthorizationRequest() {
        String iPhrToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (iPhrToken != null && iPhrToken.length() > 0 && accessToken != null && accessToken.length() > 0) {

            PhrRequestService.getInstance().selectChtFamilyMembersByMainId(iPhrToken, accessToken);
        }

    }
}
