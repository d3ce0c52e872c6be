/*
 * Builds a list of AuthorizationData from the select_Data array, one per row, with each row's
 * dashboards and their items. Each row's shareDashboard value is a string holding JSON text and
 * gets a second parse, while items is read as a nested array inside each dashboard object. Empty
 * arrays leave the matching list null, and the authorizations list itself is null when select_Data
 * is empty.
 */
package app.phr.response;

import com.galvonex.phr.business.data.AuthorizationData;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class FamilySharingRequest extends ApiResponse {

    private List authorizations; // value: AuthorizationData

    public FamilySharingRequest(String response) {
        super(response);
    }

    @Override
    protected void parseData(JSON json) {
        int listCount = 0;
        JSON selectData = json.key("select_Data");
        listCount = selectData.count();
        if (listCount > 0) {
            this.authorizations = new ArrayList();
            for (int i = 0; i < listCount; i++) {
                AuthorizationData data = new AuthorizationData();
                data.nickName = selectData.index(i).key("nickName").stringValue();
                data.familyId = selectData.index(i).key("familyId").stringValue();
                data.shareState = selectData.index(i).key("shareState").stringValue();
                data.familyState = selectData.index(i).key("family_Satate").stringValue();
                data.familyCreateDate = selectData.index(i).key("family_CreateDate").stringValue();
                // This response carries no Rcode fields, so both are set to empty strings rather
                // than left null, letting callers treat them as text.
                data.rcode = "";
                data.rcodeDate = "";

                // shareDashboard holds JSON encoded as a string, hence the fresh parse of its
                // text.
                String list2 = selectData.index(i).key("shareDashboard").stringValue();
                JSON dashboardArray = new JSON(list2);
                int count2 = dashboardArray.count();
                if ( count2 > 0 ) {
                    data.shareDashboards = new ArrayList();

                    for (int j = 0; j < count2; j++) {
                        AuthorizationData.ShareDashboard sd = new AuthorizationData.ShareDashboard();
                        sd.PhrId = dashboardArray.index(j).key("PhrId").stringValue();
                        sd.PhrName = dashboardArray.index(j).key("PhrName").stringValue();
                        sd.Status = dashboardArray.index(j).key("Status").booleanValue();
                        // Items are read only when the dashboard's text contains the word items.
                        // This is a substring test over the whole element, so the word appearing
                        // anywhere in its text also passes, and a dashboard without it keeps a
                        // null itemList.
                        if (dashboardArray.index(j).toString().contains("items"))
                        {
                            JSON itemArray = dashboardArray.index(j).key("items");
                            int count3 = itemArray.count();
                            if ( count3 > 0 ) {
                                sd.itemList = new ArrayList();
                                for (int k = 0; k < count3; k++) {
                                    AuthorizationData.ShareDashboard.Item item = new AuthorizationData.ShareDashboard.Item();
                                    item.SubTagId = itemArray.index(k).key("SubTagId").stringValue();
                                    item.SubName = itemArray.index(k).key("SubName").stringValue();
                                    item.Status = itemArray.index(k).key("Status").booleanValue();
                                    sd.itemList.add(item);
                                }
                            }
                        }



                        data.shareDashboards.add(sd);
                    }
                }
                this.authorizations.add(data);
            }
        }
    }

    public List getAuthorizations() {
        return authorizations;
    }
}
