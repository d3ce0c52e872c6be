/*
 * Turns the select_Data array of the response into a list of AuthorizationData rows, each with its
 * nested dashboards and their items. Every row's shareDashboard value is a string carrying JSON
 * text, which is parsed again into an array of dashboards. Each dashboard's items value is
 * likewise a string that is parsed into an array of items. A list is created only when its array
 * has entries, so an empty level stays null rather than empty.
 */
package app.phr.response;

import com.galvonex.phr.business.data.AuthorizationData;
import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class FamilyAuthorizationRequest extends ApiResponse {

    /**
     * Stays null when select_Data has no entries, so callers must check before iterating.
     */
    private List authorizations; // value: AuthorizationData

    public FamilyAuthorizationRequest(String response) {
        super(response);
    }

    @Override
    protected void parseData(JSON json) {
        int listCount = 0;
        JSON selectData = json.key("select_Data");
        listCount = selectData.count();
        if (listCount > 0) {
            this.authorizations = new ArrayList();
            for (int j = 0; j < listCount; j++) {
                AuthorizationData data = new AuthorizationData();
                data.nickName = selectData.index(j).key("nickName").stringValue();
                data.familyId = selectData.index(j).key("familyId").stringValue();
                data.shareState = selectData.index(j).key("shareState").stringValue();
                data.familyState = selectData.index(j).key("family_Satate").stringValue();
                data.familyCreateDate = selectData.index(j).key("family_CreateDate").stringValue();
                // The Rcode pair is read from each row here, whereas the sharing response sets
                // both to empty strings.
                data.rcode = selectData.index(j).key("Rcode").stringValue();
                data.rcodeDate = selectData.index(j).key("RcodeDate").stringValue();
                // The dashboards arrive as JSON encoded inside a string, so they need a second
                // parse rather than a nested key lookup.
                String list2 = selectData.index(j).key("shareDashboard").stringValue();
                JSON dashboardArray = new JSON(list2);
                int count2 = dashboardArray.count();
                // With no dashboards, shareDashboards is left null for this row.
                if ( count2 > 0 ) {
                    data.shareDashboards = new ArrayList();
                    for (int k = 0; k < count2; k++) {
                        AuthorizationData.ShareDashboard sd = new AuthorizationData.ShareDashboard();
                        sd.PhrId = dashboardArray.index(k).key("PhrId").stringValue();
                        sd.PhrName = dashboardArray.index(k).key("PhrName").stringValue();
                        sd.Status = dashboardArray.index(k).key("Status").booleanValue();
                        String list3 = dashboardArray.index(k).key("items").stringValue();
                        JSON itemArray = new JSON(list3);
                        int count3 = itemArray.count();
                        // Likewise, itemList stays null when a dashboard lists no items.
                        if ( count3 > 0 ) {
                            sd.itemList = new ArrayList();
                            for  ( int l = 0; l < count3; l++ ) {
                                AuthorizationData.ShareDashboard.Item item = new AuthorizationData.ShareDashboard.Item();
                                item.SubTagId = itemArray.index(l).key("SubTagId").stringValue();
                                item.SubName = itemArray.index(l).key("SubName").stringValue();
                                item.Status = itemArray.index(l).key("Status").booleanValue();
                                sd.itemList.add(item);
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
