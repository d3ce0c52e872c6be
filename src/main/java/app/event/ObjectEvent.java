/*
 * Pairs a boolean flag with an untyped Object value that readers cast themselves.
 */
package app.event;

public class ObjectEvent {
    public boolean flag;
    public Object value;

    public ObjectEvent(boolean flag, Object value) {
        this.flag = flag;
        this.value = value;
    }
}
