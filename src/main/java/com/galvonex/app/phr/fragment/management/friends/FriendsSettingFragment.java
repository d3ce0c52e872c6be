/*
 * Manages one friend, chosen by the familyId argument: rename them, choose which measurement items
 * are shared, or end the friendship. On view creation the arguments are read, the views and list
 * adapter are built, and initData prunes the item list and applies share statuses from the local
 * database. Saving sends the share settings, and the nickname if it changed, with a progress
 * dialog shown until a QueueFinishedEvent for UPDATE_FAMILY_PRIVACY arrives. Ending the friendship
 * sends a delete request whose outcome arrives as a DeleteFamilyMembersEvent. Both @Subscribe
 * handlers pop the back stack on success.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.business.data.AuthorizationData;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.DeleteFamilyMembersEvent;
import app.event.QueueFinishedEvent;
import app.model2.MeasureItem;
import app.model2.MeasureItemList;
import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * 好友授權管理Fragment
 */
public class FriendsSettingFragment extends PHRBaseFragment implements View.OnClickListener {

    private final String tag = FriendsSettingFragment.class.getSimpleName();
    private ConstraintLayout backLayout;
    private ConstraintLayout saveLayout;
    private TextView titleText;

    private ShapeableImageView avatarImage;
    private TextView nameText;
    private EditText nameInput;
    private Button saveButton;
    private FriendsRecordAdapter recordAdapter;
    /**
     * Backs the adapter's list. initData removes entries from it and sets their checked flags, and
     * buildShareDashboards later reads the adapter's records.
     */
    private MeasureItemList itemStore = new MeasureItemList();

    /**
     * The item with code "6", captured in initData before removeItems runs. buildShareDashboards
     * reads it to fill the grouped header, so it must be set by then.
     */
    private MeasureItem selectedEntry;
    private String memberName;
    /**
     * Both stay null when no arguments were passed. familyId keys the local share-status query and
     * every server request in this class.
     */
    private String familyId;
    RotateLoading loadingView;
    private ProgressDialogFragment progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friends_setting;
    }

    /**
     * Asks for confirmation before ending the friendship. The dialog is not cancelable, so one of
     * its two buttons must close it, and only the second one goes on to removeFriend.
     */
    private void showCancelDialog(){
        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(
                2,
                R.style.PHRBaseDialogStyle,
                PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle("取消好友");
        dialog.setMessage("確認是否取消 "+ memberName + " 好友關係，將無法查閱彼此健康資訊");
        dialog.setLastTwoButtons("以後再說", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, "取消好友", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                removeFriend();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Starts the spinner and sends the delete request. The local remind entry for familyId is
     * deleted right away, before the server answers. The spinner is stopped by showResultToast
     * once the DeleteFamilyMembersEvent comes back.
     */
    private void removeFriend()   {
        if (loadingView != null) {
            loadingView.start();
        }

        String token = PhrDataStore.getInstance().getAccessToken();
        String apToken = PhrDataStore.getInstance().getApToken();
        PhrRequestService.getInstance().deleteChtFamilyMembers(apToken, token, familyId);
        PreferenceManager.getInstance().deleteFamilyRemind(familyId);
    }

    /**
     * Posts to the UI thread and dismisses the dialog found under tag + "processing". If no such
     * fragment exists nothing happens, and any exception is logged instead of thrown.
     */
    private void dismissProgressDialog(){
        runWhenActivityReady((FragmentActivity activity)-> activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(tag + "processing");

                    if (fragment != null && fragment instanceof DialogFragment) {
                        DialogFragment processingDialogFragment = (DialogFragment) fragment;
                        processingDialogFragment.getDialog().dismiss();
                    }



                } catch (Exception e) {
                    Log.e(tag, "run: ", e);
                }

            }
        }));

    }

    private void initViews(){

        // Returning true consumes every touch on the root, so touches do not reach views beneath
        // this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        titleText = (TextView) rootView.findViewById(R.id.title);
        saveLayout = rootView.findViewById(R.id.friends_setting_save_layout);
        backLayout = rootView.findViewById(R.id.friends_setting_back_layout);
        avatarImage = rootView.findViewById(R.id.friends_setting_avatar);
        nameText = rootView.findViewById(R.id.friends_setting_name_text);
        nameInput = rootView.findViewById(R.id.friends_setting_name_input);
        saveButton = rootView.findViewById(R.id.btn_save);
        loadingView = rootView.findViewById(R.id.loading_view);
        // memberName was read in onViewCreated before this call. It is shown both as the label and
        // as the input hint.
        nameText.setText(memberName);
        nameInput.setHint(memberName);

        backLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);

    }

    /* ----------------------------------------- List - Start ----------------------------------------- */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults apply only when arguments exist: a missing name shows as "--" and a missing
        // familyId becomes an empty string.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            memberName = bundle.getString("name", "--");
            familyId = bundle.getString("familyId", "");
        }

        // The order matters: initData uses titleText from initViews and recordAdapter from
        // setupRecyclerView.
        initViews();
        setupRecyclerView();
        initData();
    }

    /**
     * 從DB取得分享狀態
     */
    private void loadShareStatus(){

        String id = familyId;

        // Each row's dataId selects an item. A status of "1" marks it checked and any other status
        // unchecked. The cursor is closed in finally even if reading a row throws.
        Cursor cursor = PhrDataStore.getInstance().queryAuthorizationItems(true, id);
        try {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    //checked phrId
                    String phrId = cursor.getString(cursor.getColumnIndex("dataId"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    itemStore.setChecked(phrId, status.equals("1"));
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 組出要上傳的分享設定清單
     * @return 分享設定
     */
    private List buildShareDashboards() {
        // Walks the adapter records in order. Expandable items become sub-items under one header
        // built from selectedEntry, and that header is appended only when the sub-item with code
        // SpO2 is reached, so it sits at that point. Items with code "6" add nothing, and every
        // other item becomes a flat header with its own checked status. Example: records [A, sub X
        // checked, sub SpO2, B] give [A, header(items X and SpO2, status true), B].
        List<AuthorizationData.ShareDashboard> shareDashboards = new ArrayList<>();

        AuthorizationData.ShareDashboard shareDashboard = new AuthorizationData.ShareDashboard();
        List<MeasureItem> records = recordAdapter.getRecords();

        AuthorizationData.ShareDashboard headPoint = new AuthorizationData.ShareDashboard();
        headPoint.PhrId = selectedEntry.code;
        headPoint.PhrName = selectedEntry.label;
        headPoint.Status = selectedEntry.checked;
        headPoint.itemList = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            MeasureItem item = records.get(i);
            if (item.expandable) {      //表示為子項
                AuthorizationData.ShareDashboard.Item subItem = new AuthorizationData.ShareDashboard.Item();
                subItem.SubTagId = item.code;
                subItem.SubName = item.label;
                subItem.Status = item.checked;

                headPoint.itemList.add(subItem);

                // Once any sub-item is checked the header stays true; a later unchecked sub-item
                // never turns it off. If none are checked, the header keeps selectedEntry's own
                // state.
                if (subItem.Status) {
                    headPoint.Status = true;
                }

                if (item.code.equals("SpO2")) {

                    shareDashboards.add(headPoint);
                }
            } else if(item.code.equals("6")){

                AuthorizationData.ShareDashboard shareDashboardBP = new AuthorizationData.ShareDashboard();
                shareDashboardBP.PhrId = item.code;
                shareDashboardBP.PhrName = item.label;
                shareDashboardBP.Status = item.checked;
                shareDashboardBP.itemList = new ArrayList<>();

            } else {
                AuthorizationData.ShareDashboard shareDashboardHeader = new AuthorizationData.ShareDashboard();
                shareDashboardHeader.PhrId = item.code;
                shareDashboardHeader.PhrName = item.label;
                shareDashboardHeader.Status = item.checked;

                shareDashboards.add(shareDashboardHeader);
            }

        }

        return shareDashboards;
    }

    /**
     * Sends the new nickname through two requests, the family-id one and the main-id one, both
     * keyed by this familyId. Their results are not handled here.
     */
    private void uploadFamilyName(String name){
        //upload to family name to server
        String token = PhrDataStore.getInstance().getAccessToken();
        String apToken = PhrDataStore.getInstance().getApToken();
        PhrRequestService.getInstance().modifyNicknameForFamilyId(apToken, token, name, familyId);
        PhrRequestService.getInstance().modifyNicknameForMainId(apToken, token, name, familyId);
    }

    private void refreshFamilyData(){

        String token = PhrDataStore.getInstance().getAccessToken();
        String apToken = PhrDataStore.getInstance().getApToken();

        // Both tokens must be non-null and non-empty; otherwise no refresh request is sent.
        if ((token != null && token.length()>0) && (apToken != null && apToken.length()>0)){
            PhrRequestService.getInstance().selectChtFamilyMembersByMainId(apToken, token);
        }
    }

    private void saveSharePrivacy(){

        // The dialog stays up until onQueueFinished sees UPDATE_FAMILY_PRIVACY finish.
        showProgressDialog();

        //同步到server
        String token = PhrDataStore.getInstance().getAccessToken();
        String apToken = PhrDataStore.getInstance().getApToken();
        // The dashboards are built at send time, so they reflect the check states in the adapter
        // at the moment save is tapped.
        PhrRequestService.getInstance().updateFamilyPrivacy(apToken, token, familyId, buildShareDashboards());

    }

    /**
     * 初始設定RecyclerView showing
     */
    private void setupRecyclerView() {

        // The adapter receives itemStore's item list. The removals and check states applied later
        // in initData are shown through its notifyDataSetChanged call.
        recordAdapter = new FriendsRecordAdapter(getActivity(),
                itemStore.getItems());

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(recordAdapter);

    }

    /**
     * Show toast message
     * @param result 成功時返回上一頁
     * @param message 顯示訊息
     */
    private void showResultToast(boolean result, String message) {

        // Serves both delete and failed-save outcomes. It stops the spinner, shows the toast, and
        // pops one back-stack entry only when result is true.
        runWhenActivityReady((activity -> {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (loadingView != null) {
                        loadingView.stop();
                    }

                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                    if (result){
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        fragmentManager.popBackStack();
                    }

                }
            });
        }));
    }

    private void initData(){

        // find the item with code "6"
        for (int i=0; i<itemStore.getItems().size(); i++){
            // Only the first match, compared ignoring case, is kept. If no item matches,
            // selectedEntry stays null.
            if (((MeasureItem) itemStore.getItems().get(i)).code.equalsIgnoreCase("6")) {
                selectedEntry = (MeasureItem) itemStore.getItems().get(i);
                break;
            }
        }

        List<String> payload = Arrays.asList(
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "Height",
                "BMI",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14"
        );

        // Runs after selectedEntry is captured, so that reference survives even though its code is
        // in this removal list.
        itemStore.removeItems(payload);

        // Check states are loaded before notifyDataSetChanged, so the first refresh of the list
        // already shows them.
        loadShareStatus();

        // binding data and update list
        titleText.setText(getString(R.string.friends_setting_title_report));
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * 好友授權更新進度Dialog
     */
    private void showProgressDialog(){

        // A fragment already under tag + "processing" means a dialog is showing or pending, so
        // repeated saves do not stack dialogs.
        Fragment targetFragment = getChildFragmentManager().findFragmentByTag(tag + "processing");
        if (targetFragment != null) {
            return;
        }

        runWhenActivityReady((FragmentActivity activity)->{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        progressDialog = new ProgressDialogFragment();

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("message", getString(R.string.saving_ellipsis));
                        bundle2.putInt("color", getResources().getColor(R.color.colorPurpleBlue));
                        progressDialog.setArguments(bundle2);
                        // 1000L * 30 is 30000 ms passed to showWithDelay. The shared tag is what
                        // lets dismissProgressDialog find this dialog.
                        progressDialog.showWithDelay(getChildFragmentManager(), tag + "processing", 1000L * 30);

                    } catch (Exception e) {
                        Log.e(tag, "run: ", e);
                    }
                }
            });
        });

    }

    /* ----------------------------------------- List - End ----------------------------------------- */

    @Override
    public void onClick(View view) {
        runWhenActivityReady((FragmentActivity activity)->{
            switch (view.getId()){
                // This button does not save anything: it opens the confirmation that ends the
                // friendship.
                case R.id.btn_save:
                    showCancelDialog();
                    break;
                case R.id.friends_setting_save_layout:
                    AppUtils.hideKeyboard(nameInput);
                    // The privacy save is sent first. The nickname upload below runs only for a
                    // non-empty name that differs from memberName, so leaving the input blank
                    // keeps the current name.
                    saveSharePrivacy();

                    String name = nameInput.getText().toString();
                    if (StringUtils.isNotEmpty(name) && !name.equals(memberName)){
                        //upload to family name to server
                        uploadFamilyName(name);
                    }

                    break;
                case R.id.friends_setting_back_layout:
                    AppUtils.hideKeyboard(nameInput);
                    // Going back pops one entry and sends nothing to the server.
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    fragmentManager.popBackStack();
                    break;
            }
        });
    }


    /* ----------------------------------------- ~ API Relate ----------------------------------------- */

    /**
     * Result of deleting the friend
     */
    @Subscribe
    public void onDeleteAppFamilyMembersEventEvent(DeleteFamilyMembersEvent event) {
        // On success the page is popped after the toast. On failure it stays open so the user can
        // try again.
        if (event.success) {
            showResultToast(true, "刪除授權成功");
        }
        else {
            showResultToast(false, "刪除授權失敗，請稍後再試一次");
        }
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {

        // Only the privacy update is handled. A failure closes the dialog and shows a message.
        if (event.queueType == QueueType.UPDATE_FAMILY_PRIVACY && event.success){

            runWhenActivityReady((FragmentActivity activity)->{
                dismissProgressDialog();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Reloads the member list, then pops every entry up to and including the
                        // one named after FriendsHealthInfoFragment, which removes this page as
                        // well.
                        refreshFamilyData();

                        activity.getSupportFragmentManager().popBackStack(FriendsHealthInfoFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    }
                });

            });
        } else if (event.queueType == QueueType.UPDATE_FAMILY_PRIVACY) {
            dismissProgressDialog();
            showResultToast(false, "儲存失敗，請稍後再試一次");
        }
    }


}
