/*
 * Shows one reading whose values arrive as fragment arguments. onCreate copies the argument
 * strings into fields, and onViewCreated then calls setupViews, which puts the formatted time in
 * the title and fills the text views with source, SpO2, pulse and an optional note. Tablet and
 * phone layouts differ in which controls close the screen. On phones, one button opens a
 * two-button confirm dialog whose second button posts a StringHolder event naming this class,
 * sends a request through uploadRecord and pops the back stack.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.StringHolder;
import org.greenrobot.eventbus.EventBus;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SPO2DetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Argument values copied in onCreate. They keep these empty defaults when the fragment has no
     * arguments, and any of them becomes null when its key is absent from the bundle.
     */
    String date = "";
    String timestamp = "";
    String spo2 = "";
    String pulse = "";
    String source = "";
    String note = "";
    /**
     * Holds the single "tag" argument; uploadRecord passes the whole list to the request service.
     */
    List tags = new ArrayList<>();

    /**
     * Needs rootView inflated from getLayoutId, so it runs from onViewCreated. The ids looked up
     * in each branch belong to the tablet or phone layout chosen there by the same isTablet check.
     */
    private void setupViews() {
        if (AppUtils.isTablet()) {
            rootView.findViewById(2131297326).setOnClickListener(this);
            rootView.findViewById(2131297111).setOnClickListener(this);

            View v = rootView.findViewById(2131297585);
            v.requestFocus();
            // Returning true consumes every touch on this view, so touches do not fall through to
            // views behind the fragment.
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view_, MotionEvent motionevent) {
                    return true;
                }
            });

            LinearLayout content = rootView.findViewById(2131298697);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflates a second layout with no parent and adds it to fill the content container.
            // One of its children is then hidden and another gets a white background.
            View splited = getLayoutInflater().inflate(2131493243, null);
            content.addView(splited, params);

            splited.findViewById(2131297158).setVisibility(View.GONE);
            splited.findViewById(2131297897).setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            rootView.findViewById(2131297121).setOnClickListener(this);
            rootView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view_, MotionEvent motionevent) {
                    return true;
                }
            });

            rootView.findViewById(2131296908).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {
                            // The dialog is built only once the activity is ready, because both
                            // showing it and the back-stack pop in its confirm handler use that
                            // activity's fragment manager.
                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(
                                    2,
                                    2131951953,
                                    PHRDialogFragment.BUTTON_MODE.TWO);

                            dialog.setTitle(getString(2131886442));
                            dialog.setMessage(getString(2131886441, getString(2131887319)));

                            dialog.setLastTwoButtons(getString(2131886432), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            }, getString(2131886436), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Posting first lets subscribers that compare the content with
                                    // this class's simple name react before this screen leaves the
                                    // back stack.
                                    EventBus.getDefault().post(new StringHolder(SPO2DetailFragment.class.getSimpleName()));
                                    uploadRecord();
                                    dialog.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });

                            // Not cancelable, so the dialog closes only through one of its two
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

        TextView title = (TextView) rootView.findViewById(R.id.title);
        Calendar calendar = Calendar.getInstance();
        // timestamp must be epoch milliseconds as decimal text, since Long.parseLong throws
        // NumberFormatException for anything else, including the empty default. The title format
        // uses a fixed locale rather than the device's.
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        title.setText(formatter.format(calendar.getTime()));

        TextView tvSourceTitle = (TextView) rootView.findViewById(2131298235);
        TextView tvSource = (TextView) rootView.findViewById(2131298236);
        TextView tvSPO2 = (TextView) rootView.findViewById(2131298237);
        TextView tvPulse = (TextView) rootView.findViewById(2131298226);

        // The same source string fills both the source heading and the source value.
        tvSourceTitle.setText(source);
        tvSource.setText(source);
        tvSPO2.setText(spo2);
        tvPulse.setText(pulse);

        // The note row keeps its layout-defined visibility unless a non-empty note was passed.
        if (note != null && note.length() > 0) {
            rootView.findViewById(2131298703).setVisibility(View.VISIBLE);
            TextView notetv = (TextView) rootView.findViewById(2131298221);
            notetv.setText(note);
        }
    }

    /**
     * Sends the app token, access token and device name, with the date argument as both ends of
     * the range, type code 6 and the tags list. The result is not read here.
     */
    private void uploadRecord() {
        String token = PhrDataStore.getInstance().getApToken();
        String ssoToken = PhrDataStore.getInstance().getAccessToken();
        String Month = date;
        String oid = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(token, ssoToken, 6, Month, Month, tags, oid, true);
    }

    @Override
    public void onClick(View v) {
        // All three ids close the screen by popping the activity's back stack; clicks on any other
        // view routed here do nothing.
        switch (v.getId()) {
            case 2131297121:
            case 2131297111:
            case 2131297326:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Adds the tag even when it is null, so tags holds exactly one element whenever
            // arguments exist.
            tags.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            spo2 = bundle.getString("spo2");
            pulse = bundle.getString("pulse");
            source = bundle.getString("source");
            note = bundle.getString("note");
        }
    }

    @Override
    public int getLayoutId() {
        // Tablet and phone get separate layouts, and setupViews branches on the same check so that
        // the ids it looks up exist.
        if (AppUtils.isTablet()) {
            return 2131493241;
        } else {
            return 2131493242;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
}
