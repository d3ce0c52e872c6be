/*
 * Shows one heartbeat record handed in through fragment arguments and lets the user leave the page
 * or, on phones, delete the record. onCreate copies the "tag", "date", "timestamp", "value",
 * "source" and "note" arguments into fields, and setupViews, run from onViewCreated, reads those
 * fields, so the arguments must be set before the fragment is created. The tablet layout gets
 * close and shade controls plus an inflated record layout with its edit area hidden, while the
 * phone layout gets a back control and a delete icon. Confirming the delete posts a StringHolder
 * carrying this class's simple name, sends the delete request and pops the back stack.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import org.greenrobot.eventbus.EventBus;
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

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HeartbeatDetailFragment extends PHRBaseFragment implements View.OnClickListener
{
    /**
     * Holds the single "tag" argument, which is null if that key is absent, and is passed whole as
     * the tag list of the delete request.
     */
    List tags = new ArrayList();
    /**
     * Filled from the "date" argument and sent as both the date and the hour parameter of the
     * delete request.
     */
    String date = "";
    /**
     * Epoch milliseconds as decimal text; setupViews parses it, so the argument must be present
     * and numeric or Long.parseLong throws.
     */
    String timestamp = "";
    String value = "";
    String source = "";
    String note = "";

    @Override
    public int getLayoutId()
    {
        if (AppUtils.isTablet())
        {
            return R.layout.fragment_heartbeat_detail_tablet;
        }
        else
        {
            return R.layout.fragment_heartbeat_detail;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    private void setupViews()
    {
        if (AppUtils.isTablet())
        {
            ((ImageView) rootView.findViewById(R.id.iv_close)).setOnClickListener(this);
            ((ConstraintLayout) rootView.findViewById(R.id.cl_shade)).setOnClickListener(this);

            ConstraintLayout clDetail = (ConstraintLayout) rootView.findViewById(R.id.cl_detail);
            // The detail panel takes focus and consumes every touch, so taps inside it stop there;
            // only taps that reach cl_shade itself pop the back stack.
            clDetail.requestFocus();
            clDetail.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return true;
                }
            });

            LinearLayout flContainer = (LinearLayout) rootView.findViewById(R.id.frame_layout);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated with no parent, so the layout's own root params are dropped; the
            // MATCH_PARENT params passed to addView make it fill the container instead.
            View dataChangeFragment = getLayoutInflater().inflate(R.layout.fragment_test_record_tablet, null);
            flContainer.addView(dataChangeFragment, layoutParams);
            // The edit area of the inflated record layout is hidden, and its divider is painted
            // white.
            dataChangeFragment.findViewById(R.id.edit_layout).setVisibility(View.GONE);
            dataChangeFragment.findViewById(R.id.divider).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            ((ConstraintLayout) rootView.findViewById(R.id.back)).setOnClickListener(this);

            // On phones the whole root consumes touches, so touches on this page are not passed on
            // to views beneath it.
            rootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return true;
                }
            });

            ((ImageView) rootView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog is built only once the host activity is available; that
                    // activity's fragment manager both shows the dialog and later pops this page.
                    runWhenActivityReady(new ActivityCallback()
                    {
                        @Override
                        public void onActivityReady(FragmentActivity activity)
                        {
                            final PHRDialogFragment dialog;
                            dialog = PHRDialogFragment.newInstance(2, R.style.PhrDialog, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(getString(R.string.confirm));
                            dialog.setMessage(getString(R.string.confirm_data_delete, getString(R.string.heartbeat)));
                            dialog.setLastTwoButtons(getString(R.string.back), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.next), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Subscribers receive this class's simple name as the
                                    // StringHolder content before the delete request is sent; the
                                    // page is popped last, after the dialog is dismissed.
                                    EventBus.getDefault().post(new StringHolder(HeartbeatDetailFragment.class.getSimpleName()));
                                    sendDeleteRequest();
                                    dialog.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });
                            // Not cancelable, so a back press or an outside tap does not close the
                            // dialog; only its two buttons do.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface)
                                {

                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }

        TextView titleTextView = (TextView) rootView.findViewById(R.id.title);
        Calendar calendar = Calendar.getInstance();
        // Shown as year/month/day and 24-hour hour:minute in the device time zone, with
        // Locale.TAIWAN formatting symbols.
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        titleTextView.setText(simpleDateFormat.format(calendar.getTime()));

        TextView sourceTextView = (TextView) rootView.findViewById(R.id.source);
        AppCompatTextView valueTextView = (AppCompatTextView) rootView.findViewById(R.id.value);
        sourceTextView.setText(source);
        valueTextView.setText(value);
        // The note row is made visible only for a non-null, non-empty note; otherwise it keeps
        // whatever visibility the layout gives it.
        if ((note != null) && (note.length() > 0))
        {
            rootView.findViewById(R.id.note_layout).setVisibility(View.VISIBLE);
            TextView noteTextView = (TextView) rootView.findViewById(R.id.note);
            noteTextView.setText(note);
        }
    }

    /**
     * Builds the delete call from the two stored tokens, the "date" argument, the tag list and the
     * current device name from HealthSettings; the remaining parameters are fixed values.
     */
    private void sendDeleteRequest()
    {
        String access = PhrDataStore.getInstance().getApToken();
        String at = PhrDataStore.getInstance().getAccessToken();
        String deleteDate = date;
        String deleteHour = deleteDate;
        String deleteSource = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(access, at, 6, deleteDate, deleteHour, tags, deleteSource, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its empty default and tags stays empty.
        Bundle arg = getArguments();
        if (arg != null)
        {
            tags.add(arg.getString("tag"));
            date = arg.getString("date");
            timestamp = arg.getString("timestamp");
            value = arg.getString("value");
            source = arg.getString("source");
            note = arg.getString("note");
        }
    }

    @Override
    public void onClick(View view)
    {
        // Tablet close and shade and phone back all pop the back stack; the delete icon has its
        // own listener and never reaches here.
        switch (view.getId())
        {
            case R.id.iv_close:
            case R.id.cl_shade:
            case R.id.back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
