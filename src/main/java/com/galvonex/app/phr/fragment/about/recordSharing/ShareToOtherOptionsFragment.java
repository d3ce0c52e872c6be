/*
 * Lets the user edit what one linked family member may see of their records. The member is picked
 * by the data id in the arguments. After the views are bound, loadShareInfo fills the header from
 * the stored authorization row and builds a switch list from the measure items and their stored
 * statuses. onStop turns the switches into dashboards and sends them through updateFamilyPrivacy.
 * Resend and delete start requests on the request service, and the @Subscribe handlers post to the
 * root view to show a toast, stop the spinner and, after delete, leave the screen. Saving reads
 * selfShareItem, which only loading sets.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import app.event.DelAuthorizationEvent;
import app.event.HomeEvent;
import app.event.AuthorizationEvent2;
import app.event.ReSendAuthorizationEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.business.data.AuthorizationData;

import app.util.AppUtils;
import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model2.MeasureItem;
import app.model2.MeasureItemList;
import app.phr.adapter.SwitchListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class ShareToOtherOptionsFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Key of the authorization being edited, read from the arguments in onCreate and passed to the
     * store queries and to the update and delete requests. It stays null when no arguments were
     * given.
     */
    private String dataId;

    private ConstraintLayout layoutBack;
    private ConstraintLayout layoutAuthorizationTip;
    private Button btnResend;
    private Button btnDelete;
    private ListView listView;
    private SwitchListAdapter adapter;
    /**
     * The measure item with code 6. loadShareInfo removes it from the list so it gets no switch,
     * and saveShareStatus uses its code, label and checked flag as the head of the grouped
     * dashboard.
     */
    private MeasureItem selfShareItem;
    /**
     * Nickname taken from the authorization row. resendAuthorization sends nothing while it is
     * null or empty.
     */
    private String nickName;
    RotateLoading loadingView;

    @Override
    public int getLayoutId() {
        // Only the tablet layout shows the authorization tip area; initViews hides it on phones.
        if (AppUtils.isTablet()) {
            return R.layout.fragment_share_to_other_options_pad;
        } else {
            return R.layout.fragment_share_to_other_options;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            dataId = bundle.getString("BUNDLE_SHARE_TO_OTHER_DATA_ID");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, because loadShareInfo writes into them and sets the adapter
        // on listView.
        initViews();

        loadShareInfo();
    }

    @Override
    public void onDestroyView() {
        // Listeners are cleared only where initViews set them. The tip area gets a listener only
        // on tablets.
        layoutBack.setOnClickListener(null);
        if (AppUtils.isTablet()) {
            layoutAuthorizationTip.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Runs before the base onStop, so the current switch states are sent each time the screen
        // stops, not only when it is left.
        saveShareStatus();
        super.onStop();
    }

    private void saveShareStatus() {
        // Nothing is sent until loadShareInfo has built the adapter, or when the list is empty.
        if (adapter == null || adapter.getItems().size() == 0) {
            return;
        }

        // Expandable items become sub-items of one grouped dashboard headed by selfShareItem. Each
        // remaining item, other than code 6, becomes a top-level dashboard of its own.
        List<AuthorizationData.ShareDashboard> dashboards = new ArrayList<>();
        AuthorizationData.ShareDashboard shareDashboard = new AuthorizationData.ShareDashboard();
        List<MeasureItem> measures = adapter.getItems();
        shareDashboard.PhrId = selfShareItem.code;
        shareDashboard.PhrName = selfShareItem.label;
        // Starts from selfShareItem's own switch, which a checked sub-item can raise. For example,
        // self unchecked with a checked SpO2 sub-item gives Status true.
        shareDashboard.Status = selfShareItem.checked;
        shareDashboard.itemList = new ArrayList<>();
        for (int i = 0; i < measures.size(); i++) {
            MeasureItem item = measures.get(i);

            if (item.expandable) {
                AuthorizationData.ShareDashboard.Item shareItem = new AuthorizationData.ShareDashboard.Item();
                shareItem.SubTagId = item.code;
                shareItem.SubName = item.label;
                shareItem.Status = item.checked;
                shareDashboard.itemList.add(shareItem);
                // A shown sub-item makes its dashboard shown as well
                if (shareItem.Status) {
                    shareDashboard.Status = true;
                }

                // The grouped dashboard joins the request only when the loop reaches the
                // expandable item with code SpO2. Sub-items after it still go into the same
                // object, which is already in the list. Without such an item, no grouped dashboard
                // is sent.
                if (item.code.equals("SpO2")) {
                    dashboards.add(shareDashboard);
                }
            } else if (item.code.equals("6")) {
                AuthorizationData.ShareDashboard otherDashboard = new AuthorizationData.ShareDashboard();
                otherDashboard.PhrId = item.code;
                otherDashboard.PhrName = item.label;
                otherDashboard.Status = item.checked;
                otherDashboard.itemList = new ArrayList<>();

            } else {
                // Plain items map one to one onto a top-level dashboard and get no sub-item list.
                AuthorizationData.ShareDashboard otherDashboard = new AuthorizationData.ShareDashboard();
                otherDashboard.PhrId = item.code;
                otherDashboard.PhrName = item.label;
                otherDashboard.Status = item.checked;
                dashboards.add(otherDashboard);
            }

        }

        String token  = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        PhrRequestService.getInstance().updateFamilyPrivacy(token, accessToken, dataId, dashboards);
    }

    private void initViews() {

        layoutBack = rootView.findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(this);

        // Resend is offered only when an e-mail is registered for this authorization.
        // loadShareInfo may later change this from the state column.
        String email = PhrDataStore.getInstance().getRegisterEmail(dataId);
        btnResend = rootView.findViewById(R.id.btnResend);
        btnResend.setOnClickListener(this);
        btnResend.setVisibility((email != null && email.length() > 0) ? View.VISIBLE : View.GONE);

        layoutAuthorizationTip = rootView.findViewById(R.id.layoutAuthorizationTip);
        if (AppUtils.isTablet()) {
            layoutAuthorizationTip.setVisibility(View.VISIBLE);
            layoutAuthorizationTip.setOnClickListener(this);
        } else {
            layoutAuthorizationTip.setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.title)).setText(getString(R.string.privacy_title));

        // The delete button sits in a list footer. The footer is attached here, before
        // loadShareInfo sets the adapter.
        View footer = getLayoutInflater().inflate(R.layout.item_list_share_to_other_options_footer, null, false);
        btnDelete = footer.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        listView = rootView.findViewById(R.id.listView);
        listView.addFooterView(footer);

        loadingView = rootView.findViewById(R.id.layLoading);
    }

    private void loadShareInfo() {

        // Only the first row of the result is used for the header.
        Cursor cursor = PhrDataStore.getInstance().queryAuthorizations(true, dataId);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                TextView txtNickname = rootView.findViewById(R.id.txtNickname);
                TextView inageArrow = rootView.findViewById(R.id.inageArrow);
                TextView txtRcode = rootView.findViewById(R.id.txtRcode);
                TextView spaceView = rootView.findViewById(R.id.space);
                Button btnResend = rootView.findViewById(R.id.btnResend);

                String nickname = cursor.getString(cursor.getColumnIndex("nickName"));
                String rcode = cursor.getString(cursor.getColumnIndex("Rcode"));
                String state = cursor.getString(cursor.getColumnIndex("family_Satate"));

                // State 1 hides the arrow, code, spacer and resend button, and any other state
                // shows them. This overrides the e-mail-based visibility set in initViews.
                int visibility = state.equals("1") ? View.GONE : View.VISIBLE;

                this.nickName = nickname;
                txtNickname.setText(nickname);
                txtRcode.setText(rcode);

                inageArrow.setVisibility(visibility);
                txtRcode.setVisibility(visibility);
                spaceView.setVisibility(visibility);
                btnResend.setVisibility(visibility);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Load measure list with current states
        MeasureItemList _measures = new MeasureItemList();
        // Removes the first item whose code is 6, ignoring case. If there is none, selfShareItem
        // keeps its previous value, which is null on the first load.
        for (int i=0;i<_measures.getItems().size();i++){
            MeasureItem item = (MeasureItem) _measures.getItems().get(i);
            if (item.code.equalsIgnoreCase("6")){
                selfShareItem = (MeasureItem) _measures.getItems().remove(i);
                break;
            }
        }
        // Each stored item row overrides the checked flag of the measure with the matching id.
        // Status 1 means checked and any other value means unchecked.
        cursor = PhrDataStore.getInstance().queryAuthorizationItems(true, dataId);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String itemId = cursor.getString(cursor.getColumnIndex("dataId"));
                    String state = cursor.getString(cursor.getColumnIndex("status"));
                    _measures.setChecked(itemId, state.equals("1"));
                }
                while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // A new adapter is built on every load, so the reload after an update event shows the
        // stored states again.
        if (listView != null) {
            adapter = new SwitchListAdapter(getActivity(), _measures.getItems());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Resend and delete disable the clicked button before posting their request, so repeat
        // taps are ignored until a result handler enables it again.
        switch (view.getId()) {
            case R.id.layoutBack :
                popFragment();
                break;
            case R.id.layoutAuthorizationTip: {
                // This branch is reachable only on tablets, where the tip area has a listener. It
                // posts a HomeEvent on the default bus.
                EventBus.getDefault().post(new HomeEvent());
            }
            break;
            case R.id.btnResend : {
                HBApplication.getInstance().logEvent("more_share_to_somebody_resend_code");

                view.setEnabled(false);
                resendAuthorization();
            }
            break;
            case R.id.btnDelete: {

                HBApplication.getInstance().logEvent("more_share_to_somebody_delete");

                view.setEnabled(false);
                deleteAuthorization();
            }
            break;
        }
    }

    private void resendAuthorization() {
        String emailAddress = PhrDataStore.getInstance().getRegisterEmail(dataId);

        // The early returns enable the button again, since onClick disabled it before calling
        // here.
        if (emailAddress == null || emailAddress.length() == 0) {
            btnResend.setEnabled(true);
            return;
        }

        if (nickName == null || nickName.length() == 0) {
            btnResend.setEnabled(true);
            return;
        }

        if (rootView != null) {
            // Posting to the view's queue runs the spinner start and the request on the main
            // thread after the click handler has returned.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(loadingView != null) {
                        loadingView.start();
                    }
                    String token  = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().reSendRcodeEmail(token, accessToken, nickName, emailAddress);


                }
            });
        }
    }

    private void deleteAuthorization() {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(loadingView != null) {
                        loadingView.start();
                    }
                    String token  = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    PhrRequestService.getInstance().deleteChtFamilyMembers(token, accessToken, dataId);
                }
            });
        }
    }

    @Subscribe
    public void onUpdateAuthorizationToOtherFinished(final AuthorizationEvent2 event) {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {

                    loadShareInfo();

                    String message = "";
                    if (event.flag) {
                        message = event.force ? getResources().getString(R.string.aboutpad_tip_permission_message_updated_success) : event.account;
                    } else {
                        message = getResources().getString(R.string.aboutpad_tip_permission_message_updated_failed);
                    }

                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Subscribe
    public void onReSendAuthorizationSuccess(final ReSendAuthorizationEvent event) {
        // Uses the same toast choice as the update handler, then stops the spinner and enables
        // resend again whatever the outcome.
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {

                    String message = "";
                    if (event.flag) {
                        message = event.force ? getResources().getString(R.string.aboutpad_tip_permission_message_resent_success) : event.account;
                    } else {
                        message = getResources().getString(R.string.aboutpad_tip_permission_message_resent_failed);
                    }

                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                    if (loadingView != null) {
                        loadingView.stop();
                    }
                    btnResend.setEnabled(true);
                }
            });
        }
    }

    @Subscribe
    public void onSendDelAuthorizationSuccess(final DelAuthorizationEvent event) {
        // After the toast is shown and the spinner stopped, the screen is popped in every outcome.
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {

                    String message = "";
                    if (event.flag) {
                        if (event.force)
                            message = getResources().getString(R.string.aboutpad_tip_permission_message_deleted_success);
                        else {
                            message = event.account;
                            btnResend.setEnabled(true);
                        }
                    } else {
                        message = getResources().getString(R.string.aboutpad_tip_permission_message_deleted_failed);
                        btnResend.setEnabled(true);
                    }

                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                    if(loadingView!=null) {
                        loadingView.stop();
                    }

                    popFragment();
                }
            });
        }
    }

    /**
     * On tablets this screen lives in the child back stack of the AboutPadFragment held by
     * MainActivity's contentRef, so that stack is popped; nothing happens when contentRef holds
     * nothing. On phones the activity's own stack is popped.
     */
    private void popFragment() {
        if (AppUtils.isTablet()) {
            if (((MainActivity) getActivity()).contentRef.get() != null) {
                ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get())
                        .getChildFragmentManager().popBackStack();
            }
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
