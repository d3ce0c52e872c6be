package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Small Gson helpers for the stand-in server: building objects from key/value pairs and reading
 * request fields leniently (a missing or null field reads as "").
 */
final class Json {

    private Json() {
    }

    /**
     * Builds an object from alternating keys and values. Strings, numbers and booleans become
     * primitives; JsonElements are added as they are; null becomes JSON null.
     */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.add((String) keyValues[i], of(keyValues[i + 1]));
        }
        return o;
    }

    static JsonElement of(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(of(item));
        return a;
    }

    /**
     * Parses text as JSON; blank or broken text gives an empty object.
     */
    static JsonElement parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text == null ? "" : text);
            return e == null || e.isJsonNull() ? new JsonObject() : e;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject parseObject(String text) {
        JsonElement e = parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /**
     * A field as text: strings as they are, numbers and booleans in their JSON form, anything
     * missing or null as "".
     */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    /**
     * A field that may be an array or a string holding an array; anything else gives [].
     */
    static JsonArray list(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /**
     * An array element as an object; an element that is a string holding an object is parsed.
     */
    static JsonObject item(JsonElement e) {
        if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** An array element as text: primitives as they are, anything else as "". */
    static String text(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key));
    }
}
