/*
 * Keeps the value and an extra int in private final fields that are set once at construction.
 */
package fora;

/**
 * A Fora real-time value.
 */
public class ForaValueEvent {
    public ForaValueEvent(int value, int extra) {
        this.value = value;
        this.extra = extra;
    }

    private final int value;
    private final int extra;
}
