/*
 * Shows one stored measurement passed in as fragment arguments and lets the user close it or, on
 * phones, confirm an upload of that record. onCreate copies the argument strings into fields, and
 * onViewCreated then calls setupViews, which reads those fields to fill the title, source, value
 * and note views, so the arguments must be set before the fragment is created. Tablet and phone
 * layouts get different close controls. On phones, the check image opens a two-button confirmation
 * dialog whose confirming button posts an event, calls uploadRecord and pops the back stack.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.event.StringHolder;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.session2.HealthSettings;
import app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TcDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Raw list that receives only the "tag" argument in onCreate and is passed to the request as
     * its tag list; a missing key adds null.
     */
    List tags = new ArrayList<>();
    String date = "";
    /**
     * Holds epoch milliseconds as text; setupViews parses it with Long.parseLong, which throws
     * NumberFormatException when the argument is absent or not numeric.
     */
    String timestamp = "";
    String value = "";
    String source = "";
    String note = "";

    @Override
    public int getLayoutId() {
        // The layout depends on device class, and setupViews looks up different view ids for each
        // branch.
        return AppUtils.isTablet() ? 2131493241 : 2131493246;
    }

    private void setupViews() {
        if(AppUtils.isTablet()) {
            ((ImageView) rootView.findViewById(R.id.image_close)).setOnClickListener(this);
            ((ConstraintLayout) rootView.findViewById( R.id.close_layout_tablet)).setOnClickListener(this);

            // swallow touch events on the container
            final View absoluteLayout= (ConstraintLayout) rootView.findViewById(R.id.fragment_container);
            // The inner container consumes every touch by returning true, so taps inside the panel
            // do not reach views behind it.
            absoluteLayout.requestFocus();
            absoluteLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            LinearLayout forAddOverviewView = (LinearLayout)rootView.findViewById(R.id.fragment_for_add);
            // A second layout is inflated into fragment_for_add at full width and height, then its
            // title is hidden and its background set to white.
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
            final View shareLayout = getLayoutInflater().inflate(2131493247, null);
            forAddOverviewView.addView(shareLayout, params);
            shareLayout.findViewById(R.id.upload_Title).setVisibility(View.GONE);
            shareLayout.findViewById(R.id.upload_background).setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {
            ((ConstraintLayout) rootView.findViewById(R.id.fragment_layout)).setOnClickListener(this);
            // On phones the root view swallows touches the same way, while the fragment_layout
            // click listener closes the screen.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ((ImageView) rootView.findViewById(R.id.imageCheck)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built only once an activity is available, and that activity
                    // supplies the fragment manager used below.
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(FragmentActivity activity) {
                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(getString(2131886442));
                            dialog.setMessage(getString(2131886441, getString(2131887322)));
                            dialog.setLastTwoButtons(getString(2131886432),
                                    new View.OnClickListener() { public void onClick(View view) { dialog.dismiss(); } },
                                    getString(2131886436),
                                    new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // The event carries this class's simple name so
                                            // subscribers can tell where it came from; it is
                                            // posted before the upload request starts.
                                            EventBus.getDefault().post(new StringHolder(TcDetailFragment.class.getSimpleName()));
                                            uploadRecord();
                                            dialog.dismiss();
                                            // After confirming, the detail screen is removed as
                                            // well as the dialog.
                                            activity.getSupportFragmentManager().popBackStack();
                                        }
                                    });
                            // The dialog is not cancelable, so only its two buttons can close it.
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

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        Calendar cal = Calendar.getInstance();
        // The default time zone applies, and the pattern gives a 24-hour time; Locale.TAIWAN only
        // selects the formatting symbols.
        cal.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        String datetime = sdf.format(cal.getTime());
        titleView.setText(datetime);

        TextView textSource = (TextView) rootView.findViewById(R.id.tvSource);
        TextView textDetail = (AppCompatTextView) rootView.findViewById(R.id.tvDetail);
        textSource.setText(source);
        textDetail.setText(value);

        // A null or empty note leaves tvNote2 at whatever visibility the layout declares.
        if(note != null && note.length() >0){
            rootView.findViewById(R.id.tvNote2).setVisibility(View.VISIBLE);
            TextView textNote = (TextView) rootView.findViewById(R.id.tvNote);
            textNote.setText(note);
        }
    }

    private void uploadRecord() {
        String appToken = PhrDataStore.getInstance().getApToken();
        String access_token = PhrDataStore.getInstance().getAccessToken();
        String deviceId = HealthSettings.getInstance().getDeviceName();

        // The same date is passed as both range bounds, together with the single-tag list and the
        // device name from HealthSettings.
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(appToken, access_token, 6, date, date, tags, deviceId, true);
    }

    @Override
    public void onClick(View view) {
        // Only the three close ids pop the back stack; the phone's check image has its own
        // listener.
        switch (view.getId()) {
            case R.id.image_close:
            case R.id.close_layout_tablet:
            case R.id.fragment_layout: {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the fields keep their empty defaults, and setupViews then fails when
        // it parses the timestamp.
        if(bundle != null) {
            tags.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            value = bundle.getString("value");
            source = bundle.getString("source");
            note = bundle.getString("note");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews runs here because it needs rootView and the fields that onCreate filled.
        setupViews();
    }
}
