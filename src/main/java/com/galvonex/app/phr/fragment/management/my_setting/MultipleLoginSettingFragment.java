/*
 * Settings screen that shows whether Facebook, Google and Line logins are bound for the stored
 * tokens and lets the user bind or unbind each one. onViewCreated sets up the views, starts the
 * spinner, locks the buttons and sends the state query. Each reply arrives as an EventBus event,
 * is wrapped in AccountStateCallback, AccountBindCallback or AccountUnbindCallback for
 * runWhenActivityReady, and its runnable updates the rows on the UI thread. Binding goes through
 * SocialLoginHelper, whose login callback sends the bind request, while unbinding is requested
 * straight from the click handler; the label that updateBindingState last wrote on a button
 * decides which of the two a click starts.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import app.event.MultipleAccountStateEvent;
import app.event.MultipleLoginAccountBindEvent;
import app.event.MultipleLoginAccountUnbindEvent;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.health.SocialLoginHelper;

import org.greenrobot.eventbus.Subscribe;

public class MultipleLoginSettingFragment extends PHRBaseFragment {

    public static final String TAG = "MultipleLoginSettingFragment";

    private ConstraintLayout backLayout;
    /**
     * Package-private, like the three status views, so the result runnables can stop the spinner
     * and write statuses directly; they null-check it first.
     */
    RotateLoading loadingView;
    TextView facebookStatus;
    TextView googleStatus;
    TextView lineStatus;
    private TextView facebookButton;
    private TextView googleButton;
    private TextView lineButton;

    /**
     * Assigned inside the runWhenActivityReady callback in onViewCreated; the bind clicks and
     * onActivityResult depend on that assignment having run.
     */
    private SocialLoginHelper loginManager;
    @Override
    public int getLayoutId() {
        return 2131493159;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because it assigns loadingView and the buttons that the
        // following calls use.
        initViews();
        loadingView.start();
        // The state query is keyed by the two stored tokens, and its reply comes back as
        // MultipleAccountStateEvent to onSelectMultipleAccountStateEvent.
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().selectMultipleAccountState(apToken,accessToken);
        // The buttons stay locked until a successful state reply, because until then
        // updateBindingState has set no label for the click handlers to compare.
        setButtonsEnabled(false);
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // The helper takes an activity, so it is built here; onLogin is handed an account
                // type and a token and forwards both to the bind request.
                loginManager = new SocialLoginHelper(activity, new SocialLoginHelper.LoginCallback() {
                    @Override
                    public void onLogin(String accountType, String accessToken) {
                        Log.e(TAG,"(onMultipleLoginComplete) accountType: "+accountType);
                        // View changes are posted with runOnUiThread, and the bind request below
                        // is sent without waiting for that post to run.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setButtonsEnabled(false); // 綁定後先鎖住按鈕
                                if (loadingView != null)loadingView.start();
                            }
                        });
                        String apToken = PhrDataStore.getInstance().getApToken();
                        String accessToken2 = PhrDataStore.getInstance().getAccessToken();
                        // onLogin's accessToken parameter already uses that name, so the stored
                        // token goes into accessToken2 and the provider token is sent last; the
                        // reply arrives as MultipleLoginAccountBindEvent.
                        PhrRequestService.getInstance().multipleLoginAccountBind(apToken,accessToken2,accountType,accessToken);
                    }
                });
            }
        });
    }

    /**
     * 設定綁定按鈕是否 enable
     * */
    final void setButtonsEnabled(boolean enable) {
        // All three buttons toggle together, so a pending request for any one provider blocks the
        // other two as well.
        facebookButton.setEnabled(enable);
        googleButton.setEnabled(enable);
        lineButton.setEnabled(enable);
    }


    /**
     * Every view is looked up through rootView, and the fields set here are used by all later
     * methods.
     */
    private void initViews() {
        // rootView 避免觸碰 到下方元件 (當 loading 時)
        rootView.setOnTouchListener((v, event) -> true);
        // title
        TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setText(getString(2131887102));

        // 返回鍵
        backLayout = rootView.findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // loadingView
        loadingView = rootView.findViewById(R.id.loadingView);

        //狀態 & button
        facebookStatus = rootView.findViewById(R.id.facebookStatus);
        googleStatus = rootView.findViewById(R.id.googleStatus);
        lineStatus = rootView.findViewById(R.id.lineStatus);
        facebookButton = rootView.findViewById(R.id.facebookButton);
        googleButton = rootView.findViewById(R.id.googleButton);
        lineButton = rootView.findViewById(R.id.lineButton);

        // The click branches on the button's label: the unbound label written by
        // updateBindingState starts a Facebook login, the bound label starts an unbind, and any
        // other text does nothing.
        facebookButton.setOnClickListener(new DebouncedClickListener(3000) {
            @Override
            public void onThrottledClick(View v) {
                String buttonText = facebookButton.getText().toString();
                if(buttonText.equals(getString(2131887095))) {
                    loginManager.loginFacebook();
                } else if (buttonText.equals(getString(2131887103))) {
                    // The lock and spinner go on before the request so no further request starts
                    // while this one is pending; AccountUnbindRunnable undoes both.
                    loadingView.start();
                    setButtonsEnabled(false); // 取消綁定時先鎖住按鈕
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().multipleLoginAccountUnbind(apToken,accessToken,"Facebook");
                }
            }
        });

        // Same label-driven branching as the Facebook button, for Google.
        googleButton.setOnClickListener(new DebouncedClickListener(3000) {
            @Override
            public void onThrottledClick(View v) {
                String buttonText = googleButton.getText().toString();
                if(buttonText.equals(getString(2131887095))) {
                    loginManager.loginGoogle();
                } else if (buttonText.equals(getString(2131887103))) {
                    loadingView.start();
                    setButtonsEnabled(false); // 取消綁定時先鎖住按鈕
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().multipleLoginAccountUnbind(apToken,accessToken,"Google");
                }
            }
        });

        // Same again for Line.
        lineButton.setOnClickListener(new DebouncedClickListener(3000) {
            @Override
            public void onThrottledClick(View v) {
                String buttonText = lineButton.getText().toString();
                if(buttonText.equals(getString(2131887095))) {
                    loginManager.loginLine();
                } else if (buttonText.equals(getString(2131887103))) {
                    loadingView.start();
                    setButtonsEnabled(false); // 取消綁定時先鎖住按鈕
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().multipleLoginAccountUnbind(apToken,accessToken,"Line");
                }
            }
        });

    }

    /**
     * 更新帳號綁定狀態
     *
     * @param isBound 是否已綁定 true: 已綁定, false:未綁定
     * @param accountType 帳號類型 (Facebook,Google,Line)
     */
    final void updateBindingState(boolean isBound, String accountType) {
       // Each case sets one row's status text, button label and colour. The label written here is
       // what the click handlers compare against, so a string id changed here must change there
       // too. An accountType other than exactly Facebook, Google or Line matches no case and
       // leaves the screen unchanged, and a null accountType makes the String switch throw
       // NullPointerException.
       if (isBound) {
            // 已綁定
           switch (accountType) {
               case "Facebook":{
                   facebookStatus.setText("已綁定");
                   facebookButton.setText(getString(2131887103));
                   facebookButton.setTextColor(getResources().getColor(2131099724));
                   break;
               }

               case "Google":{
                   googleStatus.setText("已綁定");
                   googleButton.setText(getString(2131887103));
                   googleButton.setTextColor(getResources().getColor(2131099724));
                   break;
               }

               case "Line":{
                   lineStatus.setText("已綁定");
                   lineButton.setText(getString(2131887103));
                   lineButton.setTextColor(getResources().getColor(2131099724));
                   break;
               }
           }
       } else {
           // 未綁定
           switch (accountType) {
               case "Facebook":{
                   facebookStatus.setText(getString(2131887104));
                   facebookButton.setText(getString(2131887095));
                   facebookButton.setTextColor(getResources().getColor(2131099727));
                   break;
               }

               case "Google":{
                   googleStatus.setText(getString(2131887104));
                   googleButton.setText(getString(2131887095));
                   googleButton.setTextColor(getResources().getColor(2131099727));
                   break;
               }

               case "Line":{
                   lineStatus.setText(getString(2131887104));
                   lineButton.setText(getString(2131887095));
                   lineButton.setTextColor(getResources().getColor(2131099727));
                   break;
               }
           }
       }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to loginManager before the base handling, which requires the helper
        // from onViewCreated to exist by then.
        loginManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onMultipleLoginAccountBindEventEvent(MultipleLoginAccountBindEvent event) {
        // Bind replies come from the request sent in onLogin.
        runWhenActivityReady(new AccountBindCallback(this,event));
    }

    @Subscribe
    public void onMultipleLoginAccountUnbindEvent(MultipleLoginAccountUnbindEvent event) {
        // Unbind replies come from the request sent by a button showing the bound label.
        runWhenActivityReady(new AccountUnbindCallback(this,event));
    }

    @Subscribe
    public void onSelectMultipleAccountStateEvent(MultipleAccountStateEvent event) {
        runWhenActivityReady(new AccountStateCallback(this,event));
    }




}
