/*
 * Reads the dataRows key as an int into rowCount, which getRowCount returns. The conversion is
 * left to the JSON library's intValue.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

/**
 * 用途：取得資料筆數
 */

public class DataRowCountResponse extends ApiResponse {
    private int rowCount;

    public DataRowCountResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        rowCount = json.key("dataRows").intValue();
    }

    public int getRowCount() {
        return rowCount;
    }
}
