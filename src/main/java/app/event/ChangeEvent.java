/*
 * Carries two public booleans, flag and force, both set by the constructor.
 */
package app.event;

public class ChangeEvent {
    public boolean flag;
    public boolean force;

    public ChangeEvent(boolean flag, boolean force) {
        this.flag = flag;
        this.force = force;
    }
}
