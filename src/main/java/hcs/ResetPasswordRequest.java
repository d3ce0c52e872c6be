/*
 * Asks the server to reset a user's password from their user ID, employee ID, birthday and
 * enterprise, and reports the outcome as a LoginResultEvent on the default EventBus. sendRequest
 * builds a SOAP 1.1 envelope from the escaped fields plus a pf value that encryptPf derives from
 * the current time, then posts it asynchronously with OkHttp. A 200 reply goes to parseResponse,
 * which reads a JSON object out of the resetMimaHCS_v3Result element and decides success by its
 * Code. Transport failures and other statuses post a failed event. Because LoginRequest posts the
 * same event type, a LoginResultEvent subscriber receives results from both classes.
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
 * The purpose of this class is for user to reset their password (init mima)
 */

public class ResetPasswordRequest {

    private static final String TAG = "k";
    /**
     * Fixed when the class loads, so later changes to dev mode do not affect resetUrl.
     */
    private static final String baseUrl = ApiUrls.isDevMode()? "https://dev-portal.example": "https://portal.example";
    private static final String resetUrl = baseUrl + "/Healthcare/webservice/hcs/auth.asmx?op=resetMimaHCS_v3";

    /**
     * Produces 14 digits ordered day, year, month, minute, hour, second, which encryptPf then
     * encrypts.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("ddyyyyMMmmHHss", Locale.TAIWAN);

    private String userId;
    private String empId;
    private String birthday;
    private String enterprise;

    public ResetPasswordRequest(String userId, String empId, String birthday, String enterprise) {
        this.userId = userId;
        this.empId = empId;
        this.birthday = birthday;
        this.enterprise = enterprise;
    }

    /**
     * Key and IV are decoded on every call. Any exception is logged and swallowed, leaving pf as
     * an empty string, so the request is sent anyway.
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
        // Ampersand goes first so later entities are not double-escaped; a birthday text like 1<2
        // becomes 1&lt;2.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The text of the result element must itself be a JSON object holding both Code and Message;
     * if either key is missing or the text is not JSON, the JSONException branch posts a failure.
     * A missing element or whitespace-only text fails before any JSON parsing.
     */
    private void parseResponse(String xmlString) {
        Document doc = Jsoup.parse(xmlString, "", Parser.xmlParser());
        Element element = doc.selectFirst("resetMimaHCS_v3Result");
        if (element != null && element.text().length() > 0) {
            String resultString = element.text();
            try {
                JSONObject jsonObject = new JSONObject(resultString);
                String code = jsonObject.getString("Code");
                String message = jsonObject.getString("Message");
                Log.e(TAG, "parseXmlResponse: "
                        + "\nCode: " + code
                        + "\nMessage: " + message);
                // Code 5005 means resetting password (init mima) successfully
                if (code.equals("5005")) {
                    // On success the event message carries the whole SOAP response string, not
                    // just the extracted JSON text.
                    EventBus.getDefault().post(new LoginResultEvent(true, xmlString));
                } else {
                    // Any code other than 5005 yields the same failed event as a transport error,
                    // so subscribers cannot tell a refused reset from a network failure.
                    EventBus.getDefault().post(new LoginResultEvent(false));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "parseXmlResponse (Exception): \n" + resultString);
                Log.e(TAG, "parseXmlResponse (Exception): \n", e);
                // Unknow error
                EventBus.getDefault().post(new LoginResultEvent(false));
            }
        } else {
            EventBus.getDefault().post(new LoginResultEvent(false));
        }
    }

    /**
     * Each call creates its own OkHttpClient and reads a fresh timestamp, so repeated calls send
     * different pf values.
     */
    public void sendRequest() {
        OkHttpClient client = new OkHttpClient();
        MediaType xml = MediaType.parse("text/xml");
        // Timestamp for the pf field
        String time = dateFormat.format(new Date());
        // SOAP version 1.1 body
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "    <soap:Body>\n" +
                "        <resetMimaHCS_v3 xmlns=\"http://tempuri.org/\">\n" +
                "            <UserID>" + escapeXml(userId) + "</UserID>\n" +
                "            <EmpID>" + escapeXml(empId) + "</EmpID>\n" +
                "            <Birthday>" + escapeXml(birthday) + "</Birthday>\n" +
                "            <Enterprise>" + escapeXml(enterprise) + "</Enterprise>\n" +
                "            <pf>" + encryptPf(time) + "</pf>\n" +
                "        </resetMimaHCS_v3>\n" +
                "    </soap:Body>\n" +
                "</soap:Envelope>";
        Log.d(TAG, "ResetPasswordParam: soap = \n" + soap);
        RequestBody body = RequestBody.create(xml, soap);
        Request request = new Request.Builder()
                .url(ServerConfig.url(resetUrl))
                .post(body)
                .addHeader("content-type", "text/xml")
                .build();
        // The callback runs on an OkHttp worker thread after sendRequest has returned; the result
        // reaches callers only through the EventBus.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                Log.e(TAG, "onFailure: " + call + "\nIOException:" + iOException);
                EventBus.getDefault().post(new LoginResultEvent(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                RequestResult requestResult = new RequestResult();
                requestResult.statusCode = response.code();
                ResponseBody responseBody = response.body();
                // Response body is SOAP version 1.1 body here
                requestResult.body = responseBody.string();
                Log.d(TAG, "onResponse: statusCode = " + requestResult.statusCode);
                // Only a 200 status reaches parseResponse; every other status posts a failure and
                // ignores the body.
                if (requestResult.statusCode == 200) {
                    parseResponse(requestResult.body);
                    Log.d(TAG, "onResponse: resultString = " + requestResult.body);
                } else {
                    EventBus.getDefault().post(new LoginResultEvent(false));
                }
            }
        });
    }

}
