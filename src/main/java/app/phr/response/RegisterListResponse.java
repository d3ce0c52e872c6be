/*
 * Turns the register_data array into Registration items, one per element in array order. Each item
 * holds eight strings read from hospitalid, hospitalName, opdDate, dptName, careRoom, drName,
 * time_solt and seeSeq. getRegistrations returns the list built by parseData.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：查詢掛號資訊
 */

public class RegisterListResponse extends ApiResponse {
    private List registrations;

    public RegisterListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        // The list is assigned before any reading, so a reply with no elements yields an empty
        // list rather than null.
        registrations = new ArrayList();
        JSON list = json.key("register_data");
        int listCount = list.count();
        if (listCount > 0) {
            for (int i = 0; i < listCount; i++) {
                Registration item = new Registration();
                item.hospitalId = list.index(i).key("hospitalid").stringValue();
                item.hospitalName = list.index(i).key("hospitalName").stringValue();
                item.opdDate = list.index(i).key("opdDate").stringValue();
                item.dptName = list.index(i).key("dptName").stringValue();
                item.careRoom = list.index(i).key("careRoom").stringValue();
                item.drName = list.index(i).key("drName").stringValue();
                // The payload key is time_solt, spelled that way, and its value is stored in
                // timeSlot.
                item.timeSlot = list.index(i).key("time_solt").stringValue();
                item.seeSeq = list.index(i).key("seeSeq").stringValue();
                registrations.add(item);
            }
        }
    }

    /**
     * Returns the live raw-typed list, whose elements are Registration objects.
     */
    public List getRegistrations() {
        return registrations;
    }

    /**
     * Static nested class with private fields and only getters. parseData sets the fields directly
     * through nested-class access, and other classes can only read them.
     */
    static public class Registration {
        private String hospitalId;
        private String hospitalName;
        private String opdDate;
        private String dptName;
        private String careRoom;
        private String drName;
        private String timeSlot;
        private String seeSeq;

        public String getCareRoom() {
            return careRoom;
        }

        public String getDptName() {
            return dptName;
        }

        public String getDrName() {
            return drName;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public String getHospitalId() {
            return hospitalId;
        }

        public String getOpdDate() {
            return opdDate;
        }

        public String getSeeSeq() {
            return seeSeq;
        }

        public String getTimeSlot() {
            return timeSlot;
        }
    }
}
