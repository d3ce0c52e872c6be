/*
 * Collects an identity number, name, phone and birth date, checks them locally and queues a
 * registration request, or lets the user skip registration. Clicks on the back layout, date text,
 * skip and submit buttons all go to onClick, which branches on view id. A submit that passes every
 * check shows a progress dialog and calls registerCtapiUser; onQueueFinished later dismisses the
 * dialog and hands the result to RegisterResultRunnable on the UI thread, which reads phoneInput
 * to open the code confirmation screen.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.QueueFinishedEvent;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
import org.apache.commons.lang3.StringUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EpidemicLoginFragment extends PHRBaseFragment implements
		View.OnClickListener {

	private static final String TAG = "EpidemicLoginFragment";

	private ProgressDialogFragment progressDialog;
	private ConstraintLayout backLayout;
	private EditText idNumberInput;
	private EditText nameInput;
	/**
	 * Package-private rather than private because RegisterResultRunnable reads the phone from it
	 * after registration.
	 */
	EditText phoneInput;
	private TextView dateText;
	private CheckBox privacyCheckBox;
	private Button skipButton;
	private Button submitButton;

	/**
	 * Scans every back stack entry and matches only entries whose name equals
	 * EpidemicHealthFragment2's simple class name, ignoring case; an empty stack gives false.
	 */
	private boolean hasHealthFragmentInBackStack(FragmentActivity activity) {
		int stackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < stackCount; i++) {
			String fragmentName = activity.getSupportFragmentManager().getBackStackEntryAt(i).getName();
			if (EpidemicHealthFragment2.class.getSimpleName().equalsIgnoreCase(fragmentName)) {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard() {
		// Hides the soft keyboard only when some view in the activity has focus; with no focused
		// view nothing happens.
		runWhenActivityReady(activity -> {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
					Context.INPUT_METHOD_SERVICE);

			View view = activity.getCurrentFocus();

			if (view != null && inputManager != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(),
						0);
			}
		});

	} // hideKeyboard

	private void showProgress() {
		runWhenActivityReady(activity -> activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call stores a new dialog, and dismissProgress clears the field after
				// dismissing, so only the latest dialog is tracked.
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

				return true;
			}
		});

		TextView title = rootView.findViewById(R.id.title);
		title.setText("防疫安全網");

		backLayout = rootView.findViewById(R.id.back_layout);
		idNumberInput = rootView.findViewById(R.id.idnumber_input);
		nameInput = rootView.findViewById(R.id.name_input);
		phoneInput = rootView.findViewById(R.id.phone_input);
		dateText = rootView.findViewById(R.id.date_text);
		privacyCheckBox = rootView.findViewById(R.id.privacy_checkbox);
		skipButton = rootView.findViewById(R.id.skip_button);
		submitButton = rootView.findViewById(R.id.submit_button);

		backLayout.setOnClickListener(this);
		dateText.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

	} // initViews

	private void showDatePicker() {
		final Calendar calendar = Calendar.getInstance();
		// Formats with slashes for display; the submit branch strips them before sending, e.g.
		// 2000/01/31 becomes 20000131.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",
				Locale.TAIWAN);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog picker = new DatePickerDialog(
				new ContextThemeWrapper(getActivity(),
						R.style.MyDatePickerDialogTheme),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						// DatePicker and Calendar both use zero-based months, so monthOfYear is
						// passed through unchanged.
						calendar.set(year, monthOfYear, dayOfMonth);

						String text = format.format(calendar.getTime());
						dateText.setText(text);
					}
				}, year, month, day);
		// The picker opens on today's date and is not closed by a touch outside it.
		picker.setCanceledOnTouchOutside(false);
		picker.show();

	} // showDatePicker

	private boolean isValidIdNumber(String idNumber) {
		// Accepts an uppercase letter, then 1 or 2 (first pattern) or one of 8, 9, A, B, C, D
		// (second pattern), then eight digits; e.g. A123456789 and A812345678 pass, while
		// lowercase letters or only seven trailing digits fail.
		if (StringUtils.isNotBlank(idNumber) && idNumber.matches("^[A-Z][12]\\d{8}$")) {
			return true;
		} else if (StringUtils.isNotBlank(idNumber) && idNumber.matches("^[A-Z][89ABCD]\\d{8}$")) {
			return true;
		}
		return false;
	} // isValidIdNumber

	@Override
	public int getLayoutId() {

		return R.layout.fragment_epidemic_login;
	}

	@Override
	public void onClick(View v) {
		runWhenActivityReady(activity -> {
			int id = v.getId();
			if (id ==R.id.back_layout) {
				activity.getSupportFragmentManager().popBackStack();
			} else if (id ==R.id.date_text) {
				showDatePicker();
			} else if (id ==R.id.skip_button) {
				// popBackStack only queues the pop, so the back stack scan below still sees the
				// entry being removed.
				activity.getSupportFragmentManager().popBackStack();

				// The skip is stored in preferences, and the health screen opened here gets
				// hideItem true.
				PreferenceManager.getInstance().setEpidemicAuthSkip(true);

				// Add the health fragment only if it isn't already in the back stack
				if (!hasHealthFragmentInBackStack(activity)) {
					EpidemicHealthFragment2 targetFragment = new EpidemicHealthFragment2();
					Bundle bundle = new Bundle();
					bundle.putBoolean("hideItem", true);
					targetFragment.setArguments(bundle);
					((MainActivity) activity).addFullContentFragment(targetFragment);
				}
			} else if (id ==R.id.submit_button) {
				hideKeyboard();
				String apToken = PhrDataStore.getInstance().getApToken();
				String apAuthToken = PhrDataStore.getInstance().getAccessToken();
				String phone = phoneInput.getText().toString();
				String name = nameInput.getText().toString();
				String idNumber = idNumberInput.getText().toString();
				String birthdate = dateText.getText().toString().replace("/", "");

				// isNoneEmpty rejects empty fields but not whitespace-only ones; checks then run
				// in order (completeness, identity format, privacy consent), and each failure ends
				// in its own toast.
				if (StringUtils.isNoneEmpty(phone, name, idNumber,
						birthdate)) {
					if (isValidIdNumber(idNumber)) {
						if (privacyCheckBox.isChecked()) {
							showProgress();
							PhrRequestService.getInstance().registerCtapiUser(apToken, apAuthToken,
									phone, name, idNumber, birthdate);
						} else {
							Toast.makeText(activity, "請確認隱私權及服務條款", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "身分證/居留證格式不正確", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "輸入資料不完整", Toast.LENGTH_SHORT).show();
				}
			}
		});

	} // onClick

	/**
	 * Registered without a thread mode, so EventBus delivers on the posting thread; the result
	 * handling is therefore sent through runOnUiThread.
	 */
	@Subscribe
	public void onQueueFinished(QueueFinishedEvent event) {
		runWhenActivityReady(activity -> {
			// Only REGISTER_CTAPI_USER results are handled; other queue types are ignored here.
			if (event.queueType == QueueType.REGISTER_CTAPI_USER) {
				dismissProgress();
				activity.runOnUiThread(new RegisterResultRunnable(EpidemicLoginFragment.this, event, activity));
			}
		});
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews();

	}

}
