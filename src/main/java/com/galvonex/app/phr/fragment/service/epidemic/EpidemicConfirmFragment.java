/*
 * Verifies a phone number by SMS one-time code and, on success, replaces the whole back stack with
 * the health service screen. onViewCreated reads the phone from the arguments, binds the views,
 * requests a code and starts a three-minute countdown that gates the resend link through
 * canResend. verifyOtp and resendOtp show a progress dialog and queue a request; onQueueFinished
 * matches the finished queue type, dismisses that dialog and either navigates or shows a toast.
 * Leaving by the back controls calls deleteUidForUser with the stored tokens before popping.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.QueueFinishedEvent;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.health.DebouncedClickListener;
import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EpidemicConfirmFragment extends PHRBaseFragment {

	private static final String TAG = "EpidemicConfirmFragment";

	private ProgressDialogFragment progressDialog;
	private ConstraintLayout backLayout;
	private Button backButton;
	private Button submitButton;
	private EditText otpInput;
	private TextView hintText;
	private TextView resendText;

	/**
	 * Set from the "phone" argument, defaulting to an empty string when the key is absent; stays
	 * null if the fragment has no arguments.
	 */
	private String phone;
	/**
	 * False until the countdown finishes, so the resend link does nothing while the timer runs.
	 */
	private boolean canResend = false;
	private CountDownTimer countDownTimer = null;

	private void verifyOtp() {

		AppUtils.hideKeyboard(otpInput);

		// Trimmed, so input of only spaces counts as blank and yields the prompt toast instead of
		// a request.
		String otp = otpInput.getText().toString().trim();
		if (StringUtils.isNotBlank(otp)) {
			showProgress();
			PhrRequestService.getInstance().epidemicConfirmOtp(phone, otp);
		} else {
			runWhenActivityReady(activity -> Toast.makeText(activity, "請輸入簡訊驗證碼", Toast.LENGTH_SHORT).show());
		}

	} // verifyOtp

	private void submitIdentity() {

		String apToken = PhrDataStore.getInstance().getApToken();
		String apAuthToken = PhrDataStore.getInstance().getAccessToken();

		PhrRequestService.getInstance().deleteUidForUser(apToken, apAuthToken);

	} // submitIdentity

	private void showProgress() {
		runWhenActivityReady(activity -> activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is made and stored on each call; dismissProgress dismisses
				// whichever one is stored and clears the field, so a second dismiss is a no-op.
				progressDialog = new ProgressDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putString("message",
						getString(R.string.msg_process));
				bundle.putInt("color",
						getResources().getColor(R.color.Grey97));
				progressDialog.setArguments(bundle);
				progressDialog.showWithDelay(getChildFragmentManager(),
						TAG + "processing",
						25000L);
			}
		}));

	} // showProgress

	private void dismissProgress() {
		runWhenActivityReady(activity -> activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}));

	} // dismissProgress

	private void initViews() {

		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Consumes every touch that no child handles, so it is not passed on to views
				// beneath this screen.
				return true;
			}
		});

		TextView title = rootView.findViewById(R.id.title);
		title.setText("手機號碼簡訊驗證");

		backLayout = rootView.findViewById(R.id.back_layout);
		backButton = rootView.findViewById(R.id.back_button);
		submitButton = rootView.findViewById(R.id.submit_button);
		hintText = rootView.findViewById(R.id.hint_text);
		resendText = rootView.findViewById(R.id.resend_text);
		otpInput = rootView.findViewById(R.id.code_input);

		resendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag before the request stops repeat taps from sending again until
				// the new countdown ends.
				if (canResend) {
					canResend = false;
					resendOtp();
					startCountdown();
				}
			}
		});

		otpInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				switch (actionId) {
					case EditorInfo.IME_ACTION_SEND:
						if (v == otpInput && otpInput != null) {
							verifyOtp();
						}
						// Only the send action is consumed; other IME actions return false and
						// keep their default handling.
						return true;
					default:
						return false;
				}
			}
		});

		backLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onThrottledClick(View view) {
				runWhenActivityReady(activity -> {
					submitIdentity();
					activity.getSupportFragmentManager().popBackStack();
				});
			}
		});

		backButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onThrottledClick(View view) {
				// Delegates to backLayout so both controls share the identity-deleting exit path.
				backLayout.performClick();
			}
		});

		submitButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onThrottledClick(View view) {
				verifyOtp();
			}
		});

	}

	private String formatCountdown(long remainingMillis) {
		// Formats as mm:ss; e.g. 125000 ms gives 2 minutes minus 0 whole-hour minutes and 125
		// minus 120 seconds, so "02:05".
		return String.format(
				Locale.TAIWAN,
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(remainingMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMillis)),
				TimeUnit.MILLISECONDS.toSeconds(remainingMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMillis))
		);
	}

	private void resendOtp() {
		showProgress();
		PhrRequestService.getInstance().epidemicRequestOtp(phone);
	}

	private void startCountdown() {
		// 180000 ms in total with a 1000 ms tick; onTick writes into resendText, so initViews must
		// have run first.
		countDownTimer = new CountDownTimer(3 * 60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				resendText.setText(formatCountdown(millisUntilFinished));
			}

			public void onFinish() {
				canResend = true;
				resendText.setText(R.string.epidemic_confirm_camera_resend);
				// On finish the resend link is enabled and both texts are reset from resources.
				hintText.setText(R.string.epidemic_confirm_message_1);
			}
		}.start();
	}

	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its callbacks do not write to views of a destroyed fragment.
		cancelCountdown();
	}

	@Override
	public int getLayoutId() {

		return R.layout.fragment_epidemic_confirm;
	}

	/**
	 * Delivered on the main thread; both queue types dismiss the progress dialog, and other types
	 * are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onQueueFinished(QueueFinishedEvent event) {
		runWhenActivityReady(activity -> {
			QueueType queueType = event.queueType;
			if (queueType == QueueType.EPIDEMIC_REQUEST_OTP) {
				dismissProgress();
				if (!event.success) {
					Toast.makeText(activity, "簡訊驗證碼發送失敗，請稍後再試", Toast.LENGTH_SHORT).show();
				}
			} else if (queueType == QueueType.EPIDEMIC_CONFIRM_OTP) {
				dismissProgress();
				if (event.success) {
					// Pop the whole back stack
					activity.getSupportFragmentManager().popBackStack(null, 1);

					// hideItem is false here, unlike the skip path in the login screen, which
					// passes true.
					EpidemicHealthFragment2 targetFragment = new EpidemicHealthFragment2();
					Bundle bundle = new Bundle();
					bundle.putBoolean("hideItem", false);
					targetFragment.setArguments(bundle);
					((MainActivity) activity).addFullContentFragment(targetFragment);
				} else {
					activity.runOnUiThread(new IdentityFailureToast(EpidemicConfirmFragment.this, activity));
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view,
	                          Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			phone = bundle.getString("phone", "");
		}

		initViews();
		resendOtp();
		startCountdown();

	}

}
