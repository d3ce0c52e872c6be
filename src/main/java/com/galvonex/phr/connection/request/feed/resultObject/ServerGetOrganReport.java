/*
 * Parses a health-report response into hospital reports grouped by body-system category. parseData
 * walks the HealthReportData array. For each report it builds twelve ReportCategory entries from
 * fixed key prefixes, fills each one with Examine rows via parseExamines, and sets the hospital
 * fields on a HospitalReport. The lists are raw ArrayLists holding HospitalReport, ReportCategory
 * and Examine objects respectively, so callers must cast. Examine is Parcelable, so each test
 * result can be written to and restored from an Android Parcel.
 */
package com.galvonex.phr.connection.request.feed.resultObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;

public class ServerGetOrganReport extends ApiResponse {

    /**
     * Stays null until parseData finds at least one report; an empty report array leaves it null
     * rather than an empty list.
     */
    private ArrayList reports;

    public ServerGetOrganReport(String rawResponseJson) {
        super(rawResponseJson);
    }

    /**
     * Turns one category's array into a new list holding one Examine per element. It reads eight
     * string keys per element in the order the Examine constructor expects. A zero count gives an
     * empty list, never null.
     */
    private ArrayList parseExamines(JSON source) {

        ArrayList result = new ArrayList();

        int count = source.count();
        for (int i = 0; i < count; i++) {
            Examine item = new Examine(
                    source.index(i).key("ExamineType").stringValue(),
                    source.index(i).key("ExamineName").stringValue(),
                    source.index(i).key("ExamineResult").stringValue(),
                    source.index(i).key("ExamineUnit").stringValue(),
                    source.index(i).key("ExamineStatus").stringValue(),
                    source.index(i).key("ReferenceLow").stringValue(),
                    source.index(i).key("ReferenceHigh").stringValue(),
                    source.index(i).key("Significant").stringValue());
            result.add(item);
        }

        return result;

    }

    @Override
    protected void parseData(JSON jData) {

        JSON jReports = jData.key("HealthReportData");
        int reportCount = jReports.count();
        if (reportCount > 0) {

            reports = new ArrayList();

            for (int i = 0; i < reportCount; i++) {

                // Every report gets all twelve categories in this fixed order, Normalexamine first
                // and Others last, even when a category's examine array is empty, so a category's
                // position in the list is the same across reports.
                HospitalReport hr = new HospitalReport();
                ArrayList categories = new ArrayList();

                // Each category reads the same pattern of keys from the report object:
                // <prefix>_Name for the display name, <prefix>_URL and <prefix>_URLD for the two
                // links, and the bare <prefix> for its examine array. The prefix itself is stored
                // as the category key. For example, the prefix Skeletal reads Skeletal_Name,
                // Skeletal_URL, Skeletal_URLD and Skeletal.
                categories.add(new ReportCategory(
                        jReports.index(i).key("Normalexamine_Name").stringValue(), "Normalexamine",
                        jReports.index(i).key("Normalexamine_URL").stringValue(),
                        jReports.index(i).key("Normalexamine_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Normalexamine"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Perception_Name").stringValue(), "Perception",
                        jReports.index(i).key("Perception_URL").stringValue(),
                        jReports.index(i).key("Perception_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Perception"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Skeletal_Name").stringValue(), "Skeletal",
                        jReports.index(i).key("Skeletal_URL").stringValue(),
                        jReports.index(i).key("Skeletal_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Skeletal"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Circulatory_Name").stringValue(), "Circulatory",
                        jReports.index(i).key("Circulatory_URL").stringValue(),
                        jReports.index(i).key("Circulatory_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Circulatory"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Respiratory_Name").stringValue(), "Respiratory",
                        jReports.index(i).key("Respiratory_URL").stringValue(),
                        jReports.index(i).key("Respiratory_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Respiratory"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Nervous_Name").stringValue(), "Nervous",
                        jReports.index(i).key("Nervous_URL").stringValue(),
                        jReports.index(i).key("Nervous_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Nervous"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Lymphatic_Name").stringValue(), "Lymphatic",
                        jReports.index(i).key("Lymphatic_URL").stringValue(),
                        jReports.index(i).key("Lymphatic_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Lymphatic"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Digestive_Name").stringValue(), "Digestive",
                        jReports.index(i).key("Digestive_URL").stringValue(),
                        jReports.index(i).key("Digestive_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Digestive"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Urinary_Name").stringValue(), "Urinary",
                        jReports.index(i).key("Urinary_URL").stringValue(),
                        jReports.index(i).key("Urinary_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Urinary"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Endocrine_Name").stringValue(), "Endocrine",
                        jReports.index(i).key("Endocrine_URL").stringValue(),
                        jReports.index(i).key("Endocrine_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Endocrine"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Gynecology_Name").stringValue(), "Gynecology",
                        jReports.index(i).key("Gynecology_URL").stringValue(),
                        jReports.index(i).key("Gynecology_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Gynecology"))));

                categories.add(new ReportCategory(
                        jReports.index(i).key("Others_Name").stringValue(), "Others",
                        jReports.index(i).key("Others_URL").stringValue(),
                        jReports.index(i).key("Others_URLD").stringValue(),
                        parseExamines(jReports.index(i).key("Others"))));

                // The list built above replaces the empty one made by the HospitalReport
                // constructor.
                hr.setCategories(categories);
                hr.setHospitalId(jReports.index(i).key("HospitalID").stringValue());
                hr.setHospitalName(jReports.index(i).key("HospitalName").stringValue());
                hr.setExamineDate(jReports.index(i).key("ExamineDate").stringValue());

                reports.add(hr);

            }

        }

    }

    /**
     * Returns the live list, not a copy, and null when no report was parsed.
     */
    public ArrayList getReports() {
        return reports;
    }

    /**
     * Mutable holder for one hospital's report. Its fields are public and are also exposed through
     * getters and setters. categories starts as an empty list, so a freshly constructed report has
     * a non-null list until setCategories replaces it.
     */
    public static class HospitalReport {
        public String hospitalId;
        public String hospitalName;
        public String examineDate;
        public ArrayList categories;

        public HospitalReport() {
            categories = new ArrayList();
        }

        public String getExamineDate() {
            return examineDate;
        }

        public String getHospitalId() {
            return hospitalId;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public ArrayList getCategories() {
            return categories;
        }

        public void setExamineDate(String examineDate) {
            this.examineDate = examineDate;
        }

        public void setHospitalId(String hospitalId) {
            this.hospitalId = hospitalId;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public void setCategories(ArrayList categories) {
            this.categories = categories;
        }
    }

    /**
     * One body-system section of a report, holding a display name, a fixed key, a summary link
     * (url, from _URL), a detail link (detailUrl, from _URLD) and its Examine rows.
     */
    public static class ReportCategory {
        private String name;
        private String key;
        private String url;
        private String detailUrl;
        private ArrayList examines;

        public ReportCategory(String name, String key, String url, String detailUrl,
                              ArrayList examines) {
            this.examines = new ArrayList();

            this.name = name;
            this.key = key;
            this.url = url;
            this.detailUrl = detailUrl;
            // examines ends up as the caller's list itself, shared rather than copied; when it
            // comes from parseExamines it is never null.
            this.examines = examines;
        }

        public ArrayList getExamines() {
            return examines;
        }

        public String getUrl() {
            return url;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * One test result with its value, unit, status, reference range and significance, all kept as
     * strings exactly as the server sent them. The Parcel constructor and writeToParcel must
     * handle the eight fields in the same order, type through significant, because a Parcel is
     * read back by position. Adding a field means updating both.
     */
    public static class Examine implements Parcelable {

        private String type;
        private String name;
        private String result;
        private String unit;
        private String status;
        private String referenceLow;
        private String referenceHigh;
        private String significant;

        public Examine(String type, String name, String result, String unit, String status,
                       String referenceLow, String referenceHigh, String significant) {
            this.type = type;
            this.name = name;
            this.result = result;
            this.unit = unit;
            this.status = status;
            this.referenceLow = referenceLow;
            this.referenceHigh = referenceHigh;
            this.significant = significant;
        }

        protected Examine(Parcel in) {
            type = in.readString();
            name = in.readString();
            result = in.readString();
            unit = in.readString();
            status = in.readString();
            referenceLow = in.readString();
            referenceHigh = in.readString();
            significant = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild Examine objects from a Parcel and to allocate typed
         * arrays of them; newArray returns an array of nulls of the requested size.
         */
        public static final Creator<Examine> CREATOR = new Creator<Examine>() {
            @Override
            public Examine createFromParcel(Parcel in) {
                return new Examine(in);
            }

            @Override
            public Examine[] newArray(int size) {
                return new Examine[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getResult() {
            return result;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        /**
         * 0 means the parcel holds no special objects such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getUnit() {
            return unit;
        }

        public String getReferenceHigh() {
            return referenceHigh;
        }

        public String getReferenceLow() {
            return referenceLow;
        }

        public String getSignificant() {
            return significant;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(name);
            dest.writeString(result);
            dest.writeString(unit);
            dest.writeString(status);
            dest.writeString(referenceLow);
            dest.writeString(referenceHigh);
            dest.writeString(significant);
        }
    }

}
