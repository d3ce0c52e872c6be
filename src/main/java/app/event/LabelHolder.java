/*
 * Holds one public label string passed to the constructor.
 */
package app.event;

public class LabelHolder {

    public String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
