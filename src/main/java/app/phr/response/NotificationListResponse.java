/*
 * Converts the List array of a reply into Notification2 items, one per element in order. Each item
 * holds the top-level identifykey, time, title, content and type values plus eight values from the
 * element's nested property object. getNotifications hands back the list parseData built.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class NotificationListResponse extends ApiResponse {
    /**
     * Raw List of Notification2 objects. parseData assigns a new ArrayList unconditionally, so
     * after parsing the list is never null, only empty when the array has no elements.
     */
    private List notifications;

    public NotificationListResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        notifications = new ArrayList();
        JSON list = json.key("List");
        int listCount = list.count();
        // With listCount 3, items for indexes 0, 1 and 2 are appended in that order, so list
        // position matches array order.
        if (listCount > 0) {
            for (int i = 0; i < listCount; i++) {
                Notification2 item = new Notification2();
                item.identifyKey = list.index(i).key("identifykey").stringValue();
                item.time = list.index(i).key("time").stringValue();
                item.title = list.index(i).key("title").stringValue();
                item.content = list.index(i).key("content").stringValue();
                item.type = list.index(i).key("type").stringValue();
                // All eight property keys are looked up under the element's nested property
                // object, not at its top level.
                item.propertyCode = list.index(i).key("property").key("code").stringValue();
                item.propertyHospital = list.index(i).key("property").key("hospital").stringValue();
                item.propertyDivision = list.index(i).key("property").key("division").stringValue();
                item.propertyClinic = list.index(i).key("property").key("clinic").stringValue();
                item.propertyApn = list.index(i).key("property").key("apn").stringValue();
                item.propertyDate = list.index(i).key("property").key("date").stringValue();
                item.propertyTime = list.index(i).key("property").key("time").stringValue();
                item.propertyNumber = list.index(i).key("property").key("number").stringValue();
                notifications.add(item);
            }
        }
    }

    /**
     * Returns the same list object parseData filled, not a copy, so changes made by the caller
     * affect this response.
     */
    public List getNotifications() {
        return notifications;
    }

    /**
     * Holder that exposes both public fields and getters. Each property field starts as its own
     * name, but parseData assigns all eight for every item it builds. Those defaults therefore
     * show only on instances that parseData did not fill.
     */
    static public class Notification2 {
        public String identifyKey;
        public String time;
        public String title;
        public String content;
        public String type;
        public String propertyCode = "propertyCode";
        public String propertyHospital = "propertyHospital";
        public String propertyDivision = "propertyDivision";
        public String propertyClinic = "propertyClinic";
        public String propertyApn = "propertyApn";
        public String propertyDate = "propertyDate";
        public String propertyTime = "propertyTime";
        public String propertyNumber = "propertyNumber";


        public String getContent() {
            return content;
        }

        public String getIdentifyKey() {
            return identifyKey;
        }

        public String getPropertyApn() {
            return propertyApn;
        }

        public String getPropertyClinic() {
            return propertyClinic;
        }

        public String getPropertyCode() {
            return propertyCode;
        }

        public String getPropertyDate() {
            return propertyDate;
        }

        public String getPropertyDivision() {
            return propertyDivision;
        }

        public String getPropertyHospital() {
            return propertyHospital;
        }

        public String getPropertyNumber() {
            return propertyNumber;
        }

        public String getPropertyTime() {
            return propertyTime;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
