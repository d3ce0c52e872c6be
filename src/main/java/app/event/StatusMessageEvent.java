/*
 * Pairs a boolean flag with a message string, both public fields filled by the constructor.
 */
package app.event;

public class StatusMessageEvent {
    public boolean flag;
    public String message;

    public StatusMessageEvent(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
