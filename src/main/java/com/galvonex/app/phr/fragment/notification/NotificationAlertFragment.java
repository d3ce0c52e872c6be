/*
 * Shows the user's announcement alerts from a local cursor in a swipe-to-refresh list and keeps
 * that list in step with the server. A resume, a swipe, or a finished read-all or delete-all queue
 * calls reloadData, which asks the request service for a token stub when both tokens are present.
 * A forced announcement-count event may then request the message list. When that queue finishes
 * successfully, loader 2003 is restarted and refills the shared items list from the local store.
 * Deleting a row goes through a confirmation dialog. openRecordPage maps a measurement name to a
 * record-data tab.
 */
package com.galvonex.app.phr.fragment.notification;

import app.event.QueueFinishedEvent;
import app.event.UserAnnouncementCountsEvent;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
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

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.NotificationListResponse2.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class NotificationAlertFragment extends PHRBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,SwipeRefreshLayout.OnRefreshListener{

    /**
     * Log tag used only when deleting an alert fails.
     */
    private static final String TAG = NotificationAlertFragment.class.getSimpleName();

    /**
     * Spinner shown for resume and reload requests; swipe refreshes use the SwipeRefreshLayout
     * indicator instead.
     */
    RotateLoading loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ConstraintLayout emptyView;

    private NotificationAlertAdapter adapter;
    /**
     * The adapter receives this same list object, so clearing or adding here changes what it
     * shows. Every change must be followed by an adapter notify call.
     */
    private List items = new ArrayList();
    /**
     * Holds the open delete dialog so onDestroyView can dismiss it; the dismiss listener sets it
     * back to null.
     */
    private PHRDialogFragment dialogFragment;
    /**
     * -1 means no unread count has been recorded yet. Otherwise it holds the unread-row count from
     * the last time a list request was made, and it is used to skip a request when that count has
     * not changed.
     */
    private int messageCount = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_alert;
    }

    /**
     * The loader callbacks and updateEmptyState use adapter, recyclerView and emptyView, so those
     * fields must be bound here before any of them run.
     */
    private void setupViews(FragmentActivity activity) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,android.R.color.holo_blue_light,android.R.color.holo_green_light,android.R.color.holo_orange_light);
        loadingView = (RotateLoading)rootView.findViewById(R.id.loading_view);
        emptyView = (ConstraintLayout)rootView.findViewById(R.id.emptyView);
        // The adapter is given the fragment itself so it can call back into confirmDelete and
        // openRecordPage.
        adapter = new NotificationAlertAdapter(items, this);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rvAlerts);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // items is still empty at this point, so the empty view is shown until the first load
        // arrives.
        updateEmptyState();
    }

    /**
     * Requires the cursor to hold at least one row, because the do-while reads the first row
     * before any check; onLoadFinished makes sure of this. Rows keep the cursor's order.
     */
    private List readMessages(Cursor cursor) {
        List list = new ArrayList();

        cursor.moveToFirst();
        do {
            NotificationItem item = new NotificationItem();
            item.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            item.title = cursor.getString(cursor.getColumnIndex("m_title"));
            item.message = cursor.getString(cursor.getColumnIndex("message"));
            item.active = cursor.getString(cursor.getColumnIndex("active"));
            item.type = cursor.getString(cursor.getColumnIndex("type"));
            item.clickAction = cursor.getString(cursor.getColumnIndex("click_action"));
            item.sendTime = cursor.getString(cursor.getColumnIndex("message_send_time"));
            item.url = cursor.getString(cursor.getColumnIndex("url"));

            list.add(item);
        } while(cursor.moveToNext());

        // Rewinds the cursor so the loader-owned cursor is left at its first row after reading.
        cursor.moveToFirst();
        return list;
    }

    /**
     * Does nothing, not even show the spinner, unless both the AP token and the access token are
     * non-empty. The spinner is stopped later by onQueueFinished or by the count event handler,
     * not here. Swipe refreshes pass false because the swipe layout shows its own indicator.
     */
    private void reloadData(boolean showLoading){
        String apToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        if(StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(token)) {
            showLoading(showLoading);
            PhrRequestService.getInstance().getBlankTokenStub(apToken, token);
        }
    }
    
    /**
     * Posts the restart onto the UI thread so event handlers can call it. restartLoader drops any
     * existing loader 2003 and builds a new one through onCreateLoader, which delivers a fresh
     * cursor to onLoadFinished.
     */
    private void restartLoader() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(2003, null, NotificationAlertFragment.this);
            }
        });
    }

    /**
     * INVISIBLE keeps the hidden view's layout space, so the list and the empty view can swap
     * without a re-layout.
     */
    private void updateEmptyState() {
        if (items != null && items.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits for the activity and then runs on the UI thread. The null check covers calls made
     * before setupViews has bound the layout, for example from onPause or an early event.
     */
    private void setRefreshing(final boolean refreshing) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(final FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null)
                            swipeRefreshLayout.setRefreshing(refreshing);
                    }
                });
            }
        });
    }

    /**
     * loadingView is checked when this method is called, so a request made before setupViews runs
     * is silently dropped.
     */
    private void showLoading(final boolean show) {
        if (loadingView != null)
            runWhenActivityReady(new ActivityCallback() {
                @Override
                public void onActivityReady(FragmentActivity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (show)
                                loadingView.start();
                            else
                                loadingView.stop();
                        }
                    });
                }
            });
    }

    /**
     * position indexes into items. It is checked again when the user confirms, because the loader
     * may have refilled the list while the dialog was open. The server is told the new state "2"
     * only when both tokens exist, but the local row and list entry are removed either way.
     * notifyItemRemoved animates just that one row instead of rebinding the whole list.
     */
    public void confirmDelete(final int position) {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.Translucent_NoTitle_Dialog, PHRDialogFragment.BUTTON_MODE.TWO);
        dialogFragment = dialog;
        dialog.setTitle(getString(R.string.delete_alert_message));
        dialog.setMessage(getString(R.string.delete_alert_message_content));
        dialog.setLastTwoButtons(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means dialogFragment is cleared before the delete work runs.
                dialog.dismiss();
                if (position >= 0 && position < items.size()) {
                    try {
                        String apToken = PhrDataStore.getInstance().getApToken();
                        String token = PhrDataStore.getInstance().getAccessToken();
                        if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(token)) {
                            PhrRequestService.getInstance().modifyUserAnnouncementState(apToken, token, ((NotificationItem) items.get(position)).msgId, "2");
                        }
                        PhrDataStore.getInstance().deleteAlertMessage(((NotificationItem) items.get(position)).getMsgId());
                        items.remove(position);
                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyItemRemoved(position);
                        }
                    } catch (Exception e) {
                        // Any failure during the request, the local delete or the list update is
                        // logged. The dialog is already closed at this point.
                        e.printStackTrace();
                        Log.e(TAG, "deleteItem onClick: ", e);
                    }
                }
            }
        });
        dialog.setCancelable(true);
        // Clears the reference on every dismissal, whether from a button, a cancel or
        // onDestroyView.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogFragment = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Each recognised measurement name picks a RecordDataFragment tab index and an analytics event
     * name. For example, the first case sets tab 4 and logs hm_weight_btn. A name that matches no
     * case leaves fragment null and event empty, so nothing is logged or opened. name must not be
     * null, since a switch on a null String throws NullPointerException. The host activity must be
     * a MainActivity because of the cast.
     */
    public void openRecordPage(final String name) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                Fragment fragment = null;
                String event = "";
                switch(name) {
                    case "體重":
                        fragment = new RecordDataFragment();
                        Bundle weightDb = new Bundle();
                        weightDb.putInt("tab", 4);
                        fragment.setArguments(weightDb);
                        event = "hm_weight_btn";
                        break;
                    case "血壓":
                        fragment = new RecordDataFragment();
                        Bundle bpDb = new Bundle();
                        bpDb.putInt("tab", 1);
                        fragment.setArguments(bpDb);
                        event = "hm_bp_btn";
                        break;
                    case "血糖":
                        fragment = new RecordDataFragment();
                        Bundle bgDb = new Bundle();
                        bgDb.putInt("tab", 2);
                        fragment.setArguments(bgDb);
                        event = "hm_bg_btn";
                        break;
                    case "血氧":
                        fragment = new RecordDataFragment();
                        Bundle boDb = new Bundle();
                        boDb.putInt("tab", 3);
                        fragment.setArguments(boDb);
                        event = "hm_bo_btn";
                        break;
                    case "計步":
                        fragment = new RecordDataFragment();
                        Bundle stepDb = new Bundle();
                        stepDb.putInt("tab", 5);
                        fragment.setArguments(stepDb);
                        event = "hm_step_btn";
                        break;
                    case "體溫":
                        fragment = new RecordDataFragment();
                        Bundle temperatureDb = new Bundle();
                        temperatureDb.putInt("tab", 6);
                        fragment.setArguments(temperatureDb);
                        event = "hm_temperature_btn";
                        break;
                    case "血紅素":
                        fragment = new RecordDataFragment();
                        Bundle hbDb = new Bundle();
                        hbDb.putInt("tab", 8);
                        fragment.setArguments(hbDb);
                        event = "hm_hb_btn";
                        break;
                    case "紅血球容積比":
                        fragment = new RecordDataFragment();
                        Bundle hctDb = new Bundle();
                        hctDb.putInt("tab", 9);
                        fragment.setArguments(hctDb);
                        event = "hm_hct_btn";
                        break;
                    case "酮體":
                        fragment = new RecordDataFragment();
                        Bundle ketoDb = new Bundle();
                        ketoDb.putInt("tab", 10);
                        fragment.setArguments(ketoDb);
                        event = "hm_keto_btn";
                        break;
                    case "尿酸":
                        fragment = new RecordDataFragment();
                        Bundle urineDb = new Bundle();
                        urineDb.putInt("tab", 11);
                        fragment.setArguments(urineDb);
                        event = "hm_urine_btn";
                        break;
                    case "總膽固醇":
                        fragment = new RecordDataFragment();
                        Bundle tcDb = new Bundle();
                        tcDb.putInt("tab", 12);
                        fragment.setArguments(tcDb);
                        event = "hm_tc_btn";
                        break;
                }

                // Logs the event before opening the page, and only when a case matched.
                if (event.length() > 0)
                    HBApplication.getInstance().logEvent(event);
                if (fragment != null)
                    ((MainActivity)activity).addFullContentFragment(fragment);
            }
        });
    }

    /* LoaderCallbacks */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        // Only loader 2003 is handled. The list is emptied first, so an empty or null cursor
        // leaves it empty and shows the empty view.
        switch (loader.getId()) {
            case 2003:
                if (items != null && items.size() > 0)
                    items.clear();

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst())
                        items.addAll(readMessages(cursor));
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 2003:
                return CursorLoaderFactory.getInstance().createAlertMessageLoader();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onGetUserAnnouncementMessageCountsUpdateNotify(UserAnnouncementCountsEvent event){
        if(event.flag){
            if(event.force) {
                int unReadAlertCount = PhrDataStore.getInstance().getUnReadAlertCount();
                if(!(messageCount != -1 && unReadAlertCount == messageCount)) {
                    Cursor unreadAlertCursor = PhrDataStore.getInstance().queryUnreadAlerts();
                    if (unreadAlertCursor != null) {
                        // The recorded value comes from the unread cursor's row count, not from
                        // getUnReadAlertCount, and stays unchanged if the query returns null.
                        messageCount = unreadAlertCursor.getCount();
                        unreadAlertCursor.close();
                    }

                    String apToken = PhrDataStore.getInstance().getApToken();
                    String token = PhrDataStore.getInstance().getAccessToken();
                    if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(token)) {
                        PhrRequestService.getInstance().getUserAnnouncementMessageList(apToken, token);
                    } else {
                        showLoading(false);
                        setRefreshing(false);
                    }
                }else{
                    showLoading(false);
                    setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 2003:
                if (items != null && items.size() > 0)
                    items.clear();

                adapter.notifyDataSetChanged();
                updateEmptyState();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the swipe indicator so it is not left spinning when the page returns.
        setRefreshing(false);
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event){
        QueueType type = event.queueType;
        if(type == QueueType.GET_USER_ANNOUNCEMENT_MESSAGE_LIST){
            showLoading(false);
            setRefreshing(false);
            if(event.success){
                restartLoader();
            }
        }else if(type == QueueType.READ_ALL_USER_ANNOUNCEMENT_STATE || type == QueueType.DELETE_ALL_USER_ANNOUNCEMENT_STATE){
            if(event.success){
                reloadData(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Passes false so only the swipe layout's indicator is shown.
        reloadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the page asks the server again, with the spinner shown.
        reloadData(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                setupViews(activity);
            }
        });

        restartLoader();
    }
}
