/*
 * Pairs a private count with a private text string, read back through getCount and getText.
 */
package app.event;

public class CountedText {

    private String text;
    private int count;

    public CountedText(int count, String text) {
        this.count = count;
        this.text = text;
    }

    /**
     * Sets text to an empty string rather than null, so getText returns a non-null value.
     */
    public CountedText(int count) {
        this.count = count;
        this.text = "";
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

}
