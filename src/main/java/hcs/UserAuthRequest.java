/*
 * Queries the server about a user's authorization and reports the result as an AuthStatusEvent on
 * the default EventBus. The methodName given to the constructor does double duty: it becomes the
 * root element of the SOAP body that sendRequest builds, and parseResponse later uses it to choose
 * which result element to read and how to read it. sendRequest adds the escaped employee ID and
 * com value plus a pf field that encryptPf derives from the current time, then posts
 * asynchronously. A 200 reply goes to parseResponse, while transport failures and other statuses
 * post a failed event. On every failure path both success and authorized are false.
 */
package hcs;

import android.util.Log;

import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.ServerConfig;
import com.galvonex.phr.connection.request.RequestResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import org.greenrobot.eventbus.EventBus;
import crypto.Encryptor;

/**
 * Class that send request to get user's auth status
 */

public class UserAuthRequest {

    private static final String TAG = "a";
    private static final String baseUrl = ApiUrls.isDevMode()? "https://dev-portal.example": "https://portal.example";
    /**
     * The URL names no operation, so the server learns which one is called only from the body's
     * root element built from methodName.
     */
    private static final String authUrl = baseUrl + "/healthcare/WebService/hcs/Auth.asmx";

    /**
     * Gives 14 digits ordered day, year, month, minute, hour, second, which encryptPf encrypts
     * into pf.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("ddyyyyMMmmHHss", Locale.TAIWAN);

    private String empId;
    private String com;
    /**
     * Inserted without escaping into both the opening and closing body tags, so it must be a valid
     * XML element name; it is compared again when the reply is parsed.
     */
    private String methodName;

    public UserAuthRequest(String empId, String com, String methodName) {
        this.empId = empId;
        this.com = com;
        this.methodName = methodName;
    }

    /**
     * The key and IV are decoded on every call. On any exception the error is logged and pf stays
     * an empty string, so the request still goes out.
     */
    private String encryptPf(String time) {
        Encryptor encryptor = new Encryptor();
        String pf = "";// 由時間戳產生的密文
        try {
            SecretKey password = encryptor.decodeKey("IFDaxIkGdbiN/Ym/fhcqlslCpW/nvWZV+w9Z6fut000=");
            IvParameterSpec iv = encryptor.decodeIv("hILtbEXE2cccLTZIz0E2AQ==");
            pf = encryptor.encrypt(time, password, iv);
            Log.d(TAG, "Encrypt pf (result): " + pf);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Exception (encryptPf) ", ex);
        }
        return pf;
    }

    // Escapes a value for use as XML element text; null stays "null" as in plain concatenation
    private static String escapeXml(String value) {
        if (value == null) {
            return "null";
        }
        // Ampersand is replaced first so the entities produced by the later replacements are not
        // escaped again; for example R&D becomes R&amp;D.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Any methodName other than exactly HCSUserAuthorized_v3 falls to the second branch, which
     * looks for IsHCSUserAuthorized_v3Result. If the reply lacks the expected element, or its text
     * is only whitespace, a failure is posted.
     */
    private void parseResponse(String xmlString) {
        Document doc = Jsoup.parse(xmlString, "", Parser.xmlParser());
        if (methodName.equals("HCSUserAuthorized_v3")) {
            Element element = doc.selectFirst("HCSUserAuthorized_v3Result");
            if (element != null && element.text().length() > 0) {
                String resultString = element.text();
                Log.d(TAG, "(parseXmlResponse) HCSUserAuthorizedResult: " + resultString);
                // Parse HCSUserAuthorized_v3 api response
                try {
                    // The result text must be a JSON object with both Code and Message; a missing
                    // key or non-JSON text raises JSONException and posts a failure. Only code
                    // 5005 gives success and authorized both true. Any other code posts success
                    // false, the same event as a transport failure.
                    JSONObject jsonObject = new JSONObject(resultString);
                    String code = jsonObject.getString("Code");
                    String message = jsonObject.getString("Message");
                    Log.d(TAG, "parseXmlResponse: "
                            + "\nCode: " + code
                            + "\nMessage: " + message);
                    // Code 5005 means the user is authorized
                    if (code.equals("5005")) {
                        // Authorized
                        EventBus.getDefault().post(new AuthStatusEvent(true, true));
                    } else {
                        // Not authorized
                        EventBus.getDefault().post(new AuthStatusEvent(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "parseXmlResponse (Exception): \n" + resultString);
                    Log.e(TAG, "parseXmlResponse (Exception): \n", e);
                    // Unknow error
                    EventBus.getDefault().post(new AuthStatusEvent(false));
                }
            } else {
                EventBus.getDefault().post(new AuthStatusEvent(false));
            }
        } else {
            Element element = doc.selectFirst("IsHCSUserAuthorized_v3Result");
            if (element != null && element.text().length() > 0) {
                String resultString = element.text();
                Log.d(TAG, "(parseXmlResponse) IsHCSUserAuthorizedResult: " + resultString);
                // Here success only means a result arrived. authorized is true only when the
                // trimmed text is exactly true, so True, false or any other text gives success
                // true with authorized false.
                EventBus.getDefault().post(new AuthStatusEvent(true, resultString.equals("true")));
            } else {
                EventBus.getDefault().post(new AuthStatusEvent(false));
            }
        }
    }

    public void sendRequest() {
        // A new client is built on each call; the timestamp read below makes each request's pf
        // differ.
        OkHttpClient client = new OkHttpClient();
        MediaType xml = MediaType.parse("text/xml");
        // Timestamp for the pf field
        String time = dateFormat.format(new Date());
        // SOAP version 1.1 body
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "    <soap:Body>\n" +
                "        <" + methodName + " xmlns=\"http://tempuri.org/\">\n" +
                "            <EmpID>" + escapeXml(empId) + "</EmpID>\n" +
                "            <pf>" + encryptPf(time) + "</pf>\n" +
                "            <com>" + escapeXml(com) + "</com>\n" +
                "        </" + methodName +">\n" +
                "    </soap:Body>\n" +
                "</soap:Envelope>";
        Log.d(TAG, "AuthStatusParam: soap = \n" + soap);
        RequestBody body = RequestBody.create(xml, soap);
        Request request = new Request.Builder()
                .url(ServerConfig.url(authUrl))
                .post(body)
                .addHeader("content-type", "text/xml")
                .build();
        // enqueue returns immediately, and the callback later runs on an OkHttp worker thread; the
        // result is delivered only by the posted event.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                Log.e(TAG, "onFailure: " + call + "\nIOException:" + iOException);
                // Request failed
                EventBus.getDefault().post(new AuthStatusEvent(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                RequestResult requestResult = new RequestResult();
                requestResult.statusCode = response.code();
                ResponseBody responseBody = response.body();
                // Response body is SOAP version 1.1 body here
                requestResult.body = responseBody.string();
                Log.d(TAG, "(onResponse) statusCode = " + requestResult.statusCode);
                // Only status 200 is parsed. Any other code posts a failure without inspecting the
                // body that was already read.
                if (requestResult.statusCode == 200) {
                    Log.d(TAG, "(onResponse) resultString = \n" + requestResult.body);
                    // Parse received response body
                    parseResponse(requestResult.body);
                } else {
                    // Request failed
                    EventBus.getDefault().post(new AuthStatusEvent(false));
                }
            }
        });
    }
}
