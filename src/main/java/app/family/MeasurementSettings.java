/*
 * Holds on/off flags for eleven measurement types plus a name and a timestamp, with the flags read
 * and written through string keys rather than separate accessors.
 */
package app.family;

public class MeasurementSettings {
    private boolean bloodPressure;
    private boolean bloodGlucose;
    private boolean spo2;
    private boolean steps;
    private boolean weight;
    private boolean temperature;
    private boolean hemoglobin;
    private boolean hematocrit;
    private boolean ketone;
    private boolean urine;
    private boolean totalCholesterol;
    private String name;
    private long timestamp;

    /**
     * Keys match exactly and case-sensitively, so "SpO2" works but "spo2" returns false; any
     * unknown key returns false, and a null key throws NullPointerException from the String
     * switch.
     */
    public boolean isEnabled(String key) {
        switch (key) {
            case "Blood_Pressure": return bloodPressure;
            case "Blood_Glucose": return bloodGlucose;
            case "SpO2": return spo2;
            case "Steps": return steps;
            case "Weight": return weight;
            case "Temperature": return temperature;
            case "Hb": return hemoglobin;
            case "HCT": return hematocrit;
            case "Keto": return ketone;
            case "Urine": return urine;
            case "TC": return totalCholesterol;
            default: return false;
        }
    }

    /**
     * Takes the same keys as isEnabled; an unknown or misspelt key is ignored and leaves every
     * flag unchanged.
     */
    public void setEnabled(String key, boolean value) {
        switch (key) {
            case "Blood_Pressure": bloodPressure = value; break;
            case "Blood_Glucose": bloodGlucose = value; break;
            case "SpO2": spo2 = value; break;
            case "Steps": steps = value; break;
            case "Weight": weight = value; break;
            case "Temperature": temperature = value; break;
            case "Hb": hemoglobin = value; break;
            case "HCT": hematocrit = value; break;
            case "Keto": ketone = value; break;
            case "Urine": urine = value; break;
            case "TC": totalCholesterol = value; break;
        }
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
