package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * The health assessments of the stand-in server, worked out from what a member saved: the survey
 * answers, the brief symptom rating scale and the stored blood pressure and glucose readings.
 * The scores follow the published point charts in simplified form (Framingham points for FRS, a
 * points score for diabetes risk, counted risk factors for the red-light check).
 */
final class Health {

    private final State st;

    Health(State st) {
        this.st = st;
    }

    private static boolean male(String gender) {
        return gender.equals("1");
    }

    private static double toNum(String s) {
        return num(obj("v", s), "v");
    }

    private static String plain(double v) {
        return Double.isNaN(v) ? "" : v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String answer(State.Member m, String key) {
        return m.healthAnswer == null ? "" : str(m.healthAnswer, key).replaceAll("\\.0$", "");
    }

    /** The member's newest reading of a tag (whose field filter matches when one is given). */
    private State.Record latest(State.Member m, String tag, String field, String value) {
        State.Record best = null;
        for (State.Record r : st.records) {
            if (r.owner.equals(m.id) && r.tag.equals(tag) && (field == null || value.equals(str(r.data, field)))
                    && (best == null || r.time >= best.time)) best = r;
        }
        return best;
    }

    private String latestField(State.Member m, String tag, String field) {
        State.Record r = latest(m, tag, null, null);
        return r == null ? "" : str(r.data, field);
    }

    private String fastingSugar(State.Member m) {
        State.Record r = latest(m, "Blood_Glucose", "order", "before");
        if (r == null) r = latest(m, "Blood_Glucose", null, null);
        return r == null ? "" : str(r.data, "glucose");
    }

    private String bsrsTotal(State.Member m) {
        if (m.bsrs == null) return "";
        int sum = 0;
        for (String k : m.bsrs.keySet()) sum += (int) num(m.bsrs, k);
        return String.valueOf(sum);
    }

    /** "1" when a reading lies outside the tag's low/high bounds, else "0". */
    String warning(State.Record r) {
        JsonObject tag = st.tag(r.tag);
        JsonArray fields = Json.list(tag, "fields"), low = Json.list(tag, "low"), high = Json.list(tag, "high");
        for (int i = 0; i < fields.size() && i < low.size() && i < high.size(); i++) {
            double v = num(r.data, fields.get(i).getAsString());
            if (v < low.get(i).getAsDouble() || v > high.get(i).getAsDouble()) return "1";
        }
        return "0";
    }

    // ---------------------------------------------------------------- red light

    JsonObject redLightData(State.Member m) {
        return obj("age", answer(m, "age"), "gender", answer(m, "gender"), "smoking", answer(m, "smoking"), "hdl", answer(m, "hdl"),
                "waist_circum", answer(m, "waistcircum"), "muscles_soreand_work_over_load", answer(m, "muscles_soreand_work_over_load"),
                "eyes_uncomfortable_and_work_over_load", answer(m, "eyes_uncomfortable_and_work_over_load"),
                "blood_sys", latestField(m, "Blood_Pressure", "systolic"), "blood_dia", latestField(m, "Blood_Pressure", "diastolic"),
                "ac_sugar", fastingSugar(m), "triacylglycerol", answer(m, "triacylglycerol"),
                "total_cholesterol", answer(m, "total_cholesterol"), "health_examination", answer(m, "health_examination"),
                "brief_symptom_rating_scale", bsrsTotal(m));
    }

    /** Twelve risk factors, each red ("1") or green ("0"); the counts of the last check are kept. */
    JsonObject redLight(State.Member m, JsonObject in) {
        boolean male = male(str(in, "gender"));
        double weight = toNum(latestField(m, "Weight", "weight")), height = toNum(latestField(m, "Height", "height"));
        if (Double.isNaN(weight)) weight = toNum(answer(m, "weight"));
        if (Double.isNaN(height)) height = toNum(answer(m, "height"));
        double bmi = weight / Math.pow(height / 100, 2);
        boolean work = Json.bool(in, "muscles_soreand_work_over_load") || Json.bool(in, "eyes_uncomfortable_and_work_over_load");
        Map<String, Boolean> red = new LinkedHashMap<>();
        red.put("age", num(in, "age") >= (male ? 45 : 55));
        red.put("hdl", num(in, "hdl") < (male ? 40 : 50));
        red.put("smoking", Json.bool(in, "smoking"));
        red.put("ac_sugar", num(in, "ac_sugar") >= 100);
        red.put("weighting", bmi >= 24);
        red.put("waist_circum", num(in, "waist_circum") >= (male ? 90 : 80));
        red.put("work_overload", work);
        red.put("blood_pressure", num(in, "blood_sys") >= 130 || num(in, "blood_dia") >= 85);
        red.put("triacylglycerol", num(in, "triacylglycerol") >= 150);
        red.put("total_cholesterol", num(in, "total_cholesterol") >= 200);
        red.put("health_examination", !Json.bool(in, "health_examination"));
        red.put("brief_symptom_rating_scale", num(in, "brief_symptom_rating_scale") >= 10);
        JsonObject report = new JsonObject();
        int reds = 0;
        for (Map.Entry<String, Boolean> e : red.entrySet()) {
            report.addProperty(e.getKey(), e.getValue() ? "1" : "0");
            if (e.getValue()) reds++;
        }
        JsonObject out = obj("previous_health_red_light", m.lastLights[0], "previous_health_green_light", m.lastLights[1],
                "health_red_light", String.valueOf(reds), "health_green_light", String.valueOf(12 - reds), "report", report);
        advise(out, "health", reds <= 2 ? 0 : reds <= 5 ? 1 : 2);
        advise(out, "health_examination", red.get("health_examination") ? 2 : 0);
        double bsrs = num(in, "brief_symptom_rating_scale");
        advise(out, "bsrs", bsrs >= 15 ? 2 : bsrs >= 10 ? 1 : 0);
        advise(out, "work_overload", work ? 1 : 0);
        m.lastLights = new String[]{String.valueOf(reds), String.valueOf(12 - reds)};
        return out;
    }

    /** Adds <topic>_result, _advice and _advice_eng from the catalog's advice texts. */
    private void advise(JsonObject out, String topic, int level) {
        JsonArray texts = st.catalog.getAsJsonObject("advice").getAsJsonArray(topic).get(level).getAsJsonArray();
        out.addProperty(topic + "_result", texts.get(0).getAsString());
        out.addProperty(topic + "_result_advice", texts.get(1).getAsString());
        out.addProperty(topic + "_result_advice_eng", texts.get(2).getAsString());
    }

    // ---------------------------------------------------------------- FRS and diabetes risk

    JsonObject frsData(State.Member m) {
        return obj("age", answer(m, "age"), "gender", answer(m, "gender"), "hdl", answer(m, "hdl"),
                "total_cholesterol", answer(m, "total_cholesterol"), "blood_sys", latestField(m, "Blood_Pressure", "systolic"),
                "blood_dia", latestField(m, "Blood_Pressure", "diastolic"), "smoking", answer(m, "smoking"),
                "diabetes", answer(m, "diabetes"));
    }

    private static int band(double v, double[] limits, int[] points) {
        int i = 0;
        while (i < limits.length && v >= limits[i]) i++;
        return points[i];
    }

    /** Ten-year coronary risk from Framingham points. */
    JsonObject frs(JsonObject in) {
        boolean male = male(str(in, "gender"));
        double sys = num(in, "blood_sys"), dia = num(in, "blood_dia");
        int bp = sys >= 160 || dia >= 100 ? 4 : sys >= 140 || dia >= 90 ? 3 : sys >= 130 || dia >= 85 ? 2 : sys >= 120 || dia >= 80 ? 1 : 0;
        int score = band(num(in, "age"), new double[]{35, 40, 45, 50, 55, 60, 65, 70},
                male ? new int[]{-1, 0, 1, 2, 3, 4, 5, 6, 7} : new int[]{-9, -4, 0, 3, 6, 7, 8, 8, 8})
                + band(num(in, "total_cholesterol"), new double[]{160, 200, 240, 280}, male ? new int[]{-3, 0, 1, 2, 3} : new int[]{-2, 0, 1, 1, 3})
                + band(num(in, "hdl"), new double[]{35, 45, 50, 60}, male ? new int[]{2, 1, 0, 0, -2} : new int[]{5, 2, 1, 0, -3})
                + (male ? new int[]{0, 0, 1, 2, 3} : new int[]{-3, 0, 0, 2, 3})[bp]
                + (Json.bool(in, "diabetes") ? male ? 2 : 4 : 0) + (Json.bool(in, "smoking") ? 2 : 0);
        int[] risk = male ? new int[]{2, 3, 3, 4, 5, 7, 8, 10, 13, 16, 20, 25, 31, 37, 45, 53}
                : new int[]{1, 2, 2, 2, 3, 3, 4, 4, 5, 6, 7, 8, 10, 11, 13, 15, 18, 20, 24, 27};
        int offset = male ? 1 : 2;
        double percent = risk[Math.max(0, Math.min(risk.length - 1, score + offset))];
        int grade = percent < 10 ? 1 : percent < 20 ? 2 : 3;
        return obj("fsr_estimate_score", score, "fsr_estimate_percent", percent, "fsr_estimate_grade", grade,
                "health_education_tag", "FRS" + grade);
    }

    JsonObject dmriskData(State.Member m) {
        return obj("age", answer(m, "age"), "gender", answer(m, "gender"), "waist_circum", answer(m, "waistcircum"),
                "ht_drug_history", answer(m, "taking_high_blood_pressure_drugs"), "diabetes_history", answer(m, "family_history"));
    }

    /** Diabetes risk from age, sex, waist, blood-pressure drugs and family history points. */
    JsonObject dmrisk(JsonObject in) {
        boolean male = male(str(in, "gender"));
        int score = band(num(in, "age"), new double[]{45, 55, 65}, new int[]{0, 2, 3, 4}) + (male ? 1 : 0)
                + (num(in, "waist_circum") >= (male ? 90 : 80) ? 3 : 0) + (Json.bool(in, "ht_drug_history") ? 2 : 0)
                + (Json.bool(in, "diabetes_history") ? 3 : 0);
        int grade = score < 4 ? 1 : score < 8 ? 2 : 3;
        return obj("dm_estimated_percent", Math.min(60.0, score * 3.5), "dm_estimated_grade", grade, "health_education_tag", "DM" + grade);
    }

    // ---------------------------------------------------------------- readings over time

    private List<State.Record> recent(State.Member m, String tag) {
        List<State.Record> out = new ArrayList<>();
        long from = System.currentTimeMillis() - 30 * State.DAY;
        for (State.Record r : st.records) if (r.owner.equals(m.id) && r.tag.equals(tag) && r.time >= from) out.add(r);
        out.sort((a, b) -> Long.compare(a.time, b.time));
        return out;
    }

    private static String day(long ms) {
        return State.time(ms).substring(0, 10);
    }

    /** Pulse pressure (systolic minus diastolic) of the last 30 days' blood pressure readings. */
    JsonObject bpv(State.Member m) {
        JsonArray signs = new JsonArray();
        int high = 0, low = 0, normal = 0;
        for (State.Record r : recent(m, "Blood_Pressure")) {
            double sys = num(r.data, "systolic"), dia = num(r.data, "diastolic"), diff = sys - dia;
            String msg = diff > 60 ? "high" : diff < 30 ? "low" : "";
            if (msg.equals("high")) high++;
            else if (msg.equals("low")) low++;
            else normal++;
            signs.add(obj("measure_time", r.gen, "blood_sys", plain(sys), "blood_dia", plain(dia), "msg", msg, "pressure_difference", plain(diff)));
        }
        int total = Math.max(1, high + low + normal);
        long now = System.currentTimeMillis();
        return obj("start_date", day(now - 30 * State.DAY), "end_date", day(now), "health_education_tag", high > 0 ? 2 : low > 0 ? 3 : 1,
                "high", high, "low", low, "normal", normal, "high_pct", Math.round(1000.0 * high / total) / 10.0,
                "low_pct", Math.round(1000.0 * low / total) / 10.0, "vital_sign", signs);
    }

    /** Post-prandial glucose excursion: after-meal minus before-meal glucose of the same meal and day. */
    JsonObject ppge(State.Member m) {
        Map<String, double[]> meals = new LinkedHashMap<>();
        for (State.Record r : recent(m, "Blood_Glucose")) {
            double[] pair = meals.computeIfAbsent(day(r.time) + "|" + str(r.data, "meal"), k -> new double[]{Double.NaN, Double.NaN});
            pair[str(r.data, "order").equals("after") ? 1 : 0] = num(r.data, "glucose");
        }
        JsonArray signs = new JsonArray();
        boolean anyHigh = false;
        for (Map.Entry<String, double[]> e : meals.entrySet()) {
            double[] p = e.getValue();
            boolean complete = !Double.isNaN(p[0]) && !Double.isNaN(p[1]);
            double ppge = complete ? p[1] - p[0] : Double.NaN;
            String msg = complete && ppge >= 50 ? "high" : "";
            anyHigh |= !msg.isEmpty();
            signs.add(obj("measure_date", e.getKey().substring(0, 10), "data_status", complete ? "1" : "0", "ppge", plain(ppge), "msg", msg));
        }
        long now = System.currentTimeMillis();
        return obj("start_date", day(now - 30 * State.DAY), "end_date", day(now), "health_education_tag", anyHigh ? "2" : "1", "vital_sign", signs);
    }

    /** Text for the health-report PDF: the member's last three exam reports and latest readings. */
    List<String> reportLines(State.Member m) {
        List<String> lines = new ArrayList<>();
        lines.add("Health report of " + m.nickName + " (" + m.account + "), " + State.time(System.currentTimeMillis()));
        JsonArray reports = st.catalog.getAsJsonObject("organReports").getAsJsonArray(m.account);
        for (int i = 0; reports != null && i < reports.size() && i < 3; i++) {
            JsonObject rep = reports.get(i).getAsJsonObject();
            lines.add(str(rep, "ExamineDate") + " " + str(rep, "HospitalName"));
            for (String key : rep.keySet()) {
                JsonElement e = rep.get(key);
                if (!e.isJsonArray()) continue;
                for (JsonElement x : e.getAsJsonArray()) {
                    JsonObject ex = x.getAsJsonObject();
                    lines.add("  " + str(ex, "ExamineName") + ": " + str(ex, "ExamineResult") + " " + str(ex, "ExamineUnit"));
                }
            }
        }
        for (String tag : st.tags.keySet()) {
            State.Record r = latest(m, tag, null, null);
            if (r != null) lines.add(tag + " " + st.value(tag, r.data) + " " + str(st.tag(tag), "unit") + " at " + r.gen);
        }
        return lines;
    }
}
