/*
 * Welcome walkthrough built from a ViewPager of NavigationPagerAdapter pages with a circle
 * indicator under it. The start button logs an analytics event, sets RESULT_OK and finishes. The
 * back key sets RESULT_CANCELED and then falls through to the default back handling.
 */
package com.galvonex.app.phr.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.adapter.NavigationPagerAdapter;
import com.galvonex.phr.activity.BaseActivity;

import me.relex.circleindicator.CircleIndicator;

public class NavigationActivity extends BaseActivity {

	Button startButton;

	private void setupViews() {
		NavigationPagerAdapter adapter = new NavigationPagerAdapter(getSupportFragmentManager());
		ViewPager viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);

		((CircleIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);

		startButton = findViewById(R.id.start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch the app
				HBApplication.getInstance().logEvent("welcome_start_btn");
				// RESULT_OK tells a caller waiting for a result that the user pressed start rather
				// than backing out.
				setResult(RESULT_OK);
				finish();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate and matches the layout chosen below:
		// landscape with the tablet layout on tablets, portrait with the phone layout otherwise.
		if (AppUtils.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.isTablet() ? R.layout.activity_navigation_tablet : R.layout.activity_navigation);

        // init ui
		setupViews();

        // Relies on HBApplication having run onCreate, since getInstance is null before that.
        HBApplication.getInstance().logEvent("welcome_page");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key changes the result; every key still goes to the default handling,
		// which for back closes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
