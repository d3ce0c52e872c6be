/*
 * Names the two notification tabs, PERSONAL and ALERT, each with a string resource for its title.
 */
package com.galvonex.app.phr.fragment.notification;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

public enum NotificationTab {
    PERSONAL(R.string.jkzs_title), ALERT(R.string.xpxz_title);

    private int resTabNameId;

    /**
     * Index 1 gives ALERT; every other index, negatives included, falls back to PERSONAL.
     */
    public static NotificationTab fromIndex(int index) {
        switch (index) {

            case 1:
                return ALERT;
        }

        return PERSONAL;
    }

    /**
     * Matches by ordinal, so 0 and 1 give the titles and any other index gives null, unlike
     * fromIndex.
     */
    public static String getTabName(int index) {
        for (NotificationTab value : NotificationTab.values()) {
            if (value.ordinal() == index) {
                return HBApplication.getInstance().getString(value.resTabNameId);
            }
        }
        return null;
    }

    public String getTabName() {
        return HBApplication.getInstance().getString(resTabNameId);
    }


    NotificationTab(int resTabNameId) {
        this.resTabNameId = resTabNameId;
    }
}
