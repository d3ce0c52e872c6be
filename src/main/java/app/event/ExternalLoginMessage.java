/*
 * Holds a login result in three public fields, all set by the single constructor and writable
 * afterwards.
 */
package app.event;

/**
 * Result of an external-account verification login.
 */
public class ExternalLoginMessage {
    public boolean success;
    public boolean isNewAccount;
    public int code;

    public ExternalLoginMessage(boolean success, boolean isNewAccount, int code) {
        this.success = success;
        this.isNewAccount = isNewAccount;
        this.code = code;
    }
}
