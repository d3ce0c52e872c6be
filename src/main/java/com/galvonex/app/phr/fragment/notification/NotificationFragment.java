/*
 * Lists PHR-info rows from a local cursor with the newest first and passes item actions from
 * NotificationAdapter2 to the server. updateState and confirmDelete are the adapter's callbacks. A
 * confirmed delete sends the request and removes the row from the adapter at once, without waiting
 * for the result. The adapter is created on the first load result, and the loader is then
 * destroyed. On tablets the header is a further close target that behaves the same as the close
 * button.
 */
package com.galvonex.app.phr.fragment.notification;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import app.util.AppUtils;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.ResultValuesResponse.ResultValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the family record notices (PHR info) from loader 1001. Closing the page marks all push
 * messages read, deletes them on the server, and pops the back stack.
 */
public class NotificationFragment extends PHRBaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, NotificationAdapter2.Callback {

    /**
     * Bound only on tablets. It stays null on phones and is used only behind the same isTablet
     * check.
     */
    private ConstraintLayout headerLayout;
    private ConstraintLayout closeLayout;
    private ImageView closeButton;
    private RecyclerView recyclerView;

    private NotificationAdapter2 adapter;
    private TextView titleView;
    /**
     * Kept so onDestroyView can dismiss an open dialog; it is cleared on dismiss.
     */
    PHRDialogFragment dialogFragment;

    @Override
    public int getLayoutId() {
        // initViews relies on the tablet layout containing notification_header.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_notification_tablet;
        } else {
            return R.layout.fragment_notification;
        }
    }

    private void initViews() {
        if (AppUtils.isTablet())
            headerLayout = (ConstraintLayout) rootView.findViewById(R.id.notification_header);
        closeLayout = (ConstraintLayout) rootView.findViewById(R.id.btnClose);
        closeButton = (ImageView)rootView.findViewById(R.id.ivClose);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rvNotifications);
        titleView = (TextView)rootView.findViewById(R.id.title);
        titleView.setText(getString(R.string.notification));
        // The layout manager needs a Context, so RecyclerView setup waits for the activity. A null
        // item animator turns off default item animations, so setItems and removeItem changes show
        // without them.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                recyclerView.setItemAnimator(null);
            }
        });
        if (AppUtils.isTablet()) {
            // Returns true for every event so the header consumes all touches. It acts only on
            // ACTION_UP, so one tap closes the page once. Unlike reloadData in the alert list, no
            // token check is made before the requests.
            headerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return true;
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String token = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().readAllPersonalPushMessageState(apToken, token);
                    PhrRequestService.getInstance().deleteAllPersonalPushMessageState(apToken, token);
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
            });
        }
    }

    /**
     * Requires at least one row, because the first row is read before any check. Inserting at
     * index 0 reverses the cursor order: rows A, B, C become the list C, B, A. The cursor is
     * rewound afterwards.
     */
    private List readNotifications(Cursor cursor) {
        List list = new ArrayList();

        cursor.moveToFirst();
        do {
            ResultValue item = new ResultValue();
            item.phrFileName = cursor.getString(cursor.getColumnIndex("phrFileName"));
            item.typeNameEn = cursor.getString(cursor.getColumnIndex("type_NameEN"));
            item.typeNameTw = cursor.getString(cursor.getColumnIndex("type_NameTW"));
            item.genTime = cursor.getString(cursor.getColumnIndex("genTime"));
            item.states = cursor.getInt(cursor.getColumnIndex("States"));
            item.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
            list.add(0, item);
        } while(cursor.moveToNext());

        cursor.moveToFirst();
        return list;
    }

    private void restartLoader() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(1001, null, NotificationFragment.this);
            }
        });
    }

    /**
     * Called with false in onDestroyView so the views no longer reference this fragment as their
     * listener.
     */
    private void setCloseListeners(boolean willSet) {
        closeButton.setOnClickListener(willSet ? this : null);
        closeLayout.setOnClickListener(willSet ? this : null);
    }

    /* Notification Adapter Callback */
    @Override
    public void updateState(int pos, String phrFileName) {
        // Sends the state change for one file name. The local list and adapter are not changed
        // here.
        String apToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().modifyPhrInfoState(apToken, token, phrFileName);
    }

    @Override
    public void confirmDelete(final int pos, final String phrFileName) {
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, R.style.Translucent_NoTitle_Dialog, PHRDialogFragment.BUTTON_MODE.TWO);
        dialogFragment = dialog;
        dialog.setTitle("");
        dialog.setMessage(getString(R.string.delete_alert_message_content));
        dialog.setLastTwoButtons(getString(2131886440), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String apToken = PhrDataStore.getInstance().getApToken();
                String token = PhrDataStore.getInstance().getAccessToken();
                PhrRequestService.getInstance().deletePhrInfo(apToken, token, phrFileName);
                adapter.removeItem(pos);
            }
        }, getString(2131886439), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogFragment = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /* View.OnClickListener Callback */
    @Override
    public void onClick(View v) {
        // Both close views take the same path: mark all push messages read, delete them all, then
        // leave the page.
        switch(v.getId()) {
            case R.id.btnClose:
            case R.id.ivClose:
                String apToken = PhrDataStore.getInstance().getApToken();
                String token = PhrDataStore.getInstance().getAccessToken();
                PhrRequestService.getInstance().readAllPersonalPushMessageState(apToken, token);
                PhrRequestService.getInstance().deleteAllPersonalPushMessageState(apToken, token);
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /* LoaderCallbacks Callback */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 1001 is built; any other id gets null.
        switch (id) {
            case 1001:
                return CursorLoaderFactory.getInstance().createPhrInfoLoader();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        setCloseListeners(false);
        super.onDestroyView();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 1001:
                List list = new ArrayList();
                if (recyclerView.getAdapter() == null) {
                    adapter = new NotificationAdapter2(list, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1001:
                List list = null;
                if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed())
                    list = readNotifications(cursor);
                else
                    list = new ArrayList();
                if (recyclerView.getAdapter() == null) {
                    adapter = new NotificationAdapter2(list, this);
                    recyclerView.setAdapter(adapter);
                    // After the first result the loader is destroyed. Later store changes reach
                    // this list only through another restartLoader.
                    getLoaderManager().destroyLoader(1001);
                } else {
                    // Only reached if the loader delivers another result before destroyLoader
                    // runs, or after a later restartLoader.
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setCloseListeners(true);
        restartLoader();
        HBApplication.getInstance().logEvent("notification_list_page");
    }
}
