/*
 * Lists the device connection types, each tied to a string equal to its constant name, with
 * Unknown as the fallback.
 */
package com.norvato.bluetoothtool.Enum;

public enum ConnectType {
    FORA_D40("FORA_D40"),
    FORA_HTM("FORA_HTM"),
    FORA_BPM("FORA_BPM"),
    FORA_GD40("FORA_GD40"),
    FORA_MD6("FORA_MD6"),
    FORA_TD8255("FORA_TD8255"),

    GATT_GLM("GATT_GLM"),
    GATT_BPM("GATT_BPM"),
    OMRON_BCM("OMRON_BCM"),

    Unknown("Unknown");

    private String strValue;

    private ConnectType(String strValue) {
        this.strValue = strValue;
    }

    /**
     * Finds an exact, case-sensitive match on the stored string and returns Unknown when nothing
     * matches. A null str throws NullPointerException.
     */
    public static ConnectType getConnectTypeFromStrValue(String str) {
        ConnectType[] items = ConnectType.values();
        for (ConnectType item : items) {
            if (str.equals(item.strValue)) {
                return item;
            }
        }
        return Unknown;
    }
}
