/*
 * Holds one public content string passed to the constructor.
 */
package app.event;

public class StringHolder {
    public String content;

    public StringHolder(String content) {
        this.content = content;
    }
}
