/*
 * Binds a database cursor of health report records to a list, one row per cursor row, showing a
 * date and a source and reporting taps to a listener. Column positions are looked up once in
 * swapCursor and reused by bindView, so every cursor has to pass through swapCursor, and the
 * constructor does this too. Each row's background is chosen from its place in the list, so first,
 * middle, last and lone rows get different drawables.
 */
package com.galvonex.app.phr.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.CursorAdapter;

import com.galvonex.app.phr.R;

public class ReportListAdapter extends CursorAdapter
{
    /**
     * Column indices for the current cursor, cached by swapCursor; getColumnIndex gives -1 for a
     * column the cursor lacks.
     */
    int fileNameColumn;
    int phrNameColumn;
    int sourceColumn;
    int createTimeColumn;

    private OnReportClickListener listener;

    public interface OnReportClickListener
    {
        void onReportClick(String fileName, String phrName, String createTime);
    }

    public ReportListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        // The base constructor stores c without running this class's swapCursor, so this call is
        // what fills the column indices for the first cursor.
        swapCursor(c);
    }

    public void setmListener(OnReportClickListener listener) {

        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // No cursor, as after swapCursor(null), means an empty list.
        if(getCursor() == null)
        {
            return 0;
        }
        return getCursor().getCount();
    }

    @Nullable
    @Override
    public Cursor swapCursor(@Nullable Cursor newCursor)
    {
        // A null cursor leaves the old indices in place; they are not read while there are no
        // rows.
        if(newCursor != null)
        {
            fileNameColumn = newCursor.getColumnIndex("FileName");
            phrNameColumn = newCursor.getColumnIndex("phR_Name");
            sourceColumn = newCursor.getColumnIndex("Source");
            createTimeColumn = newCursor.getColumnIndex("create_Time");
        }

        return super.swapCursor(newCursor);
    }

    @Nullable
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
        View v = LayoutInflater.from(context).inflate(R.layout.item_health_report_list, null);
        ReportViewHolder holder = new ReportViewHolder();

        holder.container = v.findViewById(R.id.report_list_item_container);
        holder.dateText = v.findViewById(R.id.report_list_item_date);
        holder.sourceText = v.findViewById(R.id.report_list_item_source);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The holder is set in newView, so every view passed in here must have been created there.
        ReportViewHolder holder = (ReportViewHolder) view.getTag();
        int position = cursor.getPosition();
        Log.d("###", "ReportListAdapter bindView pos:" + position + " / " + cursor.getCount());

        final String fileName = cursor.getString(fileNameColumn);
        final String createTime = cursor.getString(createTimeColumn);
        String source = cursor.getString(sourceColumn);
        final String phrName = cursor.getString(phrNameColumn);
        // Only the first 16 characters of create_Time are shown as the date, and a shorter value
        // makes substring throw.
        String date = createTime.substring(0, 16);
        holder.dateText.setText(date);
        holder.sourceText.setText(mContext.getText(R.string.health_report_message_source) + source);

        // With three rows, positions 0, 1 and 2 get the top, center and bottom drawables; a lone
        // row gets its own drawable instead of the top one.
        if(cursor.getCount() == 1)
        {
            holder.container.setBackgroundResource(R.drawable.bg_list_item_1);
        }
        else if(position == 0)
        {
            holder.container.setBackgroundResource(R.drawable.bg_list_item_top);
        }
        else if(position == cursor.getCount() - 1)
        {
            holder.container.setBackgroundResource(R.drawable.bg_list_item_bottom);
        }
        else
        {
            holder.container.setBackgroundResource(R.drawable.bg_list_item_center);
        }

        // The row's values are captured as finals, but listener is read at tap time, so a listener
        // set after binding still receives the tap.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                {
                    listener.onReportClick(fileName, phrName, createTime);
                }
            }
        });
    }

    private class ReportViewHolder
    {
        ConstraintLayout container;
        TextView dateText;
        TextView sourceText;
    }
}
