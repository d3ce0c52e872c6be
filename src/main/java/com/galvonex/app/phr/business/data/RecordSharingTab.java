/*
 * Names the two record sharing tabs, each with a label string resource and a 1-based index.
 * getTabName(int) and fromIndex look tabs up by that index and return null for anything else, such
 * as 0. Labels are fetched from resources through HBApplication on every call.
 */
package com.galvonex.app.phr.business.data;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

public enum  RecordSharingTab
{
    SHARE_FOR_ME(R.string.record_sharing_tab_share_for_me, 1),
    SHARE_TO_OTHER(R.string.record_sharing_tab_share_to_other, 2);

    private int resTabNameId;
    private int index;

    public static String getTabName(int index)
    {
        for(RecordSharingTab tab : RecordSharingTab.values())
        {
            if(tab.getIndex() == index)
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

    RecordSharingTab(int resTabNameId, int index)
    {
        this.resTabNameId = resTabNameId;
        this.index = index;
    }

    /**
     * fromIndex(2) returns SHARE_TO_OTHER. The cases here repeat the indices given to the
     * constants, so the two must be kept in step.
     */
    public static RecordSharingTab fromIndex(int index)
    {
        switch(index)
        {
            case 1:
                return SHARE_FOR_ME;
            case 2:
                return SHARE_TO_OTHER;
            default:
                return null;
        }
    }

    public int getIndex()
    {
        return index;
    }
}
