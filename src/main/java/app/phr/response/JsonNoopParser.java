/*
 * Parses the text into a JSON object and discards it; parse does nothing.
 */
package app.phr.response;

import eu.amirs.JSON;

public class JsonNoopParser {
    public JsonNoopParser(String jsonData) {
        JSON json = new JSON(jsonData);
        parse(json);
    }

    private void parse(JSON json) {
    }
}
