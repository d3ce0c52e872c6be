/*
 * Binds a cursor of feed entries to list rows that show the title, the formatted publish time, the
 * creator and a cover image, and reports a tapped row's title, contents and cover URL to a
 * listener. swapCursor resolves the column indices that bindView later reads, so each cursor must
 * pass through swapCursor before its rows are bound. newView builds one holder per row view and
 * stores it as the view's tag, and bindView reuses that holder. Tablets get their own row layout.
 */
package com.galvonex.app.phr.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.galvonex.phr.R;

import app.util.AppUtils;

public class EducationRSSAdapter extends CursorAdapter {

    /**
     * Receives the title, contents and cover URL captured for the tapped row when it was bound.
     */
    public interface RssItemClickListener {
        void onItemClick(String title, String contents, String coverUrl);
    }

    private class RssViewHolder {
        View rootView;
        TextView titleView;
        ImageView coverView;
        TextView dateView;
        TextView creatorView;
    }

    /**
     * May stay null, in which case taps are ignored.
     */
    private RssItemClickListener listener;
    /**
     * Column indices taken from the current cursor's column names in swapCursor; getColumnIndex
     * yields -1 for a name the cursor lacks.
     */
    private int titleColumn;
    private int contentsColumn;
    private int coverUrlColumn;
    private int pubDateColumn;
    private int creatorColumn;

    public EducationRSSAdapter(Activity context) {
        super(context, null, 0);
    }

    public void setListener(RssItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final RssViewHolder holder = (RssViewHolder)view.getTag();

        final String title = cursor.getString(titleColumn);
        final String contents = cursor.getString(contentsColumn);
        final String coverUrl = cursor.getString(coverUrlColumn);
        final String creator = cursor.getString(creatorColumn);
        // pubDate is stored in seconds; append "000" to get milliseconds
        final long pubDate = Long.valueOf(cursor.getString(pubDateColumn) + "000");
        // Example: a stored value of "1700000000" becomes 1700000000000 milliseconds, which is
        // then shown with a year, month, day, hour and minute pattern.
        final String date = AppUtils.formatTime(pubDate, "yyyy年MM月dd日 HH:mm", null);
        holder.coverView.setVisibility(View.INVISIBLE);

        holder.titleView.setText(title);
        holder.dateView.setText(date);
        holder.creatorView.setText(creator);
        holder.coverView.setVisibility(View.VISIBLE);

        AppUtils.pxToDp(AppUtils.isTablet() ? 160.0F : 100.0F);
        AppUtils.pxToDp(AppUtils.isTablet() ? 100.0F : 60.0F);

        // A non-empty URL is loaded into the cover, with the placeholder shown on failure or a
        // null model; an empty URL shows the placeholder directly. coverUrl must not be null here
        // because length() is called on it.
        if (coverUrl.length() > 0) {
            Glide.with(context)
                    .load(coverUrl)
                    .fallback(R.drawable.ic_rss_placeholder)
                    .error(R.drawable.ic_rss_placeholder)
                    .centerCrop()
                    .into(holder.coverView);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_rss_placeholder)
                    .centerCrop()
                    .into(holder.coverView);
        }

        // A new listener is set on each bind so that a recycled row reports its current entry's
        // values.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(title, contents, coverUrl);
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Both layouts must contain every id looked up below.
        final int layout = AppUtils.isTablet() ? R.layout.row_rss_pad : R.layout.row_rss;
        final View view = LayoutInflater.from(context).inflate(layout, null);
        final RssViewHolder holder = new RssViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);
        holder.coverView = (ImageView)view.findViewById(R.id.thumb_view);
        holder.dateView = (TextView)view.findViewById(R.id.date_view);
        holder.creatorView = (TextView)view.findViewById(R.id.creator_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the previous indices; the superclass still swaps it in and returns
        // the old cursor.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            contentsColumn = cursor.getColumnIndex("contents");
            coverUrlColumn = cursor.getColumnIndex("coverUrl");
            pubDateColumn = cursor.getColumnIndex("pubDate");
            creatorColumn = cursor.getColumnIndex("creator");
        }

        return super.swapCursor(cursor);
    }
}
