/*
 * Treats the whole payload as a JSON array and copies each element as a string into values. An
 * empty array leaves values null rather than an empty list.
 */
package app.phr.response;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class StringListResponse {
    private List values;

    public StringListResponse(String jsonData) {
        JSON json = new JSON(jsonData);
        parseList(json);
    }

    private void parseList(JSON json) {
        int count = json.count();

        if (count > 0) {
            this.values = new ArrayList();

            for (int i = 0; i < count; i++) {
                // Elements are read by position, so the list keeps the payload's order, e.g.
                // ["a","b"] gives a, b.
                this.values.add(json.index(i).stringValue());
            }
        }

    }

    public List getValues() {
        return values;
    }
}
