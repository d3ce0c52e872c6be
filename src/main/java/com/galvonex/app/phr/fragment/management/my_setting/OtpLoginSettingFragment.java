/*
 * Settings screen with only a titled bar and a back button; it sets the title, blocks touches from
 * reaching views behind it, and pops the back stack when back is pressed.
 */
package com.galvonex.app.phr.fragment.management.my_setting;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

public class OtpLoginSettingFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout;

    private void setupTitleBar() {
        // Returning true consumes every touch on the root so that it never reaches the views
        // underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setText("簡訊登入服務設定");

        backLayout = rootView.findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                // Only the back control is handled, and only once an activity is available.
                switch (v.getId()) {
                    case R.id.back_layout: {
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_otp_login_setting;
    }
}
