/*
 * Lists the thirteen kinds of health record, each with a title string resource, a tag string
 * resource and a 1-based index from 1 to 13. The static lookups resolve an index to the tag or
 * title text, and fromIndex resolves it to a constant; each returns null for any index outside
 * that range. Every string is fetched from resources through HBApplication on each call, not
 * cached.
 */
package com.galvonex.app.phr.business.data;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

public enum RecordTab
{
    BLOOD_PRESSURE(R.string.phr_text_blood_pressure, R.string.phr_tag_blood_pressure, 1),
    BLOOD_GLUCOSE(R.string.phr_title_blood_glucose, R.string.phr_tag_blood_glucose, 2),
    SPO2(R.string.phr_title_spo2, R.string.phr_tag_spo2, 3),
    WEIGHT(R.string.phr_text_weight, R.string.phr_tag_weight, 4),
    STEPS(R.string.phr_text_steps, R.string.phr_tag_steps, 5),
    TEMPERATURE(R.string.phr_text_temperature, R.string.phr_tag_temperature, 6),
    SOBRIETY(R.string.phr_text_sobriety, R.string.phr_tag_sobriety, 7),
    HB(R.string.phr_title_hb, R.string.phr_tag_hb, 8),
    HCT(R.string.phr_title_hct, R.string.phr_tag_hct, 9),
    KETO(R.string.phr_title_keto, R.string.phr_tag_keto, 10),
    URINE(R.string.phr_text_urine, R.string.phr_tag_urine, 11),
    TC(R.string.phr_title_tc, R.string.phr_tag_tc, 12),
    HEARTBEAT(R.string.phr_text_heartbeat, R.string.phr_tag_heartbeat, 13);

    private int resTitleNameId;
    private int resTagId;
    private int index;

    /**
     * Returns the text of the tag resource, not a number. For example, index 8 returns the text of
     * phr_tag_hb.
     */
    public static String getTagId(int index)
    {
        for(RecordTab tab : RecordTab.values())
        {
            if(tab.getIndex() == index)
            {
                return HBApplication.getInstance().getString(tab.resTagId);
            }
        }
        return null;
    }

    public static String getTitleName(int index)
    {
        for(RecordTab tab : RecordTab.values())
        {
            if(tab.getIndex() == index)
            {
                return HBApplication.getInstance().getString(tab.resTitleNameId);
            }
        }
        return null;
    }

    public String getTagId()
    {
        return HBApplication.getInstance().getString(resTagId);
    }

    public String getTitleName()
    {
        return HBApplication.getInstance().getString(resTitleNameId);
    }

    /**
     * The arguments are title, tag and index, in that order, so each constant lists its title
     * resource first.
     */
    RecordTab(int titleNameId, int tagId, int index)
    {
        this.resTitleNameId = titleNameId;
        this.resTagId = tagId;
        this.index = index;
    }

    public static RecordTab fromIndex(int index)
    {
        // The switch repeats the indices given to the constants, so a new constant needs both an
        // index and a case here. Values such as 0 or 14 return null.
        switch(index)
        {
            case 1:
                return BLOOD_PRESSURE;
            case 2:
                return BLOOD_GLUCOSE;
            case 3:
                return SPO2;
            case 4:
                return WEIGHT;
            case 5:
                return STEPS;
            case 6:
                return TEMPERATURE;
            case 7:
                return SOBRIETY;
            case 8:
                return HB;
            case 9:
                return HCT;
            case 10:
                return KETO;
            case 11:
                return URINE;
            case 12:
                return TC;
            case 13:
                return HEARTBEAT;
            default:
                return null;
        }
    }

    public int getIndex()
    {
        return index;
    }
}
