/*
 * Shows one temperature record whose strings arrive as fragment arguments: onCreate copies them
 * into fields, and onViewCreated builds the screen from those fields. The tablet layout inflates
 * an extra detail view into a container and wires two close targets. The phone layout wires one
 * close target and a button that opens a two-button dialog. Confirming that dialog posts a
 * StringHolder carrying this class's simple name, sends a request built from the stored tag and
 * date, and pops the back stack. Arguments must be set before onCreate, because setupViews reads
 * the fields they fill.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TemperatureDetailFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Holds at most one element, the "tag" argument, and is passed whole to the request in
     * uploadRecord.
     */
    List tags = new ArrayList();
    /**
     * These fields start empty and are overwritten only when arguments exist; Bundle.getString
     * returns null for a missing key, and only note is null-checked before use.
     */
    String date = "";
    String timestamp = "";
    String value = "";
    String source = "";
    String note = "";

    public TemperatureDetailFragment() {
    }

    @Override
    public int getLayoutId() {
        // setupViews branches on the same isTablet check, so each branch only looks up IDs from
        // the layout chosen here.
        return AppUtils.isTablet() ? 2131493241 : 2131493248;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViews();
    }

    private void setupViews() {
        if (AppUtils.isTablet()) {
            (this.rootView.findViewById(2131297326)).setOnClickListener(this);
            (this.rootView.findViewById(2131297111)).setOnClickListener(this);
            ConstraintLayout mainView = this.rootView.findViewById(2131297585);
            mainView.requestFocus();
            // Consume touches so they do not reach the views underneath.
            mainView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The inflated view is added with match-parent size (-1, -1) and is given no parent at
            // inflation, so the params on the next line decide its size.
            LinearLayout detailCont = this.rootView.findViewById(2131298697);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
            View view1 = this.getLayoutInflater().inflate(2131493249, (ViewGroup) null);
            detailCont.addView(view1, lp);
            view1.findViewById(2131297158).setVisibility(View.GONE);
            view1.findViewById(2131297897).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            (this.rootView.findViewById(2131297121)).setOnClickListener(this);
            // Consume touches so they do not reach the views underneath.
            this.rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            (this.rootView.findViewById(2131296908)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Building the dialog waits until an activity is available; that activity is
                    // captured so the confirm button can pop its back stack later.
                    TemperatureDetailFragment.this.runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {
                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(TemperatureDetailFragment.this.getString(2131886442));
                            // The message string is formatted with a second string resource as its
                            // only argument.
                            dialog.setMessage(TemperatureDetailFragment.this.getString(2131886441, new Object[]{TemperatureDetailFragment.this.getString(2131887323)}));
                            dialog.setLastTwoButtons(TemperatureDetailFragment.this.getString(2131886432), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, TemperatureDetailFragment.this.getString(2131886436), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The event is posted before the request and the pop, so
                                    // subscribers hear about it while this fragment is still on
                                    // the back stack.
                                    EventBus.getDefault().post(new StringHolder(TemperatureDetailFragment.class.getSimpleName()));
                                    TemperatureDetailFragment.this.uploadRecord();
                                    dialog.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });
                            // With cancel disabled, the dialog closes only through one of its two
                            // buttons.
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

        TextView titleTv = this.rootView.findViewById(R.id.title);
        Calendar calendar = Calendar.getInstance();
        // The timestamp argument must be a decimal millisecond count; without arguments it stays
        // empty and Long.parseLong throws NumberFormatException.
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        // The locale is fixed and the calendar uses the default time zone, so the title is always
        // a numeric year/month/day hour:minute string in device-local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        titleTv.setText(sdf.format(calendar.getTime()));

        TextView sourceTv = this.rootView.findViewById(2131298235);
        AppCompatTextView valueTv = this.rootView.findViewById(2131298252);
        sourceTv.setText(source);
        valueTv.setText(value);
        // The note section stays in its layout default state unless the note is non-empty.
        if (note != null && note.length() > 0) {
            (this.rootView.findViewById(2131298703)).setVisibility(View.VISIBLE);
            TextView textView = (TextView) this.rootView.findViewById(2131298221);
            textView.setText(note);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing "tag" key adds a null element, so the list still holds one entry.
            this.tags.add(bundle.getString("tag"));
            this.date = bundle.getString("date");
            this.timestamp = bundle.getString("timestamp");
            this.value = bundle.getString("value");
            this.source = bundle.getString("source");
            this.note = bundle.getString("note");
        }

    }

    private void uploadRecord() {
        PhrDataStore phrDS = PhrDataStore.getInstance();
        String apToken = phrDS.getApToken();
        String accessToken = phrDS.getAccessToken();
        String reportDate = this.date;
        String productId = HealthSettings.getInstance().getDeviceName();
        // The same date string is used as both range ends, so the request covers that single date
        // for the stored tag and the current device name.
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6, reportDate, reportDate, this.tags, productId, true);
    }

    @Override
    public void onClick(View v) {
        // Two of these IDs come from the tablet layout and one from the phone layout; each closes
        // the screen, and any other view is ignored.
        switch (v.getId()) {
            case 2131297111:
            case 2131297121:
            case 2131297326:
                this.getActivity().getSupportFragmentManager().popBackStack();
                return;
            default:
        }
    }
}
