package cht.app.tlbluetooth.event.wenxin;

import java.util.ArrayList;

/**
 * Posted when a WenXin wristband has sent all requested history records.
 */
public class WenXin_isStoredDataOverEvent {
    public enum DataType { Action, Date, Time, HeartRate, Temperature }

    public ArrayList historyItems;
    public String deviceName;

    public WenXin_isStoredDataOverEvent(ArrayList historyItems, String deviceName) {
        this.historyItems = historyItems;
        this.deviceName = deviceName;
    }
}
