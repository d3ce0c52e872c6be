/*
 * Parses the Result_Values array into ResultValue records: nickname, Chinese and English type
 * names, generation and save times, file name, owner id, message and an integer state. parseData
 * builds the list only when entries exist, and getItems returns it, or null when there were none.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class ResultValuesResponse extends ApiResponse {
    private List items;

    public ResultValuesResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        JSON data = json.key("Result_Values");
        int count = data.count();
        // Zero entries means items stays null.
        if (count > 0) {
            this.items = new ArrayList();

            for (int i = 0; i < count; i++) {
                ResultValuesResponse.ResultValue item = new ResultValuesResponse.ResultValue();
                item.nickName = data.index(i).key("nickName").stringValue();
                // type_NameTW and type_NameEN go to typeNameTw and typeNameEn respectively.
                item.typeNameTw = data.index(i).key("type_NameTW").stringValue();
                item.typeNameEn = data.index(i).key("type_NameEN").stringValue();
                item.genTime = data.index(i).key("genTime").stringValue();
                item.saveTime = data.index(i).key("saveTime").stringValue();
                item.phrFileName = data.index(i).key("phrFileName").stringValue();
                // States is the only value read as an int; every other field stays a string.
                item.states = data.index(i).key("States").intValue();
                item.phrOwnerId = data.index(i).key("phr_owner_id").stringValue();
                item.message = data.index(i).key("message").stringValue();
                this.items.add(item);
            }
        }

    }

    public List getItems() {
        return items;
    }

    /**
     * Static nested class; fields are public as well as having getters, so callers can overwrite
     * them directly.
     */
    public static class ResultValue {
        public String nickName;
        public String typeNameTw;
        public String typeNameEn;
        public String genTime;
        public String saveTime;
        public String phrFileName;
        public int states;
        public String phrOwnerId;
        public String message;

        public String getGenTime() {
            return genTime;
        }

        public String getMessage() {
            return message;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhrFileName() {
            return phrFileName;
        }

        public String getPhrOwnerId() {
            return phrOwnerId;
        }

        public String getSaveTime() {
            return saveTime;
        }

        public int getStates() {
            return states;
        }

        public String getTypeNameEn() {
            return typeNameEn;
        }

        public String getTypeNameTw() {
            return typeNameTw;
        }
    }
}
