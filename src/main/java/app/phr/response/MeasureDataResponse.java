/*
 * Parses the measureList array into MeasureDataItem objects carrying value, unit, date, source,
 * note, warning, reference range and type for each tag. parseData allocates the list only when
 * entries exist, so getMeasures may return null. Items expose getters only, so callers cannot
 * change parsed data.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class MeasureDataResponse extends ApiResponse {
    private List measures;

    public MeasureDataResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        // MeasureListResponse reads the same key but takes file name and type fields instead of
        // Warning, ReferenceRange and Type.
        JSON data = json.key("measureList");

        int count = data.count();
        // With zero entries the list stays null.
        if (count > 0) {
            this.measures = new ArrayList();

            for (int i = 0; i < count; i++) {
                MeasureDataItem item = new MeasureDataItem();
                item.tag = data.index(i).key("Tag").stringValue();
                item.value = data.index(i).key("Value").stringValue();
                item.unit = data.index(i).key("Unit").stringValue();
                // Measurement_Date is stored in the field named date.
                item.date = data.index(i).key("Measurement_Date").stringValue();
                item.source = data.index(i).key("Source").stringValue();
                item.note = data.index(i).key("Note").stringValue();
                item.warning = data.index(i).key("Warning").stringValue();
                item.referenceRange = data.index(i).key("ReferenceRange").stringValue();
                item.type = data.index(i).key("Type").stringValue();
                this.measures.add(item);
            }
        }

    }

    public List getMeasures() {
        return measures;
    }

    /**
     * Inner class with the same text fields as MeasureData plus type; everything is kept as the
     * payload's strings.
     */
    public class MeasureDataItem {
        private String tag;
        private String value;
        private String unit;
        private String date;
        private String source;
        private String note;
        private String warning;
        private String referenceRange;
        private String type;

        public String getDate() {
            return date;
        }

        public String getNote() {
            return note;
        }

        public String getReferenceRange() {
            return referenceRange;
        }

        public String getSource() {
            return source;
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

        public String getWarning() {
            return warning;
        }
    }
}
