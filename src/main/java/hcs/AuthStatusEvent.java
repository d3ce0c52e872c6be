package hcs;

/**
 * An event is supposed to be triggered when UserAuthRequest Got it's result
 */

public class AuthStatusEvent {

    public boolean success;
    public boolean authorized;

    public AuthStatusEvent(boolean success) {
        this.success = success;
    }

    public AuthStatusEvent(boolean success, boolean authorized) {
        this.success = success;
        this.authorized = authorized;
    }
}
