/*
 * Menu screen for the epidemic health service that opens one of three sub-screens or returns to
 * the previous one. onViewCreated calls initViews, which sets the title and routes clicks on the
 * back layout and three option layouts to the single onClick handler, where the clicked view id
 * picks the action.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

public class EpidemicHealthFragment extends PHRBaseFragment implements
		View.OnClickListener {

	private ConstraintLayout backLayout;
	private ConstraintLayout selfPerceivedLayout;
	private ConstraintLayout rapidTestLayout;
	private ConstraintLayout myRecordLayout;

	private void initViews() {

		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Consumes touches that no child handles, so they are not passed on to views
				// beneath this screen.
				return true;
			}
		});

		TextView title = rootView.findViewById(R.id.title);
		title.setText(getString(R.string.epidemic_health_service_1));

		backLayout = rootView.findViewById(R.id.back_layout);
		selfPerceivedLayout = rootView.findViewById(R.id.self_perceived_layout);
		rapidTestLayout = rootView.findViewById(R.id.rapid_test_layout);
		myRecordLayout = rootView.findViewById(R.id.my_record_layout);

		backLayout.setOnClickListener(this);
		selfPerceivedLayout.setOnClickListener(this);
		rapidTestLayout.setOnClickListener(this);
		myRecordLayout.setOnClickListener(this);

	} // initViews

	@Override
	public int getLayoutId() {

		return R.layout.fragment_epidemic_health;
	}

	@Override
	public void onClick(View v) {
		// Each option pushes a new fragment through MainActivity.addFullContentFragment, so the
		// host activity must be a MainActivity or the cast fails with ClassCastException; the back
		// layout pops one entry.
		runWhenActivityReady(activity -> {
			int id = v.getId();
			if (id ==R.id.back_layout) {
				activity.getSupportFragmentManager().popBackStack();
			} else if (id ==R.id.self_perceived_layout) {
				SelfPerceivedFragment targetFragment = new SelfPerceivedFragment();
				((MainActivity) activity).addFullContentFragment(targetFragment);
			} else if (id ==R.id.rapid_test_layout) {
				RapidTestFragment targetFragment = new RapidTestFragment();
				((MainActivity) activity).addFullContentFragment(targetFragment);
			} else if (id ==R.id.my_record_layout) {
				MyRecordFragment targetFragment = new MyRecordFragment();
				((MainActivity) activity).addFullContentFragment(targetFragment);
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
