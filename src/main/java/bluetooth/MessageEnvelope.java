/*
 * Stores a text, a message type and a detail string in final fields set once by the constructor,
 * with no getters.
 */
package bluetooth;

import cht.app.tlbluetooth.Enum.TLBluetoothMessage;

public class MessageEnvelope {
    public MessageEnvelope(String data, TLBluetoothMessage type, String detail){
        this.text = data;
        this.messageType = type;
        this.extra = detail;
    }
    private final String text;
    private final TLBluetoothMessage messageType;
    private final String extra;
}
