/*
 * Wraps a package-private text string that getText returns unchanged.
 */
package app.event;

public class TextHolder {

    String text;

    public TextHolder(String s) {
        text = s;
    }

    public String getText() {
        return text;
    }
}
