package app.event;

/**
 * The public flag is the only state and stays writable.
 */
public class HealthCoreBpvEvent {
    public boolean flag;

    public HealthCoreBpvEvent(boolean flag) {
        this.flag = flag;
    }
}
