/*
 * Lets the user enter an SpO2 value, a pulse value, optional notes and a measure time, checks
 * them, and stores them through PhrRequestService. onViewCreated binds the views and attaches one
 * RangeTextWatcher per numeric input; these trim or clear the text as it is typed. Clicks go
 * through onClick to the date and time pickers, to the back stack, or to submitRecord.
 * submitRecord checks the ranges, shows a progress dialog and sends a PhrDataParam2. The reply
 * comes back as a StoreResultEvent in onStorePHRDataFinishNotify, which closes the progress
 * dialog, re-enables the save button and leaves the screen on success.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.Subscribe;
import app.event.StoreResultEvent;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 手動量測輸入血氧
 */
public class AddRecordSPO2Fragment extends PHRBaseFragment implements View.OnClickListener
{
	/**
	 * Tag prefix; with "processing" appended it names the progress dialog, so showProgress and
	 * dismissProgress find the same fragment.
	 */
	private static final String TAG21 = "AddRecordSPO2Fragment";
	private String pendingText = "";

	/**
	 * Selects which input, and which hint, a RangeTextWatcher guards.
	 */
	enum TEXT_WATCH_FOR {SPO2, PULSE}

	private ConstraintLayout backButton;
	private ImageView backIcon;
	private TextView titleView;
	private ConstraintLayout backArea;
	private ConstraintLayout focusSink;

	private ConstraintLayout spo2Layout;
	private EditText spo2Input;
	private TextView spo2Caption;
	private TextView spo2Subcaption;
	private TextView spo2Unit;
	private TextView spo2Hint;

	private ConstraintLayout pulseLayout;
	EditText pulseInput;
	private TextView pulseUnit;
	private TextView pulseHint;

	private ConstraintLayout measureTimeLayout;
	TextView measureTimeText;

	private ConstraintLayout notesLayout;
	private TextView notesHint;
	private EditText notesInput;

	Button saveButton;
	private Button cancelButton;

	private ProgressDialogFragment progressDialog = null;
	PHRDialogFragment alertDialog = null;

	/**
	 * Epoch milliseconds of the chosen measure time. It starts at the moment bindViews runs, is
	 * replaced by the picker result, and is read by submitRecord when it builds the upload.
	 */
	long measureTime;

	/**
	 * The watchers are kept in fields so that removeTextWatchers detaches the same instances that
	 * addTextWatchers attached.
	 */
	private RangeTextWatcher spo2Watcher = new RangeTextWatcher(TEXT_WATCH_FOR.SPO2);
	private RangeTextWatcher pulseWatcher = new RangeTextWatcher(TEXT_WATCH_FOR.PULSE);

	// 輸入數值有更動時做處理
	public class RangeTextWatcher implements TextWatcher
	{
		private TEXT_WATCH_FOR watchFor;

		public RangeTextWatcher(TEXT_WATCH_FOR watchFor)
		{
			this.watchFor = watchFor;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Each setText below fires this method again with the shortened text, which then
			// passes the checks, so the recursion ends after one round.
			final String newText = s.toString();

			if (watchFor == TEXT_WATCH_FOR.SPO2)
			{
				//最多三碼
				if (newText.equalsIgnoreCase("0"))
				{
					spo2Input.setText("");
				}
				else if (newText.length() > 3)
				{
					String settingText = newText.substring(0, 3);
					spo2Input.setText(settingText);
					spo2Input.setSelection(settingText.length());
				}
				else if (!newText.equals("") && Integer.parseInt(newText) > 100)
				{
					String settingText = newText.substring(0, 2);
					spo2Input.setText(settingText);
					spo2Input.setSelection(settingText.length());
				}
			}
			else
			{
				//最多三碼
				if (newText.equalsIgnoreCase("0"))
				{
					pulseInput.setText("");
				}
				else if (newText.length() > 3)
				{
					// Pulse gets only the zero and three-character rules, so "1203" becomes "120".
					// Its 30 to 250 range is checked in submitRecord instead.
					String settingText = newText.substring(0, 3);
					pulseInput.setText(settingText);
					pulseInput.setSelection(settingText.length());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (watchFor == TEXT_WATCH_FOR.SPO2)
			{
				// The hint shows only while the field is empty. Reading the EditText after the
				// change also covers trims made in onTextChanged.
				spo2Hint.setVisibility(spo2Input.getText().length() > 0 ? View.GONE : View.VISIBLE);
			}
			else
			{
				pulseHint.setVisibility(pulseInput.getText().length() > 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	// 設定input text監聽欄位
	private void addTextWatchers()
	{
		spo2Input.addTextChangedListener(spo2Watcher);
		pulseInput.addTextChangedListener(pulseWatcher);
	}

	// 收鍵盤
	private void hideKeyboard()
	{
		runWhenActivityReady(new ActivityCallback()
		{
			@Override
			public void onActivityReady(FragmentActivity activity)
			{
				// The focused view's window token is needed to hide the keyboard; if nothing has
				// focus, the keyboard is left as it is.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = activity.getCurrentFocus();
				if ((view != null) && (imm != null))
				{
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
	}

	private void dismissProgress()
	{
		runWhenActivityReady(new ActivityCallback()
		{
			@Override
			public void onActivityReady(FragmentActivity activity)
			{
				// Looks up the progress dialog by its tag on the UI thread and dismisses its
				// Dialog. Any exception is printed and not rethrown, so lifecycle and event
				// callers carry on.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Fragment f = getChildFragmentManager().findFragmentByTag(TAG21 + "processing");
							if (f != null && f instanceof DialogFragment)
							{
								DialogFragment d = (DialogFragment) f;
								d.getDialog().dismiss();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});

			}
		});
	}

	// 綁定view
	private void bindViews()
	{
		// backIcon and backArea are looked up only on tablets. Every later use of them sits behind
		// the same isTablet check, so on phones they stay null without being touched.
		backButton = rootView.findViewById(2131297121);
		if (AppUtils.isTablet())
			backIcon = rootView.findViewById(2131297326);
		titleView = rootView.findViewById(R.id.title);
		if (AppUtils.isTablet())
			backArea = rootView.findViewById(2131297111);
		focusSink = rootView.findViewById(2131297585);
		// Giving focus to this layout at start keeps the inputs unfocused when the screen opens.
		focusSink.requestFocus();

		spo2Layout = rootView.findViewById(2131296872);
		spo2Input = rootView.findViewById(2131296994);
		spo2Caption = rootView.findViewById(2131298535);
		spo2Subcaption = rootView.findViewById(2131298536);
		spo2Hint = rootView.findViewById(2131298606);

		pulseLayout = rootView.findViewById(2131296870);
		pulseInput = rootView.findViewById(2131296991);
		spo2Unit = rootView.findViewById(2131298531);
		pulseUnit = rootView.findViewById(2131298532);
		pulseHint = rootView.findViewById(2131298604);

		measureTimeLayout = rootView.findViewById(2131296860);
		measureTimeText = rootView.findViewById(2131298494);

		notesLayout = rootView.findViewById(2131296869);
		notesHint = rootView.findViewById(2131298530);
		notesInput = rootView.findViewById(2131296990);

		saveButton = rootView.findViewById(2131296428);
		cancelButton = rootView.findViewById(2131296505);

		titleView.setText(getString(2131887319));

		if (AppUtils.isTablet())
			backIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
		measureTimeLayout.setOnClickListener(this);
		notesLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The measure time defaults to the current moment until the pickers change it.
		measureTime = System.currentTimeMillis();
		measureTimeText.setText(AppUtils.formatBirthday(measureTime));

		spo2Input.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Focusing an input selects its own row and clears the measure time row. onClick
				// does the reverse: it clears input focus, then selects the time row.
				spo2Layout.setSelected(hasFocus);
				if (hasFocus)
					measureTimeLayout.setSelected(false);
			}
		});

		pulseInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				pulseLayout.setSelected(hasFocus);
				if (hasFocus)
					measureTimeLayout.setSelected(false);
			}
		});

		notesInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				notesLayout.setSelected(hasFocus);
				if (hasFocus)
					measureTimeLayout.setSelected(false);
			}
		});

		focusSink.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Consumes every touch, so touches on the focus holder go no further.
				return true;
			}
		});

		if (AppUtils.isTablet())
			backArea.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent)
				{
					// Every touch is consumed, but only the finger-up closes the keyboard and pops
					// this fragment, so one tap gives exactly one pop.
					if (motionEvent.getActionMasked() != MotionEvent.ACTION_UP)
					{
						return true;
					}
					hideKeyboard();
					runWhenActivityReady(new ActivityCallback()
					{
						@Override
						public void onActivityReady(FragmentActivity activity)
						{
							activity.getSupportFragmentManager().popBackStack();
						}
					});
					return true;
				}
			});
	}

	// 解除input text監聽
	private void removeTextWatchers()
	{
		spo2Input.removeTextChangedListener(spo2Watcher);
		pulseInput.removeTextChangedListener(pulseWatcher);
	}

	// 開始驗證並儲存資料
	private void submitRecord()
	{
		// The checks run in order and stop at the first failure. Empty fields come first, so the
		// later parseInt calls never see an empty string. Then SpO2 must be 70 to 100 and pulse 30
		// to 250, both inclusive; for example, SpO2 95 with pulse 25 gives error 2. The save
		// button, disabled by onClick, comes back when the error dialog closes.
		if (pulseInput.getText().length() == 0 || spo2Input.getText().length() == 0)
		{
			// 未填寫資料
			showValidationError(0);
		}
		else if (Integer.parseInt(spo2Input.getText().toString()) < 70 || Integer.parseInt(spo2Input.getText().toString()) > 100)
		{
			// 血氧有誤
			showValidationError(1);
		}
		else if (Integer.parseInt(pulseInput.getText().toString()) < 30 || Integer.parseInt(pulseInput.getText().toString()) > 250)
		{
			// 脈搏有誤
			showValidationError(2);
		}
		else
		{
			// From here the save button stays disabled until onStorePHRDataFinishNotify handles
			// the reply.
			showProgress();
			int pulse = Integer.parseInt(pulseInput.getText().toString());
			int spo2 = Integer.parseInt(spo2Input.getText().toString());

			// 準備上傳資料
			PhrDataParam2.SpO2Data spo2Data = new PhrDataParam2.SpO2Data(spo2, pulse, notesInput.getText().toString());
			String phrToken = PhrDataStore.getInstance().getApToken();
			String accessToken = PhrDataStore.getInstance().getAccessToken();
			// Locale.US keeps the digits of the sent timestamp in ASCII whatever the device
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			Calendar c = Calendar.getInstance();
			// The picker keeps only minutes, so the current clock second is read before
			// measureTime overwrites the calendar, then put back. A measure time of 10:15:00 saved
			// while the clock shows second 42 is sent as 10:15:42. Reading the second after
			// setTimeInMillis would return the stored one instead.
			int second = c.get(Calendar.SECOND);
			c.setTimeInMillis(measureTime);
			c.set(Calendar.SECOND, second);
			String measuredAt = sdf.format(c.getTime());
			// 6: 血氧資料類型
			PhrDataParam2 phrData = new PhrDataParam2(phrToken, accessToken, 6, measuredAt, spo2Data);
			PhrRequestService.getInstance().storePhrData(phrData);
		}

	}

	// datepicker and timepicker
	private void showDatePicker()
	{
		Calendar currentTime = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
		final int currentYear = currentTime.get(Calendar.YEAR);
		final int currentMon = currentTime.get(Calendar.MONTH);
		final int currentDay = currentTime.get(Calendar.DAY_OF_MONTH);
		final int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
		final int currentMin = currentTime.get(Calendar.MINUTE);
		final Calendar today = Calendar.getInstance();
		// minDate is midnight three years before today's date. today keeps the exact time the
		// picker opened and serves both as the picker maximum and as the upper clamp.
		final Calendar minDate = new GregorianCalendar(today.get(Calendar.YEAR) - 3, today.get(Calendar.MONTH), today.get(Calendar.DATE));

		final DatePickerDialog dateDialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), 2131951918), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(final DatePicker dp, final int yyyy, final int MM, final int dd)
			{
				final TimePickerDialog timeDialog = new TimePickerDialog(new ContextThemeWrapper(getActivity(), 2131951918), new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// Only year to minute are set, so the seconds of the calendar's creation
						// stay. A time earlier than minDate snaps to minDate. A time later than
						// the opening moment, such as a later hour today, snaps to that moment and
						// calls showSuccessDialog.
						currentTime.set(yyyy, MM, dd, hourOfDay, minute);
						if (currentTime.before(minDate))
						{
							currentTime.setTimeInMillis(minDate.getTimeInMillis());
						}
						else if (currentTime.after(today))
						{
							currentTime.setTimeInMillis(today.getTimeInMillis());
							showSuccessDialog();
						}
						// The pattern drops seconds, so ":00" is appended, and the string is
						// parsed back through AppUtils.parseTime into measureTime.
						String measureTimeString = sdf.format(currentTime.getTime()) + ":00";
						measureTime = AppUtils.parseTime(measureTimeString, "", Locale.TAIWAN);
						measureTimeText.setText(AppUtils.formatBirthday(measureTime));
					}
				}, currentHour, currentMin, false);
				timeDialog.show();
			}
		}, currentYear, currentMon, currentDay);

		// Taps outside the date dialog do not close it; it closes only through its own controls.
		dateDialog.setCanceledOnTouchOutside(false);
		DatePicker datePicker = dateDialog.getDatePicker();
		datePicker.setMaxDate(today.getTimeInMillis());
		datePicker.setMinDate(minDate.getTimeInMillis());
		dateDialog.show();
	}

	// 儲存輸入錯誤、驗證未過的錯誤彈窗
	private void showValidationError(final int errorType)
	{
		runWhenActivityReady(new ActivityCallback()
		{
			@Override
			public void onActivityReady(FragmentActivity activity)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// errorType 0 means a field is empty, 1 means SpO2 is out of range, and
						// any other value is handled as pulse out of range. For type 0 the label
						// uses the pulse string resource when pulse is empty, otherwise the SpO2
						// one, so when both fields are empty, pulse is the one reported.
						String item = "";
						if (errorType == 0) //未填寫資料
						{
							if (pulseInput.getText().length() == 0)
								item = getString(2131887800);
							else
								item = getString(2131887806);
						}
						else if (errorType == 1) //血氧有誤
							item = getString(2131887806);
						else //脈搏有誤
							item = getString(2131887800);

						PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
						// Stored in alertDialog so that onDestroyView can close the dialog if the
						// view goes away while it is showing.
						alertDialog = dialog;
						if (errorType == 0) //未填寫資料
						{
							dialog.setTitle(getString(2131886273) + item);
							dialog.setMessage(getString(2131886270));
						}
						else //數值不在範圍內
						{
							// The range message formats a string resource with the label, the
							// lower and upper bounds, and a further string for each field. The
							// bounds match those in submitRecord.
							StringBuilder buff = new StringBuilder();
							Formatter fmt = new Formatter(buff);
							if (errorType == 1) //血氧
							{
								fmt.format(getString(2131886277), item, 70, 100, getString(2131887807));
							}
							else //脈搏
							{
								fmt.format(getString(2131886277), item, 30, 250, getString(2131887801));
							}
							fmt.close();

							dialog.setTitle(item + getString(2131886276));
							dialog.setMessage(buff.toString());
						}
						// Both buttons do the same thing: close the dialog, drop the reference and
						// re-enable save so the user can fix the input and retry. The dismiss
						// listener repeats this for dismissals from other paths, such as
						// onDestroyView.
						dialog.setLastTwoButtons(getString(2131886269), new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								alertDialog.dismiss();
								alertDialog = null;
								saveButton.setEnabled(true);
							}
						}, getString(2131886271), new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								alertDialog.dismiss();
								alertDialog = null;
								saveButton.setEnabled(true);
							}
						});
						// Not cancelable, so the dialog closes only through a button or a
						// programmatic dismiss.
						dialog.setCancelable(false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialogInterface)
							{

								alertDialog = null;
								saveButton.setEnabled(true);
							}
						});
						dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());

					}
				});
			}
		});

	}

	// 選擇的時間晚於現在時的提示彈窗
	final void showSuccessDialog()
	{
		// Shown by the time picker when the chosen time was later than the moment it opened and
		// was pulled back to that moment. The single button closes the dialog, and the dismiss
		// listener clears alertDialog.
		final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
		alertDialog = dialog;

		dialog.setTitle(getString(2131886276));
		dialog.setMessage(getString(2131886272));
		dialog.setFirstButton(getString(2131886434), new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{

				alertDialog = null;
			}
		});
		dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
	}


	// 顯示進度條
	private void showProgress()
	{
		// If a fragment with the progress tag is already attached, a save is already under way and
		// no second dialog is added.
		if (getChildFragmentManager().findFragmentByTag(TAG21 + "processing") != null)
		{
			return;//已進入儲存流程
		}
		runWhenActivityReady(new ActivityCallback()
		{
			@Override
			public void onActivityReady(FragmentActivity activity)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							progressDialog = new ProgressDialogFragment();
							Bundle args = new Bundle();
							args.putString("message", getString(2131887832));
							args.putInt("color", getResources().getColor(2131099721));
							progressDialog.setArguments(args);
							progressDialog.showWithDelay(getChildFragmentManager(), TAG21 + "processing", 30000L);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// The case ids are the ones bindViews used. The back icon, back button and cancel button
		// leave the screen, the measure time row opens the pickers, and save submits.
		switch (v.getId())
		{
			case 2131297326:
			case 2131297121:
			case 2131296505:
				hideKeyboard();
				runWhenActivityReady(new ActivityCallback()
				{
					@Override
					public void onActivityReady(FragmentActivity activity)
					{
						activity.getSupportFragmentManager().popBackStack();
					}
				});
				break;

			case 2131296860:
				// Focus is cleared from every input before the time row is selected, so the input
				// rows drop their highlight while the pickers are open.
				if (spo2Input.hasFocus())
					spo2Input.clearFocus();
				if (pulseInput.hasFocus())
					pulseInput.clearFocus();
				if (notesInput.hasFocus())
					notesInput.clearFocus();
				measureTimeLayout.setSelected(true);

				hideKeyboard();
				showDatePicker();
				break;

			case 2131296428:
				// The button is disabled at once, and taps are ignored while it stays disabled. It
				// is re-enabled only by the error dialogs or by the store reply.
				if (saveButton.isEnabled())
				{
					saveButton.setEnabled(false);
					hideKeyboard();
					submitRecord();
					HBApplication.getInstance().logEvent("add_bo_btn");

				}
				break;
		}
	}

	@Override
	public int getLayoutId()
	{
		// Chooses the tablet layout or the phone layout; bindViews relies on the tablet-only views
		// matching this choice.
		return AppUtils.isTablet() ? 2131493029 : 2131493037;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		addTextWatchers();
	}

	@Override
	public void onDestroyView()
	{
		// Closes any open alert and the progress dialog, then detaches the watchers and the click
		// listeners listed here before the superclass tears the view down.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}
		dismissProgress();
		removeTextWatchers();
		if (AppUtils.isTablet())
			backIcon.setOnClickListener(null);
		backButton.setOnClickListener(null);
		measureTimeLayout.setOnClickListener(null);
		notesLayout.setOnClickListener(null);
		saveButton.setOnClickListener(null);
		super.onDestroyView();
	}

	/**
	 * Reply for storing record
	 */
	@Subscribe
	public void onStorePHRDataFinishNotify(final StoreResultEvent event)
	{
		// Receives the store reply through EventBus, possibly off the UI thread, so view work is
		// posted with runOnUiThread. Save is re-enabled in both outcomes. On success, if both
		// tokens are non-empty, HealthSettings is switched to weekly mode with its report dates
		// initialised and the latest data is requested; then a toast shows and the fragment is
		// popped. On failure only a toast shows, and the form stays for a retry.
		dismissProgress();
		runWhenActivityReady(new ActivityCallback()
		{
			@Override
			public void onActivityReady(FragmentActivity activity)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						saveButton.setEnabled(true);
						if (event.success)
						{
							String phrToken = PhrDataStore.getInstance().getApToken();
							String accessToken = PhrDataStore.getInstance().getAccessToken();
							if (phrToken != null && phrToken.length() > 0 && accessToken != null && accessToken.length() > 0)
							{
								HealthSettings.getInstance().setWeeklyMode(true);
								HealthSettings.getInstance().initReportQueryDates();
								HealthSettings.getInstance().getReportStartDate();
								HealthSettings.getInstance().getReportEndDate();
								HealthSettings.getInstance().getMeasureTypes();
								HealthSettings.getInstance().getDeviceName();
								PhrRequestService.getInstance().getLatestPhrDataByType(phrToken, accessToken, "");
							}

							Toast.makeText(activity, activity.getString(2131886278), Toast.LENGTH_LONG).show();
							activity.getSupportFragmentManager().popBackStack();
						}
						else
						{
							Toast.makeText(activity, activity.getString(2131886274), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

}
