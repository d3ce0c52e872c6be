package app.event;

public class PushOpenReportEvent {
    public int id;
    public int type;

    /**
     * Takes id before type, and since both are ints, swapped arguments still compile.
     */
    public PushOpenReportEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
