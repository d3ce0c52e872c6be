/*
 * Lets the user enter a urine amount, an optional note and a record time, then uploads them as one
 * health record and closes the screen when the upload succeeds. onViewCreated binds the views and
 * attaches AmountTextWatcher, which corrects the typed amount as it changes. Tapping the time row
 * opens the date picker, and DatePickerListener and TimePickerListener write the chosen time back
 * into recordTimeMillis and dateTimeText. Submitting disables the submit button, shows a progress
 * dialog and sends the request; onStorePHRDataFinishNotify handles the result, dismissing that
 * dialog and re-enabling the button. Open dialogs are tracked through messageDialog and a fragment
 * tag so that onDestroyView can close them.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
import app.event.StoreResultEvent;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AddRecordUrineFragment extends PHRBaseFragment implements
		View.OnClickListener {

	/**
	 * Prefix of the tag for the progress dialog, so that showDismissProcessingDialogPlaceholder
	 * and dismissProcessingDialog find the same fragment.
	 */
	private static final String TAG25 = "AddRecordUrineFragment";
	private ConstraintLayout amountContainer;
	private ConstraintLayout dateContainer;
	private ConstraintLayout noteContainer;
	private Button submitButton;
	private Button cancelButton;
	private ImageView backButtonIcon;
	private TextView titleView;
	private ConstraintLayout closeLayout;
	private ConstraintLayout backButtonLayout;
	private TextView noteLabel;
	private EditText amountInput;
	private EditText noteInput;
	private ConstraintLayout overlayLayout;
	private TextView unitLabel;
	private TextView unitText;
	private TextView amountHint;
	/**
	 * Created in the constructor, so the same instance is added in attachTextWatcher and removed
	 * in detachTextWatcher.
	 */
	private AmountTextWatcher amountWatcher;

	/**
	 * Holds whichever message dialog is showing; the dialogs' dismiss listeners clear it, and
	 * onDestroyView dismisses it if it is still set.
	 */
	PHRDialogFragment messageDialog;
	private ProgressDialogFragment progressDialog;
	/**
	 * Chosen record time in epoch millis; package-private because TimePickerListener writes it and
	 * the date label after a pick.
	 */
	long recordTimeMillis;
	TextView dateTimeText;

	private String pendingText = "";

	public AddRecordUrineFragment() {
		amountWatcher = new AmountTextWatcher();
	}

	@Override
	public int getLayoutId() {
		// Only the tablet layout has toolbar_left_icon and btn_close. bindViews and onDestroyView
		// touch those views only under the same isTablet check, since their fields stay null on
		// phones.
		if (AppUtils.isTablet()) {
			return R.layout.fragment_add_record_urine_tablet;
		}
		return R.layout.fragment_add_record_urine_new;
	}

	@Override
	public void onViewCreated(View view, Bundle saveState) {
		super.onViewCreated(view, saveState);

		bindViews();
		attachTextWatcher();
	}

	private void attachTextWatcher() {
		amountInput.addTextChangedListener(amountWatcher);
	}

	/**
	 * Hides the soft keyboard for the view that currently has focus; does nothing if no view is
	 * focused.
	 */
	private void hideKeyboard() {

		runWhenActivityReady(new ActivityCallback() {

			@Override
			public void onActivityReady(FragmentActivity activity) {

				InputMethodManager inputManager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View currentFocus = activity.getCurrentFocus();
				if (currentFocus != null && inputManager != null)
					inputManager.hideSoftInputFromWindow(
							currentFocus.getWindowToken(), 0);

			}
		});

	}

	/**
	 * Finds the progress dialog by its tag and dismisses its dialog; any exception, such as one
	 * from a missing dialog, is printed and swallowed so that teardown and result handling
	 * continue.
	 */
	private void dismissProcessingDialog() {
		runWhenActivityReady(new ActivityCallback() {

			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					public void run() {

						try {
							Fragment prev = getChildFragmentManager()
									.findFragmentByTag(TAG25 + "processing");
							if (prev != null && prev instanceof DialogFragment) {
								DialogFragment df = (DialogFragment) prev;
								df.getDialog().dismiss();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
		});
	}

	private void bindViews() {
		backButtonLayout = (ConstraintLayout) rootView
				.findViewById(R.id.btn_back);
		if (AppUtils.isTablet()) {
			backButtonIcon = (ImageView) rootView
					.findViewById(R.id.toolbar_left_icon);
		}
		titleView = (TextView) rootView.findViewById(R.id.title);
		if (AppUtils.isTablet()) {
			closeLayout = (ConstraintLayout) rootView.findViewById(R.id.btn_close);
		}
		overlayLayout = (ConstraintLayout) rootView.findViewById(R.id.overlay_layout);
		// Gives initial focus to the overlay, so neither input opens the keyboard when the screen
		// appears.
		overlayLayout.requestFocus();
		amountContainer = (ConstraintLayout) rootView
				.findViewById(R.id.layout_uring_detail);
		amountInput = (EditText) rootView.findViewById(R.id.input_amount);
		unitLabel = (TextView) rootView.findViewById(R.id.label_unit);
		unitText = (TextView) rootView.findViewById(R.id.unit_text);
		amountHint = (TextView) rootView.findViewById(R.id.hint_amount);
		dateContainer = (ConstraintLayout) rootView
				.findViewById(R.id.layout_uring_time);
		dateTimeText = (TextView) rootView.findViewById(R.id.text_urine_time_value);
		noteContainer = (ConstraintLayout) rootView
				.findViewById(R.id.layout_uring_desc);
		noteLabel = (TextView) rootView.findViewById(R.id.label_note);
		noteInput = (EditText) rootView.findViewById(R.id.input_note);
		submitButton = (Button) rootView.findViewById(R.id.btn_submit);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

		// Setting values on view.
		titleView.setText(getString(R.string.add_ureine));

		// Setting listeners.
		if (AppUtils.isTablet()) {
			backButtonIcon.setOnClickListener(this);
		}
		backButtonLayout.setOnClickListener(this);
		dateContainer.setOnClickListener(this);
		noteContainer.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Default the record time to now.
		recordTimeMillis = System.currentTimeMillis();
		// The record time defaults to the moment the views are bound, until the pickers replace
		// it.
		dateTimeText.setText(AppUtils.formatBirthday(recordTimeMillis));

		// Highlights the container of the focused field and removes the highlight from the time
		// row, which onClick sets when the pickers open.
		amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				amountContainer.setSelected(focus);
				if (focus) {
					dateContainer.setSelected(false);
				}
			}
		});

		noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				noteContainer.setSelected(focus);
				if (focus) {
					dateContainer.setSelected(false);
				}
			}
		});

		// Consumes every touch on the overlay, so touches do not pass through to views beneath it.
		overlayLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		if (AppUtils.isTablet()) {
			closeLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch event on the close area is consumed, but only the finger-up
					// event closes the screen, so a press alone does nothing.
					if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					hideKeyboard();
					runWhenActivityReady(new ActivityCallback() {
						@Override
						public void onActivityReady(FragmentActivity activity) {
							activity.getSupportFragmentManager().popBackStack();
						}
					});
					return true;
				}
			});
		}
	}

	private void detachTextWatcher() {
		amountInput.removeTextChangedListener(amountWatcher);
	}

	/**
	 * Submit urine record.
	 */
	private void submitRecord() {
		// Empty text or a lone "." shows the error dialog and sends nothing; the submit button
		// stays disabled until that dialog is dismissed.
		String weightValText = this.amountInput.getText().toString().trim();

		if (weightValText.length() == 0 || weightValText.equalsIgnoreCase(".")) {
			this.showErrorDialog();
		} else {

			showDismissProcessingDialogPlaceholder();

			// Normalise a trailing or leading decimal point.
			if (weightValText.endsWith(".")) {
				weightValText = weightValText.substring(0,
						weightValText.length() - 1);
			} else if (weightValText.startsWith(".")) {
				weightValText = "0" + weightValText;
			}

			double display = Double.parseDouble(weightValText);
			PhrDataParam2.UrineData urineData = new PhrDataParam2.UrineData(
					display, noteInput.getText().toString());

			String apToken = PhrDataStore.getInstance().getApToken();
			String accessToken = PhrDataStore.getInstance().getAccessToken();
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss", Locale.US);

			// Keeps the date, hour and minute from recordTimeMillis but takes the seconds from the
			// current clock. A pick of 14:05:00 submitted while the clock shows second 37 is sent
			// as 14:05:37.
			Calendar cal = Calendar.getInstance();
			int originSecond = cal.get(Calendar.SECOND);
			cal.setTimeInMillis(recordTimeMillis);
			cal.set(Calendar.SECOND, originSecond);

			String recordTime = sdf.format(cal.getTime());
			PhrDataParam2 param = new PhrDataParam2(apToken, accessToken,
					6, recordTime, urineData);

			// The result arrives later through onStorePHRDataFinishNotify.
			PhrRequestService.getInstance().storePhrData(param);
		}
	}

	/**
	 * Show DatePicker
	 */
	private void showDatePicker() {

		// The pickers open at the current date and time, not at a previously chosen
		// recordTimeMillis.
		Calendar selected = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm", Locale.TAIWAN);
		int year = selected.get(Calendar.YEAR);
		int month = selected.get(Calendar.MONTH);
		int day = selected.get(Calendar.DAY_OF_MONTH);
		int hour = selected.get(Calendar.HOUR_OF_DAY);
		int minute = selected.get(Calendar.MINUTE);

		Calendar max = Calendar.getInstance();
		// The lower bound is midnight three years before today, and the upper bound is the instant
		// the picker opens. TimePickerListener enforces both again, because the date picker limits
		// only the date.
		Calendar min = new GregorianCalendar(max.get(Calendar.YEAR) - 3, max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH));
		DatePickerDialog dpd = new DatePickerDialog(
				new ContextThemeWrapper(getActivity(), R.style.DatePickerDialog),
				new DatePickerListener(this, selected, min, max, sdf, hour, minute),
				year, month, day);
		dpd.setCanceledOnTouchOutside(false);
		dpd.getDatePicker().setMaxDate(max.getTimeInMillis());
		dpd.getDatePicker().setMinDate(min.getTimeInMillis());
		dpd.show();
	}

	/**
	 * Show error dialog, when error or no data input.
	 */
	private void showErrorDialog() {

		runWhenActivityReady(new ActivityCallback() {

			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Both buttons do the same thing: re-enable submit, dismiss the dialog and
						// clear messageDialog.
						PHRDialogFragment dialog = PHRDialogFragment
								.newInstance(2, R.style.PHRFullScreenDialog,
										PHRDialogFragment.BUTTON_MODE.TWO);
						messageDialog = dialog;
						dialog.setTitle(getString(R.string.app_error_title)
								+ getString(R.string.urine));
						dialog.setMessage(getString(R.string.error_need_data));
						dialog.setLastTwoButtons(
								getString(R.string.go_back),
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										submitButton.setEnabled(true);
										messageDialog.dismiss();
										messageDialog = null;
									}
								},
								getString(R.string.continue_write),
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										submitButton.setEnabled(true);
										messageDialog.dismiss();
										messageDialog = null;
									}
								});

						// The dialog is not cancelable, so it closes only through its buttons; the
						// dismiss listener re-enables submit however it closes.
						dialog.setCancelable(false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								messageDialog = null;
								submitButton.setEnabled(true);
							}
						});

						dialog.show(getChildFragmentManager(),
								PHRDialogFragment.class.getSimpleName());
					}

				});
			}
		});

	}

	/**
	 * Package-private so that TimePickerListener can call it after clamping a future pick to the
	 * upper bound.
	 */
	final void showSingleButtonDialog() {
		final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,
				R.style.PHRFullScreenDialog, PHRDialogFragment.BUTTON_MODE.ONE);

		messageDialog = dialog;
		dialog.setTitle(getString(R.string.app_hint_title));
		dialog.setMessage(getString(R.string.future_date_hint));
		dialog.setFirstButton(getString(R.string.sure),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				messageDialog = null;
			}
		});

		dialog.show(getChildFragmentManager(),
				PHRDialogFragment.class.getSimpleName());
	}

	private void showDismissProcessingDialogPlaceholder() {

		// Returns early if a dialog with the processing tag is already attached, so repeated calls
		// add only one.
		Fragment prev = getChildFragmentManager().findFragmentByTag(
				TAG25 + "processing");
		if (prev != null) {
			return;
		}
		runWhenActivityReady(new ActivityCallback() {

			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							progressDialog = new ProgressDialogFragment();
							Bundle args = new Bundle();
							args.putString("message", getString(R.string.add_wait));
							args.putInt("color", getResources().getColor(R.color.colorAccent));
							progressDialog.setArguments(args);
							progressDialog.showWithDelay(getChildFragmentManager(), TAG25 + "processing", 30000L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.toolbar_left_icon:
		case R.id.btn_cancel:
			hideKeyboard();
			runWhenActivityReady(new ActivityCallback() {
				@Override
				public void onActivityReady(FragmentActivity activity) {
					activity.getSupportFragmentManager().popBackStack();
				}
			});
			break;
		case R.id.btn_submit:
			// The enabled check ignores taps while a submission or the error dialog is pending;
			// the error dialog or the store result re-enables the button.
			if (submitButton.isEnabled()) {
				// Disable submit button
				this.submitButton.setEnabled(false);
				hideKeyboard();
				submitRecord();
				HBApplication.getInstance().logEvent("add_ethanol_btn");
			}
			break;
		// Clears focus from both inputs so their containers lose the highlight, then marks the
		// time row selected before the pickers open.
		case R.id.layout_uring_time:
			if (amountInput.hasFocus()) {
				amountInput.clearFocus();
			}

			if (noteInput.hasFocus()) {
				noteInput.clearFocus();
			}

			dateContainer.setSelected(true);
			hideKeyboard();
			showDatePicker();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {

		// Closes open dialogs, then detaches the watcher and click listeners before the views are
		// released.
		if (messageDialog != null) {
			messageDialog.dismiss();
		}

		dismissProcessingDialog();
		detachTextWatcher();

		if (AppUtils.isTablet()) {
			backButtonIcon.setOnClickListener(null);
		}
		backButtonLayout.setOnClickListener(null);
		dateContainer.setOnClickListener(null);
		noteContainer.setOnClickListener(null);
		submitButton.setOnClickListener(null);

		super.onDestroyView();
	}

	/**
	 * Event bus callback for the store result that follows storePhrData; its UI work is moved to
	 * the main thread through runOnUiThread.
	 */
	@Subscribe
	public void onStorePHRDataFinishNotify(final StoreResultEvent event) {
		dismissProcessingDialog();

		runWhenActivityReady(new ActivityCallback() {

			@Override
			public void onActivityReady(final FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						submitButton.setEnabled(true);
						if (event.success) {

							String apToken = PhrDataStore.getInstance().getApToken();
							String accessToken = PhrDataStore.getInstance().getAccessToken();

							// Only when both tokens are non-empty does it reset the report
							// settings to weekly mode and request the latest data. The success
							// toast and the back-stack pop happen either way.
							if (apToken != null && apToken.length() > 0
									&& accessToken != null && accessToken.length() > 0) {
								HealthSettings.getInstance().setWeeklyMode(true);
								HealthSettings.getInstance().initReportQueryDates();
								HealthSettings.getInstance().getReportStartDate();
								HealthSettings.getInstance().getReportEndDate();
								HealthSettings.getInstance().getMeasureTypes();
								HealthSettings.getInstance().getDeviceName();

								PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
							}

							Toast.makeText(activity, activity.getString(R.string.addToSystem), Toast.LENGTH_LONG).show();
							activity.getSupportFragmentManager().popBackStack();

						} else {
							Toast.makeText(activity, activity.getString(R.string.uploadFailed), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Enforces the amount format on every change and toggles the hint.
	 */
	public class AmountTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable edit) {
			// The hint shows only while the field is empty.
			amountHint.setVisibility(amountInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Setting text inside onTextChanged fires the watcher again, but the corrected value
			// passes every check, so it stops after one more round. Each rewrite also moves the
			// cursor to the end.
			String data = s.toString().trim();
			if (data.contains(".")) {
				// With a decimal point, at most two digits are kept after it: "3.456" becomes
				// "3.45".
				if (!data.endsWith(".") && data.length() - (data.indexOf(".") + 1) > 2 ) {
					data = data.substring(0, data.indexOf(".") + 3);
					amountInput.setText(data);
					amountInput.setSelection(data.length());
				}
			} else {
				// Without a point, a leading zero is dropped ("07" becomes "7"), more than two
				// digits are cut to two, and a value above 11 is cut to its first digit ("15"
				// becomes "1"). A typed whole number therefore stays between 0 and 11.
				if (data.startsWith("0") && data.length() > 1) {
					data = data.substring(1);
					amountInput.setText(data);
					amountInput.setSelection(data.length());
				} else if (data.length() > 2) {
					data = data.substring(0, 2);
					amountInput.setText(data);
					amountInput.setSelection(data.length());
				} else if (!data.equals("")) {
					if (Integer.parseInt(data) > 11) {
						data = data.substring(0, 1);
						amountInput.setText(data);
						amountInput.setSelection(data.length());
					}
				}
			}
		}
	}
}
