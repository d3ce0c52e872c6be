/*
 * Parses the measureList array into MeasureListItem records with file name, record type, tag,
 * value, unit, date, source and note. It also holds three small static value types used to
 * describe measures: a header, a code with its name and unit, and a titled group of items. Only
 * MeasureListItem is produced by parseData; the other three are built through their constructors.
 */
package app.phr.response;

import eu.amirs.JSON;

import com.galvonex.phr.connection.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class MeasureListResponse extends ApiResponse {
    /**
     * Declared as ArrayList, and getItems returns it with that type; elements are MeasureListItem
     * and must be cast.
     */
    private ArrayList items;

    public MeasureListResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseData(JSON json) {
        JSON data = json.key("measureList");
        int count = data.count();
        // An empty array leaves items null, so getItems returns null rather than an empty list.
        if (count > 0) {
            this.items = new ArrayList();

            for (int i = 0; i < count; i++) {
                MeasureListResponse.MeasureListItem item = new MeasureListResponse.MeasureListItem();
                // PHRFileName and PHR_Type are read only here; MeasureDataResponse, reading the
                // same array key, does not read them.
                item.phrFileName = data.index(i).key("PHRFileName").stringValue();
                item.phrType = data.index(i).key("PHR_Type").stringValue();
                item.tag = data.index(i).key("Tag").stringValue();
                item.value = data.index(i).key("Value").stringValue();
                item.unit = data.index(i).key("Unit").stringValue();
                item.measurementDate = data.index(i).key("Measurement_Date").stringValue();
                item.source = data.index(i).key("Source").stringValue();
                item.note = data.index(i).key("Note").stringValue();
                this.items.add(item);
            }
        }

    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Static nested class with setters, so records can be built or edited outside parsing.
     */
    public static class MeasureListItem {
        private String phrFileName;
        private String phrType;
        private String tag;
        private String value;
        private String unit;
        private String measurementDate;
        private String source;
        private String note;

        public String getMeasurementDate() {
            return measurementDate;
        }

        public String getNote() {
            return note;
        }

        public String getPhrFileName() {
            return phrFileName;
        }

        public String getPhrType() {
            return phrType;
        }

        public String getSource() {
            return source;
        }

        public String getTag() {
            return tag;
        }

        public String getUnit() {
            return unit;
        }

        public String getValue() {
            return value;
        }

        public void setMeasurementDate(String measurementDate) {
            this.measurementDate = measurementDate;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setPhrFileName(String phrFileName) {
            this.phrFileName = phrFileName;
        }

        public void setPhrType(String phrType) {
            this.phrType = phrType;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Fixed once constructed; of its six values, only name and unitName have getters.
     */
    public static class MeasureHeader {
        private String code;
        private String name;
        private String unitName;
        private String kind;
        private String group;
        private String detail;

        public MeasureHeader(String code, String name, String unitName, String kind, String group, String detail) {
            this.code = code;
            this.name = name;
            this.unitName = unitName;
            this.kind = kind;
            this.group = group;
            this.detail = detail;
        }

        public String getName() {
            return name;
        }

        public String getUnitName() {
            return unitName;
        }
    }

    /**
     * Immutable code, name and unit triple.
     */
    public static class MeasureCode {
        private String code;
        private String name;
        private String unit;

        public MeasureCode(String code, String name, String unit) {
            this.code = code;
            this.name = name;
            this.unit = unit;
        }

        public String getCode() {
            return code;
        }

        public String getUnit() {
            return unit;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Stores the passed list by reference, and getItems returns that same list, so changes made
     * through either are shared.
     */
    public static class MeasureGroup {
        private String title;
        private List items;

        public MeasureGroup(String title, List items) {
            this.title = title;
            this.items = items;
        }

        public List getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }
    }
}
