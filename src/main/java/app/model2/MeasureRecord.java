/*
 * Public-field holder for one measurement; every field starts null.
 */
package app.model2;

public class MeasureRecord {
    public String tag;
    public String value;
    public String unit;
    public String date;
    public String source;
    public String note;
}
