/*
 * Binds a cursor of questions to row_question rows, showing each row's title and, only for the row
 * whose dataId matches selectedId, its answer. swapCursor caches the title, dataId and answer
 * column indexes before CursorAdapter takes the cursor, so the indexes match the cursor being
 * bound. newView inflates a row and keeps its views in a holder tag, which bindView reuses for
 * every recycled row. A click passes the row's dataId to the listener, and selectItem with that id
 * expands the row.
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
 * Lists the questions of one category. A click reports the question's dataId; the selected
 * question shows its answer.
 */
public class QuestionAdapter extends CursorAdapter {

    public interface QuestionClickListener {
        void onQuestionClick(String url);
    }

    private class QuestionViewHolder {
        View rootView;
        TextView titleView;
        TextView answerView;
    }

    private QuestionClickListener listener;
    /**
     * A single id is held, so at most one row shows its answer at a time; selectItem(null)
     * collapses every row.
     */
    private String selectedId;
    private int titleColumn;
    private int dataIdColumn;
    private int answerColumn;

    public QuestionAdapter(Activity context) {
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final QuestionViewHolder holder = (QuestionViewHolder)view.getTag();

        final String dataId = cursor.getString(dataIdColumn);

        holder.titleView.setText(cursor.getString(titleColumn));
        holder.answerView.setText(cursor.getString(answerColumn));
        // A null dataId never matches, so a row without an id stays collapsed even while
        // selectedId is also null.
        holder.answerView.setVisibility(dataId != null && dataId.equals(selectedId) ? View.VISIBLE : View.GONE);

        // Set again on every bind because a recycled view would otherwise report the dataId of the
        // row it showed before.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionClick(dataId);
                }
            }
        });
    }

    public void setQuestionClickListener(QuestionClickListener listener) {
        this.listener = listener;
    }

    public void selectItem(String url) {
        selectedId = url;
        // Rebinds the visible rows so the old selection collapses and the new one expands.
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.row_question, parent, false);
        final QuestionViewHolder holder = new QuestionViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);
        holder.answerView = (TextView)view.findViewById(R.id.content_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the old indexes, which go unused since no rows are bound;
        // getColumnIndex gives -1 for a missing column.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            dataIdColumn = cursor.getColumnIndex("dataId");
            answerColumn = cursor.getColumnIndex("answer");
        }

        return super.swapCursor(cursor);
    }
}
