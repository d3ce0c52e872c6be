package app.event;

/**
 * The flag is public and non-final, and it is the only payload.
 */
public class DmriskAssessEvent {
    public boolean flag;

    public DmriskAssessEvent(boolean flag) {
        this.flag = flag;
    }
}
