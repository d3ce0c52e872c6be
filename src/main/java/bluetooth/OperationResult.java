/*
 * Holds a final success flag and message; only the flag has a getter.
 */
package bluetooth;

public class OperationResult {
    public OperationResult(boolean success, String message){
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    private final boolean success;
    private final String message;
}
