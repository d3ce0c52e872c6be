/*
 * Binds a cursor of video search results to list rows with a title and a thumbnail, and hands a
 * tapped result's URL to a listener. swapCursor resolves column indices by name before rows are
 * bound. newView stores a holder as each row's tag, so bindView only reads cursor values and
 * updates the held views.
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

public class EducationVideoSearchAdapter extends CursorAdapter {

    /**
     * Receives only non-empty URLs.
     */
    public interface VideoSearchClickListener {
        void onVideoClick(String url);
    }

    private class VideoSearchViewHolder {
        View rootView;
        TextView titleView;
        ImageView thumbView;
    }

    /**
     * When it is null, taps are ignored.
     */
    private VideoSearchClickListener listener;
    /**
     * Set by swapCursor, and bindView reads through them for every row.
     */
    private int titleColumn;
    private int thumbnailColumn;
    private int urlColumn;
    private int subcategoryColumn;

    public EducationVideoSearchAdapter(Activity context) {
        super(context, null, 0);
    }

    /**
     * A null url clears any pending load and shows the fallback image. Caches are bypassed, so each
     * bind fetches again. Errors are printed, not thrown.
     */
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
        final VideoSearchViewHolder holder = (VideoSearchViewHolder)view.getTag();

        // The cursor is already on this row's position when bindView runs.
        final String title = cursor.getString(titleColumn);
        final String thumbnailUrl = cursor.getString(thumbnailColumn);
        final String url = cursor.getString(urlColumn);
        final String subcategory = cursor.getString(subcategoryColumn);

        holder.titleView.setText(title);

        // Called on each bind, so a recycled row does not keep an earlier result's image.
        loadImage(thumbnailUrl, holder.thumbView);

        // The url is captured per bind, and the new listener replaces the one from the row's
        // previous use.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (url != null && !"".equals(url)) {
                        listener.onVideoClick(url);
                    }
                }
            }
        });
    }

    public void setListener(VideoSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with no parent view; the ids looked up below must exist in this layout.
        final View view = LayoutInflater.from(context).inflate(R.layout.row_video_search, null);
        final VideoSearchViewHolder holder = new VideoSearchViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);
        holder.thumbView = (ImageView)view.findViewById(R.id.thumb_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the last indices; the superclass returns the old cursor without
        // closing it.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            thumbnailColumn = cursor.getColumnIndex("thumbnail");
            urlColumn = cursor.getColumnIndex("url");
            subcategoryColumn = cursor.getColumnIndex("subcategory");
        }

        return super.swapCursor(cursor);
    }
}
