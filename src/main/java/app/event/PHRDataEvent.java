package app.event;

/**
 * One PHR document: its status as dataId, its note as familyId and its content as response.
 */
public class PHRDataEvent {
    public int dataId;
    public String familyId;
    public String response;

    public PHRDataEvent(int dataId, String familyId, String response) {
        this.dataId = dataId;
        this.familyId = familyId;
        this.response = response;
    }
}
