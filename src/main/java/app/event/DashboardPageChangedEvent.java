/*
 * Holds a page number as a public int set at construction.
 */
package app.event;

public class DashboardPageChangedEvent {
    public int page;

    public DashboardPageChangedEvent(int page) {
        this.page = page;
    }
}
