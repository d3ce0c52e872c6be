package wenxin;

/**
 * Connection state of a WenXin wristband.
 */
public class WenXinBtConnectEvent {
    public boolean connected;
    public String deviceName;

    public WenXinBtConnectEvent(boolean connected, String deviceName) {
        this.connected = connected;
        this.deviceName = deviceName;
    }
}
