/*
 * Four medical-evaluation choices, each tied to one label resource; lookups by number use the
 * declaration position and give null for numbers outside 0 to 3.
 */
package com.galvonex.phr.business.data;

import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;

public enum MedicalEvaluationType {

    NO_NEED(R.string.label_NoNeed),
    INTEND_TO_DOCTOR(R.string.label_IntendToDoctor),
    ALREADY_GO_TO_DOCTOR(R.string.label_AlreadyGotoDoctor),
    NO_GO_TO_DOCTOR(R.string.label_NoGotoDoctor);

    private int resTypeName;

    public static String getTypeName(int index) {
        for (MedicalEvaluationType item : MedicalEvaluationType.values()) {
            // Uses the ordinal, so reordering the constants changes which label a stored number
            // resolves to and can make this lookup disagree with fromIndex's fixed switch.
            if (item.ordinal() == index) {
                return BaseApplication.getAppContext().getString(item.resTypeName);
            }
        }
        return null;
    }

    public String getTypeName() {
        return BaseApplication.getAppContext().getString(resTypeName);
    }

    MedicalEvaluationType(int resTypeName) {
        this.resTypeName = resTypeName;
    }

    public static MedicalEvaluationType fromIndex(int index) {
        switch (index) {
            case 0:
                return NO_NEED;
            case 1:
                return INTEND_TO_DOCTOR;
            case 2:
                return ALREADY_GO_TO_DOCTOR;
            case 3:
                return NO_GO_TO_DOCTOR;

            default:
                return null;
        }
    }


}
