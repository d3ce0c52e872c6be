/*
 * Shows the latest reading of each health measurement as a tile, filled from loader id 0, whose
 * cursor rows carry a Tag, a pipe-separated Value and a Date. Sync requests go to the request
 * service when the view is created and on swipe-refresh, but only if both stored tokens are
 * non-empty. The loader is restarted from onViewCreated, after a refresh-finished event whose flag
 * is set, and when the manage pager reports page 1. Tapping a tile opens a full-screen detail
 * fragment through the host MainActivity and passes a "tab" number. EventBus handlers deliver page
 * changes, push-driven page opens and refresh completions.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.CountedText;
import app.event.ManagePageChangedEvent;
import app.event.RefreshFinishedEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.ManageTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment;
import com.galvonex.app.phr.fragment.management.monitor.MyCardFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.regex.Pattern;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.session2.HealthSettings;

import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the click, loader and swipe-refresh callbacks itself, so this one instance is the
 * listener for every tile, for the loader manager and for the refresh layout.
 */
public class RecordFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>
														, SwipeRefreshLayout.OnRefreshListener {
	private static final ManageTab reportTab = ManageTab.REPORT;
	
	// Views
	private TextView bloodPressureDateText;
	/**
	 * Filled from the first and second pipe-separated parts of the blood-pressure Value.
	 */
	private TextView systolicText;
	private TextView diastolicText;
	private TextView bloodGlucoseDateText;
	private TextView bloodGlucoseText;
	/**
	 * Shows a localized meal label only when the glucose Value has three parts and the last two
	 * are non-empty. Otherwise it is set INVISIBLE, which keeps its space in the layout.
	 */
	private TextView mealText;
	private TextView spo2DateText;
	private TextView spo2Text;
	/**
	 * Takes the second part of the SpO2 Value. A one-part value leaves the earlier pulse text in
	 * place instead of clearing it.
	 */
	private TextView pulseText;
	private TextView weightDateText;
	private TextView weightText;
	private TextView stepsDateText;
	private TextView stepsText;
	private TextView temperatureDateText;
	private TextView temperatureText;
	private TextView sobrietyDateText;
	private TextView sobrietyText;
	/**
	 * Set by comparing the sobriety Value with 0.15, not read from a stored column.
	 */
	private TextView sobrietyResultText;

	/**
	 * Within this class, only onRefreshFinished turns its spinner off.
	 */
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Tiles that onClick maps to a detail tab. Each one is wired to this fragment in findViews.
	 */
	private ConstraintLayout bloodPressureLayout;
	private ConstraintLayout bloodGlucoseLayout;
	private ConstraintLayout spo2Layout;
	private ConstraintLayout weightLayout;
	private ConstraintLayout stepsLayout;
	private ConstraintLayout temperatureLayout;
	private ConstraintLayout sobrietyLayout;

	/**
	 * Open the card and device screens. Neither sets an analytics event name.
	 */
	private ConstraintLayout cardLayout;
	private ConstraintLayout deviceLayout;
	
	/**
	 * Binds every view from rootView, which was inflated from getLayoutId. The phone and tablet
	 * layouts must both define all of these ids, because the listener calls below dereference the
	 * views at once.
	 */
	private void findViews() {
		swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
		weightLayout = rootView.findViewById(R.id.weight_layout);
		bloodPressureLayout = rootView.findViewById(R.id.blood_pressure_layout);
		bloodGlucoseLayout = rootView.findViewById(R.id.blood_glucose_layout);
		spo2Layout = rootView.findViewById(R.id.spo2_layout);
		stepsLayout = rootView.findViewById(R.id.steps_layout);
		temperatureLayout = rootView.findViewById(R.id.temperature_layout);
		sobrietyLayout = rootView.findViewById(R.id.sobriety_layout);
		bloodPressureDateText = rootView.findViewById(R.id.blood_pressure_date);
		systolicText = rootView.findViewById(R.id.systolic_text);
		diastolicText = rootView.findViewById(R.id.diastolic_text);
		bloodGlucoseDateText = rootView.findViewById(R.id.blood_glucose_date);
		bloodGlucoseText = rootView.findViewById(R.id.blood_glucose_text);
		mealText = rootView.findViewById(R.id.meal_text);
		spo2DateText = rootView.findViewById(R.id.spo2_date);
		spo2Text = rootView.findViewById(R.id.spo2_text);
		pulseText = rootView.findViewById(R.id.pulse_text);
		weightDateText = rootView.findViewById(R.id.weight_date);
		weightText = rootView.findViewById(R.id.weight_text);
		stepsDateText = rootView.findViewById(R.id.steps_date);
		stepsText = rootView.findViewById(R.id.steps_text);
		temperatureDateText = rootView.findViewById(R.id.temperature_date);
		temperatureText = rootView.findViewById(R.id.temperature_text);
		sobrietyDateText = rootView.findViewById(R.id.sobriety_date);
		sobrietyText = rootView.findViewById(R.id.sobriety_text);
		sobrietyResultText = rootView.findViewById(R.id.sobriety_result_text);
		
		cardLayout = rootView.findViewById(R.id.card_layout);
		deviceLayout = rootView.findViewById(R.id.device_layout);
		
		swipeRefresh.setOnRefreshListener(this);
	    swipeRefresh.setColorSchemeResources(
	            android.R.color.holo_red_light,
	            android.R.color.holo_blue_light,
	            android.R.color.holo_green_light,
	            android.R.color.holo_orange_light);
	    
		weightLayout.setOnClickListener(this);
		bloodPressureLayout.setOnClickListener(this);
		bloodGlucoseLayout.setOnClickListener(this);
		spo2Layout.setOnClickListener(this);
		stepsLayout.setOnClickListener(this);
		temperatureLayout.setOnClickListener(this);
		sobrietyLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		deviceLayout.setOnClickListener(this);
	}

	/**
	 * Sends a latest-data request with an empty type string, then a date-range request built from
	 * HealthSettings (query dates, measure types, device name).
	 */
	private void requestSync() {
		String apToken = PhrDataStore.getInstance().getApToken();
		String accessToken = PhrDataStore.getInstance().getAccessToken();
		// Both tokens must be non-null and non-empty. If either is missing, no request is sent and
		// only the loader fills the tiles.
		if(apToken!=null && apToken.length()>0 && accessToken!=null && accessToken.length()>0) {
			PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");

			PhrRequestService.getInstance().accessPhrDataByDate(apToken, accessToken, 6
					, HealthSettings.getInstance().getQueryStartDate(), HealthSettings.getInstance().getQueryEndDate()
					, HealthSettings.getInstance().getMeasureTypes(), HealthSettings.getInstance().getDeviceName(), "1", true, -1);
		}
	}
	
	/**
	 * Callers include EventBus handlers, which by default run on the thread that posted the event,
	 * so the restart is posted to the UI thread. restartLoader drops any existing loader with id 0
	 * and builds a new one through onCreateLoader.
	 */
	private void restartLoader() {
		// Restart the loader on the UI thread
		getActivity().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	getLoaderManager().restartLoader(0, null, RecordFragment.this);
		        }
		});
	}
	
	@Override
	public void onClick(View view) {
		// An empty name means no analytics event is logged. Only the six measurement tiles set a
		// name.
		String analyticEvent = "";
		Fragment fragment = null;
		Bundle bundle;
		// Tab numbers passed as the "tab" argument are 1 blood pressure, 2 blood glucose, 3 SpO2,
		// 4 weight, 5 steps and 6 temperature. The push handler below reuses 1 and 2.
		switch(view.getId()) {

			case R.id.blood_pressure_layout:
				fragment = new RecordDataFragment();
				bundle = new Bundle();
				bundle.putInt("tab", 1);
				fragment.setArguments(bundle);
				analyticEvent = "hm_bp_btn";
				break;
			case R.id.blood_glucose_layout:
				fragment = new RecordDataFragment();
				bundle = new Bundle();
				bundle.putInt("tab", 2);
				fragment.setArguments(bundle);
				analyticEvent = "hm_bg_btn";
				break;
			case R.id.spo2_layout:
				fragment = new RecordDataFragment();
				bundle = new Bundle();
				bundle.putInt("tab", 3);
				fragment.setArguments(bundle);
				analyticEvent = "hm_bo_btn";
				break;
			case R.id.weight_layout:
				fragment = new RecordDataFragment();
				bundle = new Bundle();
				bundle.putInt("tab", 4);
				fragment.setArguments(bundle);
				analyticEvent = "hm_weight_btn";
				break;
			case R.id.steps_layout:
				fragment = new RecordDataFragment();
				bundle = new Bundle();
				bundle.putInt("tab", 5);
				fragment.setArguments(bundle);
				analyticEvent = "hm_step_btn";
				break;
			case R.id.temperature_layout:
				fragment = new RecordDataFragment();
				bundle = new Bundle();
				bundle.putInt("tab", 6);
				fragment.setArguments(bundle);
				analyticEvent = "hm_temperature_btn";
				break;
			case R.id.sobriety_layout:
				break;
			case R.id.card_layout:
				fragment = new MyCardFragment();
				break;
			case R.id.device_layout:
				fragment = new BTDeviceFragment();
				break;
		}
		
		if(analyticEvent.length()>0)
			HBApplication.getInstance().logEvent(analyticEvent);
		
		// The cast requires the host activity to be MainActivity. When no fragment was chosen, the
		// click ends here.
		if(fragment!=null)
			((MainActivity)getActivity()).addFullContentFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	// Loader
	@Override
	public Loader onCreateLoader(final int id, final Bundle args) {
		Log.d("###", "RecordFragment onCreateLoader id:"+id);
		// Only id 0 is known. Any other id returns null.
		switch(id) {
		case 0:
			return CursorLoaderFactory.getInstance().createLatestPhrDataLoader();
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
		Log.d("###", "ReportFragment onLoadFinished cursor count:"+(cursor==null?"NULL":cursor.getCount()));
		String value = "a||";
		String[] temp = value.split(Pattern.quote("|"));
		
		switch(loader.getId()) {
		case 0:
			// A null or empty cursor leaves every tile as it was. Rows are scanned from the first,
			// and each Tag is matched case-insensitively, so if two rows share a Tag the later one
			// overwrites the tile. Unknown tags are skipped.
			if(cursor!=null && cursor.getCount()>0) {
				cursor.moveToFirst();
				do {
					if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Blood_Pressure")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						temp = value.split(Pattern.quote("|"));
						// String.split drops trailing empty parts. "120|80|72" gives three parts
						// (systolic 120, diastolic 80). "120|80|" gives two parts. "120||" gives
						// only "120", which blanks the diastolic text. "" gives one empty part.
						// "|" gives zero parts and "1|2|3|4" gives four, and both reach the last
						// branch, which blanks both fields.
						if(temp.length==3 || temp.length==2) {
							systolicText.setText(temp[0]);
							diastolicText.setText(temp[1]);
						} else if(temp.length==1) {
							systolicText.setText(temp[0]);
							diastolicText.setText("");
						} else {
							systolicText.setText("");
							diastolicText.setText("");
						}
						
						// A Date longer than 11 characters shows only its first 10 characters. For
						// example, a 19-character timestamp shows characters 0 to 9. Shorter dates
						// blank the label. Every tile below uses the same rule.
						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							bloodPressureDateText.setText(value.substring(0,10));
						else
							bloodPressureDateText.setText("");
					} else if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Blood_Glucose")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						temp = value.split(Pattern.quote("|"));
						// A Value of "|" splits to zero parts, so this guard skips it and the old
						// glucose text stays.
						if(temp.length>=1) 
							bloodGlucoseText.setText(temp[0]);
						
						// "105|lunch|after" selects title_lunch_after. "105||after" and
						// "105|lunch" both hide the label. Meal and period are compared
						// case-insensitively.
						if(temp.length==3 && temp[1].length()>0 && temp[2].length()>0) {
							String mealTime = temp[1];
							String timePeriod = temp[2];
							
							String meal = "";
							// A non-empty pair outside the six known combinations, such as
							// "snack|before", leaves meal empty but still makes the label visible.
							if(mealTime.equalsIgnoreCase("breakfast") 
							   && timePeriod.equalsIgnoreCase("before")) {
								meal = getString(R.string.title_breakfast_before);
							} else if(mealTime.equalsIgnoreCase("breakfast") 
							   && timePeriod.equalsIgnoreCase("after")) {
								meal = getString(R.string.title_breakfast_after);
							} else if(mealTime.equalsIgnoreCase("lunch") 
							   && timePeriod.equalsIgnoreCase("before")) {
								meal = getString(R.string.title_lunch_before);
							} else if(mealTime.equalsIgnoreCase("lunch") 
									&& timePeriod.equalsIgnoreCase("after")) {
								meal = getString(R.string.title_lunch_after);
							} else if(mealTime.equalsIgnoreCase("dinner") 
							   && timePeriod.equalsIgnoreCase("before")) {
								meal = getString(R.string.title_dinner_before);
							} else if(mealTime.equalsIgnoreCase("dinner") 
									&& timePeriod.equalsIgnoreCase("after")) {
								meal = getString(R.string.title_dinner_after);
							} 

							mealText.setText(meal);
							mealText.setVisibility(View.VISIBLE);
						} else {
							mealText.setText("");
							mealText.setVisibility(View.INVISIBLE);
						}
						
						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							bloodGlucoseDateText.setText(value.substring(0,10));
						else
							bloodGlucoseDateText.setText("");
					} else if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("SpO2")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						temp = value.split(Pattern.quote("|"));
						// "97|72" shows SpO2 97 and pulse 72.
						if(temp.length>=1) {
							spo2Text.setText(temp[0]);
						}
						if(temp.length>=2) {
							pulseText.setText(temp[1]);
						}

						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							spo2DateText.setText(value.substring(0,10));
						else
							spo2DateText.setText("");
					} else if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Weight")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						// Weight and temperature show the raw Value without splitting on pipes.
						weightText.setText(value);
						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							weightDateText.setText(value.substring(0,10));
						else
							weightDateText.setText("");
					} else if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Steps")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						temp = value.split(Pattern.quote("|"));
						// Only the first pipe-separated part of the steps Value is shown.
						if(temp.length>=1)
							stepsText.setText(temp[0]);
						
						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							stepsDateText.setText(value.substring(0,10));
						else
							stepsDateText.setText("");
					} else if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Temperature")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						temperatureText.setText(value);
						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							temperatureDateText.setText(value.substring(0,10));
						else
							temperatureDateText.setText("");
					} else if(cursor.getString(cursor.getColumnIndex("Tag")).equalsIgnoreCase("Sobriety")) {
						value = cursor.getString(cursor.getColumnIndex("Value"));
						Log.d("###", "onLoadFinished LatestPHRDataTable Value:"+value);
						sobrietyText.setText(value);
						try {
							// A value of 0.15 or more shows the drunk-state string, and anything
							// lower shows the sober one. So "0.20" shows drunk and "0.05" shows
							// sober. A non-numeric value such as "n/a" blanks the result, while
							// sobrietyText still shows it raw.
							if(Float.parseFloat(value)>=0.15)
								sobrietyResultText.setText(getString(R.string.breath_drunk_state));
							else
								sobrietyResultText.setText(getString(R.string.breath_sober_state));
						} catch(NumberFormatException e) {
							sobrietyResultText.setText("");
						}
						
						value = cursor.getString(cursor.getColumnIndex("Date"));
						if(value.length()>11)
							sobrietyDateText.setText(value.substring(0,10));
						else
							sobrietyDateText.setText("");
					}
				} while (cursor.moveToNext());

				// Leaves the cursor rewound to its first row instead of past the end.
				cursor.moveToFirst();
			}
			break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	/**
	 * Page 0 and every page other than 1 are ignored. Only page 1 reloads the tiles.
	 */
	@Subscribe
	public void onNotifyManagePageChangedEvent(ManagePageChangedEvent event) {
		if(event.page==0)
			return;
		
		switch(event.page) {
			case 1: {
				restartLoader();
			}
			break;
		}
	}
	
	@Subscribe
	public void onNotifySpecifyPageOpenByPushEvent(CountedText event) {
		// Only counts 1 and 2 are handled. They open the blood-pressure or blood-glucose detail
		// tab, using the same numbering as onClick. No analytics event is logged on this path.
		if(event.getCount()!=1 && event.getCount()!=2)
			return;
		
		Fragment fragment = null;
		
		fragment = new RecordDataFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tab", event.getCount());
		fragment.setArguments(bundle);
		
		((MainActivity)getActivity()).addFullContentFragment(fragment);
	}
	
	/**
	 * Sends the same two requests as requestSync under the same token check. When a token is
	 * missing, nothing is sent and this class leaves the spinner on until a RefreshFinishedEvent
	 * arrives.
	 */
	@Override
	public void onRefresh() {
		String apToken = PhrDataStore.getInstance().getApToken();
		String accessToken = PhrDataStore.getInstance().getAccessToken();
		if(apToken!=null && apToken.length()>0 && accessToken!=null && accessToken.length()>0) {
			PhrRequestService.getInstance().getLatestPhrDataByType(apToken, accessToken, "");

			PhrRequestService.getInstance().accessPhrDataByDate(apToken, accessToken, 6
					, HealthSettings.getInstance().getQueryStartDate(), HealthSettings.getInstance().getQueryEndDate()
					, HealthSettings.getInstance().getMeasureTypes(), HealthSettings.getInstance().getDeviceName(), "1", true, -1);
		}
	}
	
	/**
	 * Always stops the spinner on the UI thread. The tiles are reloaded only when event.flag is
	 * true, and restartLoader moves that reload onto the UI thread as well.
	 */
	@Subscribe
	public void onRefreshFinished(RefreshFinishedEvent event) {
		getActivity().runOnUiThread(new Runnable() {
    		    @Override
    		    public void run() {
    		    	swipeRefresh.setRefreshing(false);
    		    }
    	});
		if(event.flag) {
			restartLoader();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		
		// findViews must run before restartLoader, because onLoadFinished writes into the views
		// it assigns.
		requestSync();
		findViews();
		restartLoader();
	}
	
	/**
	 * Chooses the tablet or phone layout. Whichever one is used must define every id bound in
	 * findViews.
	 */
	@Override
	public int getLayoutId() {
		if(AppUtils.isTablet())
			return R.layout.fragment_record_tablet;
		else
			return R.layout.fragment_record;
	}
}
