/*
 * Shows one blood-pressure reading taken from the fragment arguments. onCreate copies the
 * arguments into string fields, and setUpViews, run from onViewCreated, writes them into the
 * title, source, systolic, diastolic, pulse and optional note views. Tablets get a card whose
 * close icon or surrounding layout closes the fragment. Phones get a full layout whose back button
 * opens a confirm dialog. Confirming posts a StringHolder with this class's simple name on the
 * default EventBus, sends a data request for the reading's date through PhrRequestService, and
 * pops the back stack.
 */
package com.galvonex.app.phr.fragment.management.record;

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

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BPDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Filled in onCreate with the single "tag" argument, then passed unchanged to the request call
     * in uploadRecord.
     */
    List records = new ArrayList();
    /**
     * These fields default to empty and are overwritten from the arguments. Bundle.getString
     * yields null for a missing key, so after onCreate any of them may be null.
     */
    String date = "";
    String timestamp = "";
    String systolic = "", diastolic = "", pulse = "";
    String source = "";
    String note = "";

    /**
     * Branches on AppUtils.isTablet, the same test getLayoutId uses, so each branch looks up views
     * from the layout that was inflated. It needs rootView, so it runs from onViewCreated.
     */
    private void setUpViews() {
        if(AppUtils.isTablet() == true) {
            ((ImageView) rootView.findViewById(R.id.date_close)).setOnClickListener(this);
            ConstraintLayout clContent = (ConstraintLayout) rootView.findViewById(R.id.ui_rl_layout);
            clContent.setOnClickListener(this);
            ConstraintLayout clGroup = (ConstraintLayout) rootView.findViewById(R.id.date_group);
            clGroup.requestFocus();
            // Returning true marks every touch on the card group as handled, so the group itself
            // never produces a click.
            clGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            ViewGroup container = (LinearLayout) rootView.findViewById(R.id.mainContent);
            ViewGroup.LayoutParams childViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated without a parent and added with MATCH_PARENT params so it fills
            // mainContent. The icon is hidden and the header is painted white for the tablet card.
            View child = getLayoutInflater().inflate(R.layout.item_bp_detail, null);
            container.addView(child, childViewParams);
            child.findViewById(R.id.icon).setVisibility(View.GONE);
            child.findViewById(R.id.rl_header).setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {
            ConstraintLayout cl = (ConstraintLayout) rootView.findViewById(R.id.details_container);
            cl.setOnClickListener(this);
            // The root consumes every touch, so on phones taps that miss other views do not fall
            // through to views beneath this fragment.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            ((ImageView) rootView.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // runWhenActivityReady supplies the host activity, whose fragment manager both
                    // shows the dialog and later pops this fragment.
                    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {

                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.PHRDialogTheme, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(getString(R.string.phr_dialog_record_bp_recorded_title));
                            dialog.setMessage(getString(R.string.phr_dialog_record_bp_recorded_message, getString(R.string.info_phr_tab_record_bp)));
                            dialog.setLastTwoButtons(getString(R.string.gear_recognition_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            }, getString(R.string.gear_forget_alert_yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Posted before the upload and the pop so subscribers can
                                    // react by matching the simple name. HBChartFragment uses the
                                    // same pattern, starting its spinner on HBDetailFragment's
                                    // name.
                                    final StringHolder holder = new StringHolder(BPDetailFragment.class.getSimpleName());
                                    EventBus.getDefault().post(holder);

                                    uploadRecord();
                                    dialog.dismiss();
                                    activity.getSupportFragmentManager()
                                            .popBackStack();

                                }
                            });
                            // Not cancelable, so only the two buttons close the dialog. The
                            // dismiss listener does nothing.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }
        TextView tvTitle = (TextView) rootView.findViewById(R.id.title);
        Calendar cal = Calendar.getInstance();
        // timestamp must be a decimal string of epoch milliseconds. Long.parseLong throws
        // NumberFormatException on the empty default or on null.
        cal.setTimeInMillis(Long.parseLong(timestamp));
        // Uses Locale.TAIWAN and the default time zone that Calendar.getInstance picks up.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        tvTitle.setText(sdf.format(cal.getTime()));
        TextView tvSource = (TextView) rootView.findViewById(R.id.tv_source);
        TextView tvSourceCopy = (TextView) rootView.findViewById(R.id.tv_source_copy);
        AppCompatTextView tvSystolic = (AppCompatTextView) rootView.findViewById(R.id.tv_systolic);
        AppCompatTextView tvDiastolic = (AppCompatTextView) rootView.findViewById(R.id.tv_diastolic);
        AppCompatTextView tvPulse = (AppCompatTextView) rootView.findViewById(R.id.tv_pulse);
        tvSource.setText(source);
        tvSourceCopy.setText(source);
        tvSystolic.setText(systolic);
        tvDiastolic.setText(diastolic);
        tvPulse.setText(pulse);

        // The note row is made visible only for a non-empty note. Otherwise it keeps the
        // visibility the layout gives it.
        if(note != null && note.length() > 0) {
            rootView.findViewById(R.id.ll_note).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_note)).setText(note);
        }
    }

    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? R.layout.phr_fragment_record_bp_details_tablet : R.layout.phr_fragment_record_bp_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default and records stays empty.
        if (bundle != null) {
            records.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            // Only the three measurements go through AppUtils.stripDecimal. Source and note are
            // kept as given.
            systolic = AppUtils.stripDecimal(bundle.getString("systolic"));
            diastolic = AppUtils.stripDecimal(bundle.getString("diastolic"));
            pulse = AppUtils.stripDecimal(bundle.getString("pulse"));
            source = bundle.getString("source");
            note = bundle.getString("note");
        }
    }

    /**
     * Requests a single day: the stored date string is both start and end, and records carries the
     * one tag. The tokens and device name come from their singletons. The result is not awaited,
     * because the caller pops the back stack right after.
     */
    private void uploadRecord() {
        String ApToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        String day = date;
        String device = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(ApToken, token,
                6, day, day, records, device, true);
    }

    @Override
    public void onClick(View v) {
        // The close icon, the tablet background and the phone details container all pop this
        // fragment. Other ids are ignored.
        switch (v.getId()) {
            case R.id.date_close:
            case R.id.ui_rl_layout:
            case R.id.details_container:
                getActivity().getSupportFragmentManager()
                        .popBackStack();
                break;
        }
    }
}
