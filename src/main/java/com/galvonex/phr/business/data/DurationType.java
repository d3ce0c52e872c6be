package com.galvonex.phr.business.data;

/**
 * The period a record chart shows: one day, one week, one month or one year.
 */
public enum DurationType {

    BY_DAY,
    BY_WEEK,
    BY_MONTH,
    BY_YEAR;

    public int getIndex() {
        return ordinal();
    }

    /**
     * An unknown index (a missing bundle key reads 0) gives BY_DAY, never null.
     */
    public static DurationType fromIndex(int index) {
        switch (index) {
            case 1:
                return BY_WEEK;
            case 2:
                return BY_MONTH;
            case 3:
                return BY_YEAR;

            default:
                return BY_DAY;
        }
    }
}
