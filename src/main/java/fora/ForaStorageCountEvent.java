package fora;

/**
 * Number of readings stored on a Fora meter.
 */
public class ForaStorageCountEvent {
    public ForaStorageCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    private final int count;
}
