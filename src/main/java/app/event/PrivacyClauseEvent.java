/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class PrivacyClauseEvent {
    public boolean flag;

    public PrivacyClauseEvent(boolean flag) {
        this.flag = flag;
    }
}
