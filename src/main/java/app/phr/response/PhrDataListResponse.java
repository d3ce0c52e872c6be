/*
 * Parses the phrDataList array into PhrDataItem records holding file name, name, tag, source and
 * creation time, all as strings. The list is created only when the array is non-empty.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class PhrDataListResponse extends ApiResponse {
    private List items;

    public PhrDataListResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        JSON data = json.key("phrDataList");
        int count = data.count();
        // With no entries, items stays null and getItems returns null.
        if (count > 0) {
            this.items = new ArrayList();

            for (int i = 0; i < count; i++) {
                PhrDataItem item = new PhrDataItem();
                item.fileName = data.index(i).key("FileName").stringValue();
                // The mixed-case keys phR_Name and create_Time are read exactly as spelled here.
                item.phrName = data.index(i).key("phR_Name").stringValue();
                item.tag = data.index(i).key("Tag").stringValue();
                item.source = data.index(i).key("Source").stringValue();
                item.createTime = data.index(i).key("create_Time").stringValue();
                this.items.add(item);
            }
        }

    }

    public List getItems() {
        return items;
    }

    /**
     * Inner class with getters only; instances come solely from parseData.
     */
    public class PhrDataItem {
        private String fileName;
        private String phrName;
        private String tag;
        private String source;
        private String createTime;

        public String getCreateTime() {
            return createTime;
        }

        public String getFileName() {
            return fileName;
        }

        public String getPhrName() {
            return phrName;
        }

        public String getSource() {
            return source;
        }

        public String getTag() {
            return tag;
        }
    }
}
