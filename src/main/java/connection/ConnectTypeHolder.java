/*
 * Wraps one ConnectType fixed at construction and hands it back unchanged through its single
 * getter.
 */
package connection;

import com.norvato.bluetoothtool.Enum.ConnectType;

public class ConnectTypeHolder{
    private ConnectType connectType;
    public ConnectTypeHolder(ConnectType connectType) {
        this.connectType = connectType;
    }

    public ConnectType getConnectType() {
        return connectType;
    }
}
