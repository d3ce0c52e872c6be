/*
 * Three temperature-measuring sites, each carrying a primary label resource and a second "Eng"
 * label resource. The static lookups and fromIndex turn a stored number into a label or a constant
 * and yield null outside 0 to 2.
 */
package com.galvonex.phr.business.data;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;

public enum TemperatureType {

    EAR(R.string.label_Ear, R.string.label_Ear_Eng),
    FOREHEAD(R.string.label_Forehead, R.string.label_Forehead_Eng),
    AXILLARY(R.string.label_Axillary,  R.string.label_Axillary_Eng);

    private int resTypeName;
    private int resTypeNameEng;

    /**
     * Loops by ordinal, so index 1 resolves FOREHEAD's primary label; the Eng variant below walks
     * the same way but reads the second resource.
     */
    public static String getTypeName(int index) {
        for (TemperatureType item : TemperatureType.values()) {
            if(item.ordinal() == index) {
                return BaseApplication.getAppContext().getString(item.resTypeName);
            }
        }
        return null;
    }

    public static String getTypeNameEng(int index) {
        for (TemperatureType item : TemperatureType.values()) {
            if(item.ordinal() == index) {
                return BaseApplication.getAppContext().getString(item.resTypeNameEng);
            }
        }
        return null;
    }

    public String getTypeName() {
        return  BaseApplication.getAppContext().getString(resTypeName);
    }

    public String getTypeNameEng() {
        return  BaseApplication.getAppContext().getString(resTypeNameEng);
    }

    TemperatureType(int resTypeName, int resTypeNameEng) {
        this.resTypeName = resTypeName;
        this.resTypeNameEng = resTypeNameEng;
    }

    /**
     * Cases follow declaration order; adding a constant needs a new case here, or fromIndex
     * returns null for it while the ordinal-based label lookups still resolve it.
     */
    public static TemperatureType fromIndex(int index) {
        switch (index) {
            case 0:
                return EAR;
            case 1:
                return FOREHEAD;
            case 2:
                return AXILLARY;

            default:
                return null;
        }
    }


}
