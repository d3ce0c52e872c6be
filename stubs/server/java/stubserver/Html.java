package stubserver;

import java.util.List;

import static stubserver.Json.str;

/**
 * The HTML pages the stand-in returns as "phr" for Access_PHR_Data_Web: one reading, or a table
 * of the readings in a date range.
 */
final class Html {

    private Html() {
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static String row(State st, State.Record r) {
        return "<tr><td>" + escape(r.gen) + "</td><td>" + escape(str(st.tag(r.tag), "nameTW")) + "</td><td>"
                + escape(st.value(r.tag, r.data)) + " " + escape(str(st.tag(r.tag), "unit")) + "</td><td>" + escape(r.source)
                + "</td><td>" + escape(r.note) + "</td></tr>";
    }

    static String record(State st, State.Record r) {
        return page(str(st.tag(r.tag), "nameTW") + " " + r.gen, "<table>" + row(st, r) + "</table>");
    }

    static String table(State st, String owner, List<State.Record> records) {
        StringBuilder rows = new StringBuilder();
        for (State.Record r : records) rows.append(row(st, r));
        return page(owner, "<table>" + rows + "</table>");
    }
}
