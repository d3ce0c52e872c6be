/*
 * Names the six top-level PHR tabs, each with a tab label resource, a screen title resource and a
 * 1-based index. getTabName, getTitleName and fromIndex look tabs up by that index, while getTab
 * uses the 0-based ordinal, so the same number can pick different tabs. TabProvider lets a screen
 * report which tab it belongs to.
 */
package com.galvonex.app.phr.business.data;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

public enum  PHRTab {
    MANAGEMENT(R.string.phr_tab_management, R.string.title_phr_management, 1),
    /**
     * Two tabs reuse their tab label as their title.
     */
    ENVIRONMENT_HEALTH(R.string.phr_tab_environment_health, R.string.phr_tab_environment_health, 2),
    MINE(R.string.phr_tab_mine, R.string.phr_tab_mine, 3),
    EDUCATION(R.string.phr_tab_education, R.string.title_phr_education, 4),
    DASHBOARD(R.string.phr_tab_dashboard, R.string.title_phr_dashboard, 5),
    ADD_RECORD(R.string.phr_tab_add_record, R.string.title_phr_choose_record, 6);

    private int resTabNameId;
    private int resTitleNameId;
    private int index;

    public static String getTabName(int index)
    {
        for(PHRTab tab : PHRTab.values())
        {
            if(tab.getIndex() == index)
            {
                return HBApplication.getInstance().getString(tab.resTabNameId);
            }
        }
        return null;
    }

    public static String getTitleName(int index)
    {
        for(PHRTab tab : PHRTab.values())
        {
            if(tab.getIndex() == index)
            {
                return HBApplication.getInstance().getString(tab.resTitleNameId);
            }
        }
        return null;
    }

    public String getTabName()
    {
        return HBApplication.getInstance().getString(resTabNameId);
    }

    public String getTitleName()
    {
        return HBApplication.getInstance().getString(resTitleNameId);
    }

    PHRTab(int resTabNameId, int resTitleNameId, int index)
    {
        this.resTabNameId = resTabNameId;
        this.resTitleNameId = resTitleNameId;
        this.index = index;
    }

    public static PHRTab fromIndex(int index)
    {
        // Only 2 and 3 map to their own tabs. Every other value, including 4 to 6, returns
        // MANAGEMENT.
        switch(index)
        {
            case 2:
                return ENVIRONMENT_HEALTH;
            case 3:
                return MINE;

            default:
        }

        return MANAGEMENT;
    }

    /**
     * Matches on ordinal, so getTab(1) returns ENVIRONMENT_HEALTH while fromIndex(1) returns
     * MANAGEMENT. Values past 5 give null.
     */
    public static PHRTab getTab(int tabIndex)
    {
        for(PHRTab tab : PHRTab.values())
        {
            if(tab.ordinal() == tabIndex)
            {
                return tab;
            }
        }
        return null;
    }

    public int getIndex()
    {
        return index;
    }

    public interface TabProvider
    {
        public PHRTab provideTab();
    }
}
