package app.event;

/**
 * It carries only a public flag that remains writable.
 */
public class HealthCorePpgeEvent {
    public boolean flag;

    public HealthCorePpgeEvent(boolean flag) {
        this.flag = flag;
    }
}
