/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class MemberChangedEvent {

    public boolean flag;

    public MemberChangedEvent(boolean flag) {
        this.flag = flag;
    }
}
