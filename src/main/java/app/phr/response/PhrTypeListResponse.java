/*
 * Maps each element of PHR_Type_List to a PhrType holding the type id, the NameTW and NameEN names
 * and a creation time, kept in array order.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：取得資料分類列表
 */

public class PhrTypeListResponse extends ApiResponse {
    private List types;

    public PhrTypeListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(eu.amirs.JSON json) {
        // types is created only when the count is above zero, so an empty array leaves getTypes
        // returning null.
        JSON jsonList = json.key("PHR_Type_List");
        int typeCount = jsonList.count();
        if (typeCount > 0) {
            this.types = new ArrayList();
            for (int i = 0; i < typeCount; i++) {
                PhrType item = new PhrType();
                // The type id is read from the key phR_Type with that exact casing; the lookup
                // must match the payload.
                item.phrType = jsonList.index(i).key("phR_Type").stringValue();
                item.nameTw = jsonList.index(i).key("NameTW").stringValue();
                item.nameEn = jsonList.index(i).key("NameEN").stringValue();
                item.createTime = jsonList.index(i).key("Create_Time").stringValue();
                this.types.add(item);
            }
        }
    }

    public List getTypes() {
        return types;
    }

    /**
     * Non-static inner class whose private fields only parseData assigns. Other classes can read
     * them through getters but cannot change them.
     */
    public class PhrType {
        private String phrType;
        private String nameTw;
        private String nameEn;
        private String createTime;

        public String getCreateTime() {
            return createTime;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getNameTw() {
            return nameTw;
        }

        public String getPhrType() {
            return phrType;
        }
    }
}
