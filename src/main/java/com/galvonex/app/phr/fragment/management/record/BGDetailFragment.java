/*
 * Shows one blood glucose reading passed in through fragment arguments, either as a tablet dialog
 * that embeds a list layout or as a phone overlay. onCreate copies the argument strings into
 * fields, and onViewCreated then calls setupViews, which wires the close handling and fills in the
 * time title, cell background, value, source badge, meal label and optional note. On phones, the
 * cancel button opens a two-button confirmation; confirming posts a loading event, requests data
 * for the record's date and tag through uploadRecord, and pops the back stack. The fields are read
 * by both setupViews and uploadRecord, so they must be filled in onCreate before the view is
 * built.
 */
package com.galvonex.app.phr.fragment.management.record;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
import app.event.StringHolder;
import app.session2.HealthSettings;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so that the tablet close image, the tablet content area and the phone
 * dialog container all share one handler that pops the back stack.
 */
public class BGDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Holds at most the one "tag" argument; it is a list because uploadRecord passes it as the tag
     * list of the request.
     */
    List<String> tags = new ArrayList<>();
    /**
     * These empty defaults last only when there are no arguments; with a Bundle, getString returns
     * null for any missing key and replaces them.
     */
    String date = "";
    String timestamp = "";
    String value = "";
    String meal = "";
    String order = "";
    String source = "";
    String note = "";

    @Override
    public int getLayoutId() {
        // setupViews looks up different view ids for each layout, so this tablet check must agree
        // with the one there.
        if(AppUtils.isTablet()) {
            return R.layout.fragment_bg_detail_tablet;
        } else{
            return R.layout.fragment_bg_detail;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            tags.add(args.getString("tag"));
            date = args.getString("date");
            timestamp = args.getString("timestamp");
            value = args.getString("value");
            meal = args.getString("meal");
            order = args.getString("order");
            source = args.getString("source");
            note = args.getString("note");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {

        if(AppUtils.isTablet()){
            ImageView closeBtn = rootView.findViewById(R.id.closeImg);
            closeBtn.setOnClickListener(this);

            // A click on the outer content area closes the dialog, while the inner area below
            // consumes its own touches so that taps inside it never reach this listener.
            ConstraintLayout convetArea = rootView.findViewById(R.id.contentView);
            convetArea.setOnClickListener(this);

            ConstraintLayout dialogInnerArea = rootView.findViewById(R.id.dialogInnerArea);
            // Gives the inner area focus, which keeps focus inside the dialog rather than on the
            // views behind it.
            dialogInnerArea.requestFocus();
            // Consume touches so they are not passed to the views behind the dialog area
            dialogInnerArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            LinearLayout recordAreaContainer = rootView.findViewById(R.id.recordAreaContainer);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is inflated with no parent, so the fill-parent params are supplied
            // explicitly in addView to make it fill the container.
            View recordAreaView = getLayoutInflater().inflate(R.layout.fragment_bg_list, null);
            recordAreaContainer.addView(recordAreaView, param);

            // In this embedded copy of the list layout, the bottom buttons are hidden and the
            // range list is given a white background.
            recordAreaView.findViewById(R.id.bottom_btns).setVisibility(View.GONE);
            recordAreaView.findViewById(R.id.ll_range_list).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else{
            ConstraintLayout dialogContainer = rootView.findViewById(R.id.dialog_container);
            dialogContainer.setOnClickListener(this);

            // Consume touches so they are not passed to the fragment underneath
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ImageView closeBtn = rootView.findViewById(R.id.cancel);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Building the dialog needs the activity's fragment manager, so it happens
                    // inside the callback that receives the activity.
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(FragmentActivity activity) {

                            final PHRDialogFragment dialog = PHRDialogFragment
                                .newInstance(2,
                                    2131951953,
                                    PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(getString(R.string.cancel_filter_result));
                            dialog.setMessage(getString(R.string.cancel_filter_dialog_msg, getString(R.string.record_list_title1_bloodglucose)));
                            dialog.setLastTwoButtons(getString(R.string.cancel_filter_no), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.cancel_filter_yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The StringHolder carries this class's simple name and is
                                    // posted before the request starts, so subscribers can match
                                    // the loading event to this screen.
                                    StringHolder loadingTag = new StringHolder(BGDetailFragment.class.getSimpleName());
                                    EventBus.getDefault().post(loadingTag);
                                    uploadRecord();
                                    dialog.dismiss();
                                    // Pops this detail fragment off the back stack once the dialog
                                    // is dismissed, returning to the previous screen.
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });
                            // The dialog is not cancelable, so only one of its two buttons closes
                            // it.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                                });

                            dialog.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }

        TextView recordTime = rootView.findViewById(R.id.title);
        Calendar mCalendar = Calendar.getInstance();
        // Precondition: timestamp must be a decimal count of milliseconds since the epoch; an
        // empty or missing value makes parseLong throw.
        mCalendar.setTimeInMillis(Long.parseLong(timestamp));
        // Formats as year/month/day and 24-hour hour:minute in the device's default time zone.
        recordTime.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(mCalendar.getTime()));

        ConstraintLayout dataLayout = rootView.findViewById(R.id.data_layout);
        // The comparison ignores case, and any value other than "before", such as "after" or an
        // empty string, gets the after-meal background.
        if (order.equalsIgnoreCase("before")) {
            dataLayout.setBackgroundResource(R.drawable.bg_list_cell_before);
        } else {
            dataLayout.setBackgroundResource(R.drawable.bg_list_cell_after);
        }

        AppCompatTextView currentValue = rootView.findViewById(R.id.currentValue);
        TextView deviceId = rootView.findViewById(R.id.badgeText);
        TextView mealType = rootView.findViewById(R.id.mealTypeImg);
        deviceId.setText(source);
        currentValue.setText(value);
        // Three meal values are checked: breakfast, lunch and everything else, which falls through
        // to dinner. For example, meal "LUNCH" with order "After" shows after_lunch, and meal
        // "snack" with order "before" shows before_dinner.
        if (meal.equalsIgnoreCase("breakfast")) {
            if (order.equalsIgnoreCase("before")) {
                mealType.setText(getString(R.string.before_breakfast));
            } else {
                mealType.setText(getString(R.string.after_breakfast));
            }
        } else if (meal.equalsIgnoreCase("lunch")) {
            if (order.equalsIgnoreCase("before")) {
                mealType.setText(getString(R.string.before_lunch));
            } else {
                mealType.setText(getString(R.string.after_lunch));
            }
        } else {
            if (order.equalsIgnoreCase("before")) {
                mealType.setText(getString(R.string.before_dinner));
            } else {
                mealType.setText(getString(R.string.after_dinner));
            }
        }

        // The note section stays as the layout defines it unless the note is non-null and
        // non-empty.
        if (note != null && note.length() > 0) {
            rootView.findViewById(R.id.measurementNote).setVisibility(View.VISIBLE);
            TextView noteText = rootView.findViewById(R.id.note);
            noteText.setText(note);
        }
    }

    /**
     * Sends a data request built from the stored tokens, the device name from HealthSettings and
     * this record's date and tag.
     */
    private void uploadRecord() {
        String deviceId = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        // The start date and end date are the same, so the request covers only the record's own
        // date.
        String startDate = date;
        String endDate = date;
        String deviceName = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(deviceId, token,
            6, startDate, endDate, tags, deviceName, true);
    }

    @Override
    public void onClick(View v) {
        // The listed ids come from both layouts, since the tablet and phone branches register
        // different views; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.closeImg:
            case R.id.dialog_container:
            case R.id.contentView:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
