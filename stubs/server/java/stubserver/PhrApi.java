package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * The /api/... endpoints of the PHR server. Every reply is HTTP 200 with the envelope
 * exectResult / exectureState / errorMessage. An _mod path is served by the same handler as its
 * _app twin: the handler key is the last path segment with "_mod" read as "_app".
 */
final class PhrApi {

    /** Who may call: anyone, a holder of a valid AP token, or a signed-in member. */
    private static final int NONE = 0, AP = 1, MEMBER = 2;

    /** Rejection codes the app's screens know. */
    static final int NO_DATA = 0, MISSING = -3, NOT_FOUND = -4, NO_USER = -101, BAD_LOGIN = -107,
            BAD_CODE = -108, BAD_RCODE = -114, SESSION = -118, UNKNOWN_ACCOUNT = -218;

    private interface Handler {
        JsonObject run(Call c);
    }

    private static final class Endpoint {
        final int level;
        final Handler handler;

        Endpoint(int level, Handler handler) {
            this.level = level;
            this.handler = handler;
        }
    }

    /** A refusal: the envelope gets exectResult false and this state. */
    static final class Reject extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;
        final JsonObject payload;

        Reject(int state, String message, JsonObject payload) {
            super(message, null, false, false);
            this.state = state;
            this.payload = payload;
        }
    }

    /** One call: the request body and, for member endpoints, the signed-in member. */
    final class Call {
        final JsonObject body;
        final State.Member me;

        Call(JsonObject body, State.Member me) {
            this.body = body;
            this.me = me;
        }

        String s(String key) {
            return str(body, key);
        }

        /** A field that must be present and non-empty. */
        String need(String key) {
            String v = s(key);
            if (v.isEmpty()) throw reject(MISSING, key + " is required");
            return v;
        }
    }

    private final State st;
    private final Health health;
    private final Map<String, Endpoint> table = new HashMap<>();

    PhrApi(State st) {
        this.st = st;
        this.health = new Health(st);
        accounts();
        records();
        family();
        messages();
        assessments();
        content();
    }

    static Reject reject(int state, String message) {
        return new Reject(state, message, new JsonObject());
    }

    private void on(int level, String name, Handler handler) {
        table.put(name, new Endpoint(level, handler));
    }

    StubServer.Reply handle(StubServer.Req req) {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace("_mod", "_app");
        JsonObject body = Json.parseObject(req.body);
        if (name.equals("GetLasted3HealthReportPDF_app")) {
            State.Member m = st.byAccessToken(str(body, "Access_token"));
            if (!apValid(str(body, "ap_token")) || m == null) return StubServer.Reply.text(401, "text/plain", "unauthorized");
            return new StubServer.Reply(200, "application/pdf", Pdf.report(health.reportLines(m)));
        }
        Endpoint e = table.get(name);
        if (e == null) return StubServer.Reply.text(404, "text/plain", "no such api: " + name);
        JsonObject out;
        try {
            State.Member me = null;
            if (e.level >= AP && !apValid(str(body, "ap_token"))) throw reject(SESSION, "ap_token is not valid");
            if (e.level == MEMBER) {
                me = st.byAccessToken(str(body, "Access_token"));
                if (me == null) throw reject(SESSION, "Access_token is not valid");
            }
            out = e.handler.run(new Call(body, me));
            if (!out.has("exectResult")) out.addProperty("exectResult", true);
            if (!out.has("exectureState")) out.addProperty("exectureState", 1);
            if (!out.has("errorMessage")) out.addProperty("errorMessage", "");
        } catch (Reject r) {
            out = r.payload;
            out.addProperty("exectResult", false);
            out.addProperty("exectureState", r.state);
            out.addProperty("errorMessage", r.getMessage());
        }
        return StubServer.Reply.json(200, out);
    }

    private boolean apValid(String token) {
        Long until = st.apTokens.get(token);
        return until != null && until > System.currentTimeMillis();
    }

    private JsonObject signedIn(State.Member m) {
        String expires = st.signIn(m);
        return obj("access_token", m.accessToken, "issued", State.time(System.currentTimeMillis()),
                "expires", expires, "userAccount", m.id);
    }

    private static Reject loginFailed(int state, String message) {
        return new Reject(state, message, obj("access_token", "", "userAccount", ""));
    }

    /** The provider names the app sends, folded to one spelling. */
    private static String provider(String authentication) {
        String a = authentication.toUpperCase(Locale.ROOT);
        return a.startsWith("CHT") ? "CHTMEMBER" : a;
    }

    /** The account a social token stands for: a Google token issued here maps to its sign-in code. */
    private String identity(String provider, String token) {
        return provider.equals("GOOGLE") && st.googleTokens.containsKey(token) ? st.googleTokens.get(token) : token;
    }

    // ------------------------------------------------------------------ sign-in and account

    private void accounts() {
        on(NONE, "token", c -> {
            boolean known = StubServer.SEED_APP_ACCOUNT.equals(c.s("username"))
                    && List.of(StubServer.SEED_APP_SECRETS).contains(c.s("Password"));
            if (!known) throw loginFailed(BAD_LOGIN, "unknown app account or secret");
            String token = st.newToken();
            long until = System.currentTimeMillis() + State.DAY;
            st.apTokens.put(token, until);
            return obj("access_token", token, "token_type", "bearer", "issued", State.time(System.currentTimeMillis()),
                    "expires", State.time(until));
        });
        on(NONE, "get_CHTMemberOTPW", c -> {
            State.Member m = st.byAccount(c.s("username"));
            if (m == null || !m.password.equals(c.s("password"))) throw reject(BAD_LOGIN, "wrong account or password");
            return obj("IdentityUserName", st.issueOtpw(m));
        });
        on(AP, "get_CHTAuthToken_app", c -> {
            String token = st.newToken();
            st.stage1Tokens.put(token, System.currentTimeMillis() + 10 * State.MINUTE);
            return obj("result", 1, "authToken", token);
        });
        on(AP, "token_app_user", c -> {
            String rcode = c.s("Rcode");
            State.Family invitation = rcode.isEmpty() ? null : st.familyByRcode(rcode);
            if (!rcode.isEmpty() && invitation == null) throw loginFailed(BAD_RCODE, "R-code is not valid");
            State.Member m = st.consume(st.otpws, c.s("cht_otpw"), c.s("cht_otpw"));
            if (m == null) throw loginFailed(BAD_LOGIN, "one-time code is wrong or used");
            if (invitation != null) join(m, rcode, c.s("NickName"));
            return signedIn(m);
        });
        on(AP, "Send_Mobile_OTP", c -> {
            State.Member m = st.byPid(c.need("PID"));
            if (m == null) throw reject(NO_USER, "no member with this id");
            String code = st.digits(6);
            st.smsCodes.put(m.pid.toUpperCase(Locale.ROOT), new State.Code(code, m.id, System.currentTimeMillis() + 5 * State.MINUTE));
            return obj();
        });
        on(AP, "Verify_Mobile_OTP", c -> {
            State.Member m = st.consume(st.smsCodes, c.s("PID").toUpperCase(Locale.ROOT), c.s("OTP"));
            if (m == null) throw loginFailed(BAD_CODE, "SMS code is wrong or expired");
            return signedIn(m);
        });
        on(AP, "external_verification_login_app", c -> {
            String provider = provider(c.need("Authentication"));
            String token = c.need("multiple_login_token");
            State.Member m;
            boolean created = false;
            if (provider.equals("CHTMEMBER")) {
                m = st.consume(st.otpws, token, token);
            } else {
                String id = identity(provider, token);
                m = st.byBinding(provider, id);
                if (m == null && "true".equals(c.s("create_test_account"))) {
                    m = st.addMember(provider.toLowerCase(Locale.ROOT) + "-" + st.newId(""), st.newToken(), "", "", "", "");
                    m.bindings.put(provider, id);
                    created = true;
                }
            }
            if (m == null) throw loginFailed(UNKNOWN_ACCOUNT, "no member is bound to this sign-in");
            JsonObject out = signedIn(m);
            out.addProperty("is_new_account", created);
            return out;
        });
        on(MEMBER, "check_user_token_app", c -> obj());
        on(MEMBER, "user_logout_app", c -> {
            c.me.sessionUntil = 0;
            return obj();
        });
        on(MEMBER, "multiple_login_account_bind_app", c -> {
            String provider = provider(c.need("Authentication"));
            String id = identity(provider, c.need("multiple_login_token"));
            State.Member holder = st.byBinding(provider, id);
            if (holder != null && holder != c.me) {
                throw reject(provider.equals("GOOGLE") ? -219 : provider.equals("FACEBOOK") ? -220 : -221, "already bound to another member");
            }
            c.me.bindings.put(provider, id);
            return obj();
        });
        on(MEMBER, "multiple_login_account_unbind_app", c -> {
            c.me.bindings.remove(provider(c.need("Authentication")));
            return obj();
        });
        on(MEMBER, "select_multiple_account_state_app", c -> obj("Google", c.me.bindings.containsKey("GOOGLE"),
                "Facebook", c.me.bindings.containsKey("FACEBOOK"), "Line", c.me.bindings.containsKey("LINE")));
        on(MEMBER, "Get_Members_Info_app", c -> {
            State.Member m = c.me;
            return obj("nickName", m.nickName, "business_id", m.company, "employee_id", m.empId, "user_id", m.id,
                    "hash_id", m.hashId, "user_age", age(m.birthday), "ph_no", m.phone, "uuid", m.uuid, "utoken", m.utoken);
        });
        on(MEMBER, "Modify_Account_NickName_app", c -> {
            c.me.nickName = c.need("NickName");
            return obj();
        });
        on(MEMBER, "Update_MOD_PinCode_app", c -> {
            if (!c.need("New_PinCode").equals(c.need("Confirm_New_PinCode"))) throw reject(MISSING, "PIN codes differ");
            c.me.pinCode = c.s("New_PinCode");
            return obj();
        });
        on(MEMBER, "register_ctapi_user_app", c -> {
            JsonObject user = Json.item(c.body.get("user_data"));
            if (str(user, "phone").isEmpty() || str(user, "id").isEmpty()) throw reject(MISSING, "user_data is incomplete");
            JsonObject profile = st.ctapiUser(str(user, "phone"), str(user, "name"), str(user, "id"), str(user, "birthday"));
            c.me.phone = str(user, "phone");
            c.me.uuid = str(profile, "uuid");
            c.me.utoken = str(profile, "utoken");
            return obj("user_data", obj("uuid", c.me.uuid, "utoken", c.me.utoken));
        });
        on(MEMBER, "delete_uid_for_User_app", c -> {
            st.ctapiUsers.remove(c.me.uuid);
            c.me.uuid = "";
            c.me.utoken = "";
            return obj();
        });
        on(MEMBER, "bing_QR_Code_by_User_app", c -> {
            String qr = c.need("qr_code");
            for (State.Member m : st.members.values()) {
                if (m != c.me && qr.equals(m.qrCode)) throw reject(MISSING, "QR code belongs to another member");
            }
            c.me.qrCode = qr;
            return obj();
        });
        on(MEMBER, "modify_market_record_app", c -> {
            c.me.markValue = c.need("mark_value");
            return obj();
        });
        on(MEMBER, "GetPersonalPhoto_app", c -> obj("Base64_Photo", c.me.photo));
        on(MEMBER, "UploadPersonalPhoto_app", c -> {
            String photo = c.need("Base64_Photo");
            try {
                Base64.getMimeDecoder().decode(photo);
            } catch (IllegalArgumentException e) {
                throw reject(MISSING, "Base64_Photo is not Base64");
            }
            c.me.photo = photo;
            return obj();
        });
        on(MEMBER, "DeletePersonalPhoto_app", c -> {
            c.me.photo = "";
            return obj();
        });
        on(MEMBER, "HamiPointQuery_app", c -> {
            JsonObject expire = obj("EXPIRE_DATE", State.time(System.currentTimeMillis() + 180 * State.DAY).substring(0, 10),
                    "EXPIRE_POINT", String.valueOf(c.me.points / 10));
            return obj("POINT01", obj("Response", obj("MEMPNT", String.valueOf(c.me.points), "EXPIRE_DATA", expire)));
        });
        on(MEMBER, "event_log_app", c -> {
            c.me.events.put(c.need("Event"), System.currentTimeMillis());
            return obj();
        });
        on(MEMBER, "get_event_log_app", c -> {
            Long at = c.me.events.get(c.need("Event"));
            if (at == null) throw reject(NO_DATA, "no such event logged");
            return obj("time_stamp", State.time(at), "time_result", String.valueOf(at));
        });
        on(NONE, "ReportError_APP", c -> {
            st.errorLog.add(c.body);
            return obj();
        });
        on(MEMBER, "upload_personal_device_data_app", c -> {
            String xml = c.need("xml_data");
            if (!Json.parse(xml).isJsonObject()) throw reject(MISSING, "xml_data is not a JSON object");
            c.me.devices.put(c.s("device_id"), xml);
            return obj();
        });
        on(MEMBER, "get_personal_device_data_app", c -> obj("xml_data", c.me.devices.getOrDefault(c.s("device_id"), "")));
        on(MEMBER, "hospitalconfig_app", c -> {
            if (c.me.hospitals.size() == 0) throw reject(NO_DATA, "no hospitals");
            return obj("hospitallist", c.me.hospitals, "enterpriselist", st.catalog.get("enterprises"));
        });
        on(MEMBER, "updatehospitalconfig_app", c -> {
            String id = c.need("HospitalId");
            for (JsonElement e : c.me.hospitals) {
                JsonObject h = e.getAsJsonObject();
                if (!str(h, "hospitalId").equals(id)) continue;
                h.addProperty("State", Json.bool(c.body, "Status"));
                if (c.body.has("ShareDashboard")) h.add("ShareDashboard", dashboards(Json.list(c.body, "ShareDashboard"), false));
                return obj();
            }
            throw reject(NOT_FOUND, "no such hospital");
        });
    }

    private static String age(String birthday) {
        long born = State.parseTime(birthday, false);
        return born < 0 ? "" : String.valueOf((System.currentTimeMillis() - born) / (365L * State.DAY + State.DAY / 4));
    }

    // ------------------------------------------------------------------ PHR records

    private void records() {
        on(MEMBER, "Store_PHR_Data_Web_app", c -> {
            JsonArray tags = Json.list(c.body, "Tag");
            JsonObject data = Json.item(c.body.get("PHR_Data"));
            if (tags.size() == 0 || data.size() == 0) throw reject(MISSING, "Tag and PHR_Data are required");
            for (JsonElement t : tags) {
                String tag = Json.text(t);
                String manual = str(st.tag(tag), "manualTag");
                store(c, manual.isEmpty() ? tag : manual, data, c.need("GenDate"), c.s("Source"));
            }
            return obj();
        });
        on(MEMBER, "Store_Measure_List_Data_app", c -> {
            JsonArray tags = Json.list(c.body, "Tag"), data = Json.list(c.body, "PHR_Data");
            if (tags.size() == 0 || tags.size() != data.size()) throw reject(MISSING, "Tag and PHR_Data must pair up");
            for (int i = 0; i < tags.size(); i++) {
                JsonObject item = Json.item(data.get(i));
                store(c, Json.text(tags.get(i)), item, str(item, "GenDate"), str(item, "Source"));
            }
            return obj();
        });
        on(MEMBER, "Access_PHR_Data_ByDate_Web_app", c -> {
            JsonArray list = new JsonArray();
            for (State.Record r : query(c, Json.list(c.body, "Tag"))) {
                JsonObject tag = st.tag(r.tag);
                list.add(obj("Tag", r.tag, "Value", st.value(r.tag, r.data), "Unit", str(tag, "unit"), "Measurement_Date", r.gen,
                        "Source", r.source, "Note", r.note, "Warning", health.warning(r), "ReferenceRange", str(tag, "range"),
                        "Type", r.type));
            }
            return obj("measureList", list);
        });
        on(MEMBER, "Access_TimeSeries_PHR_Data_app", c -> {
            JsonArray list = new JsonArray();
            for (State.Record r : query(c, Json.list(c.body, "tag"))) {
                list.add(obj("PHRFileName", r.file, "PHR_Type", String.valueOf(r.accessType), "Tag", r.tag,
                        "Value", st.value(r.tag, r.data), "Unit", str(st.tag(r.tag), st.tag(r.tag).has("units") ? "units" : "unit"),
                        "Measurement_Date", r.gen.replaceAll("[^0-9]", ""), "Source", r.source, "Note", r.note));
            }
            return obj("measureList", list);
        });
        on(MEMBER, "Access_PHR_Data_Quantity_ByDate_Web_app", c -> {
            JsonArray list = new JsonArray();
            for (State.Record r : query(c, Json.list(c.body, "Tag"))) {
                String name = r.accessType == 6 ? str(st.tag(r.tag), "nameTW") : r.note;
                list.add(obj("FileName", r.file, "phR_Name", name, "Tag", r.tag, "Source", r.source, "create_Time", r.gen));
            }
            if (list.size() == 0) throw reject(NO_DATA, "no records in range");
            return obj("phrDataList", list);
        });
        on(MEMBER, "Access_PHR_Data_Web_app", c -> {
            State.Member owner = owner(c);
            String file = c.s("FileName");
            if (!file.isEmpty()) {
                State.Record r = st.record(file);
                if (r == null || !r.owner.equals(owner.id) || !visible(c, r.tag)) throw reject(NOT_FOUND, "no such file");
                return obj("phr", r.html != null ? r.html : Html.record(st, r));
            }
            List<State.Record> found = query(c, new JsonArray());
            if (found.isEmpty()) throw reject(NO_DATA, "no records in range");
            return obj("phr", Html.table(st, owner.nickName, found));
        });
        on(MEMBER, "getLatestPHRDataByType_app", c -> {
            String only = c.s("SpecificPHRType");
            Map<String, State.Record> latest = new LinkedHashMap<>();
            for (State.Record r : st.records) {
                if (!r.owner.equals(c.me.id) || r.accessType != 6 || (!only.isEmpty() && !only.equals(r.tag))) continue;
                State.Record seen = latest.get(r.tag);
                if (seen == null || seen.time <= r.time) latest.put(r.tag, r);
            }
            JsonArray list = new JsonArray();
            for (State.Record r : latest.values()) {
                list.add(obj("Tag", r.tag, "Value", st.value(r.tag, r.data), "Unit", str(st.tag(r.tag), "unit"),
                        "Measurement_Date", r.gen, "Type", r.type));
            }
            return obj("LatestSpecificPHRList", list);
        });
        on(MEMBER, "Delete_Single_PHR_Data_app", c -> {
            delete(c, c.need("FileName"));
            return obj();
        });
        on(MEMBER, "Delete_Multiple_PHR_Data_app", c -> {
            JsonArray files = Json.list(c.body, "multiple_FileName");
            if (files.size() == 0) throw reject(MISSING, "multiple_FileName is required");
            for (JsonElement f : files) delete(c, Json.text(f));
            return obj();
        });
        on(MEMBER, "PHR_Data_Image_app", c -> {
            JsonObject reading = recognise(c.need("ImageData_Base64"));
            if (reading == null) throw reject(NOT_FOUND, "no reading found in the image");
            String id = st.newId("IMG");
            st.recognitions.put(id, obj("owner", c.me.id, "category", c.s("Category"), "reading", reading));
            return obj("ID", id, "RecogResult", reading);
        });
        on(MEMBER, "Report_PHR_Data_Image_app", c -> {
            JsonObject rec = st.recognitions.get(c.need("Id"));
            if (rec == null || !str(rec, "owner").equals(c.me.id)) throw reject(NOT_FOUND, "no such recognition");
            rec.addProperty("feedback", c.need("Type"));
            return obj();
        });
        on(MEMBER, "GetOrganReport_app", c -> obj("HealthReportData", perAccount("organReports", c.me)));
        on(MEMBER, "Access_Drug_License_Info_app", c -> {
            String code = c.need("DrugCode");
            JsonArray found = new JsonArray();
            for (JsonElement e : st.catalog.getAsJsonArray("drugLicenses")) {
                JsonObject d = e.getAsJsonObject();
                if (code.equals(str(d, "DrugCode")) || code.equals(str(d, "InternationalBarcode"))) found.add(d);
            }
            if (found.size() == 0) throw reject(NOT_FOUND, "no drug with this code");
            return obj("DrugLicenseInfo", found);
        });
        on(MEMBER, "Access_MyHealthBank_TOP5_Data_app", c -> {
            owner(c);
            JsonObject byHeader = st.catalog.getAsJsonObject("top5Data");
            JsonArray data = byHeader.getAsJsonArray(c.need("TOP5_Header_Id"));
            if (data == null) throw reject(NOT_FOUND, "no such header");
            return obj("TOP5_Data", data);
        });
    }

    /** Files one reading; a family member who may see this tag gets a notice. */
    private void store(Call c, String tag, JsonObject data, String gen, String source) {
        if (tag.isEmpty() || data.size() == 0) throw reject(MISSING, "every reading needs a Tag and its data");
        long time = State.parseTime(gen, false);
        if (time < 0) throw reject(MISSING, "GenDate must read yyyy/MM/dd HH:mm:ss");
        State.Record r = new State.Record();
        r.file = st.newId("PHR");
        r.owner = c.me.id;
        r.tag = tag;
        r.data = data.deepCopy();
        r.gen = State.time(time);
        r.time = time;
        r.saved = System.currentTimeMillis();
        r.source = source.isEmpty() ? str(data, "Source").isEmpty() ? "App" : str(data, "Source") : source;
        r.note = str(data, "note");
        r.type = str(data, str(st.tag(tag), "typeField"));
        r.accessType = 6;
        st.records.add(r);
        for (State.Family f : st.families.values()) {
            if (f.main.equals(c.me.id) && f.member != null && shared(f, tag)) {
                JsonObject tagInfo = st.tag(tag);
                st.members.get(f.member).infos.add(obj("nickName", f.memberNick.isEmpty() ? c.me.nickName : f.memberNick,
                        "type_NameTW", str(tagInfo, "nameTW"), "type_NameEN", str(tagInfo, "nameEN"), "genTime", r.gen,
                        "saveTime", State.time(r.saved), "phrFileName", r.file, "States", 0, "phr_owner_id", f.id, "message", ""));
            }
        }
    }

    private void delete(Call c, String file) {
        State.Record r = st.record(file);
        if (r == null || !r.owner.equals(c.me.id)) throw reject(NOT_FOUND, "no such file: " + file);
        st.records.remove(r);
    }

    /**
     * The member whose data a call reads: the caller, or through AccessPHRName (a family id) the
     * main member of a relation the caller accepted.
     */
    private State.Member owner(Call c) {
        String name = c.s("AccessPHRName");
        if (name.isEmpty() || name.equals(c.me.id) || name.equals(c.me.account)) return c.me;
        State.Family f = st.family(name);
        if (f == null || !c.me.id.equals(f.member)) throw reject(NOT_FOUND, "no family " + name + " shares with this member");
        return st.members.get(f.main);
    }

    /** Whether the caller may see a tag of the owner chosen by AccessPHRName. */
    private boolean visible(Call c, String tag) {
        State.Family f = st.family(c.s("AccessPHRName"));
        return f == null || !c.me.id.equals(f.member) || shared(f, tag);
    }

    /** A relation shares a tag when group "6" is on and its item for the tag is on. */
    private static boolean shared(State.Family f, String tag) {
        String key = tag.equals("StepManual") ? "Steps" : tag;
        for (JsonElement e : f.share) {
            JsonObject d = e.getAsJsonObject();
            if (!str(d, "PhrId").equals("6")) {
                if (str(d, "PhrId").equals(key)) return Json.bool(d, "Status");
                continue;
            }
            for (JsonElement i : Json.list(d, "items")) {
                if (str(i.getAsJsonObject(), "SubTagId").equals(key)) return Json.bool(i.getAsJsonObject(), "Status");
            }
        }
        return false;
    }

    /**
     * The owner's records of the call's accessType (6 when absent) between StartDate and
     * EndDate, of the given tags (none or a single "" means all), oldest first.
     */
    private List<State.Record> query(Call c, JsonArray tagList) {
        State.Member owner = owner(c);
        long from = c.s("StartDate").isEmpty() ? 0 : State.parseTime(c.s("StartDate"), false);
        long to = c.s("EndDate").isEmpty() ? Long.MAX_VALUE : State.parseTime(c.s("EndDate"), true);
        if (from < 0 || to < 0) throw reject(MISSING, "StartDate and EndDate must be dates");
        int type = c.s("accessType").isEmpty() ? 6 : (int) Json.num(c.body, "accessType");
        List<String> tags = new ArrayList<>();
        for (JsonElement t : tagList) if (!Json.text(t).isEmpty()) tags.add(Json.text(t));
        List<State.Record> out = new ArrayList<>();
        for (State.Record r : st.records) {
            if (r.owner.equals(owner.id) && r.accessType == type && r.time >= from && r.time <= to
                    && (tags.isEmpty() || tags.contains(r.tag)) && visible(c, r.tag)) out.add(r);
        }
        out.sort(Comparator.comparingLong(r -> r.time));
        return out;
    }

    private static final Pattern READING = Pattern.compile("(SYS|DIA|PULSE|VALUE)\\s*[=:]\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Reads the numbers a meter photo shows. The stand-in's "recognition" finds them written in
     * the image bytes as text, e.g. "SYS=120 DIA=80 PULSE=72" or "VALUE=98"; null when none.
     */
    private static JsonObject recognise(String base64) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw reject(MISSING, "ImageData_Base64 is not Base64");
        }
        Matcher m = READING.matcher(new String(image, StandardCharsets.ISO_8859_1));
        JsonObject reading = obj("SYS", 0, "DIA", 0, "PULSE", 0, "Value", 0);
        boolean any = false;
        while (m.find()) {
            String key = m.group(1).toUpperCase(Locale.ROOT);
            reading.addProperty(key.equals("VALUE") ? "Value" : key, Integer.parseInt(m.group(2)));
            any = true;
        }
        return any ? reading : null;
    }

    /** A per-account list from the catalog, e.g. organ reports; [] for accounts without one. */
    private JsonArray perAccount(String section, State.Member m) {
        JsonArray a = st.catalog.getAsJsonObject(section).getAsJsonArray(m.account);
        return a == null ? new JsonArray() : a;
    }

    // ------------------------------------------------------------------ family and sharing

    private void family() {
        on(MEMBER, "Register_CHT_Family_Members_app", c -> {
            State.Family f = invite(c.me, c.need("Email"));
            f.mainNick = c.need("NickName");
            return obj("FamilyID", f.id, "RandoNumber", f.rcode);
        });
        on(MEMBER, "re_send_Rcode_email_app", c -> {
            State.Family f = st.family(c.need("FamilyID"));
            if (f == null || !f.main.equals(c.me.id) || f.member != null) throw reject(NOT_FOUND, "no open invitation");
            f.rcode = st.newToken().substring(0, 6).toUpperCase(Locale.ROOT);
            f.rcodeDate = State.time(System.currentTimeMillis());
            if (!c.s("Email").isEmpty()) f.email = c.s("Email");
            return obj("Rocde", f.rcode);
        });
        on(MEMBER, "Merge_CHT_Family_Members_app", c -> {
            join(c.me, c.need("Rcode"), c.s("NickName"));
            return obj();
        });
        on(MEMBER, "Add_Familys_QR_Code_app", c -> {
            String qr = c.need("Family_Qrcode");
            if (st.familyByRcode(qr) != null) {
                join(c.me, qr, "");
                return obj();
            }
            for (State.Member m : st.members.values()) {
                if (m != c.me && (qr.equals(m.hashId) || qr.equals(m.qrCode))) {
                    State.Family f = invite(m, "");
                    f.mainNick = c.me.nickName;
                    join(c.me, f.rcode, m.nickName);
                    return obj();
                }
            }
            throw reject(BAD_RCODE, "QR code names no member or invitation");
        });
        on(MEMBER, "Delete_CHT_Family_Members_app", c -> {
            State.Family f = mine(c, c.need("FamilyID"));
            st.families.remove(f.id);
            for (State.Member m : st.members.values()) {
                for (JsonObject info : m.infos) if (str(info, "phr_owner_id").equals(f.id)) info.addProperty("phr_owner_id", "");
            }
            return obj();
        });
        on(MEMBER, "Mofidy_NickName_Show_for_MainID_app", c -> {
            State.Family f = mine(c, c.need("familyId"));
            if (!f.main.equals(c.me.id)) throw reject(NOT_FOUND, "not the main member of this family");
            f.mainNick = c.need("nickName");
            return obj();
        });
        on(MEMBER, "Mofidy_NickName_Show_for_FamilyID_app", c -> {
            State.Family f = mine(c, c.need("familyId"));
            if (!c.me.id.equals(f.member)) throw reject(NOT_FOUND, "not a member of this family");
            f.memberNick = c.need("nickName");
            return obj();
        });
        on(MEMBER, "UpdateFamilyPrivacy_app", c -> {
            State.Family f = mine(c, c.need("FamilyID"));
            if (!f.main.equals(c.me.id)) throw reject(NOT_FOUND, "only the main member sets sharing");
            f.share = dashboards(Json.list(c.body, "shareDashboard"), true);
            return obj();
        });
        on(MEMBER, "Select_CHT_Family_Members_By_MainID_app", c -> familyList(c.me, true));
        on(MEMBER, "Select_CHT_Members_by_FamilyID_app", c -> familyList(c.me, false));
        on(MEMBER, "Select_Accounts_PHR_Info_By_Family_app", c -> {
            if (c.me.infos.isEmpty()) throw reject(NO_DATA, "no family uploads");
            return obj("Result_Values", Json.arr(c.me.infos));
        });
        on(MEMBER, "Select_Accounts_PHR_Info_Counts_By_Family_app", c -> {
            int unread = 0;
            for (JsonObject info : c.me.infos) if (Json.num(info, "States") == 0) unread++;
            if (unread == 0) throw reject(NO_DATA, "no unread family notices");
            return obj("dataRows", unread);
        });
        on(MEMBER, "modify_PHR_Info_State_app", c -> {
            info(c, c.need("PHRFileName")).addProperty("States", (int) Json.num(c.body, "States"));
            return obj();
        });
        on(MEMBER, "delete_PHR_Info_app", c -> {
            c.me.infos.remove(info(c, c.need("PHRFileName")));
            return obj();
        });
    }

    State.Family invite(State.Member main, String email) {
        State.Family f = new State.Family();
        f.id = st.newId("F");
        f.main = main.id;
        f.email = email;
        f.rcode = st.newToken().substring(0, 6).toUpperCase(Locale.ROOT);
        f.created = f.rcodeDate = State.time(System.currentTimeMillis());
        f.mainNick = f.memberNick = "";
        f.share = st.catalog.getAsJsonArray("shareDashboard").deepCopy();
        st.families.put(f.id, f);
        return f;
    }

    /** Accepts the open invitation with this R-code for the member. */
    private void join(State.Member m, String rcode, String nickName) {
        State.Family f = st.familyByRcode(rcode);
        if (f == null || f.main.equals(m.id)) throw reject(BAD_RCODE, "R-code is not valid");
        f.member = m.id;
        f.memberNick = nickName;
    }

    private State.Family mine(Call c, String id) {
        State.Family f = st.family(id);
        if (f == null || !(f.main.equals(c.me.id) || c.me.id.equals(f.member))) throw reject(NOT_FOUND, "no such family");
        return f;
    }

    private JsonObject info(Call c, String file) {
        for (JsonObject info : c.me.infos) if (str(info, "phrFileName").equals(file)) return info;
        throw reject(NOT_FOUND, "no such notice");
    }

    /**
     * The relations seen from one side. shareDashboard travels as JSON text; on the main side
     * its items do too, as the two list parsers read them.
     */
    private JsonObject familyList(State.Member me, boolean mainSide) {
        JsonArray list = new JsonArray();
        for (State.Family f : st.families.values()) {
            if (mainSide ? !f.main.equals(me.id) : !me.id.equals(f.member)) continue;
            State.Member other = st.members.get(mainSide ? f.member : f.main);
            String nick = mainSide ? f.mainNick : f.memberNick;
            JsonArray share = f.share.deepCopy();
            if (mainSide) {
                for (JsonElement d : share) d.getAsJsonObject().addProperty("items", Json.list(d.getAsJsonObject(), "items").toString());
            }
            JsonObject row = obj("nickName", nick.isEmpty() && other != null ? other.nickName : nick, "familyId", f.id,
                    "shareState", f.member == null ? "0" : "1", "family_Satate", f.member == null ? "0" : "1",
                    "family_CreateDate", f.created, "shareDashboard", share.toString());
            if (mainSide) {
                row.addProperty("Rcode", f.member == null ? f.rcode : "");
                row.addProperty("RcodeDate", f.rcodeDate);
            }
            list.add(row);
        }
        if (list.size() == 0) throw reject(NO_DATA, "no family");
        return obj("select_Data", list);
    }

    /** Share settings as sent, with Status kept as a boolean (family) or as "true"/"false" (hospital). */
    private static JsonArray dashboards(JsonArray in, boolean booleans) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject d = Json.item(e);
            JsonArray items = new JsonArray();
            for (JsonElement i : Json.list(d, "items")) {
                JsonObject item = Json.item(i);
                items.add(obj("SubTagId", str(item, "SubTagId"), "SubName", str(item, "SubName"),
                        "Status", booleans ? (Object) Json.bool(item, "Status") : String.valueOf(Json.bool(item, "Status"))));
            }
            out.add(obj("PhrId", str(d, "PhrId"), "PhrName", str(d, "PhrName"),
                    "Status", booleans ? (Object) Json.bool(d, "Status") : String.valueOf(Json.bool(d, "Status")), "items", items));
        }
        return out;
    }

    // ------------------------------------------------------------------ messages

    private void messages() {
        on(MEMBER, "send_Messsage_to_family_app", c -> {
            State.Family f = mine(c, c.need("familyId"));
            State.Member to = st.other(f, c.me);
            if (to == null) throw reject(NOT_FOUND, "the invitation is not accepted yet");
            String text = c.need("message");
            State.Message msg = new State.Message();
            msg.id = st.newId("M");
            msg.to = to.id;
            msg.title = c.me.nickName;
            msg.text = text;
            msg.type = "family";
            msg.clickAction = "";
            msg.url = "";
            msg.sent = State.time(System.currentTimeMillis());
            st.messages.add(msg);
            to.infos.add(obj("nickName", c.me.nickName, "type_NameTW", "好友提醒訊息", "type_NameEN", "Friend reminder",
                    "genTime", msg.sent, "saveTime", msg.sent, "phrFileName", msg.id, "States", 0, "phr_owner_id", f.id, "message", text));
            return obj();
        });
        on(MEMBER, "get_personal_push_message_count_app", c -> {
            int unread = 0;
            for (State.Message m : st.messages) if (m.to.equals(c.me.id) && m.active.equals("0")) unread++;
            if (unread == 0) throw reject(NO_DATA, "no unread messages");
            return obj("dataRows", unread);
        });
        on(MEMBER, "get_personal_push_message_list_app", c -> {
            JsonArray list = new JsonArray();
            for (State.Message m : st.messages) {
                if (m.to.equals(c.me.id) && !m.active.equals("2")) {
                    list.add(message(m.id, m.title, m.text, m.active, m.type, m.clickAction, m.sent, m.url));
                }
            }
            return obj("data", list);
        });
        on(MEMBER, "modify_personal_push_message_state_app", c -> {
            String active = active(c);
            for (State.Message m : st.messages) {
                if (m.to.equals(c.me.id) && m.id.equals(c.s("msg_id"))) {
                    m.active = active;
                    return obj();
                }
            }
            throw reject(NOT_FOUND, "no such message");
        });
        on(MEMBER, "read_all_personal_push_message_state_app", c -> setAll(c.me, "1"));
        on(MEMBER, "delete_all_personal_push_message_state_app", c -> setAll(c.me, "2"));
        on(MEMBER, "get_user_announcement_message_List_app", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.catalog.getAsJsonArray("announcements")) {
                JsonObject a = e.getAsJsonObject();
                String active = c.me.announcementState.getOrDefault(str(a, "msg_id"), "0");
                if (active.equals("2")) continue;
                list.add(message(str(a, "msg_id"), str(a, "m_title"), str(a, "message"), active, str(a, "type"),
                        str(a, "click_action"), str(a, "message_send_time"), str(a, "url")));
            }
            return obj("data", list);
        });
        on(MEMBER, "get_user_announcement_message_count_app", c -> {
            int unread = 0;
            for (JsonElement e : st.catalog.getAsJsonArray("announcements")) {
                if (c.me.announcementState.getOrDefault(str(e.getAsJsonObject(), "msg_id"), "0").equals("0")) unread++;
            }
            if (unread == 0) throw reject(NO_DATA, "no unread announcements");
            return obj("dataRows", unread);
        });
        on(MEMBER, "modify_user_announcement_state_app", c -> {
            String active = active(c);
            for (JsonElement e : st.catalog.getAsJsonArray("announcements")) {
                if (str(e.getAsJsonObject(), "msg_id").equals(c.s("msg_id"))) {
                    c.me.announcementState.put(c.s("msg_id"), active);
                    return obj();
                }
            }
            throw reject(NOT_FOUND, "no such announcement");
        });
        on(MEMBER, "delete_all_user_announcement_state_app", c -> {
            for (JsonElement e : st.catalog.getAsJsonArray("announcements")) {
                c.me.announcementState.put(str(e.getAsJsonObject(), "msg_id"), "2");
            }
            return obj();
        });
    }

    private static String active(Call c) {
        String active = c.need("active");
        if (!active.matches("[012]")) throw reject(MISSING, "active must be 0, 1 or 2");
        return active;
    }

    private JsonObject setAll(State.Member me, String active) {
        for (State.Message m : st.messages) if (m.to.equals(me.id) && !m.active.equals("2")) m.active = active;
        return obj();
    }

    private static JsonObject message(String id, String title, String text, String active, String type, String click, String sent, String url) {
        return obj("msg_id", id, "m_title", title, "message", text, "active", active, "type", type, "click_action", click,
                "message_send_time", sent, "url", url);
    }

    // ------------------------------------------------------------------ health survey and assessments

    private void assessments() {
        on(MEMBER, "save_health_result_app", c -> {
            JsonObject answer = Json.item(c.body.get("health_answer"));
            for (String key : new String[]{"age", "gender", "height", "weight"}) {
                if (str(answer, key).isEmpty()) throw reject(MISSING, "health_answer." + key + " is required");
            }
            c.me.healthAnswer = answer;
            return obj();
        });
        on(MEMBER, "get_last_health_result_app", c -> {
            JsonArray list = new JsonArray();
            if (c.me.healthAnswer != null) list.add(c.me.healthAnswer);
            return obj("health_answer", list);
        });
        on(MEMBER, "save_BriefSymptomRatingScale_result_app", c -> {
            JsonObject answer = Json.item(c.body.get("briefSymptomRatingScale_answer"));
            if (answer.size() == 0) throw reject(MISSING, "briefSymptomRatingScale_answer is required");
            c.me.bsrs = answer;
            return obj();
        });
        on(MEMBER, "get_last_BriefSymptomRatingScale_result_app", c -> {
            JsonArray list = new JsonArray();
            if (c.me.bsrs != null) list.add(c.me.bsrs);
            return obj("briefSymptomRatingScale_answer", list);
        });
        on(MEMBER, "get_last_healthredlight_data_app", c -> health.redLightData(c.me));
        on(MEMBER, "healthredlight_app", c -> obj("healthredlight_data", Json.arr(List.of(health.redLight(c.me, c.body)))));
        on(MEMBER, "get_last_FRS_data_app", c -> health.frsData(c.me));
        on(MEMBER, "FRS_app", c -> obj("frs_data", Json.arr(List.of(health.frs(c.body)))));
        on(MEMBER, "get_last_dmrisk_data_app", c -> health.dmriskData(c.me));
        on(MEMBER, "dmrisk_app", c -> obj("dmrisk_Data", Json.arr(List.of(health.dmrisk(c.body)))));
        on(MEMBER, "BPV_app", c -> health.bpv(c.me));
        on(MEMBER, "ppge_app", c -> health.ppge(c.me));
    }

    // ------------------------------------------------------------------ displayed content

    private void content() {
        JsonObject cat = st.catalog;
        on(AP, "get_privacy_clause_app", c -> obj("privacy_clause", State.text("privacy_clause.xml"), "version", str(cat, "privacyVersion")));
        on(AP, "get_cht_android_app_version", c -> obj("version", str(cat, "appVersion"), "low_version", str(cat, "appLowVersion"),
                "mqtt_timeout", str(cat, "mqttTimeout")));
        on(AP, "get_Bluetooth_Device_latest_version_app", c -> obj("version", str(cat, "btDeviceVersion")));
        on(AP, "get_Bluetooth_Device_latest_data_app", c -> obj("Id", str(cat, "btDeviceId"), "version", str(cat, "btDeviceVersion"),
                "bluetooth_device_xml", State.text("bt_devices.xml")));
        on(AP, "Get_Patient_Education_DB_Fixed_List_app", c -> obj("Patient_Education_DB_Fixed_List", State.text("education_db_list.xml")));
        on(AP, "Get_Patient_Education_Leaflets_app", c -> obj("Patient_Education_Leaflets_Data", State.text("education_leaflets.xml")));
        on(AP, "Get_Patient_Education_Video_app", c -> obj("Patient_Education_Video_Data", State.text("education_videos.xml")));
        on(MEMBER, "Get_APPIntro_Xml_app", c -> obj("APPIntro_Data", State.text("app_intro.xml")));
        on(AP, "Get_InstitutionServiceList_Xml_app", c -> obj("InstitutionServiceList_Xml", State.text("institution_services.xml")));
        on(AP, "Select_Hospital_Waiting_List_app", c -> {
            String id = c.need("hospitalId");
            for (JsonElement e : cat.getAsJsonArray("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                if (str(h, "hospitalId").equals(id)) {
                    return obj("waiting_list", State.text("waiting_list.xml").replace("${hospitalId}", id)
                            .replace("${hospitalName}", str(h, "hospitalName")));
                }
            }
            throw reject(NOT_FOUND, "no such hospital");
        });
        on(MEMBER, "select_landseed_user_healthcalendar_app", c -> {
            long from = c.s("StartDate").isEmpty() ? 0 : State.parseTime(c.s("StartDate"), false);
            long to = c.s("EndDate").isEmpty() ? Long.MAX_VALUE : State.parseTime(c.s("EndDate"), true);
            JsonArray list = new JsonArray();
            for (JsonElement e : perAccount("calendar", c.me)) {
                long t = State.parseTime(str(e.getAsJsonObject(), "time"), false);
                if (t >= from && t <= to) list.add(e);
            }
            return obj("List", list);
        });
        on(MEMBER, "select_landseed_user_healthproduct_app", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : perAccount("products", c.me)) {
                JsonObject p = e.getAsJsonObject();
                if ((c.s("type").isEmpty() || c.s("type").equals(str(p, "type")))
                        && (c.s("status").isEmpty() || c.s("status").equals(str(p, "status")))) list.add(p);
            }
            return obj("List", list);
        });
    }
}
