/*
 * Names the two education tabs and pairs each with a label string resource and a 1-based index.
 * getTabName(int) and fromIndex both look tabs up by that index, not by ordinal, and return null
 * for any other value. Labels are read from resources through HBApplication on each call.
 */
package com.galvonex.app.phr.business.data;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

public enum  EducationTab
{
    VIDEO(R.string.education_title_video, 1),
    LEAFLETS(R.string.education_title_leaflets, 2);

    private int resTabNameId;
    private int index;

    public static String getTabName(int index)
    {
        for(EducationTab tab : EducationTab.values())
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

    EducationTab(int resTabNameId, int index)
    {
        this.resTabNameId = resTabNameId;
        this.index = index;
    }

    public static EducationTab fromIndex(int index)
    {
        // fromIndex(1) gives VIDEO, while fromIndex(0) gives null.
        switch(index)
        {
            case 1:
                return VIDEO;
            case 2:
                return LEAFLETS;
            default:
                return null;
        }
    }

    public int getIndex()
    {
        return index;
    }
}
