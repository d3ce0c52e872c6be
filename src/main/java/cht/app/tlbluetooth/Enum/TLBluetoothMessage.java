/*
 * Names which of two Bluetooth helpers turned out to be null.
 */
package cht.app.tlbluetooth.Enum;

public enum TLBluetoothMessage {
    BLUETOOTH_MANAGER_IS_NULL,
    BLUETOOTH_SCANNER_IS_NULL
}
