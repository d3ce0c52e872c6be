/*
 * Shows the stored PHR notification list, backed by a cursor loader with id 2002 whose rows
 * parseNotifications turns into ResultValue items in a list shared with
 * NotificationFriendsAdapter. A resume, a swipe or a successful read-all/delete-all queue calls
 * refreshData, which fires a server request when both tokens exist. A later PhrInfoCountsEvent may
 * request a family sync, and when that SELECT_ACCOUNTS_PHR_INFO_BY_FAMILY queue finishes both
 * spinners stop and, on success, the loader is restarted. showDeleteDialog removes one row after
 * confirmation, and openRecordPage maps a type name to a RecordDataFragment tab.
 */
package com.galvonex.app.phr.fragment.notification;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import event.PhrInfoCountsEvent;
import app.event.QueueFinishedEvent;
import app.phr.response.ResultValuesResponse.ResultValue;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class NotificationFriendsFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = NotificationFriendsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    /**
     * Package-private so that LoadingToggleRunnable can start and stop it directly.
     */
    RotateLoading loadingView;
    private ConstraintLayout emptyView;
    private NotificationFriendsAdapter adapter;
    /**
     * The adapter is built over this same list instance, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ResultValue> items = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * -1 means no unread count has been recorded yet, so the first successful counts event always
     * triggers a family sync.
     */
    private int lastCount = -1;
    /**
     * Held so onDestroyView can dismiss a dialog that is still open; the dismiss listener sets it
     * back to null.
     */
    private PHRDialogFragment dialog;

    /**
     * Looks up every view from rootView and wires the list, so it must run before anything that
     * touches recyclerView, emptyView or adapter.
     */
    private void setupViews(FragmentActivity activity) {
        swipeRefresh = rootView.findViewById(R.id.fragment_nfri_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
            android.R.color.holo_red_light,
            android.R.color.holo_blue_light,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light
        );
        loadingView = rootView.findViewById(R.id.rl_loading);
        emptyView = rootView.findViewById(R.id.cl_zero_data);
        adapter = new NotificationFriendsAdapter(items, this);
        recyclerView = rootView.findViewById(R.id.fragment_nfri_rec);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItem = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItem);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // items is still empty here, so the empty view shows until the loader delivers rows.
        updateEmptyState();
    }

    /**
     * Needs a cursor with at least one row, because the do-while reads the current row before any
     * check; onLoadFinished only calls it when the count is above zero. Columns are looked up by
     * name for every row.
     */
    private List<ResultValue> parseNotifications(Cursor cursor) {
        List<ResultValue> resultItems = new ArrayList<>();
        cursor.moveToFirst();
        do {
            ResultValue resultItem = new ResultValue();
            resultItem.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            resultItem.typeNameTw = cursor.getString(cursor.getColumnIndex("type_NameTW"));
            resultItem.typeNameEn = cursor.getString(cursor.getColumnIndex("type_NameEN"));
            resultItem.genTime = cursor.getString(cursor.getColumnIndex("genTime"));
            resultItem.saveTime = cursor.getString(cursor.getColumnIndex("saveTime"));
            resultItem.phrFileName = cursor.getString(cursor.getColumnIndex("phrFileName"));
            resultItem.states = cursor.getInt(cursor.getColumnIndex("States"));
            resultItem.phrOwnerId = cursor.getString(cursor.getColumnIndex("phr_owner_id"));
            resultItem.message = cursor.getString(cursor.getColumnIndex("message"));
            resultItems.add(resultItem);
        } while (cursor.moveToNext());
        // Rewinds to the first row, leaving the cursor where onLoadFinished had placed it.
        cursor.moveToFirst();
        return resultItems;
    }

    /**
     * The flag controls the rotating loader only: a swipe passes false because the
     * SwipeRefreshLayout already shows its own indicator. Without both tokens nothing is requested
     * and neither spinner is touched.
     */
    private void refreshData(boolean z) {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(accessToken)) {
            setLoading(z);
            PhrRequestService.getInstance().getBlankStringStub(apToken, accessToken);
        }
    }

    /**
     * Posted to the UI thread so it can be called from event handlers. Restarting, rather than
     * initialising, discards the previous cursor and runs a fresh query each time.
     */
    private void restartNotificationLoader() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(2002, null, NotificationFriendsFragment.this);
            }
        });
    }

    private void updateEmptyState() {
        // A null or empty list shows the empty view. INVISIBLE rather than GONE keeps both views'
        // space in the layout.
        if (items == null || items.size() <= 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Deferred until the activity is ready, and null-checked because swipeRefresh is only assigned
     * once setupViews has run.
     */
    private void setRefreshing(boolean z) {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(z);
                        }
                    }
                });
            }
        });
    }

    private void setLoading(boolean z) {
        // Skipped while loadingView is still null, so calls made before setupViews are dropped
        // rather than queued.
        if (loadingView != null) {
            runWhenActivityReady(new LoadingToggleCallback(this, z));
        }
    }

    /**
     * i is a position in items; the dialog offers cancel and clear, and only clear deletes.
     */
    public void showDeleteDialog(final int i) {
        PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(
            2, R.style.Space32_Radius10_Alert_Dialog, PHRDialogFragment.BUTTON_MODE.TWO
        );
        dialog = dialogFragment;
        dialogFragment.setTitle(getString(R.string.app_home_message_dialog_title));
        dialogFragment.setMessage(getString(R.string.app_home_message_dialog_desc));
        dialogFragment.setLastTwoButtons(
            getString(R.string.alert_dialog_cancel),
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogFragment.dismiss();
                }
            },
            getString(R.string.alert_dialog_clear),
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogFragment.dismiss();
                    // Re-checks the position at click time, since the list can be reloaded or
                    // shortened while the dialog is open.
                    if (i < 0 || i >= items.size()) {
                        return;
                    }
                    try {
                        String apToken = PhrDataStore.getInstance().getApToken();
                        String accessToken = PhrDataStore.getInstance().getAccessToken();
                        // The server deletion needs both tokens; the local deletion below runs
                        // either way.
                        if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(accessToken)) {
                            PhrRequestService.getInstance().deletePhrInfo(apToken, accessToken, items.get(i).getPhrFileName());
                        }
                        PhrDataStore.getInstance().deletePhrInfo(items.get(i).getPhrFileName());
                        // Removes from the shared list first and then notifies with the same
                        // index, so the adapter animates out exactly the row that was deleted.
                        items.remove(i);
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyItemRemoved(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure is logged and swallowed; the dialog has already been
                        // dismissed by this point.
                        Log.e(TAG, "deleteItem onClick: ", e);
                    }
                }
            }
        );
        dialogFragment.setCancelable(true);
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }
        });
        dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Each recognised type name yields a RecordDataFragment with a "tab" argument plus an
     * analytics event name. An unrecognised name leaves the fragment null and the event name
     * empty, so nothing is logged or opened.
     */
    public void openRecordPage(final String str) {
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                RecordDataFragment recordDataFragment = null;
                String str2 = "";
                Bundle bundle;
                switch (str) {
                    case "計步":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 5);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_step_btn";
                        break;
                    case "體重":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 4);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_weight_btn";
                        break;
                    case "體溫":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 6);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_temperature_btn";
                        break;
                    case "血氧":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 3);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_bo_btn";
                        break;
                    case "尿酸":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 11);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_urine_btn";
                        break;
                    case "酮體":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 10);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_keto_btn";
                        break;
                    case "血壓":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 1);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_bp_btn";
                        break;
                    case "紅血球容積比":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 9);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_hct_btn";
                        break;
                    case "總膽固醇":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 12);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_tc_btn";
                        break;
                    case "血糖":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 2);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_bg_btn";
                        break;
                    case "血紅素":
                        recordDataFragment = new RecordDataFragment();
                        bundle = new Bundle();
                        bundle.putInt("tab", 8);
                        recordDataFragment.setArguments(bundle);
                        str2 = "hm_hb_btn";
                        break;
                }
                // The empty string set before the switch means only a matched case logs an event.
                if (str2.length() > 0) {
                    HBApplication.getInstance().logEvent(str2);
                }
                // The host activity is cast to MainActivity to add the page as a full-content
                // fragment.
                if (recordDataFragment != null) {
                    ((MainActivity) activity).addFullContentFragment(recordDataFragment);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // false because the swipe gesture already shows the SwipeRefreshLayout indicator.
        refreshData(false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // View setup waits for the activity, while the loader restart is posted separately, so
        // each new view re-queries the stored notifications.
        runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                setupViews(activity);
            }
        });
        restartNotificationLoader();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_friends;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen re-fetches from the server with the rotating loader shown.
        refreshData(true);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // Results from any other loader id are ignored.
        if (loader.getId() != 2002) {
            return;
        }
        // Cleared in place so the adapter's reference stays valid.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        // moveToFirst also returns false on an empty cursor, so parsing only runs when there is at
        // least one row; otherwise the list stays empty and the empty view appears.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            items.addAll(parseNotifications(cursor));
        }
        // A full data-set refresh, because the whole list was replaced rather than edited.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Only id 2002 is served; any other id gets no loader.
        if (i != 2002) {
            return null;
        }
        return CursorLoaderFactory.getInstance().createPhrInfoLoader();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog's clear button cannot act on items and recyclerView after
        // the view is gone.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onGetAppPHRInfoCountsEventUpdateNotify(PhrInfoCountsEvent event) {
        // Only successful, updated events are handled. Example: lastCount 3 and unread count 3
        // stops both spinners; unread count 4 re-reads the unread cursor, stores its row count in
        // lastCount and requests a family sync, leaving the spinners running until
        // onQueueFinished.
        if (event.success && event.updated) {
            int unReadPhrCount = PhrDataStore.getInstance().getUnReadPhrCount();
            if (lastCount == -1 || unReadPhrCount != lastCount) {
                Cursor queryUnreadPhr = PhrDataStore.getInstance().queryUnreadPhr();
                if (queryUnreadPhr != null) {
                    // lastCount is taken from the unread-row cursor's count rather than from
                    // getUnReadPhrCount, and the cursor is closed right after.
                    lastCount = queryUnreadPhr.getCount();
                    queryUnreadPhr.close();
                }
                String apToken = PhrDataStore.getInstance().getApToken();
                String accessToken = PhrDataStore.getInstance().getAccessToken();
                if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(accessToken)) {
                    PhrRequestService.getInstance().selectAccountsPhrInfoByFamily(apToken, accessToken);
                    return;
                }
                // With no tokens no sync can start, so the spinners are stopped here instead of
                // waiting for onQueueFinished.
                setLoading(false);
                setRefreshing(false);
                return;
            }
            setLoading(false);
            setRefreshing(false);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() != 2002) {
            return;
        }
        // Empties the list when the loader's cursor is released, so the adapter keeps no rows from
        // it.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the swipe indicator so it is not left spinning when the screen returns.
        setRefreshing(false);
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        QueueType queueType = event.queueType;
        // The family sync ends both spinners whether it succeeded or not, but the list is only
        // reloaded on success.
        if (queueType == QueueType.SELECT_ACCOUNTS_PHR_INFO_BY_FAMILY) {
            setLoading(false);
            setRefreshing(false);
            if (event.success) {
                restartNotificationLoader();
            }
        } else if ((queueType == QueueType.READ_ALL_PHR_INFO_STATE || queueType == QueueType.DELETE_ALL_PHR_INFO_STATE) && event.success) {
            refreshData(true);
        }
    }
}
