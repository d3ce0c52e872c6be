package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything the stand-in server remembers, kept in memory for the life of one StubServer:
 * members and their sign-in codes, issued tokens, PHR records, family relations, messages and
 * the per-member settings. Callers hold the instance's lock while they use it.
 */
final class State {

    static final String TIME = "yyyy/MM/dd HH:mm:ss";
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    private final SecureRandom random = new SecureRandom();
    private int serial = 1000;

    final JsonObject catalog = Json.parseObject(text("catalog.json"));
    final JsonObject tags = Json.parseObject(text("tags.json"));

    final Map<String, Long> apTokens = new HashMap<>();
    final Map<String, Long> iamTokens = new HashMap<>();
    final Map<String, String> googleTokens = new HashMap<>();
    final Map<String, Long> stage1Tokens = new HashMap<>();
    final Map<String, Code> otpws = new HashMap<>();
    final Map<String, Code> smsCodes = new HashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final List<Record> records = new ArrayList<>();
    final Map<String, Family> families = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, JsonObject> recognitions = new HashMap<>();
    final Map<String, JsonObject> pushDevices = new LinkedHashMap<>();
    final List<JsonObject> errorLog = new ArrayList<>();
    final List<JsonObject> rawUploads = new ArrayList<>();
    final List<JsonObject> locations = new ArrayList<>();
    final Map<String, JsonObject> ctapiUsers = new LinkedHashMap<>();

    /** A person known to the server, with the settings the PHR API keeps for them. */
    static final class Member {
        String id, account, password, pid, phone, nickName, birthday, email = "", empId = "", company = "";
        String hashId, accessToken, photo = "", pinCode = "", qrCode = "", markValue = "", uuid = "", utoken = "";
        int points;
        long sessionUntil;
        boolean ehsAuthorized;
        final Map<String, String> bindings = new HashMap<>();
        JsonObject healthAnswer, bsrs;
        String[] lastLights = {"", ""};
        JsonArray hospitals;
        final Map<String, String> devices = new HashMap<>();
        final Map<String, Long> events = new HashMap<>();
        final Map<String, String> announcementState = new HashMap<>();
        final List<JsonObject> infos = new ArrayList<>();
    }

    /** One stored reading, or a report file of a given category. */
    static final class Record {
        String file, owner, tag, gen, source, note, type, html;
        JsonObject data;
        long time, saved;
        int accessType;
    }

    /** An invitation from the main member; member is set once it is accepted. */
    static final class Family {
        String id, main, member, rcode, rcodeDate, email, created, mainNick, memberNick;
        JsonArray share;
    }

    static final class Message {
        String id, to, title, text, type, clickAction, url, sent, active = "0";
    }

    /** A one-time code and whom it belongs to. */
    static final class Code {
        final String code, memberId;
        final long until;

        Code(String code, String memberId, long until) {
            this.code = code;
            this.memberId = memberId;
            this.until = until;
        }
    }

    String newId(String prefix) {
        return prefix + (++serial);
    }

    String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    Member addMember(String account, String password, String pid, String phone, String nickName, String birthday) {
        Member m = new Member();
        // A member's serial is numeric: the app sends it on (as an epidemic report's SN) only then.
        m.id = newId("");
        m.account = account;
        m.password = password;
        m.pid = pid;
        m.phone = phone;
        m.nickName = nickName;
        m.birthday = birthday;
        m.hashId = newToken().substring(0, 16);
        m.accessToken = newToken();
        m.hospitals = catalog.getAsJsonArray("hospitals").deepCopy();
        members.put(m.id, m);
        return m;
    }

    Member byAccount(String account) {
        for (Member m : members.values()) if (m.account.equalsIgnoreCase(account)) return m;
        return null;
    }

    Member byPid(String pid) {
        for (Member m : members.values()) if (m.pid.equalsIgnoreCase(pid)) return m;
        return null;
    }

    Member byAccessToken(String token) {
        for (Member m : members.values()) {
            if (m.accessToken.equals(token) && m.sessionUntil > System.currentTimeMillis()) return m;
        }
        return null;
    }

    Member byBinding(String provider, String identity) {
        for (Member m : members.values()) if (identity.equals(m.bindings.get(provider))) return m;
        return null;
    }

    /** Opens a session for the member; the access token itself never changes. */
    String signIn(Member m) {
        m.sessionUntil = System.currentTimeMillis() + DAY;
        return time(m.sessionUntil);
    }

    /** Takes a one-time code out of its table; an unknown or expired code gives null. */
    Member consume(Map<String, Code> table, String key, String code) {
        Code c = table.get(key);
        if (c == null || c.until < System.currentTimeMillis() || !c.code.equals(code)) return null;
        table.remove(key);
        return members.get(c.memberId);
    }

    String issueOtpw(Member m) {
        String otpw = newToken().substring(0, 12);
        otpws.put(otpw, new Code(otpw, m.id, System.currentTimeMillis() + 5 * MINUTE));
        return otpw;
    }

    /** The epidemic-service profile of a phone number, made on first use; non-empty values update it. */
    JsonObject ctapiUser(String phone, String name, String id, String birthday) {
        JsonObject user = null;
        for (JsonObject u : ctapiUsers.values()) if (Json.str(u, "phone").equals(phone)) user = u;
        if (user == null) {
            user = Json.obj("id", "", "uuid", newToken().substring(0, 32), "utoken", newToken(), "name", "", "birthday", "", "phone", phone);
            ctapiUsers.put(Json.str(user, "uuid"), user);
        }
        if (!name.isEmpty()) user.addProperty("name", name);
        if (!id.isEmpty()) user.addProperty("id", id);
        if (!birthday.isEmpty()) user.addProperty("birthday", birthday);
        return user;
    }

    Family family(String id) {
        return id == null ? null : families.get(id);
    }

    Family familyByRcode(String rcode) {
        for (Family f : families.values()) if (f.member == null && f.rcode.equalsIgnoreCase(rcode)) return f;
        return null;
    }

    /** The member on the other side of a relation, seen from the given member. */
    Member other(Family f, Member me) {
        return members.get(me.id.equals(f.main) ? f.member : f.main);
    }

    Record record(String file) {
        for (Record r : records) if (r.file.equals(file)) return r;
        return null;
    }

    JsonObject tag(String tag) {
        JsonElement e = tags.get(tag);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The "|"-joined value of a reading, in the field order the tag lists. */
    String value(String tag, JsonObject data) {
        JsonArray fields = Json.list(tag(tag), "fields");
        List<String> parts = new ArrayList<>();
        if (fields.size() == 0) {
            for (String k : data.keySet()) if (!k.equals("note") && !k.equals("Source") && !k.equals("GenDate")) parts.add(Json.str(data, k));
        }
        for (JsonElement f : fields) parts.add(Json.str(data, f.getAsString()));
        return String.join("|", parts);
    }

    static String time(long ms) {
        return new SimpleDateFormat(TIME, Locale.US).format(ms);
    }

    /**
     * Reads the date forms the app sends. A date without a time of day means the start of that
     * day, or its last second when endOfDay is set; -1 when nothing fits.
     */
    static long parseTime(String s, boolean endOfDay) {
        if (s == null) return -1;
        String t = s.trim().replace('T', ' ').replace('-', '/');
        String[] forms = {TIME, "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};
        for (String form : forms) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(form, Locale.US);
                f.setLenient(false);
                long ms = f.parse(t.length() > form.length() ? t.substring(0, form.length()) : t).getTime();
                return form.length() == 10 && endOfDay ? ms + DAY - 1000 : ms;
            } catch (ParseException | IndexOutOfBoundsException e) {
                // try the next form
            }
        }
        return -1;
    }

    static String text(String name) {
        byte[] bytes = bytes(name);
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** A data file from stubs/server/data/stubserver, or null when there is none. */
    static byte[] bytes(String name) {
        try (InputStream in = State.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
