/*
 * Stores a success flag, the XML text and its tag as public fields, so a subscriber can compare
 * tag to pick out its own data.
 */
package event;

/**
 * Raw device XML for one tag.
 */
public class SpecificDeviceDataEvent {
    public boolean success;
    public String xmlData;
    public String tag;

    public SpecificDeviceDataEvent(boolean success, String xmlData, String tag) {
        this.success = success;
        this.xmlData = xmlData;
        this.tag = tag;
    }
}
