/*
 * Builds a dialog with an optional title, a message, an optional custom view and one, two or three
 * buttons. newInstance stores the style, theme and button mode in the arguments and records the
 * instance in the static weak reference current, which dismissCurrent and dismiss use. The texts,
 * listeners and other options come from setters and are read only in onCreateView, and width only
 * in onResume, so they must be set before the dialog is shown.
 */
package com.galvonex.app.phr.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;

import app.util.AppUtils;

import com.galvonex.phr.fragment.CommonDialogFragment;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class PHRDialogFragment extends CommonDialogFragment {
	/**
	 * Refers to the instance most recently made by newInstance.
	 */
	public static WeakReference current = null;

	public enum BUTTON_MODE {
		ONE, TWO, THREE
	}

	/**
	 * Does nothing when no dialog was created or the last one has been collected.
	 */
	public static void dismissCurrent() {
		if (current != null && current.get() != null) {
			((PHRDialogFragment) current.get()).dismiss();
		}
	}

	public static PHRDialogFragment newInstance(int theme, int style, BUTTON_MODE mode) {
		PHRDialogFragment f = new PHRDialogFragment();
		Bundle args = new Bundle();
		// theme is stored under "style" and style under "theme", and onCreate reads them back by
		// key. So newInstance(A, B, mode) ends in setStyle(A, B).
		args.putInt("style", theme);
		args.putInt("theme", style);
		args.putSerializable("mode", mode);
		f.setArguments(args);

		current = new WeakReference(f);
		return f;
	}

	private int style;
	private int theme;

	private String title;

	/**
	 * A value of 0 or less leaves the layout's own max lines.
	 */
	private int maxLines = 3;
	/**
	 * Any other type is ignored by onCreateView and shows nothing.
	 */
	private Object message; // String or SpannableStringBuilder
	private int width = -1; // 預設的 ContentView 因為 wrap_content, 如果 message 很短, 會導致視窗很窄, 這樣就可調整視窗寬度, 使 title 不會被擠壓   
	private int gravity = Gravity.CENTER_HORIZONTAL; // 訊息排版

	// ONE / THREE 模式使用的三個按鈕
	private String firstButtonText;
	private String secondButtonText;
	private String thirdButtonText;

	// TWO 模式使用的兩個按鈕
	private String fourthButtonText;
	private String fifthButtonText;
	private int fourthButtonTextColor = Color.parseColor("#2699FB");
	/**
	 * Color.WHITE is 0xFFFFFFFF, which is -1 as an int. It equals the sentinel checked in
	 * onCreateView, so with this default setTextColor is skipped and the layout's color stays.
	 */
	private int fifthButtonTextColor = Color.WHITE;

	private View customView;

	private View.OnClickListener firstButtonListener;
	private View.OnClickListener secondButtonListener;
	private View.OnClickListener thirdButtonListener;
	private View.OnClickListener fourthButtonListener;
	private View.OnClickListener fifthButtonListener;

	private BUTTON_MODE buttonMode = BUTTON_MODE.TWO;

	CardView card;

	@Override
	public void dismiss() {
		// Allowing state loss lets dismiss be called after the activity saved its state without
		// throwing.
		super.dismissAllowingStateLoss();

		// Only clears current when it refers to this dialog, so dismissing an older dialog keeps
		// the newer reference.
		if (current != null && current.get() == this) {
			current.clear();
			current = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments, which only newInstance sets here; if the mode key were missing,
		// buttonMode would be null and every button hidden.
		style = getArguments().getInt("style");
		theme = getArguments().getInt("theme");
		buttonMode = (BUTTON_MODE) getArguments().getSerializable("mode");

		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;

		// The title alone decides which layout is inflated; a null or empty title uses the layout
		// without a title.
		if (title != null && title.length() > 0) {
			rootView = inflater.inflate(R.layout.fragment_dialog_with_title, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_dialog_without_title, container, false);
		}

		// Kept in a field because onResume resizes it.
		card = (CardView) rootView.findViewById(R.id.rootConstraintLayout);
		Button button1 = (Button) rootView.findViewById(R.id.buttonLeft);
		Button button2 = (Button) rootView.findViewById(R.id.buttonMiddle);
		Button button3 = (Button) rootView.findViewById(R.id.buttonRight);
		Button button4 = (Button) rootView.findViewById(R.id.buttonPositive);
		// -1 acts as "keep the layout's color".
		if (fourthButtonTextColor != -1) {
			button4.setTextColor(fourthButtonTextColor);
		}
		Button button5 = (Button) rootView.findViewById(R.id.buttonNegative);
		if (fifthButtonTextColor != -1) {
			button5.setTextColor(fifthButtonTextColor);
		}

		ConstraintLayout buttonConstraintLayout = (ConstraintLayout) rootView.findViewById(R.id.buttonLayout);

		// ONE shows only the left button; THREE shows left, middle and right; TWO hides those and
		// shows the button layout with the positive and negative buttons.
		button1.setVisibility(buttonMode == BUTTON_MODE.ONE || buttonMode == BUTTON_MODE.THREE ? View.VISIBLE : View.GONE);
		button2.setVisibility(buttonMode == BUTTON_MODE.THREE ? View.VISIBLE : View.GONE);
		button3.setVisibility(buttonMode == BUTTON_MODE.THREE ? View.VISIBLE : View.GONE);
		buttonConstraintLayout.setVisibility(buttonMode == BUTTON_MODE.TWO ? View.VISIBLE : View.GONE);
		button4.setVisibility(buttonMode == BUTTON_MODE.TWO ? View.VISIBLE : View.GONE);
		button5.setVisibility(buttonMode == BUTTON_MODE.TWO ? View.VISIBLE : View.GONE);

		// Listeners left unset are null, so those buttons get no click handling.
		button1.setOnClickListener(firstButtonListener);
		button2.setOnClickListener(secondButtonListener);
		button3.setOnClickListener(thirdButtonListener);
		button4.setOnClickListener(fourthButtonListener);
		button5.setOnClickListener(fifthButtonListener);

		TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
		if (title != null && title.length() > 0) {
			titleTextView.setText(title);
		}

		TextView messageTextView = (TextView) rootView.findViewById(R.id.message);
		if (maxLines > 0) {
			messageTextView.setMaxLines(maxLines);
		}
		if (message instanceof String) {
			if (StringUtils.isNotEmpty((String) message)) {
				messageTextView.setText((String) message);
			}
		} else if (message instanceof SpannableStringBuilder) {
			messageTextView.setText((SpannableStringBuilder) message);
		}
		if (gravity != -1) {
			messageTextView.setGravity(gravity);
		}
		// Null or empty texts keep the labels defined in the layout.
		if (firstButtonText != null && firstButtonText.length() > 0) {
			button1.setText(firstButtonText);
		}
		if (secondButtonText != null && secondButtonText.length() > 0) {
			button2.setText(secondButtonText);
		}
		if (thirdButtonText != null && thirdButtonText.length() > 0) {
			button3.setText(thirdButtonText);
		}
		if (fourthButtonText != null && fourthButtonText.length() > 0) {
			button4.setText(fourthButtonText);
		}
		if (fifthButtonText != null && fifthButtonText.length() > 0) {
			button5.setText(fifthButtonText);
		}

		if (customView != null) {
			FrameLayout customContentViewLayout = (FrameLayout) rootView.findViewById(R.id.customContentViewLayout);
			customContentViewLayout.addView(customView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume; for example, setWidth(280) sets the card width to
		// AppUtils.pxToDp(280), and the -1 default keeps the layout width.
		if (width != -1) {
			ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
			layoutParams.width = (int) AppUtils.pxToDp(width);
			card.setLayoutParams(layoutParams);
		}
	}

	public void setMaxLines(int lines) {
		maxLines = lines;
	}

	public void setMessage(Object m) {
		message = m;
	}

	public void setMessageGravity(int g) {
		gravity = g;
	}

	/**
	 * Only the left button is shown in ONE mode; the middle and right buttons are used only in
	 * THREE mode.
	 */
	public void setFirstButton(String title, View.OnClickListener listener) {
		firstButtonText = title;
		firstButtonListener = listener;
	}

	public void setFirstThreeButtons(String titleFirst, View.OnClickListener listenerFirst, String titleSecond, View.OnClickListener listenerSecond, String titleThird, View.OnClickListener listenerThird) {
		firstButtonText = titleFirst;
		firstButtonListener = listenerFirst;

		secondButtonText = titleSecond;
		secondButtonListener = listenerSecond;

		thirdButtonText = titleThird;
		thirdButtonListener = listenerThird;
	}

	/**
	 * These two are shown only in TWO mode, the default when none is given.
	 */
	public void setLastTwoButtons(String titleFourth, View.OnClickListener listenerFourth, String titleFifth, View.OnClickListener listenerFifth) {
		fourthButtonText = titleFourth;
		fifthButtonText = titleFifth;

		fourthButtonListener = listenerFourth;
		fifthButtonListener = listenerFifth;
	}

	public void setTitle(String t) {
		title = t;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
