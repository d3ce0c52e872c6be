/*
 * Shows one stored weight record (weight, height, BMI, source, note) and, on phones, deletes it
 * through a confirm dialog. Deletion is a two-step asynchronous sequence linked by EventBus
 * QueueFinishedEvents. First, upload requests that day's data for the weight, Height and BMI tags.
 * When that finishes, onQueueFinished reads the day's rows from PhrDataStore and requests deletion
 * of their files. When the delete finishes, it hides the progress dialog, posts RefreshEvent and
 * StringHolder, and pops the screen. The progressDialog field, shared by showProgress and
 * dismissProgress, stays open across the whole sequence.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;
import app.event.StringHolder;
import app.session2.HealthSettings;
import app.util.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.content.DialogInterface;
import android.database.Cursor;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeightDetailFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Used as the prefix of the progress dialog's fragment tag.
     */
    private static final String TAG = "WeightDetailFragment";

    /**
     * onCreate adds the argument tag plus "Height" and "BMI", so one request covers all three
     * series.
     */
    List tags = new ArrayList();
    String timestamp = "";
    String date = "";
    String weight = "";
    String height = "";
    String bmi = "";
    String source = "";
    String note = "";

    /**
     * Set by showProgress and cleared by dismissProgress, both on the UI thread; null means no
     * dialog is tracked, so an extra dismiss does nothing.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Like the urine screen, the branch here must match the layout getLayoutId picked, because
     * each branch looks up ids of its own layout.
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

            View builder = getLayoutInflater().inflate(R.layout.layout_weight_bmi_set_header, null);
            container.addView(builder, layoutParams);
            builder.findViewById(R.id.next_edit).setVisibility(View.GONE);
            builder.findViewById(R.id.top_bg).setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            ((ConstraintLayout) rootView.findViewById(R.id.back_btn_layout)).setOnClickListener(WeightDetailFragment.this);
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

                    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {

                            final PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);

                            dialogFragment.setTitle(getString(R.string.dialog_title));
                            dialogFragment.setMessage(getString(R.string.dialog_message_delete, getString(R.string.record_weight)));
                            dialogFragment.setLastTwoButtons(getString(R.string.dialog_cancel), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogFragment.dismiss();
                                }
                            }, getString(R.string.dialog_confirm), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Confirm does not pop the screen here. The progress dialog
                                    // stays up until onQueueFinished either sees the delete finish
                                    // or finds nothing to delete.
                                    showProgress();
                                    upload();
                                    dialogFragment.dismiss();
                                }
                            });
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
        // timestamp must be epoch milliseconds as decimal text; an empty or null value makes
        // Long.parseLong throw.
        c.setTimeInMillis(Long.parseLong(timestamp));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        title.setText(sdf.format(c.getTime()));

        TextView source_bt = rootView.findViewById(R.id.source_bt);
        // The weight and BMI sections each show the same source text.
        TextView source_bt_bmi = rootView.findViewById(R.id.source_bt_bmi);
        AppCompatTextView weight_tv = rootView.findViewById(R.id.weight_tv);
        AppCompatTextView height_tv = rootView.findViewById(R.id.height_tv);
        AppCompatTextView bmi_tv = rootView.findViewById(R.id.bmi_tv);

        source_bt.setText(source);
        source_bt_bmi.setText(source);
        weight_tv.setText(weight);
        height_tv.setText(height);
        bmi_tv.setText(bmi);

        if (note != null && note.length() > 0) {
            rootView.findViewById(R.id.hr_bottom_line_note).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.note_tv)).setText(note);
        }
    }

    /**
     * Starts the delete flow: onQueueFinished continues only on a completion of type
     * ACCESS_PHR_DATA_QUANTITY_BY_DATE. The same date is used as start and end, so the request
     * covers one day.
     */
    private void upload() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String startDate = date;
        String endDate = date;
        String device_id = HealthSettings.getInstance().getDeviceName();
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6,
                startDate, endDate, tags, device_id, false);
    }

    /**
     * The id check runs only after an activity is attached. Ids other than the three back/delete
     * ones do nothing.
     */
    @Override
    public void onClick(View v) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                int id = v.getId();
                if (id == R.id.back_btn_layout || id == R.id.delete_btn || id == R.id.back_btn) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Height and BMI are fixed names added after the argument tag, giving three entries;
            // with no arguments, tags stays empty.
            tags.add(bundle.getString("tag"));
            tags.add("Height");
            tags.add("BMI");
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            weight = bundle.getString("weight");
            height = bundle.getString("height");
            bmi = bundle.getString("bmi");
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
        if (AppUtils.isTablet()) {
            return R.layout.fragment_management_tablet;
        }
        return R.layout.fragment_weight_detail;
    }

    // Once the day's records are fetched, delete their files; once deleted, notify listeners and close
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueFinished(QueueFinishedEvent event) {

        // Handles every queue completion while subscribed and ignores other types. When a fetch
        // queues no delete, only the progress dialog is dismissed and the screen stays open.
        if (event.queueType == QueueType.ACCESS_PHR_DATA_QUANTITY_BY_DATE) {
            // Set only when a delete request goes out. If none does, no later event will close the
            // progress dialog, so it is dismissed at the bottom of this branch.
            boolean deleteQueued = false;
            if (event.success) {
                String date_modified = date;
                // Turns slashes into dashes before querying, so a "yyyy/MM/dd" date becomes
                // "yyyy-MM-dd"; a null date makes replace throw.
                date_modified = date_modified.replace("/", "-");
                // The query is keyed only by the day string, and the FileName of every returned
                // row goes into a single delete request.
                Cursor cursor = PhrDataStore.getInstance().queryPhrQuantityByType(date_modified);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        ArrayList<String> fileNames = new ArrayList<>();
                        do {
                            // getColumnIndex returns -1 when the column is absent, and getString
                            // then fails.
                            String fileName = cursor.getString(cursor.getColumnIndex("FileName"));

                            fileNames.add(fileName);
                        } while (cursor.moveToNext());

                        if (fileNames.size() > 0) {
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            PhrRequestService.getInstance().deleteMultiPhrData(apToken, accessToken, fileNames);
                            deleteQueued = true;
                        }
                    }
                }
                // The cursor is closed whenever one was returned, including when it had zero rows.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!deleteQueued) {
                dismissProgress();
            }
        } else if (event.queueType == QueueType.DELETE_MULTI_PHR_DATA) {
            // Runs on every delete completion, whatever event.success holds, and only once an
            // activity is attached, because it pops the back stack.
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(final FragmentActivity activity) {

                    dismissProgress();
                    // Both events are posted before popBackStack, and the RefreshEvent always
                    // carries true.
                    EventBus.getDefault().post(new WeightDetailFragment.RefreshEvent(true));
                    EventBus.getDefault().post(new StringHolder(WeightDetailFragment.class.getSimpleName()));
                    activity.getSupportFragmentManager().popBackStack();

                }
            });
        }
    }

    /**
     * Builds the dialog on the UI thread, passing its message and theme colour as arguments. It is
     * shown in the child fragment manager through showWithDelay with 25000 ms.
     */
    private void showProgress() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("message", "資料刪除中");
                        args.putInt("color", ContextCompat.getColor(activity, R.color.color_theme));
                        progressDialog.setArguments(args);
                        progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 25000L);
                    }
                });
            }
        });
    }

    /**
     * The null check makes this safe to call when no dialog is tracked, for example after an
     * earlier dismissal.
     */
    private void dismissProgress() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Posted when the delete step completes, telling listeners to refresh.
     */
    public static class RefreshEvent {
        public boolean refresh;

        public RefreshEvent(boolean refresh) {
            this.refresh = refresh;
        }
    }
}
