/*
 * Shows a hint page about the friends feature. Tapping the background layout or the confirm button
 * pops this page off the activity back stack. Confirm also stores the don't-show-again preference,
 * but only when the check box is ticked.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

/**
 * 好友功能提示頁
 */
public class FriendsRemindHintFragment extends PHRBaseFragment implements View.OnClickListener{

    private ConstraintLayout dismissLayout;
    private Button confirmButton;
    private CheckBox remindCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friends_remind_hint;
    }

    /**
     * Runs from onViewCreated, after rootView exists. The check box gets no listener because its
     * state is only read when confirm is tapped.
     */
    private void initViews(){
        dismissLayout = rootView.findViewById(R.id.hint_layout);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        remindCheckBox = rootView.findViewById(R.id.ckb_remind);

        dismissLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // The switch runs inside runWhenActivityReady, which supplies the activity whose fragment
        // manager is popped. An unchecked box on confirm skips the preference write and only
        // closes the page.
        runWhenActivityReady((FragmentActivity activity)-> {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    if (remindCheckBox.isChecked()) {
                        PreferenceManager.getInstance().setFriendsRemindHintNotToShow(true);
                    }
                    // fall through: both close the page
                case R.id.hint_layout:
                    activity.getSupportFragmentManager().popBackStack();
                    break;
            }
        });

    }
}
