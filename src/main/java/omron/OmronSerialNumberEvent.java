package omron;

/**
 * The serial number read from an Omron device.
 */
public class OmronSerialNumberEvent {
    public OmronSerialNumberEvent(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    private final String serialNumber;
}
