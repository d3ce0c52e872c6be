/*
 * Builds the JSON body for uploading a user's Bluetooth device list. The constructor clones each
 * incoming PersonBTDevice. toJson writes ap_token, Access_token and device_id at the top level,
 * and under xml_data it puts the text of a second JSON document from buildDeviceJson, holding
 * UserAccount and a device_info array with one object per device. PersonBTDevice is the Parcelable
 * record for one device, with chained setters and a parcel layout that writes and reads its twenty
 * fields in one fixed order.
 */
package com.galvonex.phr.connection.request.feed.param;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPersonalBTDeviceDataParam implements RequestParam {

    /**
     * Filled by the first successful toJson and returned on later calls. Nothing here changes the
     * fields or devices after construction, so the cached text does not go out of date.
     */
    private String cachedJson;

    private String apToken;
    private String accessToken;
    private String userAccount;
    private String deviceId;

    /**
     * Holds this instance's own clones. No method hands the list out or changes it after the
     * constructor.
     */
    private List<PersonBTDevice> devices = new ArrayList<>();

    /**
     * devices is a raw List, and each element is cast to PersonBTDevice and cloned, so later edits
     * to the caller's objects don't reach this param. A null list leaves devices empty, which
     * gives an empty device_info array.
     */
    public UploadPersonalBTDeviceDataParam(String apToken, String accessToken, String userAccount, String deviceId, List devices) {
        this.apToken = apToken;
        this.accessToken = accessToken;
        this.userAccount = userAccount;
        this.deviceId = deviceId;
        if (devices != null) {
            for (PersonBTDevice d : (List<PersonBTDevice>) devices) {
                this.devices.add(d.clone());
            }
        }
    }

    @Override
    public RequestParam clone() {
        // Passes this instance's own copies to the constructor, which clones them again, so the
        // new param shares no device objects with this one, and its cache starts empty.
        return new UploadPersonalBTDeviceDataParam(apToken, accessToken, userAccount, deviceId, devices);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApToken() {
        return apToken;
    }

    public String toJson() {

        if (cachedJson != null && cachedJson.length() > 0) {
            return cachedJson;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ap_token", apToken);
            jsonObject.put("Access_token", accessToken);
            // userAccount is not written at the top level. It appears only inside xml_data.
            jsonObject.put("device_id", deviceId);

            // xml_data holds JSON text rather than a nested object, because buildDeviceJson
            // returns a String. The device list therefore appears as an escaped string value
            // inside the outer object.
            final String xmlData = buildDeviceJson();
            jsonObject.put("xml_data", xmlData);

            cachedJson = jsonObject.toString();
            return cachedJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * If a put throws partway, the error is printed and logged, and the object is still serialized
     * with whatever was added before the throw. A failure inside the loop therefore yields text
     * without device_info.
     */
    private String buildDeviceJson() {

        JSONObject Obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            Obj.put("UserAccount", userAccount);

            // Each device becomes one object with seventeen string keys named exactly as its
            // fields, serialNumber's camel case included. The three int flags are not written.
            // Example: userAccount "u1" with one device gives
            // {"UserAccount":"u1","device_info":[{"btcode":…,"serialNumber":…}]}.
            for (PersonBTDevice d : devices) {
                JSONObject tmp = new JSONObject();
                tmp.put("btcode", d.btcode);
                tmp.put("btmacaddress", d.btmacaddress);
                tmp.put("designate", d.designate);
                tmp.put("phoneid", d.phoneid);
                tmp.put("deviceid", d.deviceid);
                tmp.put("datalasttime", d.datalasttime);
                tmp.put("datasynctime", d.datasynctime);
                tmp.put("item", d.item);
                tmp.put("category", d.category);
                tmp.put("categoryname", d.categoryname);
                tmp.put("itemtype", d.itemtype);
                tmp.put("datatype", d.datatype);
                tmp.put("connect", d.connect);
                tmp.put("categoryimg", d.categoryimg);
                tmp.put("itemimg", d.itemimg);
                tmp.put("operationimg", d.operationimg);
                tmp.put("serialNumber", d.serialNumber);
                jsonArray.put(tmp);
            }

            Obj.put("device_info", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("UploadBTDeviceData", "(UploadPersonalBTDeviceDataParam) ", e);
        }

        // Obj.toString runs after the error path too, so the caller still receives a string,
        // possibly without device_info.
        String json = Obj.toString();

        return json;
    }


    /**
     * Every string field starts as "" rather than null, so a device that is never set serializes
     * each key with an empty string. A setter can still store null, which then drops that key from
     * its device object in buildDeviceJson.
     */
    public static class PersonBTDevice implements Parcelable {
        private String btcode = "";
        private String btmacaddress = "";
        private String designate = "";
        private String phoneid = "";
        private String deviceid = "";
        private String datalasttime = "";
        private String datasynctime = "";
        private String item = "";
        private String category = "";
        private String categoryname = "";
        private String itemtype = "";
        private String datatype = "";
        private String connect = "";
        private String categoryimg = "";
        private String itemimg = "";
        private String operationimg = "";
        private String serialNumber = "";
        /**
         * Three int flags that clone and the parcel carry but buildDeviceJson does not write.
         */
        private int isGettingValue = 0;
        private int isPairing = 0;
        private int isDeleteData = 0;


        @Override
        public PersonBTDevice clone(){
            PersonBTDevice cloneData = new PersonBTDevice();
            cloneData.setBtcode( btcode )
                    .setBtmacaddress(btmacaddress)
                    .setDatalasttime(datalasttime)
                    .setDatasynctime(datasynctime)
                    .setDesignate(designate)
                    .setDeviceid(deviceid)
                    .setPhoneid(phoneid)
                    .setItem(item)
                    .setCategory(category)
                    .setCategoryname(categoryname)
                    .setItemtype(itemtype)
                    .setDatatype(datatype)
                    .setConnect(connect)
                    .setCategoryimg(categoryimg)
                    .setItemimg(itemimg)
                    .setOperationimg(operationimg)
                    .setSerialNumber(serialNumber)
                    .setGettingValue(isGettingValue)
                    .setPairing(isPairing)
                    .setIsDeleteData(isDeleteData);

            return cloneData;
        }

        /**
         * IsGettingValue and IsPairing read the two flags under these capitalized names, while
         * isDeleteData is read through getIsDeleteData.
         */
        public int IsGettingValue() {
            return isGettingValue;
        }

        public int IsPairing() {
            return isPairing;
        }

        /**
         * 0 means the parcel holds no file descriptors; only strings and ints are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getBtcode() {
            return btcode;
        }

        public String getBtmacaddress() {
            return btmacaddress;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryimg() {
            return categoryimg;
        }

        public String getCategoryname() {
            return categoryname;
        }

        public String getConnect() {
            return connect;
        }

        public String getDatalasttime() {
            return datalasttime;
        }

        public String getDatasynctime() {
            return datasynctime;
        }

        public String getDatatype() {
            return datatype;
        }

        public String getDesignate() {
            return designate;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public int getIsDeleteData() {
            return isDeleteData;
        }

        public String getItem() {
            return item;
        }

        public String getItemimg() {
            return itemimg;
        }

        public String getItemtype() {
            return itemtype;
        }

        public String getOperationimg() {
            return operationimg;
        }

        public String getPhoneid() {
            return phoneid;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        /**
         * Each of these setters returns this so calls can be chained, as clone does.
         */
        public PersonBTDevice setBtcode(String btcode) {
            this.btcode = btcode;
            return this;
        }

        public PersonBTDevice setBtmacaddress(String btmacaddress) {
            this.btmacaddress = btmacaddress;
            return this;
        }

        public PersonBTDevice setCategory(String category) {
            this.category = category;
            return this;
        }

        public PersonBTDevice setCategoryimg(String categoryimg) {
            this.categoryimg = categoryimg;
            return this;
        }

        public PersonBTDevice setCategoryname(String categoryname) {
            this.categoryname = categoryname;
            return this;
        }

        public PersonBTDevice setConnect(String connect) {
            this.connect = connect;
            return this;
        }

        public PersonBTDevice setDatalasttime(String datalasttime) {
            this.datalasttime = datalasttime;
            return this;
        }

        public PersonBTDevice setDatasynctime(String datasynctime) {
            this.datasynctime = datasynctime;
            return this;
        }

        public PersonBTDevice setDatatype(String datatype) {
            this.datatype = datatype;
            return this;
        }

        public PersonBTDevice setDesignate(String designate) {
            this.designate = designate;
            return this;
        }

        public PersonBTDevice setDeviceid(String deviceid) {
            this.deviceid = deviceid;
            return this;
        }

        public PersonBTDevice setGettingValue(int isGettingValue) {
            this.isGettingValue = isGettingValue;
            return this;
        }

        /**
         * Unlike the other setters this returns nothing, so no chained call can follow it.
         */
        public void setIsDeleteData(int isDeleteData) {
            this.isDeleteData = isDeleteData;
        }

        public PersonBTDevice setItem(String item) {
            this.item = item;
            return this;
        }

        public PersonBTDevice setItemimg(String itemimg) {
            this.itemimg = itemimg;
            return this;
        }

        public PersonBTDevice setItemtype(String itemtype) {
            this.itemtype = itemtype;
            return this;
        }

        public PersonBTDevice setOperationimg(String operationimg) {
            this.operationimg = operationimg;
            return this;
        }

        public PersonBTDevice setPairing(int isPairing) {
            this.isPairing = isPairing;
            return this;
        }

        public PersonBTDevice setPhoneid(String phoneid) {
            this.phoneid = phoneid;
            return this;
        }

        public PersonBTDevice setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        /**
         * createFromParcel must read in exactly the order writeToParcel writes: seventeen strings
         * from btcode to serialNumber, then isGettingValue, isPairing and isDeleteData. Moving a
         * field in only one of the two methods shifts every later value into the wrong field.
         */
        public static final Parcelable.Creator CREATOR
                = new Parcelable.Creator() {
            @Override
            public PersonBTDevice createFromParcel(Parcel in) {
                // Starts from a default device and overwrites every field, so no read value
                // depends on the defaults. A null string written to the parcel comes back as null.
                PersonBTDevice bean = new PersonBTDevice();
                bean.setBtcode(in.readString());
                bean.setBtmacaddress(in.readString());
                bean.setDesignate(in.readString());
                bean.setPhoneid(in.readString());
                bean.setDeviceid(in.readString());
                bean.setDatalasttime(in.readString());
                bean.setDatasynctime(in.readString());
                bean.setItem(in.readString());
                bean.setCategory(in.readString());
                bean.setCategoryname(in.readString());
                bean.setItemtype(in.readString());
                bean.setDatatype(in.readString());
                bean.setConnect(in.readString());
                bean.setCategoryimg(in.readString());
                bean.setItemimg(in.readString());
                bean.setOperationimg(in.readString());
                bean.setSerialNumber(in.readString());
                // The ints come after all seventeen strings, matching the write order.
                bean.setGettingValue(in.readInt());
                bean.setPairing(in.readInt());
                bean.setIsDeleteData(in.readInt());
                return bean;
            }

            @Override
            public PersonBTDevice[] newArray(int size) {
                // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
                return new PersonBTDevice[size];
            }
        };

        /**
         * The flags argument i is not used. This sequence is the layout that createFromParcel
         * mirrors field by field.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(btcode);
            parcel.writeString(btmacaddress);
            parcel.writeString(designate);
            parcel.writeString(phoneid);
            parcel.writeString(deviceid);
            parcel.writeString(datalasttime);
            parcel.writeString(datasynctime);
            parcel.writeString(item);
            parcel.writeString(category);
            parcel.writeString(categoryname);
            parcel.writeString(itemtype);
            parcel.writeString(datatype);
            parcel.writeString(connect);
            parcel.writeString(categoryimg);
            parcel.writeString(itemimg);
            parcel.writeString(operationimg);
            parcel.writeString(serialNumber);
            parcel.writeInt(isGettingValue);
            parcel.writeInt(isPairing);
            parcel.writeInt(isDeleteData);
        }
    }

}
