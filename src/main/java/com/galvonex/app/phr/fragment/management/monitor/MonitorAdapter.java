/*
 * RecyclerView adapter that shows one card per MonitorData entry: a type icon, the latest value
 * and unit, a date, advice and a condition-level icon, or an empty-state text when the entry has
 * no data. It reads the list given to its constructor directly and casts each raw element to
 * MonitorData, so every element must be one. Card taps go back to the owning MonitorFragment.
 * Cards with data call openRecord, while empty cards and the add area build an
 * AddMeasureOptionFragment, with arguments taken from the type name, and pass it to openFragment.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.AppUtils;

public class MonitorAdapter extends RecyclerView.Adapter<MonitorAdapter.MonitorViewHolder> {

    private Context context;
    /**
     * The caller's list is kept as is, not copied. Binding and clicks index straight into it, so
     * the caller must notify the adapter after changing it.
     */
    private ArrayList dataList;
    /**
     * Held weakly so the adapter does not keep the fragment alive; the click handlers read it back
     * with get().
     */
    private WeakReference fragmentRef;

    public MonitorAdapter(Context context, ArrayList dataList, MonitorFragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.fragmentRef = new WeakReference(fragment);
    }

    @NonNull
    @NotNull
    @Override
    public MonitorViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        // Tablet and phone use different item layouts, and both must contain every id the view
        // holder looks up.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppUtils.isTablet() ? 2131493303 : 2131493302, parent, false);
        MonitorViewHolder holder = new MonitorViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Compares typeName with entries 0 through 12 of MonitorFragment.CARD_NAMES in that order and
     * returns the icon paired with the first match. Every pass of the loop makes the same
     * comparisons, so only the first pass can return. A name that matches none, or an empty
     * CARD_NAMES, falls back to the icon used for entry 0.
     */
    private int getIconForType(String typeName) {
        for (int i = 0; i < MonitorFragment.CARD_NAMES.length; i++) {
            if (typeName.equals(MonitorFragment.CARD_NAMES[0])) {
                return 2131231142;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[1])) {
                return 2131231144;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[2])) {
                return 2131231157;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[3])) {
                return 2131231159;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[4])) {
                return 2131231167;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[5])) {
                return 2131231163;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[6])) {
                return 2131231141;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[7])) {
                return 2131231147;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[8])) {
                return 2131231149;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[9])) {
                return 2131231154;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[10])) {
                return 2131231165;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[11])) {
                return 2131231161;
            } else if (typeName.equals(MonitorFragment.CARD_NAMES[12])) {
                return 2131231151;
            }
        }
        return 2131231142;
    }

    /**
     * Levels 0 to 3 each have their own icon; any other level, negatives included, gets the
     * level-0 icon.
     */
    private int getIconForLevel(int level) {
        if (level == 0) {
            return 2131231219;
        } else if (level == 1) {
            return 2131231220;
        } else if (level == 2) {
            return 2131231218;
        } else if (level == 3) {
            return 2131231217;
        } else {
            return 2131231219;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull MonitorViewHolder holder, int position) {
        // Every field is set on each bind, even for entries without data, because holders are
        // recycled and would otherwise keep an earlier card's text.
        holder.typeNameText.setText(((MonitorData) dataList.get(position)).typeName);
        holder.iconView.setImageResource(getIconForType(((MonitorData) dataList.get(position)).typeName));
        holder.adviseText.setText(((MonitorData) dataList.get(position)).advise);
        holder.dateTimeText.setText(((MonitorData) dataList.get(position)).dateTime);
        holder.valueText.setText(((MonitorData) dataList.get(position)).value);
        holder.unitText.setText(((MonitorData) dataList.get(position)).unit);
        holder.levelIcon.setImageResource(getIconForLevel(((MonitorData) dataList.get(position)).conditionLevel));

        // Both visibilities are set in each branch, so a recycled holder never shows the value
        // group and the empty text together.
        if (((MonitorData) dataList.get(position)).hasData) {
            holder.dataGroup.setVisibility(View.VISIBLE);
            holder.emptyText.setVisibility(View.GONE);

        } else {
            holder.dataGroup.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class rather than a static one, so it can read the adapter's dataList and
     * fragmentRef.
     */
    class MonitorViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout itemLayout;
        ConstraintLayout addLayout;
        Group dataGroup;
        ImageView iconView;
        AppCompatTextView typeNameText;
        TextView adviseText;
        TextView dateTimeText;
        TextView valueText;
        TextView unitText;
        CheckBox checkBox;
        ImageView leftIcon;
        ImageView levelIcon;
        TextView emptyText;

        MonitorViewHolder(View convertView) {
            super(convertView);
            itemLayout = convertView.findViewById(R.id.itemLayout);
            addLayout = convertView.findViewById(R.id.addLayout);
            dataGroup = convertView.findViewById(R.id.dataGroup);
            iconView = convertView.findViewById(R.id.iconView);
            typeNameText = convertView.findViewById(R.id.typeNameText);
            adviseText = convertView.findViewById(R.id.adviseText);
            dateTimeText = convertView.findViewById(R.id.dateTimeText);
            valueText = convertView.findViewById(R.id.valueText);
            unitText = convertView.findViewById(R.id.unitText);
            checkBox = convertView.findViewById(R.id.checkBox);
            leftIcon = convertView.findViewById(R.id.leftIcon);
            levelIcon = convertView.findViewById(R.id.levelIcon);
            emptyText = convertView.findViewById(R.id.emptyText);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // before layout has settled, and the tap is ignored then.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int index = getAdapterPosition();
                        // Cards with data open the records for their type; cards without data act
                        // like the add area.
                        if (((MonitorData) dataList.get(index)).hasData) {
                            ((MonitorFragment) fragmentRef.get()).openRecord(((MonitorData) dataList.get(index)).typeName);
                        } else {
                            openAddMeasure(index);
                        }
                    }
                }
            });
            addLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int index = getAdapterPosition();
                        openAddMeasure(index);
                    }
                }
            });
        }

        /**
         * Builds the arguments that AddMeasureOptionFragment.readArguments expects, under the same
         * key strings. The photo flag is set for 血壓 and 血糖, the no-manual-entry flag for 心律 and
         * 計步, and the type name is passed through. For example, 計步 gives photo false and
         * no-add-data true, so that screen shows neither the photo nor the manual-entry button.
         */
        private void openAddMeasure(int index) {
            Fragment fragment = new AddMeasureOptionFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("BUNDLE_KEY_HAS_UPLOAD_PHOTO", ((MonitorData) dataList.get(index)).typeName.equals("血壓") || ((MonitorData) dataList.get(index)).typeName.equals("血糖"));
            bundle.putBoolean("BUNDLE_KEY_NO_NEED_TO_SHOW_ADD_DATA", ((MonitorData) dataList.get(index)).typeName.equals("心律") || ((MonitorData) dataList.get(index)).typeName.equals("計步"));
            bundle.putString("BUNDLE_KEY_TYPE_NAME", ((MonitorData) dataList.get(index)).typeName);
            fragment.setArguments(bundle);
            ((MonitorFragment) fragmentRef.get()).openFragment(fragment);
        }
    }
}
