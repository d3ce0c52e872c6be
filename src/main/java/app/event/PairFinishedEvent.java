/*
 * Holds a single public int code passed to the constructor.
 */
package app.event;

public class PairFinishedEvent {

    public int code;

    public PairFinishedEvent(int code) {
        this.code = code;
    }
}
