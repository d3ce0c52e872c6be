/*
 * Stand-in for the eu.amirs.JSON helper, written for this project (the library is not in the
 * registry). It wraps one value parsed by org.json. A missing key or index, a JSON null or text that
 * does not parse reads as "", 0, 0.0 or false; only true and "true" read as true.
 */
package eu.amirs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSON {

    private final Object value;

    public JSON(String text) {
        Object parsed = null;
        if (text != null) {
            try {
                parsed = new JSONTokener(text).nextValue();
            } catch (Exception e) {
                parsed = null;
            }
        }
        value = parsed;
    }

    private JSON(Object value) {
        this.value = value;
    }

    public JSON key(String key) {
        return new JSON(value instanceof JSONObject ? ((JSONObject) value).opt(key) : null);
    }

    public JSON index(int index) {
        return new JSON(value instanceof JSONArray ? ((JSONArray) value).opt(index) : null);
    }

    /**
     * Entries of an array or keys of an object; 0 for anything else.
     */
    public int count() {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length();
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length();
        }
        return 0;
    }

    public boolean isNull() {
        return value == null || value == JSONObject.NULL;
    }

    /**
     * A string as it is; a number, boolean, object or array as its JSON text.
     */
    public String stringValue() {
        return isNull() ? "" : value.toString();
    }

    public int intValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return (int) Double.parseDouble(stringValue().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double doubleValue() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(stringValue().trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean booleanValue() {
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
