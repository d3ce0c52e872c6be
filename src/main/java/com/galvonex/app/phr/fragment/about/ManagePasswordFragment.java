/*
 * Account screen showing the user id, with entries for changing the password and for logging out.
 * Changing the password opens EditCardPasswordFragment inside the AboutPadFragment on tablets, or
 * as a full content fragment on phones. Logging out goes through a two-button confirmation dialog;
 * confirming requests deletion of the stored push token if one exists, resets saved tabs, clears
 * all preferences, finishes the activity and starts OtpLoginActivity. The dialog reference is
 * cleared by each button and on dismiss, and onDestroyView dismisses any dialog still open.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HomeEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.login.otp.OtpLoginActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;

import app.model.DataRow;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class ManagePasswordFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout, homeLayout;
    private ConstraintLayout logoutLayout, changePasswordLayout;
    private TextView accountText;
    /**
     * Open logout confirmation, or null when none is showing.
     */
    PHRDialogFragment dialog;


    private void openEditPassword()
    {
        // Records the current time in HBApplication.startTime just before the password screen is
        // added.
        HBApplication.startTime = System.currentTimeMillis();
        EditCardPasswordFragment fragment = new EditCardPasswordFragment();
        if (AppUtils.isTablet()) {
            // On tablets nothing opens if MainActivity.contentRef holds no fragment.
            if (((MainActivity) getActivity()).contentRef.get() != null)
                ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get()).addContentFragment(fragment);
        }
        else
            ((MainActivity)getActivity()).addFullContentFragment(fragment);
    }

    private void initViews() {
        // Consumes every touch on the root so it does not reach views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.btnBack);
        homeLayout = rootView.findViewById(R.id.btnHome);

        accountText = rootView.findViewById(R.id.accountText);
        logoutLayout = rootView.findViewById(R.id.logoutLayout);
        changePasswordLayout = rootView.findViewById(R.id.changePasswordLayout);

        logoutLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        accountText.setText(PhrDataStore.getInstance().getUserId());

        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(getString(2131886769))   ;

        // Tablets show only the home button and phones only the back button; onDestroyView
        // detaches whichever one was wired.
        if (AppUtils.isTablet())
        {
            backLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
            homeLayout.setOnClickListener(this);
        }
        else
        {
            homeLayout.setVisibility(View.GONE);
            backLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnBack:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btnHome:
                EventBus.getDefault().post(new HomeEvent());
                break;
            case R.id.changePasswordLayout:
                openEditPassword();
                break;
            case R.id.logoutLayout:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                        // The dialog is 500 wide on tablets and 300 on phones.
                        dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
                        dialog.setMaxLines(0);
                        ManagePasswordFragment.this.dialog = dialog;
                        dialog.setTitle(getString(2131887224));
                        dialog.setMessage(getString(2131887223));
                        dialog.setLastTwoButtons(getString(2131886437), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                ManagePasswordFragment.this.dialog = null;

                                DataRow pushToken = PhrDataStore.getInstance().getPreference("FCMToken");
                                // Deletion of the push token is requested only when a non-empty
                                // token is stored.
                                if(pushToken != null && pushToken.data1 != null && pushToken.data1.length()>0){
                                    PhrRequestService.getInstance().requestTokenThenPushDelete(pushToken.data1);
                                }

                                // Local state is cleared before the login screen starts, so no
                                // tabs or preferences carry over.
                                PreferenceManager.getInstance().resetLastTabs();
                                PhrDataStore.getInstance().clearAllPreferences();
                                HBApplication.getInstance().updateUserId();
                                Intent intent = new Intent(getActivity(), OtpLoginActivity.class);
                                // NEW_TASK is needed because the login activity is started from
                                // the application context rather than from an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle bundle = new Bundle();
                                bundle.putString("open_url", "https://members.example/MyMemberCenter/index.jsp");
                                intent.putExtras(bundle);
                                // The current activity is finished before login starts, so it is
                                // not left behind in the back stack.
                                getActivity().finish();
                                BaseApplication.getAppContext().startActivity(intent);
                            }
                        }, getString(2131886432), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                ManagePasswordFragment.this.dialog = null;
                            }
                        });
                        // Non-cancelable, so only the two buttons close it.
                        dialog.setCancelable(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                ManagePasswordFragment.this.dialog = null;
                            }
                        });
                        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any confirmation still open so it does not outlive the view.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (!AppUtils.isTablet())
            backLayout.setOnClickListener(null);
        else
            homeLayout.setOnClickListener(null);

        logoutLayout.setOnClickListener(null);
        changePasswordLayout.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Tablets and phones inflate different layouts.
     */
    @Override
    public int getLayoutId() {
        return AppUtils.isTablet() ? 2131492980 : 2131492979;
    }
}
