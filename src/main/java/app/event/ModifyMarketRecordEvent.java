/*
 * Wraps one private boolean passed in at construction.
 */
package app.event;

public class ModifyMarketRecordEvent {

    private boolean flag;

    public ModifyMarketRecordEvent(boolean flag) {
        this.flag = flag;
    }
}
