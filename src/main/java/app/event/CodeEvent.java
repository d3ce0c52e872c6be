/*
 * Holds a single public int code passed to the constructor.
 */
package app.event;

public class CodeEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
