/*
 * Turns the LatestSpecificPHRList array into a list of PhrRecord entries, copying tag, value,
 * unit, measurement date and type as strings from each element in array order. The list stays null
 * when the array is empty.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class LatestPhrRequest extends ApiResponse {

	/**
	 * Null until parseData finds at least one entry.
	 */
	private List	records;	// value: PhrRecord

	public LatestPhrRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		int listCount = 0;

		JSON details = json.key("LatestSpecificPHRList");
		listCount = details.count();
		if (listCount > 0) {
			this.records = new ArrayList();
			for (int j = 0; j < listCount; j++) {
				PhrRecord record = new PhrRecord();
				record.tag = details.index(j).key("Tag").stringValue();
				record.value = details.index(j).key("Value").stringValue();
				record.unit = details.index(j).key("Unit").stringValue();
				record.measurementDate = details.index(j).key("Measurement_Date").stringValue();
				record.type = details.index(j).key("Type").stringValue();
				this.records.add(record);
			}
		}
	}

	public List getRecords() {
		return records;
	}

	/**
	 * An inner, non-static class, so each record is tied to its enclosing request; parseData
	 * writes its private fields directly, which the outer class is allowed to do.
	 */
	public class PhrRecord {

		private String	tag;
		private String	value;
		private String	unit;
		private String	measurementDate;
		private String	type;

		public String getMeasurementDate() {
			return measurementDate;
		}

		public String getTag() {
			return tag;
		}

		public String getType() {
			return type;
		}

		public String getUnit() {
			return unit;
		}

		public String getValue() {
			return value;
		}
	}
}
