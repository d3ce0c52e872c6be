/*
 * Carries a flag, a force flag and an account string, all public and filled by the single
 * constructor.
 */
package app.event;

public class ReSendAuthorizationEvent {

    public boolean flag;
    public boolean force;
    public String account;

    public ReSendAuthorizationEvent(boolean flag, boolean force, String account) {
        this.flag = flag;
        this.force = force;
        this.account = account;
    }
}
