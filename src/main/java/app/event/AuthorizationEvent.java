package app.event;

public class AuthorizationEvent {

    /**
     * It carries one public flag that holders may change later.
     */
    public boolean flag;

    public AuthorizationEvent(boolean flag) {
        this.flag = flag;
    }
}
