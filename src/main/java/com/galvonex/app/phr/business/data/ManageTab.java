/*
 * Names the three management tabs, each with a label string resource and a drawable for its tab.
 * There is no stored index: lookups use the 0-based ordinal, so the order of the constants is
 * their index.
 */
package com.galvonex.app.phr.business.data;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

public enum  ManageTab
{
    MONITOR(R.string.manage_tab_monitor, R.drawable.bg_tab_red),
    REPORT(R.string.manage_tab_report, R.drawable.bg_tab_green),
    TASK(R.string.manage_tab_task, R.drawable.bg_tab_orange);

    private int resTabNameId;
    private int resIconId;

    /**
     * Returns null for an index outside 0 to 2.
     */
    public static String getTabName(int index)
    {
        for(ManageTab tab : ManageTab.values())
        {
            if(tab.ordinal() == index)
            {
                return HBApplication.getInstance().getString(tab.resTabNameId);
            }
        }
        return null;
    }

    public String getTabName()
    {
        return HBApplication.getInstance().getString(resTabNameId);
    }

    ManageTab(int resTabNameId, int resIconId)
    {
        this.resTabNameId = resTabNameId;
        this.resIconId = resIconId;
    }

    public static ManageTab fromIndex(int index)
    {
        // Any value other than 1 or 2, including 3 or -1, falls back to MONITOR rather than null,
        // unlike getTabName.
        switch(index)
        {
            case 1:
                return REPORT;
            case 2:
                return TASK;
            default:
                return MONITOR;
        }
    }

    public int getResIconId()
    {
        return resIconId;
    }
}
