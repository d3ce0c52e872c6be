/*
 * Shows a notice before the meter photo screen, with an agree checkbox and a next button. The
 * category read from the arguments is passed on unchanged to AddRecordTakeShotFragment.
 */
package com.galvonex.app.phr.fragment.addRecord;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

import app.util.AppUtils;

public class AddRecordAboutTakeShotFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout layoutBack;
    private TextView title;
    private Button btnNext;
    private CheckBox checkAgree;

    /**
     * Record category handed on to the photo screen. It stays 0 when no argument is given.
     */
    private int category = 0;

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_add_record_about_take_shot_pad;
        } else {
            return R.layout.fragment_add_record_about_take_shot;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Runs after the views are bound, but only sets category, which just the click handler
        // reads.
        readArguments();
    }

    private void initViews() {
        layoutBack = rootView.findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(this);

        title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.add_record_about_take_shot_title));

        btnNext = rootView.findViewById(R.id.btnOK);
        btnNext.setOnClickListener(this);

        checkAgree = rootView.findViewById(R.id.checkAgree);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            category = arguments.getInt("category", 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutBack: {
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            }
            case R.id.btnOK: {
                // A checked box stores the acknowledgement, which AddRecordFragment reads to skip
                // this notice later, and pops this screen from the back stack. The photo screen
                // opens whether or not the box is checked.
                if (checkAgree.isChecked()) {
                    PreferenceManager.getInstance().setHasUnderstoodShotUpload(true);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                Fragment fragment = new AddRecordTakeShotFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", category);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).addFullContentFragment(fragment);
                break;
            }
        }
    }
}
