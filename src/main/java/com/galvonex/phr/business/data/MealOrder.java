/*
 * Maps six meal-time slots to three string resources each (a combined label, the meal part and the
 * before/after part) plus a stored index, and resolves those labels through the application
 * context. The static lookups scan every constant for a matching stored index and return null when
 * none matches, while fromIndex returns the constant itself from a fixed switch.
 */
package com.galvonex.phr.business.data;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;

public enum MealOrder {
    BREAKFAST_BEFORE(R.string.label_BreakfastBefore, R.string.label_Breakfast, R.string.label_Before, 0),
    BREAKFAST_ATFER(R.string.label_BreakfastAfter, R.string.label_Breakfast, R.string.label_After, 1),
    LUNCH_BEFORE(R.string.label_LuncBefore, R.string.label_Lunch, R.string.label_Before, 2),
    LUNCH_AFTER(R.string.label_LuncAfter, R.string.label_Lunch, R.string.label_After, 3),
    DINNER_BEFORE(R.string.label_DinnerBefore, R.string.label_Dinner, R.string.label_Before, 4),
    DINNER_AFTER(R.string.label_DinnerAfter, R.string.label_Dinner, R.string.label_After, 5);

    private int resMealOrderId;
    private int resMealId;
    private int resOrderId;
    /**
     * Stored position, equal to declaration order 0 to 5; a new or reordered constant must keep
     * this argument, the fromIndex switch and that sequence aligned.
     */
    private int index;

    /**
     * Matches on the stored index, not the ordinal; index 3 finds LUNCH_AFTER and returns its meal
     * string, while 6 or -1 returns null.
     */
    public static String getMealName(int index) {
        for (MealOrder item : MealOrder.values()) {
            if (item.getIndex() == index) {
                return BaseApplication.getAppContext().getString(item.resMealId);
            }
        }
        return null;
    }

    public static String getMealOrderName(int index) {
        for (MealOrder item : MealOrder.values()) {
            if (item.getIndex() == index) {
                return BaseApplication.getAppContext().getString(item.resMealOrderId);
            }
        }
        return null;
    }

    public static String getOrderName(int index) {
        for (MealOrder item : MealOrder.values()) {
            if (item.getIndex() == index) {
                return BaseApplication.getAppContext().getString(item.resOrderId);
            }
        }
        return null;
    }

    /**
     * Resolves the resource on each call instead of caching text, so the string comes from the app
     * context's current resources.
     */
    public String getMealName() {
        return BaseApplication.getAppContext().getString(resMealId);
    }
    public String getMealOrderName() {
        return BaseApplication.getAppContext().getString(resMealOrderId);
    }
    public String getOrderName() {
        return BaseApplication.getAppContext().getString(resOrderId);
    }

    MealOrder(int resMealOrderId, int resMealId, int resOrderId, int index) {
        this.resMealOrderId = resMealOrderId;
        this.resMealId = resMealId;
        this.resOrderId = resOrderId;
        this.index = index;
    }

    /**
     * Hard-coded mirror of the stored indices; anything outside 0 to 5 yields null, so callers
     * must check before dereferencing.
     */
    public static MealOrder fromIndex(int index) {
        switch (index) {
            case 0:
                return BREAKFAST_BEFORE;
            case 1:
                return BREAKFAST_ATFER;
            case 2:
                return LUNCH_BEFORE;
            case 3:
                return LUNCH_AFTER;
            case 4:
                return DINNER_BEFORE;
            case 5:
                return DINNER_AFTER;

            default:
                return null;
        }
    }

    public int getIndex() {
        return index;
    }
}
