/*
 * Holds one steps entry, a timestamp, date string, step count and manual step count, set only in
 * the constructor since there are no setters.
 */
package steps;

public class StepsDetailRecord {

    public StepsDetailRecord( long timeStamp, String date, int step, int manualStep ){
        this.timeStamp = timeStamp;
        this.date = date;
        this.step = step;
        this.manualStep = manualStep;
    }

    public String getDate() {
        return date;
    }

    public int getManualStep() {
        return manualStep;
    }

    public int getStep() {
        return step;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString(){
        // Gives text such as StepsDetailRecord{timeStamp=1, date='x', step=2, manualStep=0}, and a
        // null date prints as 'null'.
        return "StepsDetailRecord{" +
                "timeStamp=" + timeStamp +
                ", date='" + date + '\'' +
                ", step=" + step +
                ", manualStep=" + manualStep +
                '}';
    }

    private long timeStamp;
    private String date;
    private int step;
    private int manualStep;
}
