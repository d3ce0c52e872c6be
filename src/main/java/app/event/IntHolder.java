/*
 * Wraps a private int given at construction and read back through getValue.
 */
package app.event;

public class IntHolder {

    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
