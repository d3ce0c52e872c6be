/*
 * Binds a cursor of categories to row_question_category rows that show each title. swapCursor
 * caches the title and dataId column indexes before CursorAdapter takes the cursor. newView
 * inflates a row and stores its views in a holder tag, and bindView fills that holder and attaches
 * a click handler that carries the row's dataId and title.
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
 * Lists question categories. A click reports the category's dataId and title.
 */
public class QuestionCategoryAdapter extends CursorAdapter {

    public interface CategoryClickListener {
        void onCategoryClick(String categoryID, String categoryTitle);
    }

    private class CategoryViewHolder {
        View rootView;
        TextView titleView;
    }

    private CategoryClickListener listener;
    private int titleColumn;
    private int dataIdColumn;

    public QuestionCategoryAdapter(Activity context) {
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final CategoryViewHolder holder = (CategoryViewHolder)view.getTag();

        // Both values are read now and captured by the handler, so a click reports this row even
        // after the cursor has moved to other rows.
        final String title = cursor.getString(titleColumn);
        final String dataId = cursor.getString(dataIdColumn);

        holder.titleView.setText(title);

        // Reattached on each bind because row views are recycled across positions.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(dataId, title);
                }
            }
        });
    }

    public void setCategoryClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.row_question_category, parent, false);
        final CategoryViewHolder holder = new CategoryViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the cached indexes unchanged, and a missing column gives -1.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            dataIdColumn = cursor.getColumnIndex("dataId");
        }

        return super.swapCursor(cursor);
    }
}
