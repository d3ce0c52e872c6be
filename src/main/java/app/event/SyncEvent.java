/*
 * Carries a public int count together with a public boolean flag.
 */
package app.event;

public class SyncEvent {
    public int count;
    public boolean flag;

    public SyncEvent(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }
}
