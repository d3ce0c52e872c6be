/*
 * Mutable steps entry with source, timestamp, value, note and tag, built either empty or all at
 * once and changed through setters.
 */
package steps;

public class StepsRecord2 {

    /**
     * Leaves the strings null and the numbers zero until the setters run.
     */
    public StepsRecord2(){
        super();
    }

        public StepsRecord2( String source, long timeStamp, int value, String note, String tag ){
        this.source = source;
        this.timeStamp = timeStamp;
        this.value = value;
        this.note = note;
        this.tag = tag;
    }

    public String getNote() {
        return note;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getValue() {
        return value;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString(){
        // The printed label is StepsRecord, not the class name, and null strings appear inside
        // quotes, as in source='null'.
        return "StepsRecord{" +
                "source='" + source + '\'' +
                ", timeStamp=" + timeStamp +
                ", value=" + value +
                ", note='" + note + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }

    private String source;
    private long timeStamp;
    private int value;
    private String note;
    private String tag;
}
