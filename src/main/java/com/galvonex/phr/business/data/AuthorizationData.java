package com.galvonex.phr.business.data;

import java.io.Serializable;
import java.util.List;

/**
 * One family authorization: who shares with whom, its state, R-code and the shared dashboards,
 * each with its items.
 */
public class AuthorizationData implements Serializable {
    public String nickName;
    public String familyId;
    public String shareState;
    public String familyState;
    public String familyCreateDate;
    public String rcode;
    public String rcodeDate;
    public List<ShareDashboard> shareDashboards;

    public static class ShareDashboard implements Serializable {
        public String PhrId;
        public String PhrName;
        public boolean Status;
        public List<Item> itemList;

        public static class Item implements Serializable {
            public String SubTagId;
            public String SubName;
            public boolean Status;
        }
    }
}
