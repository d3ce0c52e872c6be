/*
 * Mutable holder for one measurement reading: tag, value, unit, date, source, note, warning,
 * reference range and a reminder flag. Instances are filled through setters and read back through
 * getters or toString.
 */
package app.model2;

public class MeasureData {

    /**
     * Every text field starts as an empty string rather than null. A freshly built instance
     * therefore reads and prints without nulls until a setter stores one.
     */
    private String tag = "";
    private String value = "";
    private String unit = "";
    private String date = "";
    private String source = "";
    private String note = "";
    private String warning = "";
    private String referenceRange = "";
    private boolean remind = false;

    public MeasureData() {
    }

    public MeasureData(String tag) {
        this.tag = tag;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Unlike the other setters, this one returns the instance, so a call can be chained straight
     * after construction.
     */
    public MeasureData setRemind(boolean remind) {
        this.remind = remind;
        return this;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReferenceRange(String referenceRange) {
        this.referenceRange = referenceRange;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    @Override
    public String toString() {
        // Includes all nine fields. Unit, note, warning and the reference range have no getter in
        // this class, so this is the only place they are read.
        return "MeasureData{" +
                "Tag='" + tag + '\'' +
                ", Value='" + value + '\'' +
                ", Unit='" + unit + '\'' +
                ", Date='" + date + '\'' +
                ", Source='" + source + '\'' +
                ", Note='" + note + '\'' +
                ", Warning='" + warning + '\'' +
                ", ReferenceRange='" + referenceRange + '\'' +
                ", hasRemind=" + remind +
                '}';
    }
}
