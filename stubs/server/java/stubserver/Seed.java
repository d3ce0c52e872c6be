package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static stubserver.Json.str;

/**
 * The seed every new StubServer starts with: the three members of StubServer's SEED constants, a
 * relation in which the second shares its readings with the first, an open invitation with
 * SEED_RCODE, and the readings, report files and message listed under "seed" in catalog.json.
 */
final class Seed {

    private Seed() {
    }

    static void load(State st) {
        State.Member one = st.addMember(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD, StubServer.SEED_PID,
                StubServer.SEED_PHONE, StubServer.SEED_NICKNAME, StubServer.SEED_BIRTHDAY);
        one.empId = StubServer.SEED_EMP_ID;
        one.company = StubServer.SEED_COMPANY;
        one.email = "demo01@example.com";
        one.points = 1200;
        State.Member two = st.addMember(StubServer.SEED2_ACCOUNT, StubServer.SEED2_PASSWORD, StubServer.SEED2_PID,
                StubServer.SEED2_PHONE, StubServer.SEED2_NICKNAME, "1955/06/15");
        two.points = 300;
        st.addMember(StubServer.SEED3_ACCOUNT, StubServer.SEED3_PASSWORD, "C123456789", "0911222333", "Pat", "1990/03/03");

        State.Family shared = new State.Family();
        shared.id = st.newId("F");
        shared.main = two.id;
        shared.member = one.id;
        shared.rcode = st.newToken().substring(0, 6).toUpperCase();
        shared.created = shared.rcodeDate = State.time(System.currentTimeMillis() - 30 * State.DAY);
        shared.email = one.email;
        shared.mainNick = StubServer.SEED_NICKNAME;
        shared.memberNick = StubServer.SEED2_NICKNAME;
        shared.share = st.catalog.getAsJsonArray("shareDashboard").deepCopy();
        st.families.put(shared.id, shared);

        State.Family open = new State.Family();
        open.id = st.newId("F");
        open.main = one.id;
        open.rcode = StubServer.SEED_RCODE;
        open.created = open.rcodeDate = State.time(System.currentTimeMillis());
        open.email = "invitee@example.com";
        open.mainNick = "Invitee";
        open.memberNick = "";
        open.share = st.catalog.getAsJsonArray("shareDashboard").deepCopy();
        st.families.put(open.id, open);

        JsonObject seed = st.catalog.getAsJsonObject("seed");
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject in = e.getAsJsonObject();
            State.Record r = record(st, st.byAccount(str(in, "account")), in);
            r.tag = str(in, "tag");
            r.data = in.getAsJsonObject("data");
            r.note = str(r.data, "note");
            r.type = str(r.data, str(st.tag(r.tag), "typeField"));
            r.accessType = 6;
        }
        for (JsonElement e : seed.getAsJsonArray("reports")) {
            JsonObject in = e.getAsJsonObject();
            State.Record r = record(st, st.byAccount(str(in, "account")), in);
            r.tag = str(in, "tag");
            r.data = new JsonObject();
            r.note = str(in, "name");
            r.type = "";
            // A report given as "pdf" lines is filed as base64 text of a PDF, as an institute report is read.
            List<String> pdf = new ArrayList<>();
            for (JsonElement line : Json.list(in, "pdf")) pdf.add(Json.text(line));
            r.html = pdf.isEmpty() ? str(in, "html") : Base64.getEncoder().encodeToString(Pdf.report(pdf));
            r.accessType = (int) Json.num(in, "category");
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject in = e.getAsJsonObject();
            State.Message m = new State.Message();
            m.id = st.newId("M");
            m.to = st.byAccount(str(in, "account")).id;
            m.title = str(in, "title");
            m.text = str(in, "message");
            m.type = str(in, "type");
            m.clickAction = str(in, "click_action");
            m.url = str(in, "url");
            m.sent = State.time(System.currentTimeMillis() - (long) Json.num(in, "hoursAgo") * 60 * State.MINUTE);
            st.messages.add(m);
        }
    }

    /** A record of the member, dated "daysAgo" days back at "hour" o'clock. */
    private static State.Record record(State st, State.Member owner, JsonObject in) {
        State.Record r = new State.Record();
        r.file = st.newId("PHR");
        r.owner = owner.id;
        long day = State.parseTime(State.time(System.currentTimeMillis() - (long) Json.num(in, "daysAgo") * State.DAY).substring(0, 10), false);
        r.time = day + (long) Json.num(in, "hour") * 60 * State.MINUTE;
        r.gen = State.time(r.time);
        r.saved = r.time;
        r.source = str(in, "source");
        st.records.add(r);
        return r;
    }
}
