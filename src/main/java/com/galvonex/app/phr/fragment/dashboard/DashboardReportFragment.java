/*
 * Shows a text report passed in as an argument, with a fixed title and a back control that pops
 * this screen. onCreate reads the text before onViewCreated puts it into the view.
 */
package com.galvonex.app.phr.fragment.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import org.jetbrains.annotations.NotNull;

public class DashboardReportFragment extends PHRBaseFragment implements View.OnClickListener{

    private ConstraintLayout backLayout;
    private TextView titleTextView;
    private TextView reportView;

    /**
     * Stays empty when the fragment has no arguments.
     */
    private String reportText = "";

    private void initViews() {
        backLayout = rootView.findViewById(R.id.btn_back);
        titleTextView = rootView.findViewById(R.id.title);
        reportView = rootView.findViewById(R.id.report_txt);

        backLayout.setOnClickListener(this);
        titleTextView.setText(getString(R.string.dashboard_report_title));
        // Relies on onCreate having run first, which fragments always do before their view is
        // created.
        reportView.setText(reportText);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard_report;
    }


    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A bundle without a "report" key gives null here, replacing the empty default.
            reportText = arguments.getString("report");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back control has a listener, so only its id is handled.
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
