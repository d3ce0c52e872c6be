/*
 * Pairs a boolean flag with a PhrDataListResponse, both passed to the constructor and exposed
 * publicly.
 */
package app.event;

import app.phr.response.PhrDataListResponse;

public class PhrQuantityDeleteEvent {

    public boolean flag;

    public PhrDataListResponse response;

    public PhrQuantityDeleteEvent(boolean flag, PhrDataListResponse response) {
        this.flag = flag;
        this.response = response;
    }
}
