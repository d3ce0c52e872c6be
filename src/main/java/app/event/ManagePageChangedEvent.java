/*
 * Holds a page number as a public int set at construction.
 */
package app.event;

public class ManagePageChangedEvent {
    public int page;

    public ManagePageChangedEvent(int page) {
        this.page = page;
    }
}
