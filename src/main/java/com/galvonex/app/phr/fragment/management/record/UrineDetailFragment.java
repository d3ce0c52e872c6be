/*
 * Shows the details of one stored urine record and, on phones, lets the user delete it. onCreate
 * copies the fragment arguments into fields, and setupViews (run from onViewCreated) renders them
 * into whichever layout getLayoutId picked. On phones the delete button opens a two-button confirm
 * dialog. Confirming posts a StringHolder naming this class on the default EventBus, calls upload
 * to request that day's data for the record's tag, dismisses the dialog and pops the screen
 * without waiting for any result. On tablets, back and delete both go to onClick, which only pops
 * the back stack.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.StringHolder;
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

public class UrineDetailFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Filter sent by upload; onCreate adds the single "tag" argument, so it holds one entry when
     * arguments exist and stays empty otherwise.
     */
    List tags = new ArrayList();
    /**
     * These start as empty strings, but Bundle.getString returns null for a missing key, so after
     * onCreate any of them may be null; note is null-checked for that reason.
     */
    String date = "";
    String timestamp = "";
    String value = "";
    String source = "";
    String note = "";

    /**
     * Runs after the view is inflated from getLayoutId's layout and repeats the same isTablet
     * test, because each branch looks up view ids of its own layout (delete_btn/back_btn versus
     * delete_bt/back_btn_layout).
     */
    private void setupViews() {

        if (AppUtils.isTablet()) {
            ((ImageView) rootView.findViewById(R.id.delete_btn)).setOnClickListener(this);
            ((ConstraintLayout) rootView.findViewById(R.id.back_btn)).setOnClickListener(this);
            ConstraintLayout main_bg = rootView.findViewById(R.id.main_bg);
            main_bg.requestFocus();
            // Consume touches so they don't reach the views underneath
            main_bg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ViewGroup container = (LinearLayout) rootView.findViewById(R.id.parent_fl_edit);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Inflated with no parent, then added with MATCH_PARENT params; its next_edit control
            // is hidden and its top background set to white.
            View builder = getLayoutInflater().inflate(R.layout.layout_device_set_header, null);
            container.addView(builder, layoutParams);
            builder.findViewById(R.id.next_edit).setVisibility(View.GONE);
            builder.findViewById(R.id.top_bg).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            ((ConstraintLayout) rootView.findViewById(R.id.back_btn_layout)).setOnClickListener(UrineDetailFragment.this);
            // Consume touches so they don't reach the views underneath
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ((ImageView) rootView.findViewById(R.id.delete_bt)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deferred until an activity is attached, since the dialog is shown with, and
                    // the screen later popped from, that activity's fragment manager.
                    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {

                            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);

                            dialogFragment.setTitle(getString(R.string.dialog_title));
                            dialogFragment.setMessage(getString(R.string.dialog_message_delete, getString(R.string.record_urine)));
                            dialogFragment.setLastTwoButtons(getString(R.string.dialog_cancel), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogFragment.dismiss();
                                }
                            }, getString(R.string.dialog_confirm), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Listeners receive the StringHolder before upload starts, and
                                    // the screen pops right after; nothing here waits for the
                                    // request to finish.
                                    EventBus.getDefault().post(new StringHolder(UrineDetailFragment.class.getSimpleName()));
                                    upload();
                                    dialogFragment.dismiss();
                                    activity.getSupportFragmentManager().popBackStack();
                                }
                            });
                            // With cancel disabled, the dialog closes only through its two
                            // buttons, and each of them dismisses it.
                            dialogFragment.setCancelable(false);
                            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            dialogFragment.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });

        }

        TextView title = rootView.findViewById(R.id.title);
        Calendar c = Calendar.getInstance();
        // timestamp must hold epoch milliseconds as decimal text; an empty or null value makes
        // Long.parseLong throw. The time is formatted in the default zone on a 24-hour clock, so 2
        // p.m. prints as 14:00.
        c.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        title.setText(sdf.format(c.getTime()));

        TextView source_bt = rootView.findViewById(R.id.source_bt);
        AppCompatTextView source_tv = rootView.findViewById(R.id.source_tv);

        // source_tv is filled with the record's value, not its source.
        source_bt.setText(source);
        source_tv.setText(value);

        // The note divider and text are changed only for a non-empty note; otherwise they keep
        // their layout state.
        if (note != null && note.length() > 0) {
            rootView.findViewById(R.id.hr_bottom_line_note).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.note_tv)).setText(note);
        }
    }

    /**
     * Uses the same date as start and end, so the request covers one day. Tokens and the device
     * name are read fresh from their singletons on each call.
     */
    private void upload() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String startDate = date;
        String endDate = date;
        String device_id = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6,
                startDate, endDate, tags, device_id, true);
    }

    /**
     * Wired to back_btn and delete_btn on tablets and to back_btn_layout on phones; all three just
     * pop this fragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn || id == R.id.back_btn_layout || id == R.id.delete_btn) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its empty default, so setupViews cannot parse the
        // timestamp; callers must supply at least timestamp.
        if (bundle != null) {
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

    @Override
    public int getLayoutId() {
        // Must use the same isTablet test as setupViews so the ids it looks up exist in the layout
        // chosen here.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_management_tablet;
        }
        return R.layout.fragment_urine_detail;
    }
}
