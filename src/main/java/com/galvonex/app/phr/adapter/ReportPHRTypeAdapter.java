/*
 * Lays out PHR type entries from a cursor as list rows that hold two tags each, so one list row
 * covers several cursor rows. getCount reports the number of list rows, rounded up. bindView maps
 * a row back to its cursor entries by moving the cursor itself. Column indices are cached in
 * swapCursor. Each slot's label comes from the entry's language names, and its background comes
 * from the entry's absolute position.
 */
package com.galvonex.app.phr.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.CursorAdapter;

import com.galvonex.app.phr.R;

import java.util.ArrayList;

import config.AppConfig;

public class ReportPHRTypeAdapter extends CursorAdapter
{
    int phrTypeIdColumn;
    int nameTwColumn;
    int nameEnColumn;
    int createTimeColumn;

    /**
     * Must not exceed the two slots newView builds, because bindView indexes the holder lists by
     * slot.
     */
    private int itemsPerRow = 2;

    public interface OnPhrTypeClickListener
    {}


    public void setListener(OnPhrTypeClickListener listener) {

    }

    protected ReportPHRTypeAdapter()
    {
        // Starts with no context and no cursor, so getCount stays zero until a cursor is set
        // through swapCursor.
        super(null, null);
    }

    @Override
    public int getCount()
    {
        if(getCursor() == null)
        {
            return 0;
        }
        // Rounds up: 5 entries at 2 per row give 2 full rows plus 1 for the leftover entry, 3 rows
        // in all. The result never exceeds the entry count, so the base class's move to a row's
        // position always lands on a real cursor row.
        int count = getCursor().getCount();
        if(count % itemsPerRow == 0)
        {
            return count / itemsPerRow;
        }
        else
        {
            return (count / itemsPerRow) + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.row_health_short_message_category_item, null);
        TypeViewHolder holder = new TypeViewHolder();

        // Slot 0 and slot 1 are added in this order, which is the slot index bindView uses for the
        // holder lists.
        addRowViews(holder, v, R.id.phr_short_message_category_item_row_0);
        addRowViews(holder, v, R.id.phr_short_message_category_item_row_1);

        v.setTag(holder);
        return v;
    }

    private void addRowViews(TypeViewHolder holder, View convertView, int resId)
    {
        View row = convertView.findViewById(resId);
        ConstraintLayout layout = row.findViewById(R.id.phr_short_message_category_item_tag);
        TextView textView = row.findViewById(R.id.phr_short_message_category_item_tag_text);
        holder.rowViews.add(row);
        holder.layouts.add(layout);
        holder.textViews.add(textView);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        TypeViewHolder holder = (TypeViewHolder) view.getTag();
        // Here the cursor position is the list row index, not an entry index.
        int position = cursor.getPosition();

        // each list row shows itemsPerRow consecutive cursor entries
        int startPos = position * itemsPerRow;

        for(int i = 0; i < itemsPerRow; i++)
        {
            int targetPos = startPos + i;
            // moveToPosition returns false past the last entry. With 5 entries, row 2 shows entry
            // 4 in slot 0 and hides slot 1.
            boolean hasRow = cursor.moveToPosition(targetPos);
            if(!hasRow)
            {
                holder.rowViews.get(i).setVisibility(View.GONE);
            }
            else
            {
                holder.rowViews.get(i).setVisibility(View.VISIBLE);

                String phrId = cursor.getString(phrTypeIdColumn);
                String nameTw = cursor.getString(nameTwColumn);
                String nameEn = cursor.getString(nameEnColumn);
                // When the language is not Chinese, the Chinese name is blanked so the English
                // name always shows. In Chinese, the English name is used only when the Chinese
                // one is null or empty.
                if(!AppConfig.isChinese)
                {
                    nameTw = "";
                }
                String tagName = ((nameTw != null && nameTw.length() != 0) ? nameTw : nameEn);
                holder.textViews.get(i).setText(tagName);

                holder.rowViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                int resId = 0;
                // Backgrounds cycle through six drawables by absolute entry position, whatever row
                // the entry falls in: entry 7 gives 7 % 6 = 1, which is bg_tag_2.
                switch(targetPos % 6)
                {
                    case 0:
                        resId = R.drawable.bg_tag_1;
                        break;
                    case 1:
                        resId = R.drawable.bg_tag_2;
                        break;
                    case 2:
                        resId = R.drawable.bg_tag_3;
                        break;
                    case 3:
                        resId = R.drawable.bg_tag_4;
                        break;
                    case 4:
                        resId = R.drawable.bg_tag_5;
                        break;
                    case 5:
                        resId = R.drawable.bg_tag_6;
                        break;
                }

                holder.layouts.get(i).setBackgroundResource(resId);
            }
        }
    }

    private class TypeViewHolder
    {
        ArrayList<View> rowViews = new ArrayList<>();
        ArrayList<TextView> textViews = new ArrayList<>();
        ArrayList<ConstraintLayout> layouts = new ArrayList<>();
    }

    @Nullable
    @Override
    public Cursor swapCursor(@Nullable Cursor newCursor)
    {
        if(newCursor != null)
        {
            // A missing column gives -1, and a null cursor keeps the previous indices.
            phrTypeIdColumn = newCursor.getColumnIndex("phrTypeID");
            nameTwColumn = newCursor.getColumnIndex("nameTW");
            nameEnColumn = newCursor.getColumnIndex("nameEN");
            createTimeColumn = newCursor.getColumnIndex("createTime");
        }

        return super.swapCursor(newCursor);
    }
}
