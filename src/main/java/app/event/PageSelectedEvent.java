package app.event;

/**
 * The flag is public and may change after construction.
 */
public class PageSelectedEvent {
    public boolean flag;

    public PageSelectedEvent(boolean flag) {
        this.flag = flag;
    }
}
