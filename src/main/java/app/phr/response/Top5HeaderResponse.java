/*
 * Parses the TOP5_Header array into Top5Header objects holding a numeric id and Chinese and
 * English names. The list exists only when the array has entries, so getTop5Headers can return
 * null.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class Top5HeaderResponse extends ApiResponse {
    private List top5Headers;

    public Top5HeaderResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        JSON data = json.key("TOP5_Header");

        int count = data.count();
        if (count > 0) {
            this.top5Headers = new ArrayList();

            for (int i = 0; i < count; i++) {
                Top5Header top5Header = new Top5Header();
                // Id is read as an int; both names stay strings.
                top5Header.id = data.index(i).key("Id").intValue();
                top5Header.nameTw = data.index(i).key("NameTW").stringValue();
                top5Header.nameEn = data.index(i).key("NameEN").stringValue();
                this.top5Headers.add(top5Header);
            }
        }

    }

    public List getTop5Headers() {
        return top5Headers;
    }

    /**
     * Inner class with getters only, filled solely by the enclosing parseData.
     */
    public class Top5Header {
        private int id;
        private String nameTw;
        private String nameEn;

        public int getId() {
            return id;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getNameTw() {
            return nameTw;
        }
    }
}
