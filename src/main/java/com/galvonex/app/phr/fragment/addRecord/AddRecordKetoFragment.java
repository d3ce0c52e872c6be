/*
 * Collects one numeric reading with a time and an optional remark, and submits it as a PHR record.
 * AmountTextWatcher rewrites the amount while it is typed. The date row opens a date picker
 * limited to the last three years. The save button runs saveRecord, which checks and parses the
 * amount, shows a progress dialog and hands a PhrDataParam2 to PhrRequestService. The result comes
 * back through the EventBus subscriber onStorePHRDataFinishNotify, which closes the progress
 * dialog and re-enables saving, then either shows a failure toast or refreshes the latest data and
 * pops the back stack.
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
import androidx.fragment.app.FragmentManager;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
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
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class AddRecordKetoFragment extends PHRBaseFragment implements View.OnClickListener {

	/**
	 * Limits the amount to at most two integer digits, a whole value no greater than 11, no
	 * leading zero and at most two decimal places. It also hides amountHint whenever the field has
	 * text.
	 */
	public class AmountTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			amountHint.setVisibility(
					amountInput.getText().length() > 0
							? View.GONE
							: View.VISIBLE
			);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each rewrite calls setText, which fires this watcher again on the shortened text,
			// and that second pass may shorten it once more. For example "123" becomes "12" and
			// then "1". Each setSelection puts the cursor back at the end.
			String input = s.toString().trim();
			// Once a dot is present, only the decimal rule runs. "1.234" keeps indexOf(".") + 3
			// characters and becomes "1.23", while "1." and "1.5" are left alone.
			if (input.contains(".")) {
				// 以.結尾 或 小數點後兩位不用處理
				if (!input.endsWith(".") && input.length() - (input.indexOf(".") + 1) > 2) {
					// 不能輸入兩位以上的小數
					input = input.substring(0, input.indexOf(".") + 3);
					amountInput.setText(input);
					amountInput.setSelection(input.length());
				}
			} else if (input.startsWith("0") && input.length() > 1) {
				// 第一位不可輸入0
				input = input.substring(1);
				// For example "05" becomes "5", but a lone "0" is kept because its length is 1.
				amountInput.setText(input);
				amountInput.setSelection(input.length());
			} else if (input.length() > 2) {
				// 不可以超過兩位整數
				input = input.substring(0, 2);
				amountInput.setText(input);
				amountInput.setSelection(input.length());
			} else if (!input.equals("") && Integer.parseInt(input)>11){
				// 數值不可大於11
				input = input.substring(0, 1);
				// Reached only for one- or two-digit input without a dot. "12" is over 11 and
				// drops to its first digit "1", while "10" and "11" stay.
				amountInput.setText(input);
				amountInput.setSelection(input.length());
			}
		}
	} // end of AmountTextWatcher

	/**
	 * Prefix of the progress dialog's fragment tag. showProgressDialog and dismissProgressDialog
	 * must build the same TAG20 + "processing" string to find the same dialog.
	 */
	private static final String TAG20 = AddRecordKetoFragment.class.getSimpleName();

	private ConstraintLayout backLayout;
	private ImageView backButton;
	private TextView titleView;
	private ConstraintLayout closeLayout;
	private ConstraintLayout touchBlocker;
	private ConstraintLayout amountLayout;
	private EditText amountInput;
	private TextView amountLabel;
	private TextView unitLabel;
	private TextView amountHint;
	private ConstraintLayout dateLayout;
	/**
	 * dateText and recordTimeMillis are package-private, and showDatePicker passes this fragment
	 * to DateSetListener. recordTimeMillis holds the record time in epoch milliseconds and starts
	 * at the current time in initViews.
	 */
	TextView dateText;
	private ConstraintLayout remarkLayout;
	private TextView remarkLabel;
	private EditText remarkInput;
	long recordTimeMillis;
	private Button saveButton;
	private Button cancelButton;
	/**
	 * One shared instance, so that removeAmountWatcher in onDestroyView detaches the same listener
	 * that onViewCreated attached.
	 */
	private AmountTextWatcher amountWatcher = new AmountTextWatcher();

	private ProgressDialogFragment progressDialog;
	/**
	 * Holds the dialog that showErrorDialog or showNoticeDialog last showed, so that onDestroyView
	 * can dismiss it. The dismiss handlers reset it to null.
	 */
	PHRDialogFragment errorDialog;
	private String cachedText = "";

	private void addAmountWatcher() {
		amountInput.addTextChangedListener(amountWatcher);
	}

	private void hideKeyboard() {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = activity.getCurrentFocus();
				// The window token comes from the focused view, so when nothing has focus there is
				// no keyboard to hide and the method returns.
				if (view == null || imm == null) {
					return;
				}
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}

	private void dismissProgressDialog() {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				// Posted to the UI thread because onStorePHRDataFinishNotify calls this on
				// whatever thread EventBus delivers the event on.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any exception while finding or dismissing the dialog, for example when
						// its Dialog has not been created yet, is printed instead of being thrown
						// out of the Runnable.
						try {
							Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG20 + "processing");
							if (fragment == null || !(fragment instanceof DialogFragment)) {
								return;
							}
							((DialogFragment) fragment).getDialog().dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void initViews() {
		backLayout = rootView.findViewById(2131297121);
		// backButton and closeLayout are looked up only on tablets, matching the tablet layout
		// chosen in getLayoutId. On phones they stay null, so every later use repeats the
		// isTablet() check.
		if (AppUtils.isTablet()) {
			backButton = rootView.findViewById(2131297326);
		}
		titleView = rootView.findViewById(R.id.title);
		if (AppUtils.isTablet()) {
			closeLayout = rootView.findViewById(2131297111);
		}
		touchBlocker = rootView.findViewById(2131297585);
		touchBlocker.requestFocus();
		amountLayout = rootView.findViewById(2131296866);
		amountInput = rootView.findViewById(2131296989);
		amountLabel = rootView.findViewById(2131298526);
		unitLabel = rootView.findViewById(2131298527);
		amountHint = rootView.findViewById(2131298602);
		dateLayout = rootView.findViewById(2131296860);
		dateText = rootView.findViewById(2131298494);
		remarkLayout = rootView.findViewById(2131296869);
		remarkLabel = rootView.findViewById(2131298530);
		remarkInput = rootView.findViewById(2131296990);
		saveButton = rootView.findViewById(2131296428);
		cancelButton = rootView.findViewById(2131296505);

		titleView.setText(getString(2131887317));

		if (AppUtils.isTablet()) {
			backButton.setOnClickListener(this);
		}
		backLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// 預設值為現在時間
		recordTimeMillis = System.currentTimeMillis();
		dateText.setText(AppUtils.formatBirthday(recordTimeMillis));

		// Each input highlights its own row while focused and clears the date row's highlight,
		// which onClick sets when the date row is tapped. This way the highlight follows the field
		// being edited.
		amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				amountLayout.setSelected(hasFocus);
				if (hasFocus) {
					dateLayout.setSelected(false);
				}
			}
		});
		remarkInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				remarkLayout.setSelected(hasFocus);
				if (hasFocus) {
					dateLayout.setSelected(false);
				}
			}
		});

		// Returning true consumes every touch on the blocker, so the touch goes no further.
		touchBlocker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		if (AppUtils.isTablet()) {
			// Every event is consumed, but only ACTION_UP hides the keyboard and pops the back
			// stack. A single tap therefore closes the screen once, not again on down or move
			// events.
			closeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() != MotionEvent.ACTION_UP) {
						return true;
					}
					hideKeyboard();
					runWhenActivityReady(new ActivityCallback() {
						@Override
						public void onActivityReady(FragmentActivity activity) {
							FragmentManager fm = activity.getSupportFragmentManager();
							fm.popBackStack();
						}
					});
					return true;
				}
			});
		}
	}

	private void removeAmountWatcher() {
		amountInput.removeTextChangedListener(amountWatcher);
	}

	private void saveRecord() {
		String amountText = amountInput.getText().toString().trim();
		// An empty amount or a lone "." cannot be parsed. In that case the error dialog is shown
		// and no request is sent; its buttons re-enable saveButton, which onClick had disabled.
		if (amountText.length() == 0 || amountText.equalsIgnoreCase(".")) {
			showErrorDialog();
			return;
		}
		showProgressDialog();
		// Removes a trailing dot or pads a leading one, so that Double.parseDouble gets "5" for
		// "5." and "0.5" for ".5".
		if (amountText.endsWith(".")) {
			amountText = amountText.substring(0, amountText.length() - 1);
		} else if (amountText.startsWith(".")) {
			amountText = "0" + amountText;
		}
		double keto = Double.parseDouble(amountText);
		String remark = remarkInput.getText().toString();
		PhrDataParam2.KetoData data = new PhrDataParam2.KetoData(keto, remark);

		String apToken = PhrDataStore.getInstance().getApToken();
		String accessToken = PhrDataStore.getInstance().getAccessToken();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		Calendar calendar = Calendar.getInstance();
		// The record keeps the current wall-clock second. With recordTimeMillis at 10:30:00 and
		// saving at 10:45:17, the time part of eventTime is 10:30:17. The second must be read
		// before setTimeInMillis overwrites the calendar.
		int userSecond = calendar.get(Calendar.SECOND);
		calendar.setTimeInMillis(recordTimeMillis);
		calendar.set(Calendar.SECOND, userSecond);
		String eventTime = sdf.format(calendar.getTime());

		PhrDataParam2 phrData = new PhrDataParam2(apToken, accessToken, 6, eventTime, data);
		// Nothing is returned here. onStorePHRDataFinishNotify handles the StoreResultEvent, and
		// saveButton stays disabled until then.
		PhrRequestService.getInstance().storePhrData(phrData);
    }

	private void showDatePicker() {
		// c and now both hold the current time, so the picker opens on today. The current hour and
		// minute are passed to DateSetListener together with format.
		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMin = c.get(Calendar.MINUTE);

		final Calendar now = Calendar.getInstance();
		// The earliest day is today's month and day, three years back, at midnight. For example,
		// on the 15th the first day that can be picked is the 15th of the same month three years
		// earlier. setMaxDate makes now the latest.
		final Calendar minCalendar = new GregorianCalendar(now.get(Calendar.YEAR) - 3,
				now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		DatePickerDialog datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(), 2131951918),
				new DateSetListener(this, c, minCalendar, now, format, mHour, mMin), mYear, mMonth, mDay);
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
		datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
		datePickerDialog.show();
	}

	/**
	 * 顯示錯誤Dialog
	 */
	private void showErrorDialog() {
		// Runs on the UI thread through runOnUiThread, the same way as the progress dialog
		// methods.
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PHRDialogFragment dialog = PHRDialogFragment.newInstance(
								2,
								2131951953,
								PHRDialogFragment.BUTTON_MODE.TWO
						);
						errorDialog = dialog;
						dialog.setTitle(getString(2131886273) + getString(2131887796));
						dialog.setMessage(getString(2131886270));

						// Both buttons do the same thing: re-enable saving, dismiss the dialog and
						// clear errorDialog.
						dialog.setLastTwoButtons(
								getString(2131886269),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										saveButton.setEnabled(true);
										errorDialog.dismiss();
										errorDialog = null;
									}
								},
								getString(2131886271),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										saveButton.setEnabled(true);
										errorDialog.dismiss();
										errorDialog = null;
									}
								}
						);
						// Not cancelable, so the dialog closes through a button or a dismiss call.
						// The dismiss listener repeats the reset, so every way of dismissing it
						// restores saveButton.
						dialog.setCancelable(false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								errorDialog = null;
								saveButton.setEnabled(true);
							}
						});
						dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
					}
				});
			}
		});
	}

	/**
	 * A one-button notice kept in errorDialog like the error dialog, so onDestroyView can dismiss
	 * it. Unlike showErrorDialog, it runs on the calling thread and leaves saveButton alone.
	 */
	final void showNoticeDialog() {
		final PHRDialogFragment dialog = PHRDialogFragment.newInstance(
				2,
				2131951953,
				PHRDialogFragment.BUTTON_MODE.ONE
		);
		errorDialog = dialog;
		dialog.setTitle(getString(2131886276));
		dialog.setMessage(getString(2131886272));

		dialog.setFirstButton(
				getString(2131886434),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}
		);
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				errorDialog = null;
			}
		});
		dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
	}

	private void showProgressDialog() {
		// If a fragment with this tag already exists, the call returns, so a repeat call adds no
		// second dialog. The check runs on the calling thread, before the UI-thread work that
		// creates the dialog.
		if (getChildFragmentManager().findFragmentByTag(TAG20 + "processing") != null) {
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
							args.putString("message", getString(2131887832));
							args.putInt("color", getResources().getColor(2131099721));
							progressDialog.setArguments(args);
							// Registered under the tag that dismissProgressDialog looks up.
							progressDialog.showWithDelay(getChildFragmentManager(),
									TAG20 + "processing", 30000L);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back row, the cancel button and the tablet back button take the same path: hide the
		// keyboard and pop the activity's back stack.
		switch (v.getId()) {
			case 2131297121 :
			case 2131296505 :
			case 2131297326 :
				hideKeyboard();
				runWhenActivityReady(new ActivityCallback() {
					@Override
					public void onActivityReady(FragmentActivity activity) {
						FragmentManager fm = activity.getSupportFragmentManager();
						fm.popBackStack();
					}
				});
				break;

			case 2131296860:
				// Clearing focus from both inputs lets their focus listeners remove their
				// highlights before the date row is marked selected.
				if (amountInput.hasFocus()) {
					amountInput.clearFocus();
				}
				if (remarkInput.hasFocus()) {
					remarkInput.clearFocus();
				}
				dateLayout.setSelected(true);
				hideKeyboard();

				showDatePicker();
				break;

			case 2131296428:
				// Checking isEnabled and then disabling at once stops a second tap from sending a
				// duplicate record. The button is enabled again when the store result arrives or
				// the error dialog closes.
				if (saveButton.isEnabled()){
					saveButton.setEnabled(false);
					hideKeyboard();
					saveRecord();
					HBApplication.getInstance().logEvent("add_ethanol_btn");
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// Closes any open dialogs, removes the amount watcher and clears click listeners before
		// super.onDestroyView().
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		dismissProgressDialog();
		removeAmountWatcher();
		if (AppUtils.isTablet()) {
			backButton.setOnClickListener(null);
		}
		backLayout.setOnClickListener(null);
		dateLayout.setOnClickListener(null);
		remarkLayout.setOnClickListener(null);
		saveButton.setOnClickListener(null);
		super.onDestroyView();
	}

	@Subscribe
    public void onStorePHRDataFinishNotify(final StoreResultEvent event){
        dismissProgressDialog();

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                        // On success, and only when both tokens are non-empty, this switches
                        // HealthSettings to weekly mode, resets the report query dates and asks
                        // for the latest PHR data with an empty type string. It then shows a toast
                        // and closes the screen. On failure the screen stays open with saving
                        // enabled for another try.
                        if (event.success) {
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
                                HealthSettings.getInstance().setWeeklyMode(true);
                                HealthSettings.getInstance().initReportQueryDates();
                                HealthSettings.getInstance().getReportStartDate();
                                HealthSettings.getInstance().getReportEndDate();
                                HealthSettings.getInstance().getMeasureTypes();
                                HealthSettings.getInstance().getDeviceName();

                                PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");
                            }

                            Toast.makeText(activity, activity.getString(2131886278), Toast.LENGTH_LONG).show();

                            FragmentManager fm = activity.getSupportFragmentManager();
                            fm.popBackStack();
                        } else {
                            Toast.makeText(activity, activity.getString(2131886274), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first, because addAmountWatcher uses the amountInput it looks up.
		initViews();
		addAmountWatcher();
	}

	@Override
	public int getLayoutId() {
		// Tablets get their own layout, which supplies the views that initViews looks up only when
		// isTablet() is true.
		int layout = 2131493020;
		if (AppUtils.isTablet()) {
			layout = 2131493027;
		}
		return layout;
	}
}
