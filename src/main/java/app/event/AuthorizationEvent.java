/*
 * Stores the constructor's boolean argument in the public success field.
 */
package app.event;

public class AuthorizationEvent {

    public boolean success;

    public AuthorizationEvent(boolean flag) {
        this.success = flag;
    }
}
