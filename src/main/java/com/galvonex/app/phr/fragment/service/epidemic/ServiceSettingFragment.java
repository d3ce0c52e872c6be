/*
 * Shows the linked user's id, name and phone masked with stars and the birthday as given, all read
 * from the fragment arguments. A revoke button opens ServiceConfirmFragment. Completion of a
 * delete-uid queue is handled here as on the confirm screen: stored epidemic uuid and token are
 * cleared and the whole back stack popped on success, or a toast shown on failure. The three
 * static mask helpers never throw; any exception is recorded and whatever was built so far is
 * returned.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.event.QueueFinishedEvent;
import app.health.DebouncedClickListener;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.Subscribe;

public class ServiceSettingFragment extends PHRBaseFragment {
    private static final String TAG = ServiceSettingFragment.class.getSimpleName();
    private ConstraintLayout backLayout;
    private TextView idText,nameText,phoneText,birthdayText;
    private Button revokeButton;
    /**
     * Filled in onViewCreated. They stay null without arguments, and the mask helpers then yield
     * empty text.
     */
    private String userId,userUuid,userName,userBirthday,userPhone;
    private ProgressDialogFragment progressDialog;

    /**
     * Must run after the arguments are read, since it writes the masked values into the text
     * views.
     */
    private void initViews(){
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {/*攔截觸碰事件*/
                return true;
            }
        });
        TextView title = rootView.findViewById(R.id.title);
        title.setText("服務設定");
        backLayout = rootView.findViewById(R.id.list_view_we_measure_back_layout);
        idText=rootView.findViewById(R.id.tvServiceSettingId);
        nameText=rootView.findViewById(R.id.tvServiceSettingName);
        phoneText=rootView.findViewById(R.id.tvServiceSettingPhone);
        birthdayText=rootView.findViewById(R.id.tvServiceSettingBirtyday);
        // The revoke button uses the btnCancel id and only opens the confirm screen; the request
        // itself is sent there.
        revokeButton=rootView.findViewById(R.id.btnCancel);
        //set text
        idText.setText(maskId(userId));
        nameText.setText(maskName(userName));
        phoneText.setText(maskPhone(userPhone));
        // The birthday is shown unmasked.
        birthdayText.setText(userBirthday);

        backLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                });
            }
        });
        revokeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                runWhenActivityReady(new ActivityCallback() {
                    @Override
                    public void onActivityReady(FragmentActivity activity) {
                        ServiceConfirmFragment fragment = new ServiceConfirmFragment();
                        ((MainActivity) activity).addFullContentFragment(fragment);
                    }
                });
            }
        });
    }

    //保留前三碼與最後一碼，中間以星號遮蔽
    private static String maskId(String inputId){
        // The first three characters are appended before the length check, yet an id shorter than
        // ten is returned whole. From ten characters on, the output is always ten long: ABCDEFGHIJ
        // gives ABC******J, and a twelve-character id also gets six stars. Null or fewer than
        // three characters throws, is recorded, and gives an empty string.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(inputId.substring(0, 3));
            if (inputId.length() < 10) {
                return inputId;
            }
            for (int i = 1; i <= 6; i++) {
                sb.append('*');
            }
            sb.append(inputId.substring(inputId.length() - 1));
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return sb.toString();
    }
    //保留首尾字元，中間以星號遮蔽
    private static String maskName(String inputName){
        // Stars match the hidden length. Example: ABCD gives A**D, AB gives A*, and a single
        // character is returned as is. Null or empty input throws at charAt, is recorded, and
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(inputName.charAt(0));
            if (inputName.length() > 2) {
                for (int i = 1; i <= inputName.length() - 2; i++) {
                    sb.append('*');
                }
                sb.append(inputName.substring(inputName.length() - 1));

            } else if (inputName.length() == 2) {
                sb.append('*');
            }else
                return inputName;
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return sb.toString();
    }
    //保留前四碼與最後兩碼，中間以星號遮蔽
    private static String maskPhone(String inputPhone){
        // Under ten characters the phone is returned whole. Otherwise four stars replace the
        // middle whatever its length: 0123456789 gives 0123****89. Null or fewer than four
        // characters throws, is recorded, and gives an empty string.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(inputPhone.substring(0, 4));
            if (inputPhone.length() < 10) {
                return inputPhone;
            }
            for (int i = 1; i <= 4; i++) {
                sb.append('*');
            }
            sb.append(inputPhone.substring(inputPhone.length() - 2));
        } catch (Exception e) {
            Log.e(TAG, "exception: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return sb.toString();
    }
    /**
     * Posted to the UI thread; does nothing while progressDialog is null.
     */
    private void dismissProgress() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // EventBus delivers on the posting thread by default, so the handler moves to the UI
        // thread. Only DELETE_UID_FOR_USER events are handled.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( event.queueType == QueueType.DELETE_UID_FOR_USER ) {
                            dismissProgress();
                            // On success the stored uuid and token become empty strings. A null
                            // name with POP_BACK_STACK_INCLUSIVE then pops every back-stack entry.
                            if(event.success ) {
                                PreferenceManager.getInstance().setEpidemicUuid("");
                                PreferenceManager.getInstance().setEpidemicUtoken("");
                                activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }else {
                                Toast.makeText(activity, "解除授權失敗，請稍後再嘗試", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_epidemic_service_setting_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each value defaults to an empty string when its key is missing.
        Bundle bundle=getArguments();
        if (bundle!=null){
            userId=bundle.getString("userId","");
            userUuid=bundle.getString("userUuid","");
            userName=bundle.getString("userName","");
            userBirthday=bundle.getString("userBirthday","");
            userPhone=bundle.getString("userPhone","");
        }
        initViews();
    }
}
