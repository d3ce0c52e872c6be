/*
 * Shows one stored record whose date, timestamp, value, source, note and tag arrive as string
 * arguments; onCreate copies them into fields and initViews draws them once onViewCreated runs.
 * getLayoutId and initViews both branch on AppUtils.isTablet(), so each wires only the views of
 * its own layout. On tablets the close button and a body tap pop the back stack. On phones the
 * close image opens a two-button confirmation dialog, and confirming posts a StringHolder on the
 * default EventBus, sends a request through PhrRequestService and pops the back stack.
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

public class HCTDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Holds the single tag read from the arguments and is passed as the tag list in uploadRecord;
     * if the bundle has no "tag", the element added is null.
     */
    List tags = new ArrayList<>();
    String date = "";
    /**
     * Epoch milliseconds as decimal text, parsed with Long.parseLong in initViews, so it must hold
     * digits before the view is built.
     */
    String timestamp = "";
    String hctValue = "";
    String source = "";
    String note = "";

    /**
     * Needs rootView to exist, which is why onViewCreated calls it; the tablet branch looks up ids
     * of the tablet layout and the phone branch those of the phone layout.
     */
    private void initViews() {

        TextView tTitle;
        ConstraintLayout layoutBody;
        ConstraintLayout layoutConfirm;

        if (AppUtils.isTablet()) {
            ImageView btnClose;
            btnClose = (ImageView) rootView.findViewById(R.id.close);
            btnClose.setOnClickListener(this);
            layoutBody = (ConstraintLayout) rootView.findViewById(R.id.layout_body);
            layoutBody.setOnClickListener(this);

            layoutConfirm = (ConstraintLayout) rootView.findViewById(R.id.layout_confirm);
            layoutConfirm.requestFocus();
            // Returning true consumes every touch on the confirm area, so the touch is not passed
            // on to the views beneath it.
            layoutConfirm.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            LinearLayout listLayout = (LinearLayout) rootView.findViewById(R.id.list_layout);
            View summary = getLayoutInflater().inflate(R.layout.include_bilirubin_summary, null);
            listLayout.addView(summary,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            summary.findViewById(R.id.icon).setVisibility(View.GONE);
            summary.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            // Looks the body up by a raw numeric id; onClick lists the same number as a case, so a
            // tap on this view closes the fragment.
            layoutBody = (ConstraintLayout) rootView.findViewById(2131297121);
            layoutBody.setOnClickListener(this);

            // swallow touches so they don't reach the views underneath
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ImageView imgClose = (ImageView) rootView.findViewById(R.id.img_close);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built and shown only once an activity is available, using that
                    // activity's fragment manager.
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {
                            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, R.style.MyDialogFragment, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialogFragment.setTitle(getString(R.string.group_exam_hct_del_prompt_title));
                            String itemName = getString(R.string.group_exam_text_hct);
                            dialogFragment.setMessage(getString(R.string.group_exam_hct_text_del_prompt_content, itemName));
                            dialogFragment.setLastTwoButtons(getString(R.string.group_exam_hct_text_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogFragment.dismiss();
                                }
                            }, getString(R.string.group_meal_text_delete), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The StringHolder carries this class's simple name, so
                                    // subscribers can tell which detail screen is closing;
                                    // popBackStack then removes this fragment.
                                    EventBus.getDefault().post(new StringHolder(HCTDetailFragment.class.getSimpleName()));
                                    uploadRecord();
                                    dialogFragment.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });
                            // With cancelable off, a back press or an outside touch does not
                            // dismiss the dialog; only its two buttons close it.
                            dialogFragment.setCancelable(false);
                            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                }
                            });
                            dialogFragment.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }

        tTitle = (TextView) rootView.findViewById(R.id.title);
        Calendar currentTime = Calendar.getInstance();
        // Formats as year/month/day with 24-hour hour:minute, using the Taiwan locale and the
        // default time zone of Calendar.getInstance().
        currentTime.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        tTitle.setText(sdf.format(currentTime.getTime()));

        TextView tvSource = (TextView) rootView.findViewById(R.id.tv_source);
        TextView tvValue = (AppCompatTextView) rootView.findViewById(R.id.tv_value);
        tvSource.setText(source);
        tvValue.setText(hctValue);
        String noteContent = note;
        // The note row keeps the visibility the layout declares unless the note is non-null and
        // non-empty, in which case it is shown and filled.
        if(noteContent != null && noteContent.length() > 0) {
            View layout = rootView.findViewById(R.id.layout_note);
            layout.setVisibility(View.VISIBLE);
            TextView tNote = (TextView) rootView.findViewById(R.id.tv_note);
            tNote.setText(note);
        }
    }

    /**
     * Sends the stored tokens and the device name, with the record's date as both ends of the
     * range and the one-element tags list.
     */
    private void uploadRecord() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String date = this.date;
        String accessKey = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6,
                date, date, tags, accessKey,true);
    }

    @Override
    public void onClick(View view) {
        // Close controls and body taps from both layouts end here and pop the back stack; clicks
        // on any other view are ignored.
        switch (view.getId()) {
            case R.id.close:
            case 2131297121:
            case R.id.layout_body:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, including an empty timestamp that
        // initViews cannot parse, so arguments must be supplied.
        Bundle bundle = getArguments();
        if(bundle != null) {
            tags.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            hctValue = bundle.getString("hct");
            source = bundle.getString("source");
            note = bundle.getString("note");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        // Uses the same isTablet check as initViews, so the layout inflated here is the one whose
        // ids initViews looks up.
        if(AppUtils.isTablet())
            return R.layout.fragment_dialog_bilirubin_detail;
        else
            return R.layout.fragment_br_detail;
    }
}
