/*
 * Builds a list of PhrSubTag items from the PHR_Sub_Tag_List array, reading seven string values
 * per element in array order. getSubTags returns that list.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：取得子分類列表
 */

public class PhrSubTagListResponse extends ApiResponse {
    private List subTags;

    public PhrSubTagListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(eu.amirs.JSON json) {
        // subTags is created only when the array has at least one element. For an empty array,
        // getSubTags therefore returns null rather than an empty list.
        JSON jsonList = json.key("PHR_Sub_Tag_List");
        int typeCount = jsonList.count();
        if (typeCount > 0) {
            this.subTags = new ArrayList();
            for (int i = 0; i < typeCount; i++) {
                PhrSubTag item = new PhrSubTag();
                item.tagId = jsonList.index(i).key("tag_ID").stringValue();
                item.phrTypeId = jsonList.index(i).key("PHR_Type_ID").stringValue();
                item.subTagId = jsonList.index(i).key("Sub_Tag_ID").stringValue();
                item.nameEn = jsonList.index(i).key("NameEN").stringValue();
                item.nameTw = jsonList.index(i).key("NameTW").stringValue();
                item.createTime = jsonList.index(i).key("Create_Time").stringValue();
                item.modifyTime = jsonList.index(i).key("Modify_Time").stringValue();
                this.subTags.add(item);
            }
        }
    }

    /**
     * Returns the live list, not a copy. Callers must handle null for replies with no elements.
     */
    public List getSubTags() {
        return this.subTags;
    }

    /**
     * Inner, non-static class, so every PhrSubTag holds a reference to its enclosing response and
     * is created inside parseData. Its private fields are set there through nested-class access
     * and are exposed only through getters, so other classes can read but not change them.
     */
    public class PhrSubTag {
        private String tagId;
        private String phrTypeId;
        private String subTagId;
        private String nameEn;
        private String nameTw;
        private String createTime;
        private String modifyTime;

        public String getCreateTime() {
            return createTime;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getNameTw() {
            return nameTw;
        }

        public String getPhrTypeId() {
            return phrTypeId;
        }

        public String getSubTagId() {
            return subTagId;
        }

        public String getTagId() {
            return tagId;
        }
    }
}
