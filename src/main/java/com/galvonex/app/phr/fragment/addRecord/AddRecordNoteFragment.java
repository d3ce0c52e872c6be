/*
 * Lets the user edit a free-text note passed in through the "note" argument, and returns the
 * result by event. onCreate reads the argument, initViews fills the input with it when it is
 * non-empty, and the back row pops the back stack. onDestroyView posts the current text in a
 * NoteEvent on the default EventBus, so the note is sent back whenever the view is destroyed,
 * however the screen is left.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.galvonex.app.phr.R;

import org.greenrobot.eventbus.EventBus;
import note.NoteEvent;

import com.galvonex.app.phr.fragment.PHRBaseFragment;

public class AddRecordNoteFragment extends PHRBaseFragment implements View.OnClickListener {

	private ConstraintLayout backLayout;
	private TextView titleLabel;
	private EditText noteInput;
	private String note;

	private void initViews() {
		backLayout = rootView.findViewById(2131297121);
		titleLabel = rootView.findViewById(R.id.title);
		noteInput = rootView.findViewById(2131296992);

		if (note != null && note.length() > 0) {
			noteInput.setText(note);
		}

		titleLabel.setText(getString(2131887799));

		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 2131297121 :
				runWhenActivityReady(new ActivityCallback() {
					@Override
					public void onActivityReady(FragmentActivity activity) {
						FragmentManager fm = activity.getSupportFragmentManager();
						fm.popBackStack();
					}
				});
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if( bundle != null){
			note = bundle.getString("note");
		}
	}

	@Override
	public void onDestroyView() {
		// Posted even when the text is unchanged or empty, and before super.onDestroyView(), while
		// noteInput still holds the text.
		note = noteInput.getText().toString();
		EventBus.getDefault().post(new NoteEvent(note));
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public int getLayoutId() {
		return 2131493021;
	}
}
