package event;

/**
 * Carries a BluetoothAdapter state.
 */
public class BluetoothStateChangedEvent {
    public int state;

    public BluetoothStateChangedEvent(int state) {
        this.state = state;
    }
}
