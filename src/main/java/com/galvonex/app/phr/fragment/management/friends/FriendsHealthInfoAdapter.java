/*
 * Binds a family member's latest reading for each measurement type into RecyclerView rows, each
 * with a reminder button. A row's MeasureData tag is matched against positions in HealthSettings'
 * measure type list to pick a Chinese display name, a unit and a value format. That display name
 * then picks the icon through MonitorFragment.CARD_NAMES. The value helpers split the stored value
 * on "|" and keep one or two leading fields. Tapping the reminder button calls back into the
 * owning FriendsHealthInfoFragment, which marks the item and asks this adapter to rebind the row.
 */
package com.galvonex.app.phr.fragment.management.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.fragment.management.monitor.MonitorFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.model2.MeasureData;
import app.session2.HealthSettings;
import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;

public class FriendsHealthInfoAdapter extends RecyclerView.Adapter<FriendsHealthInfoAdapter.ViewHolder> {
    /**
     * This is the fragment's own records list, read directly on every bind, so the fragment must
     * change it in place and then notify this adapter.
     */
    private List items;
    /**
     * A weak reference, so the adapter does not keep the fragment reachable by itself; the click
     * handler reads it back on each tap.
     */
    private WeakReference fragmentRef;

    /**
     * Holds the six row views found once when a row is inflated, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView dateText;
        TextView valueText;
        TextView unitText;
        ImageView actionIcon;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(2131297462);
            nameText = itemView.findViewById(2131298254);
            dateText = itemView.findViewById(2131298190);
            valueText = itemView.findViewById(2131298258);
            unitText = itemView.findViewById(2131298255);
            actionIcon = itemView.findViewById(2131297474);
        }
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public FriendsHealthInfoAdapter(List items, FriendsHealthInfoFragment fragment) {
        this.items = items;
        fragmentRef = new WeakReference(fragment);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tablets and phones inflate different row layouts, and both must contain every view id
        // that ViewHolder looks up.
        View v = LayoutInflater.from(parent.getContext())
                .inflate((AppUtils.isTablet() ? 2131493291 : 2131493290), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The type name computed from the tag is used twice: as the row title and as the key
            // that picks the icon.
            holder.nameText.setText(getTypeName(((MeasureData)items.get(position)).getTag()));
            holder.icon.setImageResource(getIconResource(getTypeName(((MeasureData)items.get(position)).getTag())));

            // A null or empty value means there is no reading, so the row shows the
            // not-measured-in-half-a-year text, three dashes and no unit.
            if(StringUtils.isEmpty(((MeasureData)items.get(position)).getValue())){
                holder.dateText.setText("近半年未量測");
                holder.valueText.setText("---");
                holder.unitText.setText("");
            }else {
                // Keeps characters 5 to 15 of the stored date. A null date or one shorter than 16
                // characters throws and lands in the catch below, which blanks the row.
                String time = ((MeasureData)items.get(position)).getDate().substring(5, 16);
                time = formatToday(time);
                holder.dateText.setText(time);

                // Value and unit are both chosen by the tag's position in the measure type list;
                // for example, a tag at position 0 with value 120|80|70 shows 120/80 with mmHg.
                holder.valueText.setText(getDisplayValue(((MeasureData)items.get(position)).getTag(), ((MeasureData)items.get(position)).getValue()));
                holder.unitText.setText(getUnit(((MeasureData)items.get(position)).getTag()));
            }


            // Rows already reminded get one icon and no click handler. The listener is cleared
            // explicitly because a recycled holder can still carry the handler of the row it
            // showed before.
            if(((MeasureData)items.get(position)).isRemind()){
                holder.actionIcon.setImageResource(2131231211);
                holder.actionIcon.setOnClickListener(null);
            }else{
                holder.actionIcon.setImageResource(2131231212);
                // position is the binding position captured here, and the range check inside
                // guards against the list having shrunk before the tap.
                holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 點擊後，通知FriendsHealthInfoFragment做事，鎖起來點擊事件
                        if(position >= 0 && position < items.size()){
                            ((FriendsHealthInfoFragment)fragmentRef.get()).onRecordChecked(position, ((MeasureData)items.get(position)).getTag());
                            holder.actionIcon.setOnClickListener(null);
                            Toast.makeText(((FriendsHealthInfoFragment)fragmentRef.get()).getContext(), 2131886656, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any failure while binding, such as a short date or a measure type list with too few
            // entries, leaves blank texts and no reminder handler. The exception is reported to
            // Crashlytics instead of ending the app.
            holder.dateText.setText("");
            holder.valueText.setText("");
            holder.unitText.setText("");
            holder.actionIcon.setOnClickListener(null);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e) ;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Compares the tag with entries 0 to 5 and 7 to 11 of the measure type list, so a non-empty
     * list needs at least twelve entries. Each pass makes the same comparisons, so the first pass
     * decides. An empty list skips the loop and, like an unmatched tag, yields the blood pressure
     * name.
     */
    private String getTypeName(String tag){
        List measureTypes = HealthSettings.getInstance().getMeasureTypes();
        for(int i = 0; i < measureTypes.size(); i++){
            if(tag.equals(measureTypes.get(0))) return "血壓";
            if(tag.equals(measureTypes.get(1))) return "血糖";
            if(tag.equals(measureTypes.get(2))) return "血氧";
            if(tag.equals(measureTypes.get(3))) return "體重";
            if(tag.equals(measureTypes.get(4))) return "計步";
            if(tag.equals(measureTypes.get(5))) return "體溫";
            if(tag.equals(measureTypes.get(7))) return "血紅素";
            if(tag.equals(measureTypes.get(8))) return "紅血球容積比";
            if(tag.equals(measureTypes.get(9))) return "酮體";
            if(tag.equals(measureTypes.get(10))) return "尿酸";
            if(tag.equals(measureTypes.get(11))) return "總膽固醇";
        }
        return "血壓";
    }

    /**
     * 首值
     * @param input
     * @return
     */
    private String firstField(String input){
        // Pattern.quote makes "|" a literal separator rather than regex alternation, so 98|x gives
        // 98. Input made only of separators splits into an empty array, which is why the length
        // check returns an empty string.
        String[] spList  = input.split(Pattern.quote("|"));
        if(spList.length >= 1) return spList[0];
        return "";
    }

    /**
     * 回傳前兩值，以/連接
     * @param input
     * @return
     */
    private String parseDateRange(String input) {
        // Two or three fields give the first two joined by "/", so 120|80|70 gives 120/80. One
        // field is returned as is; split drops trailing empty fields, so 120| gives 120. Zero
        // fields, or four or more, give an empty string.
        String[] spList  = input.split(Pattern.quote("|"));
        String result = "";
        if(spList.length == 3 || spList.length == 2){
            result = spList[0] + "/" + spList[1];
        }else if(spList.length == 1){
            result = spList[0];
        }
        return result;
    }

    /**
     * 首值 分隔
     * @param input
     * @return
     */
    private String firstValue(String input) {
        // Same split and first-field rule as firstField; getDisplayValue uses it for the tag at
        // position 2.
        String[] spList  = input.split(Pattern.quote("|"));
        if(spList.length >= 1) return spList[0];
        return "";
    }

    /**
     * 首值 分隔
     * @param input
     * @return
     */
    private String firstSource(String input){
        // Same first-field rule as firstField; getDisplayValue uses it for the tag at position 4.
        String[] spList  = input.split(Pattern.quote("|"));
        if(spList.length >= 1) return spList[0];
        return "";
    }

    /**
     * 首值 分隔
     * @param input
     * @return
     */
    private String firstWarning(String input){
        // Same first-field rule as firstField; getDisplayValue uses it for the tag at position 11.
        String[] spList  = input.split(Pattern.quote("|"));
        if(spList.length >= 1) return spList[0];
        return "";
    }

    /**
     * Uses the same positional matching as getTypeName but returns a unit string, and an unmatched
     * tag or an empty list gives an empty unit.
     */
    private String getUnit(String tag){
        List measureTypes = HealthSettings.getInstance().getMeasureTypes();
        for(int i = 0; i < measureTypes.size(); i++){
            if(tag.equals(measureTypes.get(0))) return "mmHg";
            if(tag.equals(measureTypes.get(1))) return "mg/dL";
            if(tag.equals(measureTypes.get(2))) return "%";
            if(tag.equals(measureTypes.get(3))) return "KG";
            if(tag.equals(measureTypes.get(4))) return "step";
            if(tag.equals(measureTypes.get(5))) return "\u00b0C";
            if(tag.equals(measureTypes.get(7))) return "g/dL";
            if(tag.equals(measureTypes.get(8))) return "%";
            if(tag.equals(measureTypes.get(9))) return "mmol/L";
            if(tag.equals(measureTypes.get(10))) return "\u03bcmol/L";
            if(tag.equals(measureTypes.get(11))) return "mg/dL";
        }

        return "";
    }

    /**
     * 取得要顯示數值
     * @param type
     * @param dbValue
     * @return
     */
    private String getDisplayValue(String type, String dbValue){
        // Position 0 keeps two fields through parseDateRange. Positions 1 to 4 and 11 keep the
        // first field, and positions 5 and 7 to 10 show the stored value unchanged. Anything else
        // gives an empty string.
        List measureTypes = HealthSettings.getInstance().getMeasureTypes();

        for(int i = 0; i < measureTypes.size(); i++){
            if(type.equals(measureTypes.get(0))) return parseDateRange(dbValue);
            if(type.equals(measureTypes.get(1))) return firstField(dbValue);
            if(type.equals(measureTypes.get(2))) return firstValue(dbValue);
            if(type.equals(measureTypes.get(3))) return firstPart(dbValue);
            if(type.equals(measureTypes.get(4))) return firstSource(dbValue);
            if(type.equals(measureTypes.get(5))) return dbValue;
            if(type.equals(measureTypes.get(7))) return dbValue;
            if(type.equals(measureTypes.get(8))) return dbValue;
            if(type.equals(measureTypes.get(9))) return dbValue;
            if(type.equals(measureTypes.get(10))) return dbValue;
            if(type.equals(measureTypes.get(11))) return firstWarning(dbValue);
        }
        return "";
    }

    /**
     * 首值 分隔
     * @param input
     * @return
     */
    private String firstPart(String input){
        // Same first-field rule as firstField; getDisplayValue uses it for the tag at position 3.
        String[] spList  = input.split(Pattern.quote("|"));
        if(spList.length >= 1) return spList[0];
        return "";
    }

    /**
     * 根據量測型態，取得該型態icon
     * @param typeName 量測型態
     * @return  對應量測型態的icon
     */
    private int getIconResource(String typeName) {
        // typeName is the display name from getTypeName, not the tag, and it is compared with
        // MonitorFragment.CARD_NAMES entries 0 to 11. An unmatched name or an empty array falls
        // back to the same drawable as entry 0.
        for (int i = 0; i < MonitorFragment.CARD_NAMES.length; i++) {
            if (typeName.equals(MonitorFragment.CARD_NAMES[0])) return 2131231142;
            if (typeName.equals(MonitorFragment.CARD_NAMES[1])) return 2131231144;
            if (typeName.equals(MonitorFragment.CARD_NAMES[2])) return 2131231157;
            if (typeName.equals(MonitorFragment.CARD_NAMES[3])) return 2131231159;
            if (typeName.equals(MonitorFragment.CARD_NAMES[4])) return 2131231167;
            if (typeName.equals(MonitorFragment.CARD_NAMES[5])) return 2131231163;
            if (typeName.equals(MonitorFragment.CARD_NAMES[6])) return 2131231141;
            if (typeName.equals(MonitorFragment.CARD_NAMES[7])) return 2131231147;
            if (typeName.equals(MonitorFragment.CARD_NAMES[8])) return 2131231149;
            if (typeName.equals(MonitorFragment.CARD_NAMES[9])) return 2131231154;
            if (typeName.equals(MonitorFragment.CARD_NAMES[10])) return 2131231165;
            if (typeName.equals(MonitorFragment.CARD_NAMES[11])) return 2131231161;
        }
        return 2131231142;
    }

    /**
     * 遇到今天的日期，都要改成今天
     * @param date 日期
     * @return 替換後的日期字串
     */
    private String formatToday(String date){
        // Formats the device's current date as MM/dd and replaces every occurrence of it in the
        // given text with the word for today. Text without today's month and day comes back
        // unchanged.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.TAIWAN);
        String today = sdf.format(cal.getTime());
        return date.replace(today, "今天");
    }

}
