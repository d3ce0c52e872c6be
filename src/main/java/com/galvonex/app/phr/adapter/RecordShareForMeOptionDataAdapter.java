/*
 * Binds a cursor of shared records to row_record_share_data rows. Each row shows the create_Time
 * value as its title and the Source value below it. swapCursor caches the FileName, create_Time
 * and Source column indexes before CursorAdapter takes the cursor. newView inflates a row and
 * keeps its views in a holder tag, and bindView fills them and attaches a click handler that
 * carries the file name and the creation time.
 */
package com.galvonex.app.phr.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.galvonex.app.phr.R;

/**
 * Lists shared records by creation time and source. A click reports the record's file name and
 * creation time.
 */
public class RecordShareForMeOptionDataAdapter extends CursorAdapter {

    public interface ItemClickListener {
        void onItemClick(String filename, String date);
    }

    private class DataViewHolder {
        View rootView;
        TextView titleView;
        TextView sourceView;
    }

    private ItemClickListener listener;
    private int fileNameColumn;
    private int createTimeColumn;
    private int sourceColumn;

    public RecordShareForMeOptionDataAdapter(Activity context) {
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final DataViewHolder holder = (DataViewHolder)view.getTag();

        final String fileName = cursor.getString(fileNameColumn);
        // The same string is shown as the row title and passed to the listener as the date.
        final String date = cursor.getString(createTimeColumn);

        holder.titleView.setText(date);
        holder.sourceView.setText(cursor.getString(sourceColumn));

        // Reattached on each bind because the captured fileName and date belong to the row being
        // bound, not to the recycled view.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(fileName, date);
                }
            }
        });
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.row_record_share_data, parent, false);
        final DataViewHolder holder = new DataViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);
        holder.sourceView = (TextView)view.findViewById(R.id.content_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Names are matched with their exact case (FileName, create_Time, Source); a missing
            // column gives -1, and a null cursor keeps the old indexes.
            fileNameColumn = cursor.getColumnIndex("FileName");
            createTimeColumn = cursor.getColumnIndex("create_Time");
            sourceColumn = cursor.getColumnIndex("Source");
        }

        return super.swapCursor(cursor);
    }
}
