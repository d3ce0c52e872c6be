/*
 * Stores the qr_code value as a string, unchanged. This class does no decoding or rendering of it.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

/**
 * 用途：生成二維碼
 */

public class QrCodeResponse extends ApiResponse {
    private String qrCode;

    public QrCodeResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        qrCode = json.key("qr_code").stringValue();
    }

    public String getQrCode() {
        return qrCode;
    }
}
