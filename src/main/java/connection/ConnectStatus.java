/*
 * Holds a connection flag and a message set at construction; only the flag is readable.
 */
package connection;

public class ConnectStatus{
    private boolean connected;
    private String message;

    public ConnectStatus(boolean connected, String message) {
        this.connected = connected;
        this.message = message;
    }

    public boolean getConnected() {
        return connected;
    }
}
