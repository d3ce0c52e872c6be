/*
 * Shows one step-count record taken from the fragment arguments: onCreate copies and formats the
 * strings, then onViewCreated hands off to bindViews to fill the views. Tablet and phone use
 * different layouts, picked in getLayoutId by the same AppUtils.isTablet check that bindViews
 * branches on, so each branch looks up only ids from its own layout. On phone, the back button
 * asks for confirmation. On yes, it posts a StringHolder event, queues a quantity request for the
 * record's date through uploadRecord, and pops the back stack. The tablet close controls and the
 * phone root pop directly through onClick.
 */
package com.galvonex.app.phr.fragment.management.record;

import org.greenrobot.eventbus.EventBus;
import app.event.StringHolder;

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

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StepsDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * When arguments exist, onCreate adds exactly one element, the "tag" argument, which is null
     * if that key is absent; uploadRecord sends this list as the request's tags.
     */
    List tags = new ArrayList();
    /**
     * All display and upload values start as empty strings and are overwritten from the arguments
     * in onCreate; steps and calorie are stored already grouped by thousands.
     */
    String date = "";
    String timestamp = "";
    String steps = "";
    String calorie = "";
    String pulse = "";
    String source = "";
    String note = "";

    private void bindViews()
    {
        // Tablet branch: only the ids below exist in the tablet layout, and btn_back and cl_root
        // are wired only in the phone branch.
        if (AppUtils.isTablet()) {
            ((ImageView) rootView.findViewById(R.id.back_button)).setOnClickListener(this);
            ((ConstraintLayout) rootView.findViewById(R.id.cl_cancel)).setOnClickListener(this);

            View cl_steps_container = (ConstraintLayout) rootView.findViewById(R.id.cl_steps_container);
            cl_steps_container.requestFocus();

            // Returning true consumes every touch on the container, so touches never reach the
            // views beneath it.
            cl_steps_container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            LinearLayout ll_bp = (LinearLayout) rootView.findViewById(R.id.ll_chart);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated without a parent, so its layout params come from the MATCH_PARENT params
            // passed to addView and it fills ll_chart.
            View chartAreaView = getLayoutInflater().inflate(R.layout.widget_chart_area, null);
            ll_bp.addView(chartAreaView, params);
            // The embedded chart widget's own title is hidden and its chart container gets a white
            // background.
            chartAreaView.findViewById(R.id.tv_chart_title).setVisibility(View.GONE);
            chartAreaView.findViewById(R.id.fl_chart_container).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            ((ConstraintLayout) rootView.findViewById(R.id.cl_root)).setOnClickListener(this);
            // Phone: the root consumes all touches so they don't fall through to views underneath
            // this fragment.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ((ImageView) rootView.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The dialog is built only once the callback supplies the activity, whose
                    // fragment manager both shows the dialog and later pops this fragment.
                    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity)
                        {
                            // Two-button dialog: "no" only dismisses and leaves the user on this
                            // screen, while "yes" leaves it.
                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.DialogTheme, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(StepsDetailFragment.this.getString(R.string.please_double_check));
                            dialog.setMessage(StepsDetailFragment.this.getString(R.string.body_editor_exit_dialog_message, StepsDetailFragment.this.getString(R.string.information_record)));
                            dialog.setLastTwoButtons(StepsDetailFragment.this.getString(R.string.no), new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            }, StepsDetailFragment.this.getString(R.string.yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    // Order of steps: the event carrying this class's simple name
                                    // is posted first, then the request is queued, the dialog
                                    // dismissed and this fragment popped.
                                    EventBus.getDefault().post(new StringHolder(StepsDetailFragment.class.getSimpleName()));

                                    uploadRecord();
                                    dialog.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });
                            // The dialog is not cancelable, so a back press or an outside tap
                            // can't close it and the user has to pick a button; the dismiss
                            // listener does nothing.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {}
                            });

                            dialog.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }


        TextView tvTitle = (TextView) rootView.findViewById(R.id.title);
        Calendar calendar = Calendar.getInstance();
        // timestamp must parse as epoch milliseconds; the empty default left when there are no
        // arguments, or any non-numeric text, throws NumberFormatException here. The title is
        // shown with a 24-hour pattern down to minutes.
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        tvTitle.setText(sdf.format(calendar.getTime()));

        TextView sourceA = (TextView) rootView.findViewById(R.id.tv_source_a);
        TextView sourceB = (TextView) rootView.findViewById(R.id.tv_source_b);

        AppCompatTextView tvSteps = (AppCompatTextView) rootView.findViewById(R.id.tv_steps);
        AppCompatTextView tvConsume = (AppCompatTextView) rootView.findViewById(R.id.tv_consume);
        AppCompatTextView tvHeartRate = (AppCompatTextView) rootView.findViewById(R.id.tv_heart_rate);

        // The same source text is shown in both source views.
        sourceA.setText(source);
        sourceB.setText(source);

        tvSteps.setText(steps);
        tvConsume.setText(calorie);
        tvHeartRate.setText(pulse);

        // The note block cl_info is made visible only for a non-empty note; otherwise it keeps the
        // visibility set in the layout.
        if (note != null && note.length() > 0) {
            rootView.findViewById(R.id.cl_info).setVisibility(View.VISIBLE);
            TextView tv_note = (TextView) rootView.findViewById(R.id.tv_note);
            tv_note.setText(note);
        }
    }

    private void uploadRecord() {

        // The data store's access token is sent in the unit_id position of the request.
        String ap_token = PhrDataStore.getInstance().getApToken();
        String unit_id = PhrDataStore.getInstance().getAccessToken();
        String date = this.date;
        // The record's date field is used as both the start and the end of the requested range,
        // together with the one-element tags list.
        String device_name = HealthSettings.getInstance().getDeviceName();

        // 6: steps record type
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(ap_token, unit_id, 6, date, date, tags, device_name, true);
    }

    @Override
    public int getLayoutId()
    {
        // Must stay in step with the branch in bindViews, since each branch looks up ids that
        // exist only in its own layout.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_steps_detail_tablet;
        } else {
            return R.layout.fragment_steps_detail;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its empty default, and bindViews then fails parsing
        // the empty timestamp.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tags.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            // Each numeric string passes through AppUtils.stripDecimal before it is formatted
            // below.
            steps = AppUtils.stripDecimal(bundle.getString("steps"));
            calorie = AppUtils.stripDecimal(bundle.getString("calorie"));
            pulse = AppUtils.stripDecimal(bundle.getString("pulse"));
            source = bundle.getString("source");
            note = bundle.getString("note");

            // ",##0" groups thousands with the locale's separator: steps "12345" becomes "12,345"
            // in a locale that uses commas. Integer.valueOf needs steps to be an integer string
            // here; null or non-integer text throws.
            DecimalFormat decimalFormat = new DecimalFormat(",##0");
            steps = decimalFormat.format(Integer.valueOf(steps));
            // Calorie is grouped the same way only when present; null or empty becomes "".
            if (calorie != null && calorie.length() > 0) {
                calorie = decimalFormat.format(Integer.valueOf(calorie));
            } else {
                calorie = "";
            }
            // Pulse only has null turned into ""; it is not grouped by thousands.
            if (pulse == null || pulse.length() == 0) {
                pulse = "";
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // back_button and cl_cancel (tablet) and cl_root (phone) all pop this fragment without
        // confirmation or upload; btn_back uses its own listener and never comes here.
        // getActivity() must be attached.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.back_button:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.cl_root:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.cl_cancel:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
