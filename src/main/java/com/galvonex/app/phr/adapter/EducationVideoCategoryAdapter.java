/*
 * Shows a cursor of video categories as list rows with a title, a faded producer name and a
 * thumbnail, and passes a tapped row's URL to a listener. swapCursor resolves column indices by
 * name for bindView. newView stores a holder in each row's tag, so bindView can fill recycled rows
 * without looking up views again. Thumbnails are fetched through the application context with
 * caching turned off.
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

public class EducationVideoCategoryAdapter extends CursorAdapter {

    /**
     * Called only with a non-empty URL.
     */
    public interface CategoryClickListener {
        void onCategoryClick(String url);
    }

    private class CategoryViewHolder {
        View rootView;
        TextView titleView;
        ImageView thumbView;
        TextView producerView;
    }

    /**
     * Optional; when it is null, taps do nothing.
     */
    private CategoryClickListener listener;
    /**
     * Indices into the current cursor, refreshed in swapCursor; a column the cursor lacks gives
     * -1.
     */
    private int titleColumn;
    private int thumbnailColumn;
    private int urlColumn;
    private int producerColumn;

    public EducationVideoCategoryAdapter(Activity context) {
        super(context, null, 0);
    }

    /**
     * A null url clears any pending load and shows the fallback image. Caches are
     * bypassed, so every bind fetches again. Errors are printed, not thrown.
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
        final CategoryViewHolder holder = (CategoryViewHolder)view.getTag();

        final String title = cursor.getString(titleColumn);
        final String thumbnailUrl = cursor.getString(thumbnailColumn);
        final String url = cursor.getString(urlColumn);
        final String producer = cursor.getString(producerColumn);

        holder.titleView.setText(title);
        holder.producerView.setText(producer);
        // withAlpha(75) keeps the current colors but sets their alpha to 75 out of 255, about 30
        // percent opacity.
        holder.producerView.setTextColor(holder.producerView.getTextColors().withAlpha(75));

        // Runs on every bind, so a recycled row's image is replaced; a null URL clears the earlier
        // request.
        loadImage(thumbnailUrl, holder.thumbView);

        // The listener field is read at tap time, so setListener may be called after rows are
        // bound.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (url != null && !"".equals(url)) {
                        listener.onCategoryClick(url);
                    }
                }
            }
        });
    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the layout params of the row's root are not taken from the
        // list.
        final View view = LayoutInflater.from(context).inflate(R.layout.row_video_category, null);
        final CategoryViewHolder holder = new CategoryViewHolder();

        holder.rootView = view.findViewById(R.id.root_view);
        holder.titleView = (TextView)view.findViewById(R.id.title_view);
        holder.thumbView = (ImageView)view.findViewById(R.id.thumb_view);
        holder.producerView = (TextView)view.findViewById(R.id.producer_view);

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the old indices in place; super.swapCursor returns the previous
        // cursor without closing it.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            thumbnailColumn = cursor.getColumnIndex("thumbnail");
            urlColumn = cursor.getColumnIndex("url");
            producerColumn = cursor.getColumnIndex("producer");
        }

        return super.swapCursor(cursor);
    }
}
