/*
 * Shows a failure page titled with R.string.get_value_failed, with a retry button, a back row and,
 * on tablets only, a home row. Retry logs an analytics event and then pops the back stack just as
 * back does. Home posts HomeEvent. onDestroyView removes the listeners that initViews set, using
 * the same tablet check.
 */
package com.galvonex.app.phr.fragment.about.device;

import app.event.HomeEvent;
import app.util.AppUtils;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class GetValueFailedFragment extends PHRBaseFragment implements View.OnClickListener{
    private ConstraintLayout backLayout;
    private ConstraintLayout homeLayout;
    private Button retryButton;



    private void initViews(){
        //攔截在fragment上的點擊行爲
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.back);
        // The home row uses the id R.id.sync, which is the id onClick matches to post HomeEvent.
        homeLayout = rootView.findViewById(R.id.sync);
        retryButton = rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.get_value_failed));

        backLayout.setOnClickListener(this);
        // On phones the home row is hidden and has no listener, so the R.id.sync case is reached
        // only on tablets.
        if(AppUtils.isTablet()){
            homeLayout.setVisibility(View.VISIBLE);
            homeLayout.setOnClickListener(this);
        } else {
            homeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.retry_button:
                // The event is logged before falling into the back case, so every retry is
                // recorded even though it behaves like back.
                HBApplication.getInstance().logEvent("bt_device_synchronize_fail_and_do_again");
                // falls through: retrying goes back to the previous page
            case R.id.back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.sync:
                EventBus.getDefault().post(new HomeEvent());
                break;

        }
    }


    @Override
    public int getLayoutId() {
        // Tablet and phone layouts must both contain the back, sync, retry_button and title ids
        // that initViews looks up.
        if(AppUtils.isTablet()){
            return R.layout.fragment_bt_device_primary_data_error;
        }
        return R.layout.fragment_bt_device_primary_data_error_test;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        retryButton.setOnClickListener(null);
        backLayout.setOnClickListener(null);
        // Mirrors the check in initViews, since homeLayout has a listener only on tablets.
        if(AppUtils.isTablet()){
            homeLayout.setOnClickListener(null);
        }
        super.onDestroyView();
    }
}
