/*
 * Shows search header results from a cursor as rows with a title and a thumbnail, and reports a
 * tapped row's title and URL. The mode field, set through setMode, decides in bindView whether the
 * URL and thumbnail values are used as read or prefixed with ApiUrls.getEdmUrl(). swapCursor also
 * checks mode when it resolves column indices. newView keeps each row's views in a holder tag for
 * bindView.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;
import com.galvonex.phr.connection.request.ApiUrls;

public class HeaderSearchAdapter extends CursorAdapter {

    public interface HeaderSearchClickListener {
        /**
         * Called with the row's title and its URL, prefixed in mode 1, and only when that URL is
         * non-empty.
         */
        void onHeaderItemClick(String title, String url);
    }

    private class HeaderSearchViewHolder {
        View rootView;
        TextView titleView;
        ImageView thumbView;
    }

    /**
     * Optional; with none set, taps are ignored.
     */
    private HeaderSearchClickListener listener;
    /**
     * Resolved by swapCursor only in modes 0 and 1.
     */
    private int titleColumn;
    private int thumbnailColumn;
    private int urlColumn;
    /**
     * 0 uses cursor values as they are and 1 adds ApiUrls.getEdmUrl(). Any other value leaves url and
     * thumbnail empty.
     */
    private int mode = 0;

    public HeaderSearchAdapter(Activity context) {
        super(context, null, 0);
    }

    private void loadImage(String url, ImageView thumbView) {
        if (url != null) {
            try {
                Glide.with(BaseApplication.getAppContext())
                        .load(url)
                        .placeholder(R.drawable.ic_phr_placeholder)
                        .fallback(R.drawable.ic_rss_placeholder)
                        .error(R.drawable.ic_rss_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(thumbView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(BaseApplication.getAppContext()).clear(thumbView);
            thumbView.setImageResource(R.drawable.ic_rss_placeholder);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final HeaderSearchViewHolder holder = (HeaderSearchViewHolder)view.getTag();

        final String title = cursor.getString(titleColumn);
        // Both default to empty strings, and the switch overwrites them only in modes 0 and 1.
        String thumbnailUrl = "", url = "";

        // mode 1 stores relative paths that need the server prefix
        switch (mode) {
            case 0:
                url = cursor.getString(urlColumn);
                thumbnailUrl = cursor.getString(thumbnailColumn);
                break;
            case 1:
                // Plain string concatenation, with no separator added between the prefix and the
                // stored path.
                url = ApiUrls.getEdmUrl() + cursor.getString(urlColumn);
                thumbnailUrl = ApiUrls.getEdmUrl() + cursor.getString(thumbnailColumn);
                break;
        }

        holder.titleView.setText(title);

        // In other modes this passes an empty string, not null, so the null branch of loadImage is
        // not taken.
        loadImage(thumbnailUrl, holder.thumbView);

        // Copied to a final local so that the anonymous listener can capture it.
        final String clickUrl = url;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (clickUrl != null && !"".equals(clickUrl)) {
                        listener.onHeaderItemClick(title, clickUrl);
                    }
                }
            }
        });
    }

    public void setListener(HeaderSearchClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next bind; the column indices follow the new mode only on the next
     * swapCursor.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the holder caches the three views that bindView fills.
        final View view = LayoutInflater.from(context).inflate(R.layout.row_search_header, null);
        final HeaderSearchViewHolder holder = new HeaderSearchViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);
        holder.thumbView = (ImageView)view.findViewById(R.id.thumb_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Modes 0 and 1 read the same column names; any other mode keeps the indices from the
            // previous cursor.
            switch (mode) {
                case 0:
                    titleColumn = cursor.getColumnIndex("title");
                    thumbnailColumn = cursor.getColumnIndex("thumbnail");
                    urlColumn = cursor.getColumnIndex("url");
                    break;
                case 1:
                    titleColumn = cursor.getColumnIndex("title");
                    thumbnailColumn = cursor.getColumnIndex("thumbnail");
                    urlColumn = cursor.getColumnIndex("url");
                    break;
            }
        }

        return super.swapCursor(cursor);
    }
}
