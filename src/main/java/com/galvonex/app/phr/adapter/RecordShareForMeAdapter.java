/*
 * Binds a cursor of authorization members to row_record_share rows that show each nickname.
 * swapCursor caches the nickName and familyId column indexes before CursorAdapter takes the
 * cursor. newView inflates a row and keeps its views in a holder tag, and bindView fills that
 * holder and attaches a click handler that carries the row's familyId and nickname.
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
 * Lists the members of an authorization list by nickname. A click reports the member's familyId
 * and nickname.
 */
public class RecordShareForMeAdapter extends CursorAdapter {

    public interface ItemClickListener {
        void onItemClick(String familyId, String familyName);
    }

    private class ShareViewHolder {
        View rootView;
        TextView titleView;
    }

    private ItemClickListener listener;
    private int nickNameColumn;
    private int familyIdColumn;

    public RecordShareForMeAdapter(Activity context) {
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ShareViewHolder holder = (ShareViewHolder)view.getTag();

        // Read once per bind and captured by the handler, so the click reports this row's values
        // after the cursor has moved on.
        final String nickName = cursor.getString(nickNameColumn);
        final String familyId = cursor.getString(familyIdColumn);

        holder.titleView.setText(nickName);

        // Replaced on each bind because a recycled row view would otherwise keep the previous
        // row's values.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(familyId, nickName);
                }
            }
        });
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.row_record_share, parent, false);
        final ShareViewHolder holder = new ShareViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Column names are matched exactly; a missing one gives -1, and a null cursor keeps the
        // old indexes.
        if (cursor != null) {
            nickNameColumn = cursor.getColumnIndex("nickName");
            familyIdColumn = cursor.getColumnIndex("familyId");
        }

        return super.swapCursor(cursor);
    }
}
