package app.event;

/**
 * The page is public and may change after construction.
 */
public class PageSelectedEvent {
    public int page;

    public PageSelectedEvent(int page) {
        this.page = page;
    }
}
