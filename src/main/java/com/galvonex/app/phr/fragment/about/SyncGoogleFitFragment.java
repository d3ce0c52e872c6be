/*
 * Shows the Google Fit sync page and, on demand, starts a step sync through StepSyncManager.
 * initViews binds the rows by device type: tablets show the sync row, which posts HomeEvent, and
 * hide the back row; phones hide the sync row and use the back row to pop the back stack. The
 * disconnect row opens a confirm dialog whose confirm button runs checkAndSync. That method either
 * toasts and calls syncSteps(true, false), or shows a dialog that sends the user to the Google Fit
 * store listing. The last-sync label is filled from a timestamp in PreferenceManager, and the open
 * confirm dialog is kept in syncDialog so onDestroyView can close it.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.GoogleFitSyncEvent;
import app.event.HomeEvent;
import app.health.StepSyncManager;
import app.util.AppUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;

/**
 * Screen for syncing step data from Google Fit. When a successful GoogleFitSyncEvent arrives, and
 * on every resume, it refreshes the "last synced" label.
 */
public class SyncGoogleFitFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Bound to R.id.back; on phones a click pops the back stack, and on tablets the row is hidden
     * with no listener set.
     */
    private ConstraintLayout installLayout;
    private ConstraintLayout syncLayout;
    private ConstraintLayout disconnectLayout;
    /**
     * Target of startRotateAnimation; the animation only runs after a successful result for
     * request code 1001.
     */
    private ImageView syncIcon;
    private TextView syncTimeText;

    //dialog
    PHRDialogFragment syncDialog;



    /**
     * Posts the animation through runOnUiThread so the view is touched on the main thread, and
     * does nothing when the fragment has no activity.
     */
    private void startRotateAnimation() {
        //add rotation animation
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Turns the icon -720 degrees, which is two full counter-clockwise turns,
                    // around its own center (0.5 of its width and height) over 1500 ms.
                    Animation rotate = new RotateAnimation(0.F, -720.F
                            , RotateAnimation.RELATIVE_TO_SELF, 0.5F
                            , RotateAnimation.RELATIVE_TO_SELF, 0.5F);
                    rotate.setDuration(1500);
                    syncIcon.startAnimation(rotate);
                }
            });
        }
    }
    /**
     * Reads the last sync time in epoch milliseconds, looked up with the current token; 0 means no
     * sync is recorded and hides the label instead of showing a 1970 time.
     */
    private void updateLastSyncTime(){
        long time = PreferenceManager.getInstance().getLastGoogleFitSyncTime(BaseApplication.getToken());

        if(time == 0){
            syncTimeText.setVisibility(View.GONE);
            return;
        }

        // Pattern gives year/month/day and a 24-hour time, using the device's default locale and
        // time zone; a new formatter per call keeps SimpleDateFormat from being shared across
        // threads.
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // Calls getActivity() without a check, so callers must run while the fragment is attached;
        // the event path re-checks this before calling.
        String now = getActivity().getString(R.string.newest_time)+" "+format.format(calendar.getTime());
        syncTimeText.setText(now);
        syncTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * The install check and the sync both run inside the runWhenActivityReady callback, which
     * supplies the FragmentActivity used for the toast.
     */
    private void checkAndSync() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                if(AppUtils.isFitnessInstalled()) {
                    Toast.makeText(activity, "確認步數資料中...", Toast.LENGTH_SHORT).show();
                    StepSyncManager.getInstance().syncSteps(true, false);
                } else {
                    showInstallFitDialog();
                }
            }
        });
    }

    private void initViews() {
        // 攔截在fragment上的點擊行爲
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // installLayout and disconnectLayout get listeners on both device types, but only one of
        // the sync and back rows is shown at a time.
        installLayout = rootView.findViewById(R.id.back);
        syncLayout = rootView.findViewById(R.id.sync);
        syncIcon = rootView.findViewById(R.id.icon);
        syncTimeText = rootView.findViewById(R.id.sync_time);
        disconnectLayout = rootView.findViewById(R.id.disconnect);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.sync_title));

        if(AppUtils.isTablet()) {
            installLayout.setVisibility(View.GONE);
            syncLayout.setVisibility(View.VISIBLE);

            syncLayout.setOnClickListener(this);
            disconnectLayout.setOnClickListener(this);
        } else {
            syncLayout.setVisibility(View.GONE);

            installLayout.setOnClickListener(this);
            disconnectLayout.setOnClickListener(this);
        }


        // Fills the label as soon as the views exist, before any sync event arrives.
        updateLastSyncTime();
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way to dismiss it. Any
     * dismissal, including that button, opens the store page for the Google Fit package.
     */
    private void showInstallFitDialog(){
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,R.style.DialogWithAlphaStyle,PHRDialogFragment.BUTTON_MODE.ONE);
        dialog.setTitle("提醒");
        dialog.setMessage("您尚未安裝Google Fit，請下載並登入後再進行資料同步");
        dialog.setFirstButton(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    // Tries the market: scheme first; if no installed app handles it, the catch
                    // opens the same listing as a web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.google.android.apps.fitness")));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.fitness")));
                }
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Failed syncs leave the label untouched. EventBus's default mode calls this on the posting
     * thread, so the refresh is moved to the UI thread.
     */
    @Subscribe
    public void onNotifySyncGoogleFitFinishedEvent(GoogleFitSyncEvent event) {
        if( !event.isSuccess() ) {
            return;
        }

        if( getActivity() != null ) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can detach between posting the
                            // Runnable and running it.
                            if( getActivity() != null ) {
                                updateLastSyncTime();
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 is handled here: RESULT_OK spins the icon and starts a sync, while
        // other results do nothing. Every other request code goes to the superclass.
        if(requestCode == 1001) {
            if(resultCode == Activity.RESULT_OK) {
                startRotateAnimation();
                StepSyncManager.getInstance().syncSteps(true, false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.sync:
                //eventbus to home
                EventBus.getDefault().post(new HomeEvent());
                break;
            case R.id.disconnect:
                // The dialog is stored in syncDialog so onDestroyView can close it if the view is
                // torn down while it is open; the dismiss listener clears the field.
                PHRDialogFragment dialog = PHRDialogFragment.newInstance(2,R.style.DialogWithAlphaStyle,PHRDialogFragment.BUTTON_MODE.TWO);
                this.syncDialog = dialog;
                dialog.setTitle("");
                dialog.setMessage(getString(R.string.sync_dialog_message));
                dialog.setLastTwoButtons(getString(R.string.btn_grey_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, getString(R.string.btn_green_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the confirm dialog before checkAndSync, which may show the
                        // install dialog.
                        dialog.dismiss();
                        checkAndSync();
                    }
                });
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        syncDialog = null;
                    }
                });
                dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_sync_google_fit;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus is not heard while paused, so a step sync finished in the reader shows here.
        updateLastSyncTime();
    }



    @Override
    public void onDestroyView() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the state has
        // already been saved.
        if( syncDialog != null ) {
            syncDialog.dismissAllowingStateLoss();
            syncDialog = null;
        }

        // Clears the listener of whichever row initViews made clickable for this device type.
        if(!AppUtils.isTablet()) {
            installLayout.setOnClickListener(null);
        } else {
            syncLayout.setOnClickListener(null);
        }
        super.onDestroyView();
    }

}
