package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * The hosts around the PHR server, served on the same port: member sign-in (HiReg), the epidemic
 * ctapi, raw-data upload, IAM client credentials, EMM push devices, the HCS SOAP service, the
 * Google OAuth token exchange, RSS feeds and the /edm/ files.
 */
final class Hosts {

    static final String EMM_DEVICES = "/emm-push/api/v1/emm/services/push/apps/YOUR_APP_ID/devices";
    private static final List<String> CHECK_KEYS = List.of("YOUR_PROD_CK", "YOUR_TEST_CK", "YOUR_CK_KEY", "YOUR_DEV_CK_KEY");

    private final State st;
    private final Set<String> usedGoogleCodes = new HashSet<>();

    Hosts(State st) {
        this.st = st;
    }

    private static StubServer.Reply json(int status, JsonObject body) {
        return StubServer.Reply.json(status, body);
    }

    /** Stage 2 of the member sign-in: a valid stage-1 token plus the member's uid and password give a one-time otpw. */
    StubServer.Reply hiReg(StubServer.Req req) {
        Map<String, String> q = req.query;
        Long until = st.stage1Tokens.get(q.getOrDefault("authtoken", ""));
        State.Member m = st.byAccount(q.getOrDefault("uid", ""));
        if (until == null || until < System.currentTimeMillis() || m == null || !m.password.equals(q.get("pw"))) {
            return json(200, obj("siteid", q.getOrDefault("siteid", ""), "result", "0", "otpw", "", "exectResult", false,
                    "exectureState", PhrApi.BAD_LOGIN, "errorMessage", "wrong account, password or auth token"));
        }
        st.stage1Tokens.remove(q.get("authtoken"));
        return json(200, obj("siteid", q.getOrDefault("siteid", ""), "result", "1", "otpw", st.issueOtpw(m), "exectResult", true,
                "exectureState", 1, "errorMessage", ""));
    }

    private static JsonObject status(String status, String result, String message) {
        return obj("status", status, "result", result, "message", message);
    }

    /** The epidemic service: SMS check by phone, user profiles by uuid, location reports and test labels. */
    StubServer.Reply ctapi(StubServer.Req req) {
        String p = req.path.substring("/ctapi/v1/".length());
        JsonObject body = Json.parseObject(req.body);
        if (p.startsWith("otp/request/")) {
            String phone = p.substring("otp/request/".length());
            if (!phone.matches("\\d{8,12}")) return json(400, status("400", "fail", "phone number is not valid"));
            st.smsCodes.put(phone, new State.Code(st.digits(6), "", System.currentTimeMillis() + 5 * State.MINUTE));
            return json(200, status("200", "success", "code sent"));
        }
        if (p.equals("otp/confirm")) {
            State.Code code = st.smsCodes.get(str(body, "phone"));
            if (code == null || code.until < System.currentTimeMillis() || !code.code.equals(str(body, "otp"))) {
                return json(200, status("401", "fail", "code is wrong or expired"));
            }
            st.smsCodes.remove(str(body, "phone"));
            JsonObject user = st.ctapiUser(str(body, "phone"), "", "", "");
            JsonObject out = status("200", "success", "");
            out.add("user_data", obj("uuid", str(user, "uuid"), "utoken", str(user, "utoken")));
            return json(200, out);
        }
        if (p.startsWith("user/query/")) {
            JsonObject user = st.ctapiUsers.get(p.substring("user/query/".length()));
            if (user == null) return json(404, status("404", "fail", "no such user"));
            return json(200, obj("id", str(user, "id"), "uuid", str(user, "uuid"), "name", str(user, "name"),
                    "birthday", str(user, "birthday"), "phone", str(user, "phone")));
        }
        if (p.equals("location")) {
            if (!st.ctapiUsers.containsKey(str(body, "uuid"))) return json(200, status("404", "fail", "no such user"));
            st.locations.add(body);
            return json(200, status("200", "success", ""));
        }
        if (p.equals("testreport/labels")) return StubServer.Reply.json(200, st.catalog.get("testLabels"));
        return StubServer.Reply.text(404, "text/plain", "not found");
    }

    /** Encrypted raw data: kept as received (its key cannot be unwrapped), with a known check key. */
    StubServer.Reply rawData(StubServer.Req req) {
        if (!CHECK_KEYS.contains(req.header("CK"))) return json(401, obj("result", "fail", "message", "unknown CK"));
        JsonObject upload = Json.parseObject(req.body);
        if (upload.size() == 0) return json(400, obj("result", "fail", "message", "empty body"));
        st.rawUploads.add(obj("path", req.path, "received", State.time(System.currentTimeMillis()), "body", upload));
        return json(200, obj("result", "ok", "exectResult", true, "exectureState", 1, "errorMessage", ""));
    }

    /** Client-credentials tokens for the push service. */
    StubServer.Reply iam(StubServer.Req req) {
        Map<String, String> f = req.form();
        if (!"client_credentials".equals(f.get("grant_type")) || !"YOUR_CLIENT_ID".equals(f.get("client_id"))
                || !"YOUR_CLIENT_SECRET".equals(f.get("client_secret"))) {
            return json(401, obj("error", "invalid_client"));
        }
        String token = st.newToken();
        st.iamTokens.put(token, System.currentTimeMillis() + 5 * State.MINUTE);
        return json(200, obj("access_token", token, "expires_in", 300, "token_type", "Bearer"));
    }

    private static JsonObject emmResult(int status, String message) {
        return obj("Result", status < 300 ? 1 : 0, "Status", status, "Message", message);
    }

    /** Push device registry: register (POST), report an opened message (PUT), remove (DELETE). */
    StubServer.Reply emm(StubServer.Req req) {
        Long until = st.iamTokens.get(req.header("Authorization").replaceFirst("^Bearer ", ""));
        if (!"YOUR_API_KEY".equals(req.header("x-api-key")) || until == null || until < System.currentTimeMillis()) {
            return json(401, emmResult(401, "api key or bearer token is not valid"));
        }
        String[] rest = req.path.substring(EMM_DEVICES.length()).replaceFirst("^/", "").split("/");
        if (req.method.equals("POST") && rest[0].isEmpty()) {
            JsonObject device = Json.parseObject(req.body);
            if (str(device, "identifier").isEmpty() || str(device, "pushId").isEmpty()) return json(400, emmResult(400, "identifier and pushId are required"));
            boolean known = st.pushDevices.containsKey(str(device, "identifier"));
            st.pushDevices.put(str(device, "identifier"), device);
            return json(200, emmResult(known ? 200 : 201, known ? "updated" : "registered"));
        }
        JsonObject device = st.pushDevices.get(rest[0]);
        if (device == null) return json(404, emmResult(404, "no such device"));
        if (req.method.equals("PUT") && rest.length == 3 && rest[1].equals("message")) {
            device.addProperty("lastMessage", rest[2]);
            device.addProperty("lastPushId", req.form().getOrDefault("pushId", ""));
            return json(200, emmResult(200, "reported"));
        }
        if (req.method.equals("DELETE") && rest.length == 1) {
            st.pushDevices.remove(rest[0]);
            return json(200, emmResult(200, "deleted"));
        }
        return json(405, emmResult(405, "method not allowed"));
    }

    /** Google's code exchange: each sign-in code gives one access token, which stands for that account. */
    StubServer.Reply googleToken(StubServer.Req req) {
        Map<String, String> f = req.form();
        String code = f.getOrDefault("code", "");
        // Any non-empty code not seen before is accepted here, with any non-empty client_id and no
        // other check, whereas Google only exchanges codes that its own sign-in issued to that
        // client and rejects unknown ones with invalid_grant.
        if (!"authorization_code".equals(f.get("grant_type")) || code.isEmpty() || f.getOrDefault("client_id", "").isEmpty()
                || !usedGoogleCodes.add(code)) {
            return json(400, obj("error", "invalid_grant"));
        }
        String token = "ya29." + st.newToken();
        st.googleTokens.put(token, code);
        // The scope in this reply is fixed, while Google reports the scopes actually granted.
        // Google also returns an id_token when openid is granted, which this reply leaves out.
        return json(200, obj("access_token", token, "expires_in", 3599, "token_type", "Bearer", "scope", "openid profile email"));
    }

    private static final Pattern OPERATION = Pattern.compile("<(?:\\w+:)?Body>\\s*<(\\w+)", Pattern.CASE_INSENSITIVE);

    private static String field(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) return "";
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private State.Member employee(String empId, String company) {
        for (State.Member m : st.members.values()) {
            if (!m.empId.isEmpty() && m.empId.equalsIgnoreCase(empId) && (company == null || m.company.equalsIgnoreCase(company))) return m;
        }
        return null;
    }

    /** The HCS SOAP service (auth.asmx): enterprise sign-in, password reset and the authorisation consent. */
    StubServer.Reply soap(StubServer.Req req) {
        Matcher op = OPERATION.matcher(req.body);
        if (!op.find()) return StubServer.Reply.text(400, "text/plain", "no SOAP operation");
        String name = op.group(1), result;
        switch (name) {
            case "HCSlogin_v4": {
                State.Member m = employee(field(req.body, "UserName"), field(req.body, "com"));
                boolean ok = m != null && passwordMatches(m.password, field(req.body, "mimacheck"));
                // The result is a one-time password of the employee's PHR member: it buys the access
                // token (token_app_user), as the sign-in screen sends it on.
                result = ok ? st.issueOtpw(m) : "";
                break;
            }
            case "resetMimaHCS_v3": {
                State.Member m = employee(field(req.body, "EmpID"), null);
                String enterprise = field(req.body, "Enterprise");
                boolean ok = m != null && State.parseTime(m.birthday, false) == State.parseTime(field(req.body, "Birthday"), false)
                        && (enterprise.equalsIgnoreCase(m.company) || enterprise.equalsIgnoreCase(m.pid));
                if (ok) m.password = m.birthday.replaceAll("\\D", "");
                result = obj("Code", ok ? "5005" : "5001", "Message", ok ? "password reset to the birth date" : "no such employee").toString();
                break;
            }
            case "HCSUserAuthorized_v3": {
                State.Member m = employee(field(req.body, "EmpID"), field(req.body, "com"));
                if (m != null) m.ehsAuthorized = true;
                result = obj("Code", m != null ? "5005" : "5002", "Message", m != null ? "authorized" : "no such employee").toString();
                break;
            }
            case "IsHCSUserAuthorized_v3": {
                State.Member m = employee(field(req.body, "EmpID"), field(req.body, "com"));
                result = String.valueOf(m != null && m.ehsAuthorized);
                break;
            }
            default:
                return StubServer.Reply.text(400, "text/plain", "unknown SOAP operation " + name);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + Html.escape(result)
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        return StubServer.Reply.text(200, "text/xml; charset=utf-8", xml);
    }

    /** The password check value may be the password itself or its MD5, SHA-1 or SHA-256 hex digest. */
    private static boolean passwordMatches(String password, String check) {
        if (check.equals(password)) return true;
        for (String algorithm : new String[]{"MD5", "SHA-1", "SHA-256"}) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance(algorithm).digest(password.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                if (check.equalsIgnoreCase(hex.toString())) return true;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    StubServer.Reply rss() {
        return StubServer.Reply.text(200, "application/rss+xml; charset=utf-8", State.text("rss.xml"));
    }

    /** Files under /edm/ (education leaflets), from the data folder. */
    StubServer.Reply edm(String name) {
        byte[] file = name.contains("..") ? null : State.bytes("edm/" + name);
        if (file == null) return StubServer.Reply.text(404, "text/plain", "not found");
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("pdf") ? "application/pdf" : ext.equals("png") ? "image/png" : ext.equals("jpg") ? "image/jpeg"
                : "text/html; charset=utf-8";
        return new StubServer.Reply(200, type, file);
    }
}
