/*
 * Has no fields, and its no-argument constructor does nothing, so only the type is conveyed.
 */
package app.event;

public class BluetoothFragmentEvent {
    public BluetoothFragmentEvent() {}
}
