/*
 * Carries a flag, a force flag and an account string, all public and filled by the single
 * constructor.
 */
package app.event;

public class DelAuthorizationEvent {

    public boolean flag;
    public boolean force;
    public String account;

    public DelAuthorizationEvent(boolean flag, boolean force, String account) {
        this.flag = flag;
        this.force = force;
        this.account = account;
    }
}
