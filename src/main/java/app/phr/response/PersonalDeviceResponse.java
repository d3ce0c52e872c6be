/*
 * Reads the xml_data string of the reply. When that string is non-empty, it is parsed with
 * org.json, and each element of its device_info array is mapped through Gson into an
 * UploadPersonalBTDeviceDataParam.PersonBTDevice and collected in devices. A JSONException is
 * logged and not rethrown, so a failed parse leaves devices null or partly filled.
 */
package app.phr.response;

import android.util.Log;

import com.galvonex.phr.connection.request.ApiResponse;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;
import com.google.gson.Gson;

import eu.amirs.JSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class PersonalDeviceResponse extends ApiResponse {

  private String xmlData;
  private ArrayList devices;

  public PersonalDeviceResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    xmlData = jsonData.key("xml_data").stringValue();

    // Returns early when xml_data is null or empty, leaving devices null.
    if (!StringUtils.isNotEmpty(xmlData)) {
      return;
    }

    // "xml_data" holds a JSON object whose "device_info" array lists the devices
    JSONArray arr;
    try {
      JSONObject xmlObj = new JSONObject(xmlData);
      arr = xmlObj.getJSONArray("device_info");
      // An empty device_info array also leaves devices null. Each element is turned back into JSON
      // text with toString before Gson reads it.
      if (arr.length() > 0) {
        devices = new ArrayList();
        for (int i = 0; i < arr.length(); i++) {
          Gson gson = new Gson();
          UploadPersonalBTDeviceDataParam.PersonBTDevice device =
              gson.fromJson(arr.get(i).toString(), UploadPersonalBTDeviceDataParam.PersonBTDevice.class);
          devices.add(device);
        }
      }
    } catch (JSONException ex) {
      Log.e("GetPersonalDeviceData", "(ServerGetPersonalDeviceData) ", ex);
      ex.printStackTrace();
    }
  }

  public ArrayList getDevices() {
    return devices;
  }
}
