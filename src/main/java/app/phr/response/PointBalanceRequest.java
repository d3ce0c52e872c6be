/*
 * Reaches into POINT01 and then its Response object to read the member point balance, and into the
 * EXPIRE_DATA object beneath Response for the expiry date and expiring points. All three stay
 * strings as received.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class PointBalanceRequest extends ApiResponse {

	private String	memberPoints;
	private String	expireDate;
	private String	expirePoints;

	public PointBalanceRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		JSON point01 = json.key("POINT01").key("Response");
		JSON expired = point01.key("EXPIRE_DATA");

		memberPoints = point01.key("MEMPNT").stringValue();
		expireDate = expired.key("EXPIRE_DATE").stringValue();
		expirePoints = expired.key("EXPIRE_POINT").stringValue();
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getExpirePoints() {
		return expirePoints;
	}

	public String getMemberPoints() {
		return memberPoints;
	}
}
