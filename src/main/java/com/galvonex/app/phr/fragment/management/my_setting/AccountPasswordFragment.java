/*
 * Shows the account-management screen: the signed-in user ID, plus four rows that open the
 * password-change confirmation dialog, the OTP login setting, the multiple-login setting and the
 * card password editor. Each tap is handled in onClick once the activity is ready. The three
 * setting rows push a new fragment through MainActivity, and the password row shows a two-button
 * PHRDialogFragment. That dialog is kept in the package-visible dialog field so the two listener
 * classes can dismiss it and clear it; the confirm listener also posts a RefreshEvent on EventBus.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.PhrDataStore;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.about.EditCardPasswordFragment;

public class AccountPasswordFragment extends PHRBaseFragment implements View.OnClickListener {

    private static final String TAG = MyInformationFragment.class.getSimpleName();

    /**
     * backLayout is looked up only on phones; on tablets it stays null and no back handler is
     * attached.
     */
    private ConstraintLayout backLayout, passwordLayout, otpLoginLayout, multipleLoginLayout, cardPasswordLayout;
    private TextView accountText;
    /**
     * Set when the password dialog is built, and set back to null by its dismiss listener and by
     * both button listeners, which dereference it to call dismiss.
     */
    PHRDialogFragment dialog;

    private void initViews() {
        // Returning true from the root's touch listener keeps taps on empty areas from falling
        // through to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume all touch events
                return true;
            }
        });
        if (AppUtils.isTablet() == false){
            TextView title = rootView.findViewById(R.id.title);
            title.setText(getString(R.string.account_management));
            backLayout = rootView.findViewById(R.id.backLayout);
            backLayout.setOnClickListener(this);
        }
        accountText = rootView.findViewById(R.id.accountText);
        passwordLayout = rootView.findViewById(R.id.passwordLayout);
        otpLoginLayout = rootView.findViewById(R.id.otpLoginLayout);
        multipleLoginLayout = rootView.findViewById(R.id.multipleLoginLayout);
        cardPasswordLayout = rootView.findViewById(R.id.cardPasswordLayout);

        // The ID is read once, when the view is created, so it does not change while this screen
        // stays open.
        accountText.setText(PhrDataStore.getInstance().getUserId());

        passwordLayout.setOnClickListener(this);
        otpLoginLayout.setOnClickListener(this);
        multipleLoginLayout.setOnClickListener(this);
        cardPasswordLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        // Must agree with initViews: only the phone layout is looked up for title and backLayout,
        // because those are bound only when isTablet() is false.
        if(AppUtils.isTablet()){
            return R.layout.fragment_account_info_tablet;
        }
        return R.layout.fragment_account_info;
    }

    @Override
    public void onClick(View view) {
        runWhenActivityReady(activity -> {
            int id = view.getId();
            if (id == R.id.backLayout) {
                activity.getSupportFragmentManager().popBackStack();
            } else if (id == R.id.passwordLayout) {
                activity.runOnUiThread(() -> {
                    dialog = PHRDialogFragment.newInstance(2, R.style.dialog_green_boolean, PHRDialogFragment.BUTTON_MODE.TWO);
                    dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
                    dialog.setMaxLines(0);
                    //Title
                    dialog.setTitle("" + getString(R.string.edit_password_dialog_title));

                    //Content
                    dialog.setMessage("" + getString(R.string.edit_password_dialog_content));

                    //Button
                    dialog.setLastTwoButtons(getString(R.string.cancel_button), new DismissDialogListener(AccountPasswordFragment.this),
                                            getString(R.string.sure_button), new DismissAndRefreshListener(AccountPasswordFragment.this));

                    dialog.setCancelable(false);
                    // Clears the shared field however the dialog closes, so a later tap builds a
                    // fresh dialog.
                    dialog.setOnDismissListener(dialogInterface -> dialog = null);
                    dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                });
            } else if (id == R.id.otpLoginLayout) {
                // These branches cast the host to MainActivity, so this fragment must be hosted by
                // MainActivity or a tap throws ClassCastException.
                OtpLoginSettingFragment fragment = new OtpLoginSettingFragment();
                ((MainActivity) activity).addFullContentFragment(fragment);
            } else if (id == R.id.multipleLoginLayout) {
                MultipleLoginSettingFragment fragment = new MultipleLoginSettingFragment();
                ((MainActivity) activity).addFullContentFragment(fragment);
            } else if (id == R.id.cardPasswordLayout) {
                EditCardPasswordFragment fragment = new EditCardPasswordFragment();
                ((MainActivity) activity).addFullContentFragment(fragment);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
