/*
 * A tab fragment (ENVIRONMENT_HEALTH) that lists service tiles in a grid. On view creation it
 * builds the tile list from the member info already cached in PhrDataStore, attaches a
 * ServiceAreaAdapter that shares that list, shows a progress dialog, and requests fresh member
 * info. When a QueueFinishedEvent of type GET_MEMBERS_INFO arrives, onQueueFinished only dismisses
 * the dialog. The tiles keep what was built from the info cached at view creation.
 */
package com.galvonex.app.phr.fragment.service;

import app.event.QueueFinishedEvent;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;

import java.util.ArrayList;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import item.ServiceItem;
import app.model.DataRow;
import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;
import org.greenrobot.eventbus.Subscribe;

public class ServiceAreaFragment extends PHRBaseFragment implements PHRTab.TabProvider {
    private static final String logTag = ServiceAreaFragment.class.getSimpleName();
    /**
     * Returned by provideTab to identify this fragment to PHRTab.
     */
    private static final PHRTab tab = PHRTab.ENVIRONMENT_HEALTH;
    private RecyclerView recyclerView;
    /**
     * A fragment field, so it outlives the view. buildServiceItems clears it before refilling.
     */
    private ArrayList items = new ArrayList<>();
    private ServiceAreaAdapter adapter;
    private ProgressDialogFragment progressDialog;

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_service_area_tablet;
        } else {
            return R.layout.fragment_service_area;
        }
    }

    @Override
    public PHRTab provideTab() {
        return tab;
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent queueFinishedEvent) {
        // Events of any other queue type are ignored, and the dialog stays up.
        if (queueFinishedEvent.queueType == QueueType.GET_MEMBERS_INFO) { // Queue中的GetMembersInfo完成
            dismissProgressDialog();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Items are built before setupRecyclerView so the adapter starts with a filled list and
        // needs no change notification.
        buildServiceItems();
        setupRecyclerView();

        // The dialog is shown before the request is sent, so a quick completion event finds a
        // dialog to dismiss.
        showProgressDialog();
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().getMembersInfo(apToken, accessToken);

        HBApplication.getInstance().logEvent("service_area_page");
    }

    /**
     * show progress dialog
     */
    private void showProgressDialog() {
        // Creation and showing are posted to the UI thread inside the activity-ready callback. The
        // progressDialog field is assigned there too.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog = new ProgressDialogFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("message", getString(R.string.post_progressing));
                        arguments.putInt("color", getResources().getColor(R.color.Ice_Blue));
                        progressDialog.setArguments(arguments);
                        // 25 * 1000 evaluates to 25000 and is passed as the showWithDelay
                        // argument. The tag is the class name followed by "processing".
                        progressDialog.showWithDelay(getChildFragmentManager(), logTag + "processing", 25 * 1000);
                    }
                });
            }
        });
    }

    /**
     * The list is cleared before items are added. The e-hospital and barcode tiles are added
     * only when a business ID exists, and "more info" is always last.
     */
    private void buildServiceItems() {
        // Clearing keeps tiles from doubling when the view is re-created on the same fragment
        // instance.
        items.clear();
        //判斷是否有企業代碼
        if (hasEnterpriseId()) {
            // When a business ID exists the order is e-hospital, then barcode, then more info.
            // Without one, only more info is shown.
            items.add(new ServiceItem(R.drawable.icon_phone_service_blue, getString(R.string.e_hospital_service), getString(R.string.e_hospital_info)));
            items.add(new ServiceItem(R.drawable.icon_need_more_info_blue, getString(R.string.ehs_barcode_title), getString(R.string.ehs_barcode_info)));
        }
        items.add(new ServiceItem(R.drawable.icon_doctor_and_nurse_blue, getString(R.string.service_area_more_info), getString(R.string.have_more_info))); //無論是否有企業代碼，更多資訊皆要出現
    }
    /**
     * check whether the member has a business ID
     */
    private boolean hasEnterpriseId() {
        // Stays empty when member info is null, which makes the method return false.
        String enterpriseId = "";
        DataRow memberData = PhrDataStore.getInstance().getMemberInfo();
        if (memberData != null) {
            String businessID = "", employeeID = "";
            if (memberData.data3 != null && memberData.data3.length() > 0){
                businessID = memberData.data3;
            }

            // data6 is read only for the log line. The result depends on data3 alone.
            if( memberData.data6 != null && memberData.data6.length() > 0 ) {
                employeeID = memberData.data6;
            }

            Log.e(logTag, "(getEnterpriseString) businessId: " + businessID +
                            ", employeeId: "  + employeeID);

            enterpriseId = businessID;
        }

        // With a single argument this is true exactly when enterpriseId is non-null and non-empty.
        return StringUtils.isNoneEmpty(enterpriseId);
    }

    /**
     * dismiss progress dialog
     */
    private void dismissProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Clearing the field after dismissing makes a repeated dismiss, or one
                        // that runs before the dialog was created, a no-op.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new ServiceAreaAdapter(getActivity(), items);
        // An empty listener is set because the adapter calls itemClickListener on every click
        // without checking for null.
        adapter.setItemClickListener(new ServiceAreaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {

            }
        });

        recyclerView = rootView.findViewById(R.id.service_recyclerview);
        GridLayoutManager gridLayoutManager;

        // Only the phone layout gets the vertical divider decoration.
        if (AppUtils.isTablet()) {
            // 設定 LayoutManager（3欄網格）
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            // 設定 LayoutManager（4欄網格）
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            // 分隔線
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        // 設定 LayoutManager 與 ItemAnimator
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is attached last, after the layout manager and animator are in place.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
}
