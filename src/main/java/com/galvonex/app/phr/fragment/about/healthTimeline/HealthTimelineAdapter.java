/*
 * Shows a date-grouped health timeline in a RecyclerView, one row per group and one card per
 * record inside that row. Each element of the backing list is cast to
 * MeasureListResponse.MeasureGroup. The first eight characters of the group's title become the
 * row's date header. Records whose type code is "6" get a measurement card filled by
 * bindMeasurementView, and records with code "9" get a detail card filled by bindDetailView.
 * Records with any other code get no card. Both binders reach their record again through the group
 * and record indexes that onBindViewHolder passes in, and setItems swaps the list and redraws
 * every row.
 */
package com.galvonex.app.phr.fragment.about.healthTimeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.health.DebouncedClickListener;

import app.phr.response.MeasureListResponse;

/**
 * Adapter whose rows are built at bind time: each bind clears the row's container and inflates a
 * new card for each record, so cards are never reused between rows.
 */
public class HealthTimelineAdapter extends RecyclerView.Adapter<HealthTimelineAdapter.TimelineViewHolder> {




    /**
     * Holds the two views every row needs: the date header text and the vertical container that
     * receives one inflated card per record.
     */
    class TimelineViewHolder extends RecyclerView.ViewHolder{
        TextView dateView;
        LinearLayout contentLayout;

        TimelineViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.item_timeline_date);
            contentLayout = itemView.findViewById(R.id.item_timeline_content_layout);
        }
    }

    /**
     * Raw list shared by every bind method through indexes. Each element must be a MeasureGroup
     * whose getItems() holds MeasureListItem objects, or the casts in the binders throw
     * ClassCastException.
     */
    private ArrayList items;
    /**
     * Used for string resources and the medicine drawable. It is also cast to MainActivity when a
     * drug entry is clicked, so it must be that activity for clicks to work.
     */
    private Context context;

    public HealthTimelineAdapter(Context context,ArrayList items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Turns a numeric type code string into a fixed Traditional Chinese label. Any code outside
     * "1" to "17" falls through to the default label, and a null code throws NullPointerException
     * because Java's string switch calls hashCode on it.
     */
    private String mapRecordTypeName(String phrType) {
        switch (phrType) {
            case "1":
                return "用藥紀錄";
            case "2":
                return "居家訪視";
            case "3":
                return "服務轉介";
            case "4":
                return "會員轉案";
            case "5":
                return "藥事安全";
            case "6":
                return "生理量測資料";
            case "7":
                return "收案評估";
            case "8":
                return "健康服務記錄";
            case "9":
                return "健康存摺";
            case "10":
                return "健康檢查報告";
            case "11":
                return "出院病摘";
            case "12":
                return "血液檢驗";
            case "13":
                return "門診病歷";
            case "14":
                return "影像報告";
            case "15":
                return "早期失智症篩檢量表";
            case "16":
                return "心情溫度計";
            case "17":
                return "進階健康報表";
            default:
                return "個人量測";
        }
    }

    /**
     * Fills one measurement card. The record's value and unit fields hold pipe-separated lists
     * that line up by position, and the title joins the type label with the translated tag.
     */
    private void bindMeasurementView(View view, int groupIndex, int subIndex) {
        TextView titleTextView = view.findViewById(R.id.record_title);
        TextView dateTextView = view.findViewById(R.id.record_date);
        TextView contentTextView;
        // The fields are cleared first, so a date that fails to parse leaves the date field empty
        // instead of showing the layout's own text.
        titleTextView.setText("");
        dateTextView.setText("");

        MeasureListResponse.MeasureListItem item = (MeasureListResponse.MeasureListItem) ((MeasureListResponse.MeasureGroup) items.get(groupIndex)).getItems().get(subIndex);

        String phrType = item.getPhrType();
        String itemTag = item.getTag();
        // split takes a regex, and a bare "|" is an empty alternation that would split between
        // every character, so the pipe is quoted. For example "120|80|72" becomes ["120", "80",
        // "72"].
        String[] values = item.getValue().split(Pattern.quote("|"));
        String[] units = item.getUnit().split(Pattern.quote("|"));

        // For example, type code "6" with tag "Blood_Pressure" gives the label for "6", then " -
        // ", then the translated name for blood pressure.
        String titleText = mapRecordTypeName(phrType) + " - " + translateItemName(itemTag);
        titleTextView.setText(titleText);

        SimpleDateFormat originalFormat;
        // Determine which format to use based on the length of the date string
        String measurementDateStr = item.getMeasurementDate();

        // Exactly 14 characters is read as a timestamp that includes seconds. Any other length is
        // parsed with the minute-precision pattern, and a string that does not fit it fails in
        // parse below.
        if (measurementDateStr.length() == 14) {
            originalFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        } else {
            originalFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
        }

        // A parse failure is only printed to the log, and the date field stays empty from the
        // clearing step above.
        try {
            Date date = originalFormat.parse(measurementDateStr);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TAIWAN);

            dateTextView.setText(newFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Content lines are appended without clearing first. That is enough because
        // onBindViewHolder inflates a new, empty card before every call.
        LinearLayout linearLayout = view.findViewById(R.id.record_content);

        // Values, units and the three names are paired by index, so the i-th value is labelled
        // with names[i] and units[i], in systolic, diastolic, pulse order.
        if (itemTag.equals("Blood_Pressure")) {
            // The order of this array fixes the label order: systolic first, then diastolic, then
            // pulse.
            String[] names = {context.getString(R.string.string_systolic_number), context.getString(R.string.string_diastolic_number), context.getString(R.string.string_pulse_number)  };

            for (int i = 0; i < values.length; i++) {
                contentTextView = new TextView(view.getContext());

                // For example, values[0]="120" gives "120 " + names[0] + " " + units[0], with the
                // number first so the spans below can mark just that prefix.
                String fullText = values[i] + " " + names[i] + " " + units[i];
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
                // The whole line gets size 16 (the true flag makes it density-independent pixels).
                // Only the span from 0 to values[i].length(), the number itself, is coloured and
                // bolded.
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#05AEAE")), 0, values[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, values[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentTextView.setText(spannableStringBuilder);
                // View ids start at 1 and follow value order, so the first value's view has id 1,
                // the second id 2, and so on, all within this card.
                contentTextView.setId(i + 1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                contentTextView.setLayoutParams(layoutParams);
                linearLayout.addView(contentTextView);
            }
        } else {
            // Other tags show only the first value and first unit, so any further pipe segments
            // are left out. The styling matches the blood-pressure lines.
            contentTextView = new TextView(view.getContext());
            String fullText = values[0] + " " + units[0];
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#05AEAE")), 0, values[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, values[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTextView.setText(spannableStringBuilder);
            contentTextView.setId(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            contentTextView.setLayoutParams(layoutParams);
            linearLayout.addView(contentTextView);
        }
    }

    /**
     * Fills one detail card. The record's value is a JSON object whose "description" is parsed
     * again according to the tag: as plain text, a JSON array or a JSON object.
     */
    private void bindDetailView(View view, int groupIndex, int subIndex) {
        TextView titleTextView = view.findViewById(R.id.record_detail_title);
        TextView dateTextView = view.findViewById(R.id.record_detail_date);
        titleTextView.setText("");
        dateTextView.setText("");
        TextView add;

        MeasureListResponse.MeasureListItem item = (MeasureListResponse.MeasureListItem) ((MeasureListResponse.MeasureGroup) items.get(groupIndex)).getItems().get(subIndex);
        String phrType = item.getPhrType();
        String itemTag = item.getTag();
        String itemValue = item.getValue();

        item.getSource();

        String titleText = mapRecordTypeName(phrType) + " - " + translateItemName(itemTag);
        titleTextView.setText(titleText);
        String title = "";
        String description = "";



        // The date is read as yyyyMMdd only. DateFormat.parse(String) starts at the beginning and
        // does not have to consume the whole string, so any trailing time digits do not stop the
        // parse.
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        try {
            Date date = originalDateFormat.parse(item.getMeasurementDate());
            SimpleDateFormat newDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);

            dateTextView.setText(newDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LinearLayout linearLayout = view.findViewById(R.id.record_detail_content);



        // All five keys are read with getString, which throws when a key is missing. Reads stop at
        // the first missing key, so if "start" is absent, title is set but description stays "".
        try {
            JSONObject jsonObject = new JSONObject(itemValue);
            title = jsonObject.getString("title");
            jsonObject.getString("start");
            jsonObject.getString("end");
            description = jsonObject.getString("description");
            jsonObject.getString("organization");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the tags listed below add content lines, and any other tag leaves the card with
        // just its title and date.
        switch (itemTag) {
            // Allergy-style rendering: the parsed title is shown as a bold blue line, then the
            // description as plain black text.
            case "ALDM":
                add = new TextView(view.getContext());
                add.setTextColor(Color.parseColor("#4FA7F4"));
                add.setTypeface(add.getTypeface(), android.graphics.Typeface.BOLD);
                add.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                add.setText(title);
                linearLayout.addView(add);

                TextView content1 = new TextView(view.getContext());
                content1.setTextColor(Color.BLACK);
                content1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                content1.setText(description);
                linearLayout.addView(content1);
                break;
            // These three tags use the same title-plus-plain-description layout as ALDM.
            case "VADM":
            case "IADM":
            case "DADM":
                add = new TextView(view.getContext());
                add.setTextColor(Color.parseColor("#4FA7F4"));
                add.setTypeface(add.getTypeface(), android.graphics.Typeface.BOLD);
                add.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                add.setText(title);
                linearLayout.addView(add);

                TextView content2 = new TextView(view.getContext());
                content2.setTextColor(Color.BLACK);
                content2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                content2.setText(description);
                linearLayout.addView(content2);
                break;
            // For these tags the description must be a JSON array of advice objects, and every
            // object needs all six Advice_ keys. All objects are parsed before anything is drawn,
            // so one bad entry leaves only the title line on the card.
            case "DTDM":
            case "HPDM":
            case "OPDM":
            case "TCDM":
                add = new TextView(view.getContext());
                add.setTextColor(Color.parseColor("#4FA7F4"));
                add.setTypeface(add.getTypeface(), android.graphics.Typeface.BOLD);
                add.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                add.setText(title);
                linearLayout.addView(add);

                ArrayList<MeasureListResponse.MeasureHeader> advices = new ArrayList<>();

                try {


                    JSONArray jsonArray = new JSONArray(description);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String adviceDate = jsonObject.getString("Advice_Date");
                        String adviceCode = jsonObject.getString("Advice_Code");
                        String adviceName = jsonObject.getString("Advice_Name");
                        String adviceQuantity = jsonObject.getString("Advice_Quantity");
                        String adviceDay = jsonObject.getString("Advice_Day");
                        String adviceURL = jsonObject.getString("Advice_URL");

                        advices.add(new MeasureListResponse.MeasureHeader(adviceDate, adviceCode, adviceName, adviceQuantity, adviceDay, adviceURL));
                    }

                    // Two passes split the entries: the first draws each entry whose getName() is
                    // not 10 characters long as a plain black line, and the second draws entries
                    // with exactly 10 characters as clickable drug lines. Plain lines therefore
                    // always come before drug lines, whatever the order in the JSON.
                    for (int i = 0; i < advices.size(); i++) {
                        if (advices.get(i).getName().length() != 10) {
                            TextView dateText = new TextView(view.getContext());
                            dateText.setTextColor(Color.BLACK);
                            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            dateText.setText(advices.get(i).getUnitName());
                            linearLayout.addView(dateText);
                        }
                    }
                    for (int i = 0; i < advices.size(); i++) {
                        if (advices.get(i).getName().length() == 10) {

                            // A final copy of the loop index is captured, because the anonymous
                            // listener can only read effectively final locals.
                            final int index = i;
                            String text = advices.get(i).getUnitName();
                            TextView textView = new TextView(view.getContext());
                            textView.setTextColor(Color.parseColor("#4FA7F4"));
                            textView.setTypeface(textView.getTypeface(), android.graphics.Typeface.BOLD);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            textView.setPadding(6, 6, 6, 6);
                            // setCompoundDrawables draws nothing for a drawable without bounds, so
                            // fixed bounds of 42 by 57 pixels are set before the icon is attached
                            // on the left.
                            Drawable drawable = context.getDrawable(R.drawable.medicine_icon);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, 42, 57);
                                textView.setCompoundDrawables(drawable, null, null, null);

                                textView.setCompoundDrawablePadding(10);
                            }
                            textView.setText(text);

                            // The click builds a HealthDrugInfoFragment with the entry's getName()
                            // value under "drugCode" and hands it to
                            // MainActivity.addFullContentFragment. The debounced base class calls
                            // onThrottledClick in place of onClick.
                            textView.setOnClickListener(new DebouncedClickListener() {
                                @Override
                                public void onThrottledClick(View v) {
                                    Fragment fragment = new HealthDrugInfoFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("drugCode", advices.get(index).getName());
                                    fragment.setArguments(bundle);
                                    ((MainActivity) context).addFullContentFragment(fragment);
                                }
                            });
                            linearLayout.addView(textView);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The description is a JSON object, and each key/value pair becomes one "key: value"
            // line, in the order that keys() yields.
            case "PVDM":
                try {
                    JSONObject jsonObject = new JSONObject(description);

                    // 遍历键值对
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);

                        String fullText = key + ": " + value;

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);

                        // The span end key.length() + 1 takes in the colon. For example, key "BMI"
                        // (length 3) colours and bolds characters 0 to 4, which is "BMI:", and
                        // leaves the value black.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4FA7F4")), 0, key.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, key.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        TextView textView = new TextView(view.getContext());
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        textView.setText(spannableStringBuilder);
                        linearLayout.addView(textView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The description is a JSON array of examination objects, and each needs Examine_Name,
            // Examine_Value and Examine_Reference. As with the advice list, every entry is parsed
            // before any line is drawn.
            case "EADM":
                ArrayList<MeasureListResponse.MeasureCode> measureCodes = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(description);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String examineName = jsonObject.getString("Examine_Name");
                        String examineValue = jsonObject.getString("Examine_Value");
                        String examineReference = jsonObject.getString("Examine_Reference");

                        measureCodes.add(new MeasureListResponse.MeasureCode(examineName, examineValue, examineReference));
                    }

                    for (int i = 0; i < measureCodes.size(); i++) {
                        TextView textView = new TextView(view.getContext());

                        // The line comes from a string resource format that takes getCode(),
                        // getName() and getUnit() in that order. The spans below colour and bold
                        // the first getCode().length() characters of the result.
                        String fullText = String.format(context.getString(R.string.size_variable_string_1), measureCodes.get(i).getCode(), measureCodes.get(i).getName(), measureCodes.get(i).getUnit());
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
                        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4FA7F4")), 0, measureCodes.get(i).getCode().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, measureCodes.get(i).getCode().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableStringBuilder);
                        // Ids start at 1 and follow array order, the same numbering the
                        // measurement lines use.
                        textView.setId(i + 1);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        textView.setLayoutParams(layoutParams);
                        linearLayout.addView(textView);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Maps a record tag to a Traditional Chinese display name. "Steps" and "StepManual" share a
     * label, the combined tag "Hb,HCT" has its own label, and any unknown tag is returned
     * unchanged.
     */
    private String translateItemName(String itemName) {
        switch (itemName) {
            case "Temperature":
                return "體溫";
            case "BMI":
                return "BMI";
            case "Blood_Pressure":
                return "血壓";
            case "Blood_Glucose":
                return "血糖";
            case "Hb":
                return "血紅素";
            case "HCT":
                return "紅血球容積比";
            case "TC":
                return "總膽固醇";
            case "Cholesterol":
                return "膽固醇";
            case "SpO2":
                return "血氧";
            case "Urine":
                return "尿酸";
            case "Sobriety":
                return "酒測";
            case "Steps":
                return "計步";
            case "StepManual":
                return "計步";
            case "Weight":
                return "體重";
            case "Hb,HCT":
                return "血紅素,紅血球容積比";
            case "Height":
                return "身高";
            case "HbA1c":
                return "糖化血色素";
            case "Keto":
                return "酮體";
            case "PVDM":
                return "成人預防保健結果";
            case "EADM":
                return "檢驗檢查結果資料";
            case "IADM":
                return "影像或病理檢查報告資料";
            case "VADM":
                return "預防接種資料";
            case "ALDM":
                return "過敏資料";
            case "DADM":
                return "器捐或安寧緩和醫療意願";
            case "DTDM":
                return "牙醫門診資料";
            case "HPDM":
                return "住院資料";
            case "OPDM":
                return "西醫門診資料";
            case "TCDM":
                return "中醫門診資料";
            default:
                return itemName;
        }
    }

    /**
     * Rebuilds a whole row. Every lookup reads the group through holder.getAdapterPosition(), and
     * that same index is passed to the card binders.
     */
    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        holder.dateView.setText("");


        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            // The group title must have at least 8 characters, or substring throws
            // StringIndexOutOfBoundsException. Those first 8 characters are parsed as yyyyMMdd.
            Date date = originalFormat.parse(((MeasureListResponse.MeasureGroup) items.get(holder.getAdapterPosition())).getTitle().substring(0, 8));
            // EEEE gives the full weekday name, and Locale.TAIWAN makes the weekday come out in
            // that locale's language.
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.TAIWAN);

            String formattedDate = newFormat.format(date);
            holder.dateView.setText(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rows are recycled, so without this the cards of the group last shown in this holder
        // would stay above the new group's cards.
        holder.contentLayout.removeAllViews();

        // Records are walked in list order, so cards appear in the same order as the group's
        // items. Type codes other than "6" and "9" add nothing.
        for (int j = 0; j < ((MeasureListResponse.MeasureGroup) items.get(holder.getAdapterPosition())).getItems().size(); j++) {
            switch (((MeasureListResponse.MeasureListItem) ((MeasureListResponse.MeasureGroup) items.get(holder.getAdapterPosition())).getItems().get(j)).getPhrType()) {
                case "6": // 生理量測資料
                    // The container's parent is passed only so the card's layout parameters can be
                    // worked out, and attachToRoot is false. The card is added to the container by
                    // hand before it is bound.
                    View measurementView = LayoutInflater.from(holder.contentLayout.getContext())
                            .inflate(R.layout.item_record_measurement, (ViewGroup) holder.contentLayout.getParent(), false);
                    holder.contentLayout.addView(measurementView);
                    bindMeasurementView(measurementView, holder.getAdapterPosition(), j);
                    break;
                case "9": // 健康存摺
                    View detailView = LayoutInflater.from(holder.contentLayout.getContext())
                            .inflate(R.layout.item_record_detail, (ViewGroup) holder.contentLayout.getParent(), false);
                    holder.contentLayout.addView(detailView);
                    bindDetailView(detailView, holder.getAdapterPosition(), j);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);
        return new TimelineViewHolder(itemView);
    }

    /**
     * Swaps in the new list and redraws every row. Any exception raised here is reported to
     * Crashlytics and is not thrown to the caller.
     */
    public void setItems(ArrayList items) {
        try {
            this.items = items;
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the number of groups, so items must not be null by the time
        // RecyclerView asks for it.
        return items.size();
    }
}
