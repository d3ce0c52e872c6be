/*
 * Bottom tab bar with three clickable areas for the MANAGEMENT, ENVIRONMENT_HEALTH and MINE tabs.
 * After the view is created, initViews binds each area's layout, label and icon, and fills the
 * labels from PHRTab.getTabName with 1, 2 and 3. A click maps the area to a PHRTab, records it in
 * selectedTab, asks MainActivity to switch tabs and logs an event named after the button. onClick
 * changes no highlighting itself; the selected state on the views changes only through switchTab.
 */
package com.galvonex.app.phr.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.business.data.PHRTab;

import app.util.AppUtils;

public class FooterFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout managementLayout;
    private ConstraintLayout environmentLayout;
    private ConstraintLayout mineLayout;
    private TextView managementText;
    private TextView environmentText;
    private TextView mineText;
    private ImageView managementIcon;
    private ImageView environmentIcon;
    private ImageView mineIcon;
    /**
     * Written by onClick and by setSelectedTab.
     */
    private PHRTab selectedTab = null;

    int index = 0;

    /**
     * rootView must already hold the layout chosen by getLayoutId. The phone and tablet footers
     * both need all nine ids, or the setText and setOnClickListener calls below throw.
     */
    private void initViews() {
        managementLayout = (ConstraintLayout) rootView.findViewById(R.id.cb_managment);
        environmentLayout = (ConstraintLayout) rootView.findViewById(R.id.cb_enviroment);
        mineLayout = (ConstraintLayout) rootView.findViewById(R.id.cb_mine);

        managementText = (TextView) rootView.findViewById(R.id.technician_label);
        environmentText = (TextView) rootView.findViewById(R.id.reserve_label);
        mineText = (TextView) rootView.findViewById(R.id.service_label);

        managementIcon = (ImageView) rootView.findViewById(R.id.technician_icon);
        environmentIcon = (ImageView) rootView.findViewById(R.id.reserve_icon);
        mineIcon = (ImageView) rootView.findViewById(R.id.service_icon);

        managementText.setText(PHRTab.getTabName(1));
        environmentText.setText(PHRTab.getTabName(2));
        mineText.setText(PHRTab.getTabName(3));

        managementLayout.setOnClickListener(this);
        environmentLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
    }

    /**
     * Sets selected on a tab's layout, label and icon together, so the three views always agree.
     * Switching on a null enum throws, which is why switchTab checks both of its arguments.
     */
    private void updateTabSelection(PHRTab targetTab, boolean isSelected) {
        switch (targetTab) {
            case MANAGEMENT:
                managementLayout.setSelected(isSelected);
                managementText.setSelected(isSelected);
                managementIcon.setSelected(isSelected);
                break;
            case ENVIRONMENT_HEALTH:
                environmentLayout.setSelected(isSelected);
                environmentText.setSelected(isSelected);
                environmentIcon.setSelected(isSelected);
                break;
            case MINE:
                mineLayout.setSelected(isSelected);
                mineText.setSelected(isSelected);
                mineIcon.setSelected(isSelected);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        String actionID = "";
        PHRTab targetTab = null;

        // Any other view id leaves targetTab null and actionID empty. The null still goes to
        // MainActivity.switchTab, but no event is logged.
        switch (v.getId()) {
            case R.id.cb_managment:
                targetTab = PHRTab.MANAGEMENT;
                actionID = "home_health_management_btn";
                break;
            case R.id.cb_enviroment:
                targetTab = PHRTab.ENVIRONMENT_HEALTH;
                actionID = "home_service_area_btn";
                break;
            case R.id.cb_mine:
                targetTab = PHRTab.MINE;
                actionID = "home_mine_btn";
                break;
            default:
                break;
        }

        selectedTab = targetTab;

        // This is an unchecked cast, so the fragment must be hosted by MainActivity.
        MainActivity home = (MainActivity) getActivity();
        home.switchTab(targetTab);

        if (actionID.length() > 0) HBApplication.getInstance().logEvent(actionID);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        // Tablets inflate a separate footer layout, which must define the same view ids that
        // initViews looks up.
        if (AppUtils.isTablet()) {
            return R.layout.layout_footer_tablet;
        } else {
            return R.layout.layout_footer;
        }
    }

    /**
     * Calls on this instance are serialized. prev is cleared before target is set, so
     * switchTab(MINE, MINE) leaves MINE selected rather than cleared.
     */
    public synchronized void switchTab(PHRTab prev, PHRTab target) {
        if (prev != null) {
            updateTabSelection(prev, false);
        }

        if (target != null) {
            updateTabSelection(target, true);
        }
    }

    public void setSelectedTab(PHRTab target) {
        selectedTab = target;
    }
}
