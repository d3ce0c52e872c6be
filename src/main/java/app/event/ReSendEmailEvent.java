/*
 * Carries a boolean flag and an optional message string, both public.
 */
package app.event;

public class ReSendEmailEvent {

    public boolean flag;
    public String message;

    /**
     * Leaves message null, so readers must handle a missing message.
     */
    public ReSendEmailEvent(boolean flag) {
        this.flag = flag;
    }

    public ReSendEmailEvent(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
