package wenxin;

/**
 * One real-time line "date time,temperature,humidity,co2"; realTime is false when the readings
 * are -1.
 */
public class WenXinRealTimeDataEvent {
    public WenXinRealTimeDataEvent(String data, boolean realTime, String deviceName) {
        this.data = data;
        this.realTime = realTime;
        this.deviceName = deviceName;
    }

    public String getData() {
        return data;
    }

    public String getDeviceName() {
        return deviceName;
    }

    private final String data;
    private final boolean realTime;
    private final String deviceName;
}
