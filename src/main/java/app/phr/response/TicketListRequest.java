/*
 * Reads the List array of the response into Ticket objects whose fields are all kept as strings,
 * in array order. The tickets list is always created, so an empty array gives an empty list rather
 * than null. Ticket also offers toExpireValue, which turns a slash-separated year/month/day string
 * into an integer that grows with the date.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketListRequest extends ApiResponse {

	private List	tickets;	// value: Ticket

	public TicketListRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		int listCount;

		JSON list = json.key("List");
		listCount = list.count();

		this.tickets = new ArrayList();
		if (listCount > 0) {
			for (int j = 0; j < listCount; j++) {

				Ticket ticket = new Ticket();

				ticket.type = list.index(j).key("type").stringValue();
				ticket.status = list.index(j).key("status").stringValue();
				ticket.qrcode = list.index(j).key("qrcode").stringValue();
				ticket.title = list.index(j).key("title").stringValue();
				ticket.content = list.index(j).key("content").stringValue();
				ticket.price = list.index(j).key("price").stringValue();
				ticket.checkin = list.index(j).key("checkin").stringValue();
				ticket.expireTime = list.index(j).key("expiretime").stringValue();
				ticket.useDateTime = list.index(j).key("usedatetime").stringValue();

				tickets.add(ticket);

			}
		}
	}

	public List getTickets() {
		return tickets;
	}

	public static class Ticket{
		public String type;
		public String status;
		public String qrcode;
		public String title;
		public String content;
		public String price;
		public String checkin;
		public String expireTime; //票券有效期限;
		public String useDateTime;

		public int toExpireValue(String expiredTime) {
			// A null or empty string falls back to the fixed default string, the same one used
			// when parsing fails.
			if (expiredTime == null || expiredTime.equals("")){
				expiredTime = "2050/12/31";
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
			Date date = null;
			try {
				date = simpleDateFormat.parse(expiredTime);
			} catch (ParseException e) {
				e.printStackTrace();
				date = simpleDateFormat.parse("2050/12/31", new ParsePosition(0));
			}
			// Dividing milliseconds by 100000 gives units of a hundred seconds, small enough for
			// an int. The default read at UTC midnight gives 2556057600000 / 100000 = 25560576,
			// and the local time zone shifts this slightly.
			int result = (int) (date.getTime()/100000);
			return result;
		}

		public String getCheckin() {
			return checkin;
		}

		public String getContent() {
			return content;
		}

		public String getExpireTime() {
			return expireTime;
		}

		public String getPrice() {
			return price;
		}

		public String getQrcode() {
			return qrcode;
		}

		public String getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getUseDateTime() {
			return useDateTime;
		}
	}
}
