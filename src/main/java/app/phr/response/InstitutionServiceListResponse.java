/*
 * Keeps the InstitutionServiceList_Xml value as one raw string. The XML inside is not parsed here,
 * so callers must process it themselves.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

public class InstitutionServiceListResponse extends ApiResponse {
    private String institutionServiceListXml;

    public InstitutionServiceListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.institutionServiceListXml = json.key("InstitutionServiceList_Xml").stringValue();
    }

    public String getInstitutionServiceListXml() {
        return institutionServiceListXml;
    }
}
