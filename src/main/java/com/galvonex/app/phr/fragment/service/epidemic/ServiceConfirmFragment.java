/*
 * Confirms revoking the epidemic service authorization. Confirm shows a progress dialog and queues
 * a delete-uid request, whose result arrives as a QueueFinishedEvent. That event dismisses the
 * dialog. On success it clears the stored epidemic uuid and token and pops the whole back stack;
 * on failure it shows a toast. Back and cancel both pop a single entry.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.QueueFinishedEvent;
import app.health.DebouncedClickListener;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;

import org.greenrobot.eventbus.Subscribe;

public class ServiceConfirmFragment extends PHRBaseFragment {
    private static final String TAG = ServiceConfirmFragment.class.getSimpleName();
    private ConstraintLayout backLayout;
    private Button cancelButton,confirmButton;
    /**
     * Set by showProgress and cleared by dismissProgress; both touch it only on the UI thread.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Posted to the UI thread; the null check and reset make a second call do nothing.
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

    private void initViews(){
        // Consumes touches on the root so they do not reach the screen underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {/*攔截觸碰事件*/
                return true;
            }
        });
        TextView title = rootView.findViewById(R.id.title);
        title.setText("服務設定");
        backLayout = rootView.findViewById(R.id.list_view_we_measure_back_layout);
        cancelButton=rootView.findViewById(R.id.btnCancel);
        confirmButton=rootView.findViewById(R.id.btnServiceConfirmConfirm);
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
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Cancel reuses the back handler, so both pop one back-stack entry through the
                // same path.
                backLayout.performClick();
            }
        });
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The dialog is requested before the request is queued; the outcome comes only
                // through onQueueFinished.
                showProgress();
                String apToken = PhrDataStore.getInstance().getApToken();
                String phrToken = PhrDataStore.getInstance().getAccessToken();
                PhrRequestService.getInstance().deleteUidForUser(apToken, phrToken);
            }
        });
    }

    private void showProgress() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built with a message and the purpleAria color in its arguments, and
                        // shown in the child fragment manager so it belongs to this fragment.
                        progressDialog = new ProgressDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", "解除授權中");
                        int color = getResources().getColor(R.color.purpleAria);
                        bundle.putInt("color", color);
                        progressDialog.setArguments(bundle);
                        progressDialog.showWithDelay(getChildFragmentManager(), TAG + "processing", 25000);
                    }
                });
            }
        });
    }

    /**
     * EventBus delivers on the posting thread by default, so the handler moves to the UI thread.
     * Only DELETE_UID_FOR_USER events are handled.
     */
    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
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
                                // On failure the screen stays open, so confirm can be pressed
                                // again.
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
        return R.layout.activity_epidemic_service_confirm_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
