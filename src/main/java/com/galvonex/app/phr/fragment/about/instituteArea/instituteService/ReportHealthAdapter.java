/*
 * Binds each row of a report cursor to a list item showing its formatted creation date and its
 * name. Each item has a detail button that passes the row's file name, name and raw time to a
 * registered listener. swapCursor looks up the column indexes whenever a non-null cursor arrives,
 * and bindView reads cells through those cached indexes. newView builds each item once and keeps
 * its child views in a holder set as the view's tag, which bindView reuses.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.CursorAdapter;

import com.galvonex.app.phr.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReportHealthAdapter extends CursorAdapter {
    private OnReportHealthItemClickListener clickListener;

    /**
     * Caches the item's child views so that bindView does not search for them on every bind.
     */
    private class ReportViewHolder {
        ConstraintLayout rootLayout;
        TextView dateView;
        TextView nameView;
        TextView detailButton;
    }

    public interface OnReportHealthItemClickListener {
        public void onItemClick(String fileName, String name, String date);
    }

    /**
     * Column indexes of the current cursor, set in swapCursor. getColumnIndex gives -1 for any
     * column the cursor lacks.
     */
    int fileNameColumn, nameColumn, sourceColumn, timeColumn;

    public ReportHealthAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ReportViewHolder vh = (ReportViewHolder) view.getTag();

        Log.d("###", "ReportListAdapter bindView pos:" + cursor.getPosition() + " / " + cursor.getCount());

        // Values are copied into final locals because the click handler runs later, when the
        // cursor has moved on to another row.
        final String fileName = cursor.getString(fileNameColumn);
        final String time = cursor.getString(timeColumn);
        cursor.getString(sourceColumn);
        final String name = cursor.getString(nameColumn);

        try {
            // create_Time is expected as "yyyy/MM/dd HH:mm:ss". If parsing fails, the date view is
            // cleared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
            Date date = null;
            date = sdf.parse(time);
            // For example, "yyyy/03/07 09:15:00" is shown as "03 月 07 日".
            String dateString = new SimpleDateFormat("MM 月 dd 日",  Locale.TAIWAN).format(date);
            vh.dateView.setText(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            vh.dateView.setText("");
        }

        vh.nameView.setText(name);
        vh.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click does nothing while no listener is set.
                if (clickListener != null) {
                    clickListener.onItemClick(fileName, name, time);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // With no cursor the list shows no rows.
        if (getCursor() == null) {
            return 0;
        }
        return getCursor().getCount();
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
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_report_main, null);
        ReportViewHolder vh = new ReportViewHolder();
        vh.rootLayout = view.findViewById(R.id.content_root_layout);
        vh.dateView = view.findViewById(R.id.date_content);
        vh.nameView = view.findViewById(R.id.report_content);
        vh.detailButton = view.findViewById(R.id.detail_button);

        view.setTag(vh);

        return view;
    }

    public void setOnReportHealthItemClickListener(OnReportHealthItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The indexes are looked up before the parent swaps the cursor in, so they are ready when
        // the list redraws with it. A null cursor keeps the previous indexes.
        if (newCursor != null) {
            fileNameColumn = newCursor.getColumnIndex("FileName");
            nameColumn = newCursor.getColumnIndex("phR_Name");
            sourceColumn = newCursor.getColumnIndex("Source");
            timeColumn = newCursor.getColumnIndex("create_Time");
        }

        return super.swapCursor(newCursor);
    }
}
