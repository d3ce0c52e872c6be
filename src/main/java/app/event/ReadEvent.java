/*
 * Holds a single public int position passed to the constructor.
 */
package app.event;

public class ReadEvent {
    public int position;

    public ReadEvent(int position) {
        this.position = position;
    }
}
