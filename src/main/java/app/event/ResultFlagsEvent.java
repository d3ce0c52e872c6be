/*
 * Carries two public booleans, flag and force, both set by the constructor.
 */
package app.event;

public class ResultFlagsEvent {

    public boolean flag;
    public boolean force;

    public ResultFlagsEvent(boolean flag, boolean force) {
        this.flag = flag;
        this.force = force;
    }
}
