/*
 * Stores one string given at construction and returns it from getValue.
 */
package holder;

public class TextHolder {
    public TextHolder(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private String value;
}
