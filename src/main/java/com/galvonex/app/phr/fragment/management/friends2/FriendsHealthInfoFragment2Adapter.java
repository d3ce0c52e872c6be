/*
 * Binds MeasureData records into measurement cards. Each record's tag is matched by position
 * against HealthSettings.getMeasureTypes to pick a Chinese title, a unit and a value parser, and
 * the title then picks an icon through MonitorFragment.CARD_NAMES. Values are pipe-separated
 * strings, of which mostly only the first part is shown. The records list is held by reference, so
 * the owner mutates it and calls notifyDataSetChanged; any exception while binding blanks the
 * row's date, value and unit and is sent to Crashlytics.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.MeasureData;

import com.galvonex.app.phr.fragment.management.monitor.MonitorFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.session2.HealthSettings;

import org.apache.commons.lang3.StringUtils;

public class FriendsHealthInfoFragment2Adapter extends RecyclerView.Adapter<FriendsHealthInfoFragment2Adapter.HealthInfoViewHolder> {

    /**
     * The same list object the owner passes in, never copied here; its size is the item count.
     */
    private List records;

    public FriendsHealthInfoFragment2Adapter(List records) {
        this.records = records;
    }

    // 格式化日期名稱
    private String formatDate(String date) {
        // Formats the current day as MM/dd with a Taiwan locale and replaces every occurrence of
        // it in date with 今天; other days, or dates in another pattern, come back unchanged.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDate = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
        String today = simpleDate.format(calendar.getTime());

        return date.replace(today, "今天");
    }

    private int getIconRes(String title) {
        int i = 0;
        // Compares title with the first twelve CARD_NAMES entries in a fixed order and returns the
        // icon of the first match; a title matching none falls back to the icon used for entry 0.
        while (i < MonitorFragment.CARD_NAMES.length) {
            if (title.equals(MonitorFragment.CARD_NAMES[0]))
                return 2131231142;
            if (title.equals(MonitorFragment.CARD_NAMES[1]))
                return 2131231144;
            if (title.equals(MonitorFragment.CARD_NAMES[2]))
                return 2131231157;
            if (title.equals(MonitorFragment.CARD_NAMES[3]))
                return 2131231159;
            if (title.equals(MonitorFragment.CARD_NAMES[4]))
                return 2131231167;
            if (title.equals(MonitorFragment.CARD_NAMES[5]))
                return 2131231163;
            if (title.equals(MonitorFragment.CARD_NAMES[6]))
                return 2131231141;
            if (title.equals(MonitorFragment.CARD_NAMES[7]))
                return 2131231147;
            if (title.equals(MonitorFragment.CARD_NAMES[8]))
                return 2131231149;
            if (title.equals(MonitorFragment.CARD_NAMES[9]))
                return 2131231154;
            if (title.equals(MonitorFragment.CARD_NAMES[10]))
                return 2131231165;
            if (title.equals(MonitorFragment.CARD_NAMES[11]))
                return 2131231161;
            i += 1;
        }
        return 2131231142;
    }

    @Override
    public HealthInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493290, parent, false);
        return new HealthInfoViewHolder(view);
    }

    private String getTitle(String dataType) {
        HealthSettings healthSettings = HealthSettings.getInstance();
        List supportedTypes = healthSettings.getMeasureTypes();

        // Matches dataType exactly against fixed positions of the measure-type list (0 to 5 and 7
        // to 11) and returns the title of the first match. An unmatched type, or an empty list,
        // yields 血壓; a position past the list's end throws, which onBindViewHolder catches.
        for (int i = 0; i < supportedTypes.size(); i++) {
            if (dataType.equals(supportedTypes.get(0)))
                return "血壓";
            if (dataType.equals(supportedTypes.get(1)))
                return "血糖";
            if (dataType.equals(supportedTypes.get(2)))
                return "血氧";
            if (dataType.equals(supportedTypes.get(3)))
                return "體重";
            if (dataType.equals(supportedTypes.get(4)))
                return "計步";
            if (dataType.equals(supportedTypes.get(5)))
                return "體溫";
            if (dataType.equals(supportedTypes.get(7)))
                return "血紅素";
            if (dataType.equals(supportedTypes.get(8)))
                return "紅血球容積比";
            if (dataType.equals(supportedTypes.get(9)))
                return "酮體";
            if (dataType.equals(supportedTypes.get(10)))
                return "尿酸";
            if (dataType.equals(supportedTypes.get(11)))
                return "總膽固醇";
        }
        return "血壓";
    }

    private String getGlucoseValue(String value) {
        // Pattern.quote is needed because a bare | is regex alternation; for example, "110|x"
        // yields "110", and a value without | is returned whole.
        String[] tokens = value.split(Pattern.quote("|"));
        if (tokens.length >= 1)
            return tokens[0];
        return "";
    }

    private String getBloodPressureValue(String value) {
        String[] tokens = value.split(Pattern.quote("|"));
        // Two or three parts are shown as the first two joined by a slash, so "120|80|72" gives
        // "120/80". split drops trailing empty parts, so "120|80|" also gives "120/80". A single
        // part is returned as it is, and four or more parts give "".
        if ((tokens.length == 3) || (tokens.length == 2)) {
            return String.format("%s/%s", tokens[0], tokens[1]);
        } else {
            if (tokens.length == 1) return tokens[0];
            return "";
        }
    }

    private String getSpo2Value(String value) {
        // Keeps only the part before the first |, as the glucose value does.
        String[] tokens = value.split(Pattern.quote("|"));
        if (tokens.length >= 1)
            return tokens[0];

        return "";
    }

    private String getStepValue(String value) {
        // Same first-part rule: "8000|x" shows as "8000".
        String[] tokens = value.split(Pattern.quote("|"));
        if (tokens.length >= 1)
            return tokens[0];

        return "";
    }

    private String getCholesterolValue(String value) {
        // Same first-part rule as the glucose and SpO2 values.
        String[] tokens = value.split(Pattern.quote("|"));
        if (tokens.length >= 1)
            return tokens[0];
        return "";
    }

    private String getUnit(String type) {
        HealthSettings healthSettings = HealthSettings.getInstance();
        List supportedTypes = healthSettings.getMeasureTypes();

        for (int i = 0; i < supportedTypes.size(); i++) {
            if (type.equals(supportedTypes.get(0)))
                return "mmHg";
            if (type.equals(supportedTypes.get(1)))
                return "mg/dL";
            if (type.equals(supportedTypes.get(2)))
                return "%";
            if (type.equals(supportedTypes.get(3)))
                return "KG";
            if (type.equals(supportedTypes.get(4)))
                return "step";
            if (type.equals(supportedTypes.get(5)))
                return "°C";
            if (type.equals(supportedTypes.get(7)))
                return "g/dL";
            if (type.equals(supportedTypes.get(8)))
                return "%";
            if (type.equals(supportedTypes.get(9)))
                return "mmol/L";
            if (type.equals(supportedTypes.get(10)))
                return "\u03bcmol/L";
            if (type.equals(supportedTypes.get(11)))
                return "mg/dL";
        }
        return "";
    }

    private String getValueText(String type, String value) {
        HealthSettings healthSettings = HealthSettings.getInstance();
        List supportedTypes = healthSettings.getMeasureTypes();
        // Positions 0, 1, 2, 4 and 11 go through their parsers, positions 3, 5 and 7 to 10 show
        // the raw value, and an unmatched type shows nothing.
        for (int i = 0; i < supportedTypes.size(); i++) {
            if (type.equals(supportedTypes.get(0)))
                return getBloodPressureValue(value);
            else if (type.equals(supportedTypes.get(1)))
                return getGlucoseValue(value);
            else if (type.equals(supportedTypes.get(2)))
                return getSpo2Value(value);
            else if (type.equals(supportedTypes.get(3)))
                return value;
            else if (type.equals(supportedTypes.get(4)))
                return getStepValue(value);
            else if (
                    type.equals(supportedTypes.get(5)) ||
                            type.equals(supportedTypes.get(7)) ||
                            type.equals(supportedTypes.get(8)) ||
                            type.equals(supportedTypes.get(9)) ||
                            type.equals(supportedTypes.get(10))
            )
                return value;
            else if (type.equals(supportedTypes.get(11)))
                return getCholesterolValue(value);
        }
        return "";
    }


    @Override
    public void onBindViewHolder(HealthInfoViewHolder holder, int position) {
        try {
            // Title and icon are set even for records without a value; the icon is looked up from
            // the title, not from the tag.
            holder.title.setText(getTitle(((MeasureData) records.get(position)).getTag()));
            holder.icon.setImageResource(getIconRes(getTitle(((MeasureData) records.get(position)).getTag())));
            // An empty or null value marks a type with no measurement: a fixed placeholder date
            // text, --- as the value and no unit.
            if (StringUtils.isEmpty(((MeasureData) records.get(position)).getValue())) {
                holder.date.setText("近半年未量測");
                holder.value.setText("---");
                holder.unit.setText("");
            } else {
                // 設置日期
                String formatDate = formatDate(((MeasureData) records.get(position)).getDate().substring(5, 16));
                holder.date.setText(formatDate);
                holder.value.setText(getValueText(((MeasureData) records.get(position)).getTag(), ((MeasureData) records.get(position)).getValue()));
                holder.unit.setText(getUnit(((MeasureData) records.get(position)).getTag()));
            }
        } catch (Exception e) {
            // The title and icon set before the failure are kept; only date, value and unit are
            // cleared, and the exception is also reported to Crashlytics.
            holder.date.setText("");
            holder.value.setText("");
            holder.unit.setText("");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so it reflects the owner's changes after a notify.
        return records.size();
    }

    /**
     * Looks up the five row views once per inflated row, so binding only has to set their content.
     */
    static class HealthInfoViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        // 日期
        TextView date;
        // 數值與單位
        TextView value;
        TextView unit;

        HealthInfoViewHolder(View view) {
            super(view);
            icon = view.findViewById(2131297462);
            title = view.findViewById(2131298254);
            date = view.findViewById(2131298190);
            value = view.findViewById(2131298258);
            unit = view.findViewById(2131298255);
        }
    }
}
