package omron;

/**
 * One Omron record as text.
 */
public class OmronDataEvent {
    public OmronDataEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    private final String data;
}
