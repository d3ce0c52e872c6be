/*
 * Carries a boolean flag and, optionally, an account string, both public.
 */
package app.event;

public class MultipleLoginAccountUnbindEvent {
    public boolean flag;
    public String account;

    /**
     * Leaves account null, so readers must handle a missing account.
     */
    public MultipleLoginAccountUnbindEvent(boolean flag) {
        this.flag = flag;
    }

    public MultipleLoginAccountUnbindEvent(boolean flag, String account) {
        this.flag = flag;
        this.account = account;
    }
}
