/*
 * Holds one ConnectType value, set in the constructor and read back through getConnectType.
 */
package bluetooth;

import com.norvato.bluetoothtool.Enum.ConnectType;

public class ConnectTypeWrapper {
    public ConnectTypeWrapper(ConnectType connectType) {
        this.connectType = connectType;
    }

    public ConnectType getConnectType() {
        return connectType;
    }

    private ConnectType connectType;
}
