package fora;

/**
 * One Fora history reading and whether it passed the checks.
 */
public class ForaDataEvent {
    public ForaDataEvent(String data, boolean valid) {
        this.data = data;
        this.valid = valid;
    }

    public String getData() {
        return data;
    }

    public boolean isValid() {
        return valid;
    }

    private final String data;
    private final boolean valid;
}
