/*
 * Sends a SOAP 1.1 login call for one user and reports the outcome as a LoginResultEvent on the
 * default EventBus. The constructor stores the user name, password hash and com value. sendRequest
 * stamps the current time, turns it into the pf field through encryptPf, escapes the stored values
 * into the envelope and posts it asynchronously. The reply arrives on an OkHttp callback: a 200
 * status hands the body to parseResponse, while a transport failure or any other status posts a
 * failed event.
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import org.greenrobot.eventbus.EventBus;
import crypto.Encryptor;

/**
 * Class that send login request
 */

public class LoginRequest {

    private static final String TAG = "j";
    /**
     * Evaluated once when the class loads, so changing dev mode afterwards does not change where
     * this class posts; loginUrl is built from it at the same moment.
     */
    private static final String baseUrl = ApiUrls.isDevMode()? "https://dev-portal.example": "https://portal.example";
    private static final String loginUrl = baseUrl + "/Healthcare/webservice/hcs/auth.asmx?op=HCSlogin_v4";

    /**
     * The pattern yields 14 digits ordered day, year, month, minute, hour, second, so the text
     * does not sort chronologically.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("ddyyyyMMmmHHss", Locale.TAIWAN);

    private String userName;
    private String passwordHash;
    private String com;

    public LoginRequest(String userName, String passwordHash, String com) {
        this.userName = userName;
        this.passwordHash = passwordHash;
        this.com = com;
    }

    /**
     * Encrypts the timestamp text into the pf value, decoding the key and IV again on every call.
     * If decoding or encryption throws, the exception is only logged and an empty string is
     * returned, so the request is still sent with an empty pf element.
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
        // Ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time; for example a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Jsoup's XML parser keeps tag case, and selectFirst finds the first HCSlogin_v4Result element
     * anywhere inside the envelope. Non-empty text counts as success and is passed on unchanged as
     * the event message; a missing element or whitespace-only text posts a failed event whose
     * message stays null.
     */
    private void parseResponse(String xmlString) {
        Document doc = Jsoup.parse(xmlString, "", Parser.xmlParser());
        Element element = doc.selectFirst("HCSlogin_v4Result");
        if (element != null && !element.text().isEmpty()) {
            String resultString = element.text();
            EventBus.getDefault().post(new LoginResultEvent(true, resultString));
        } else {
            //Login failed
            EventBus.getDefault().post(new LoginResultEvent(false));
        }
    }

    public void sendRequest() {
        OkHttpClient client = new OkHttpClient();
        MediaType xml = MediaType.parse("text/xml");
        // Timestamp for the pf field
        String time = dateFormat.format(new Date());
        // SOAP version 1.1 body
        String soap =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "    <soap:Body>\n" +
                "        <HCSlogin_v4 xmlns=\"http://tempuri.org/\">\n" +
                "            <UserName>" + escapeXml(userName) + "</UserName>\n" +
                "            <mimacheck>" + escapeXml(passwordHash) + "</mimacheck>\n" +
                "            <com>" + escapeXml(com) + "</com>\n" +
                "            <pf>" + encryptPf(time) + "</pf>\n" +
                "            <isTest>" + ApiUrls.isDevMode() + "</isTest>\n" +
                "        </HCSlogin_v4>\n" +
                "    </soap:Body>\n" +
                "</soap:Envelope>";
        // The password hash is masked in the log
        Log.d(TAG, "HcsLoginParam: soap = \n" + soap.replace("<mimacheck>" + escapeXml(passwordHash) + "</mimacheck>", "<mimacheck>***</mimacheck>"));
        RequestBody body = RequestBody.create(xml, soap);
        Request request = new Request.Builder()
                .url(ServerConfig.url(loginUrl))
                .post(body)
                .addHeader("content-type", "text/xml")
                .build();
        // enqueue returns at once and the callback runs later on an OkHttp worker thread, so
        // callers learn the result only through the posted event.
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
                // Only status 200 is parsed; any other code, including other 2xx codes, posts a
                // failure without looking at the body.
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
