/*
 * Shows one saved reading passed in through fragment arguments (its time, value, source and
 * optional note) and lets the user close the screen or, on phones, confirm an edit. onCreate
 * copies the arguments into fields, and onViewCreated then builds the views from those fields, so
 * the arguments must be set before the fragment is created. Tablet and phone layouts are wired
 * differently. On phones, confirming the edit dialog posts this class's simple name on the default
 * EventBus, sends a data request for the stored date and tag, and pops the back stack.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.StringHolder;
import app.session2.HealthSettings;
import app.util.AppUtils;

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
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.greenrobot.eventbus.EventBus;

public class HBDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Holds the single "tag" argument, which uploadRecord passes as the request's tag list.
     */
    List tags = new ArrayList();
    /**
     * Passed by uploadRecord as both the start and the end date of the request.
     */
    String date = "";
    /**
     * Epoch milliseconds as a decimal string; setupViews parses it for the title.
     */
    String timestamp = "";
    String value = "";
    String source = "";
    String note = "";

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_record_hb_detail_ipad;
        } else {
            return R.layout.fragment_record_hb_detail;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, so absent keys replace the
            // empty-string defaults with null and the tag list can hold a null entry.
            tags.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            value = bundle.getString("value");
            source = bundle.getString("source");
            note = bundle.getString("note");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    private void setupViews() {
        if (AppUtils.isTablet()) {
            ((ImageView) rootView.findViewById(R.id.goback)).setOnClickListener(this);

            ((ConstraintLayout) rootView.findViewById(R.id.close)).setOnClickListener(this);

            // Tablet detail panel: it takes focus and consumes every touch so that taps do not
            // fall through to views beneath it.
            ConstraintLayout cl = rootView.findViewById(R.id.record_detail_inspection_report);
            cl.requestFocus();
            cl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //prevent touch event pass to parent view
                    return true;
                }
            });

            LinearLayout llLayout = rootView.findViewById(R.id.layout);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated without a parent and added with MATCH_PARENT params so the edit component
            // fills the layout; its right-hand icon is then hidden and its background forced to
            // white.
            View itemView = getLayoutInflater().inflate(R.layout.component_record_hb_edit, null);
            llLayout.addView(itemView, params);
            itemView.findViewById(R.id.iv_right).setVisibility(View.GONE);
            itemView.findViewById(R.id.shadowLayout).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            ((ConstraintLayout) rootView.findViewById(2131297121)).setOnClickListener(this);
            // Phone layout: the root consumes all touches for the same reason, and the view with
            // id 2131297121 closes the screen through onClick.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, final MotionEvent event){
                    //prevent touch event pass to parent view
                    return true;
                }
            });
            ((ImageView) rootView.findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity passed to this callback supplies the fragment manager that
                    // shows the dialog and later pops the back stack.
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {
                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(
                                    2,
                                    2131951953,
                                    PHRDialogFragment.BUTTON_MODE.TWO);

                            dialog.setTitle(getString(R.string.dialog_tips));
                            dialog.setMessage(getString(R.string.dialog_edit_record_message, getString(R.string.hb_title)));

                            dialog.setLastTwoButtons(getString(R.string.dialog_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.dialog_allen_fine), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Order on confirm: announce the edit to EventBus subscribers
                                    // by this class's simple name, send the data request, then
                                    // dismiss the dialog and pop this fragment off the back stack.
                                    EventBus.getDefault().post(new StringHolder(HBDetailFragment.class.getSimpleName()));
                                    uploadRecord();
                                    dialog.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });

                            // Not cancelable, so back presses and outside taps leave it open; only
                            // its two buttons dismiss it.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface a) {
                                }
                            });

                            dialog.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }

        final TextView txt_title = (TextView) rootView.findViewById(R.id.title);
        Calendar cal = Calendar.getInstance();
        // The timestamp is read as epoch milliseconds and shown in the device's default time zone;
        // a null or non-numeric value makes parseLong throw here.
        cal.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        txt_title.setText(sdf.format(cal.getTime()));
        TextView txt_source = ((TextView) rootView.findViewById(R.id.source));
        TextView txt_single = ((AppCompatTextView) rootView.findViewById(R.id.single));
        txt_source.setText(source);
        txt_single.setText(value);

        // Note
        if (note != null && note.length() > 0) {
            rootView.findViewById(R.id.cl_remarks).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_remarks)).setText(note);
        }
    }

    private void uploadRecord() {
        // Builds one request whose start and end dates are both the stored date, filtered by the
        // stored tag list, with the device name as the patient identifier.
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String queryDate = date;
        String assignedPatientID = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6, queryDate, queryDate, tags, assignedPatientID, true);
    }

    @Override
    public void onClick(View v) {
        // All three closing controls pop the back stack; getActivity() must be non-null when they
        // are clicked.
        switch (v.getId()) {
            case R.id.close:
            case 2131297121:
            case R.id.goback:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
                break;
        }
    }//onClick
}
