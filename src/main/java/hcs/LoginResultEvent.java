package hcs;

/**
 * An event is supposed to be triggered when LoginRequest or ResetPasswordRequest Got it's result
 */

public class LoginResultEvent {

    public boolean success;
    public String message;

    public LoginResultEvent(boolean success) {
        this.success = success;
    }

    public LoginResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
