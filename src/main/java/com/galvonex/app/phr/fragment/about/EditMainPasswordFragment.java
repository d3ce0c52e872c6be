/*
 * Shows a screen with a title and back and home bars only. Back leaves the screen: on phones it
 * pops the activity's back stack, and on tablets it pops the child back stack of the
 * AboutPadFragment that MainActivity holds in contentRef. Home posts a HomeEvent, and it is shown
 * and wired only on tablets.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.HomeEvent;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import org.greenrobot.eventbus.EventBus;
import app.util.AppUtils;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

public class EditMainPasswordFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout;
    private ConstraintLayout homeLayout;

    @Override
    public int getLayoutId() {
        return 2131492973;
    }

    private void initViews() {
        // Consume touches so they do not reach views underneath this fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backLayout = (ConstraintLayout) rootView.findViewById(2131297121);
        homeLayout = (ConstraintLayout) rootView.findViewById(2131297736);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(getString(2131887218));
        backLayout.setOnClickListener(this);
        // The home bar is visible and clickable only on tablets, and onDestroyView detaches it
        // under the same check.
        if (AppUtils.isTablet()) {
            homeLayout.setVisibility(View.VISIBLE);
            homeLayout.setOnClickListener(this);
        } else {
            homeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297121:
                if (!AppUtils.isTablet()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    // On tablets this screen sits inside the about container, so popping that
                    // container's child stack returns to the previous page there. The cast assumes
                    // contentRef holds an AboutPadFragment, and nothing happens when the reference
                    // is empty.
                    if (((MainActivity) getActivity()).contentRef.get() != null) {
                        ((AboutPadFragment) ((MainActivity) getActivity()).contentRef.get())
                                .getChildFragmentManager().popBackStack();
                    }
                }
                break;
            case 2131297736:
                EventBus.getDefault().post(new HomeEvent());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroyView() {
        // Detaches exactly the listeners initViews attached, with home only on tablets.
        backLayout.setOnClickListener(null);
        if (AppUtils.isTablet()) {
            homeLayout.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
