/*
 * Holds one meter-reading result. The six-argument constructor sets every field; the one-argument
 * constructor sets only success.
 */
package app.event;

/**
 * Values recognized from a photographed meter. With the one-argument constructor they stay 0.
 */
public class BpDataEvent {
    public boolean success;
    public int systolic;
    public int diastolic;
    public int pulse;
    public int value;
    /**
     * Stays null when the one-argument constructor is used.
     */
    public String dataId;

    public BpDataEvent(boolean success) {
        this.success = success;
    }

    public BpDataEvent(boolean success, int systolic, int diastolic, int pulse, int value, String dataId) {
        this.success = success;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.value = value;
        this.dataId = dataId;
    }
}
