/*
 * Lets the user enter a code and exchange it for an access token, together with the otpw extra and
 * the stored ap token. Click listeners and the text watcher are attached in onResume and removed
 * in onPause, so input and buttons react only while the screen is resumed. The watcher keeps rcode
 * in step with the field and enables submit only for non-empty text. The result returns as a
 * QueueFinishedEvent: success opens MainActivity, and failure re-enables the form and shows an
 * error dialog. Back clears the stored tokens and returns to LoginActivity.
 */
package com.galvonex.app.phr.activity.login;

import app.event.QueueFinishedEvent;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.activity.BaseActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

public class LoginByRcodeActivity
    extends BaseActivity
    implements View.OnClickListener {

  private static final String TAG = "LoginByRcodeActivity";

  /**
   * Static, and replaced in each onCreate. It is created on the main thread, so runnables posted
   * to it run there, which is how event callbacks reach the views.
   */
  private static ActivityHandler handler;
  private ConstraintLayout container;
  private EditText rcodeInput;
  private ImageView clearButton;
  private Button submitButton;
  private ConstraintLayout backButtonContainer;

  /**
   * otpw and user start empty and are overwritten from the extras when a bundle exists. rcode
   * mirrors the input field through the watcher.
   */
  private String otpw = "";
  private String user = "";
  private String rcode = "";

  private RcodeInputWatcher watcher = new RcodeInputWatcher();

  private void findViews() {
    container = (ConstraintLayout) findViewById(R.id.container);
    rcodeInput = (EditText) findViewById(R.id.rcodeInput);
    clearButton = (ImageView) findViewById(R.id.clearButton);
    submitButton = (Button) findViewById(R.id.submitButton);
    backButtonContainer = (ConstraintLayout) findViewById(R.id.backButtonContainer);
    // Submit starts disabled until the watcher sees at least one character.
    submitButton.setEnabled(false);
  }

  /**
   * After a 500 ms delay it blanks the ap_token and access_token preferences, records the launch
   * time, opens LoginActivity and closes this screen.
   */
  private synchronized void launchLoginActivity() {
    Log.d(TAG, "launchLoginActivity");
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        PhrDataStore.getInstance().savePreference("ap_token", "", "");
        PhrDataStore.getInstance().savePreference("access_token", "", "");
        Intent intent = new Intent(LoginByRcodeActivity.this, LoginActivity.class);
        HBApplication.lastLaunchTime = System.currentTimeMillis();
        startActivity(intent);
        finish();
      }
    }, 500);
  }

  /**
   * Posted to the main-thread handler, so it can be called from an event callback. It passes
   * firstLogin=true in the extras of the MainActivity intent.
   */
  private void launchMainActivity() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(LoginByRcodeActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("firstLogin", true);
        intent.putExtras(bundle);
        HBApplication.lastLaunchTime = System.currentTimeMillis();
        startActivity(intent);
        finish();
      }
    });
  }

  /**
   * Sends the request; its outcome comes back to onQueueFinished with the queue type
   * GET_ACCESS_TOKEN_BY_RCODE.
   */
  private void runLoginByRcodeApi(String apToken, String otpw, String rcode, String phones) {
    Log.d("###", "runCHTLoginByRcodeAPI");
    PhrRequestService.getInstance().getAccessTokenByRcode(apToken, otpw, rcode, phones);
  }

  /**
   * Passing null detaches each listener, so clicks are ignored while the screen is paused.
   */
  private void setClickListeners(boolean enabled) {
    clearButton.setOnClickListener(enabled ? this : null);
    submitButton.setOnClickListener(enabled ? this : null);
    backButtonContainer.setOnClickListener(enabled ? this : null);
  }

  private void setInputWatcher(boolean enabled) {
    if (enabled) {
      rcodeInput.addTextChangedListener(watcher);
    } else {
      rcodeInput.removeTextChangedListener(watcher);
    }
  }

  @Override
  @SuppressLint("NonConstantResourceId")
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.backButtonContainer:
        launchLoginActivity();
        break;
      case R.id.clearButton:
        rcodeInput.setText("");
        break;
      case R.id.submitButton:
        // Disabling submit before the request blocks a second submit while one is in flight. It
        // becomes enabled again through the failure path or through further typing. phones is
        // always sent empty from here.
        if (submitButton.isEnabled()) {
          submitButton.setEnabled(false);
          runLoginByRcodeApi(PhrDataStore.getInstance().getApToken(), otpw, rcode, "");
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    if (AppUtils.isTablet()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    super.onCreate(savedInstanceState);
    int layoutResourcesId = AppUtils.isTablet() ? 2131492906
        : 2131492905;
    setContentView(layoutResourcesId);
    handler = new ActivityHandler(this);
    Bundle extra = getIntent().getExtras();
    if (extra != null) {
      otpw = extra.getString("otpw");
      user = extra.getString("user");
    }
    findViews();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both are removed again in onPause, in reverse order, so each resume adds them exactly once
    // and no duplicate watchers pile up.
    setInputWatcher(true);
    setClickListeners(true);
  }

  @Override
  protected void onPause() {
    setClickListeners(false);
    setInputWatcher(false);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Subscribed with EventBus's default thread mode, which runs on the posting thread, so UI work
   * goes through handler. Only GET_ACCESS_TOKEN_BY_RCODE is acted on; other queue types fall
   * through both switches.
   */
  @Subscribe
  public void onQueueFinished(QueueFinishedEvent event) {
    if (event.success) {
      switch (event.queueType) {
        case GET_ACCESS_TOKEN_BY_RCODE:
          launchMainActivity();
          break;
      }
    } else {
      switch (event.queueType) {
        case GET_ACCESS_TOKEN_BY_RCODE:
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Submit is enabled first, then clearing the field fires the watcher while resumed.
              // That hides the clear button and disables submit again until a new code is typed.
              // Example: after a failed "1234", the field is empty and submit is off.
              submitButton.setEnabled(true);
              rcodeInput.setText("");
              PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(
                  2, 2131951953,
                  PHRDialogFragment.BUTTON_MODE.ONE);
              dialog = dialogFragment;
              dialogFragment.setTitle(getString(2131886449));
              dialogFragment.setMessage(getString(2131886448));
              dialogFragment.setFirstButton(getString(2131886887),
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dialogFragment.dismiss();
                    }
                  });
              // The dialog can only be closed through its button, which just dismisses it and
              // leaves the user on this screen to retry.
              dialogFragment.setCancelable(false);
              dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  LoginByRcodeActivity.this.dialog = null;
                }
              });
              dialogFragment.show(getSupportFragmentManager(),
                  PHRDialogFragment.class.getSimpleName());
            }
          });
          break;
      }
    }
  }

  /**
   * The error dialog currently shown, or null once it has been dismissed.
   */
  PHRDialogFragment dialog;

  public class RcodeInputWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Reads the whole field rather than the changed range. Example: typing "7" into an empty field
     * gives length 1, so the clear button shows and submit is enabled. Deleting it gives length 0,
     * which hides the button and disables submit.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      rcode = rcodeInput.getText().toString();
      int length = rcode.length();
      clearButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
      submitButton.setEnabled(length > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  }

  /**
   * Holds the activity only through a weak reference and adds nothing to message handling, so it
   * is used just to post runnables.
   */
  static class ActivityHandler extends Handler {

    WeakReference activityRef;

    public ActivityHandler(LoginByRcodeActivity activity) {
      activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  }
}
