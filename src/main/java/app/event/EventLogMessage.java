/*
 * Pairs a boolean flag with a message string, both public and constructor-filled.
 */
package app.event;

public class EventLogMessage {
    public boolean flag;
    public String message;

    public EventLogMessage(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
