/*
 * Parses a configuration response listing hospitals, with their shared dashboards, and
 * enterprises. parseData reads hospitallist and enterpriselist and hands each hospital's
 * ShareDashboard array to parseDashboards, which also reads each dashboard's items. Every list
 * here is created only when its source array is non-empty. So the getters, and the dashboards and
 * items fields, return null rather than an empty list when nothing was sent.
 */
package com.galvonex.phr.connection.request.feed.resultObject;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerHospitalConfig extends ApiResponse {

    private List hospitals;

    private List enterprises;

    public ServerHospitalConfig(String rawJSON) {
        super(rawJSON);
    }

    @Override
    protected void parseData(JSON jData) {

        JSON jHospitals = jData.key("hospitallist");
        int hospitalCount = jHospitals.count();
        // The loop below runs only when the count is positive, so add is never reached while
        // hospitals is still null; the enterprise and dashboard loops rely on the same guard.
        if (hospitalCount > 0) {
            hospitals = new ArrayList();
        }

        for (int i = 0; i < hospitalCount; i++) {

            HospitalEntry he = new HospitalEntry();
            he.id = jHospitals.index(i).key("Id").stringValue();
            he.hospitalId = jHospitals.index(i).key("hospitalId").stringValue();
            he.hospitalName = jHospitals.index(i).key("hospitalName").stringValue();
            // State is the only field read as a boolean; the others are kept as strings.
            he.state = jHospitals.index(i).key("State").booleanValue();
            parseDashboards(jHospitals, i, he);

            hospitals.add(he);

        }

        JSON jEnterprises = jData.key("enterpriselist");
        int entCount = jEnterprises.count();
        if (entCount > 0) {
            enterprises = new ArrayList();
        }

        for (int i = 0; i < entCount; i++) {

            EnterpriseEntry ee = new EnterpriseEntry();
            ee.enterpriseId = jEnterprises.index(i).key("enterpriseId").stringValue();
            ee.enterpriseName = jEnterprises.index(i).key("enterpriseName").stringValue();

            enterprises.add(ee);

        }

    }

    /**
     * Receives the whole hospital array plus an index rather than the hospital node, and
     * re-indexes it to reach ShareDashboard. It fills hospital.dashboards in place, and items
     * lists follow the same null-when-empty rule.
     */
    private void parseDashboards(JSON source, int hospitalIndex, HospitalEntry hospital) {

        JSON jDashboard = source.index(hospitalIndex).key("ShareDashboard");
        int dashboardCount = jDashboard.count();
        if (dashboardCount > 0) {
            hospital.dashboards = new ArrayList();
        }

        for (int i = 0; i < dashboardCount; i++) {

            ShareDashboard share = new ShareDashboard();
            share.PhrId = jDashboard.index(i).key("PhrId").stringValue();
            share.PhrName = jDashboard.index(i).key("PhrName").stringValue();
            share.Status = jDashboard.index(i).key("Status").stringValue();

            JSON jItems = jDashboard.index(i).key("items");
            int itemCount = jItems.count();
            if (itemCount > 0) {
                share.items = new ArrayList();
            }
            for (int j = 0; j < itemCount; j++) {

                ShareDashboard.Item item = new ShareDashboard.Item();
                item.SubTagId = jItems.index(j).key("SubTagId").stringValue();
                item.SubName = jItems.index(j).key("SubName").stringValue();
                item.Status = jItems.index(j).key("Status").stringValue();

                share.items.add(item);

            }

            hospital.dashboards.add(share);
        }

    }

    public List getEnterprises() {
        return enterprises;
    }

    public List getHospitals() {
        return hospitals;
    }

    /**
     * Non-static inner class, so each entry keeps a reference to the ServerHospitalConfig that
     * parsed it. parseData sets its private fields directly, which nested classes allow within the
     * same top-level class.
     */
    public class HospitalEntry {
        private String id;
        private String hospitalId;
        private String hospitalName;
        private boolean state;
        private List dashboards;

        public String getHospitalId() {
            return hospitalId;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public String getId() {
            return id;
        }

        public List getDashboards() {
            return dashboards;
        }

        public boolean isState() {
            return state;
        }
    }

    public class EnterpriseEntry {
        private String enterpriseId;
        private String enterpriseName;

        public String getEnterpriseId() {
            return enterpriseId;
        }

        public String getEnterpriseName() {
            return enterpriseName;
        }
    }

    /**
     * Plain public-field record that, unlike the entry classes, is static and Serializable. Item
     * is Serializable too, since serializing a dashboard also serializes its items list.
     */
    public static class ShareDashboard implements Serializable {
        public String PhrId;
        public String PhrName;
        public String Status;
        public List<Item> items;

        public static class Item implements Serializable {
            public String SubTagId;
            public String SubName;
            public String Status;
        }
    }

}
