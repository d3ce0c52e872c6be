/*
 * Carries a boolean flag and, optionally, an account string, both public.
 */
package app.event;

public class MultipleLoginAccountBindEvent {

    public boolean flag;
    public String account;

    /**
     * Leaves account null, so readers must handle a missing account.
     */
    public MultipleLoginAccountBindEvent(boolean flag) {
        this.flag = flag;
    }

    public MultipleLoginAccountBindEvent(boolean flag, String account) {
        this.flag = flag;
        this.account = account;
    }
}
