/*
 * Shows education leaflets from a cursor, one row each, with a title, a faded producer line and a
 * thumbnail. bindView reads the cached column indexes, builds the full thumbnail and link
 * addresses and loads the thumbnail through Glide. It then gives the row a click listener that
 * passes title and link to the listener. Column indexes are refreshed whenever a new cursor
 * arrives through swapCursor.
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

import androidx.annotation.DrawableRes;
import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

/**
 * One leaflet per row. Thumbnail and link paths from the cursor are prefixed with
 * ApiUrls.getEdmUrl().
 */
public class EducationLeafletsAdapter extends CursorAdapter
{
    public interface OnLeafletClickListener
    {
        void onLeafletClick(String title, String url);
    }

    private class LeafletViewHolder
    {
        View rowView;
        TextView titleView;
        TextView producerView;
        ImageView thumbnailView;
    }

    /**
     * Column positions resolved in swapCursor; each is -1 for a missing column.
     */
    private int titleIndex;
    private int thumbnailIndex;
    private int urlIndex;
    private int producerIndex;

    /**
     * Optional: taps are ignored while it is null.
     */
    private OnLeafletClickListener listener;

    public EducationLeafletsAdapter(Activity activity)
    {
        super(activity, null, 0);
    }

    /**
     * Shows image_place_2 while loading, and placeholderResId when the model is null or the load
     * fails. Memory and disk caches are both skipped, so every bind fetches the image again.
     * Because bindView builds the address by concatenation, a null column reaches here as text
     * ending in "null", not as null.
     */
    private void loadThumbnail(String urlString,
                               ImageView imageView,
                               @DrawableRes int placeholderResId)
    {
        try
        {
            if(urlString != null)
            {
                Glide.with(BaseApplication.getAppContext())
                    .load(urlString)
                    .placeholder(R.drawable.image_place_2)
                    .fallback(placeholderResId)
                    .error(placeholderResId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
            }
        }
        catch (Exception e)
        {
            // A failure is printed and goes no further; the view keeps whatever image it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        LeafletViewHolder holder = (LeafletViewHolder) view.getTag();

        final String title = cursor.getString(titleIndex);
        String producer = cursor.getString(producerIndex);
        String thumbnail =
                ApiUrls.getEdmUrl() + cursor.getString(thumbnailIndex);
        final String url = ApiUrls.getEdmUrl() + cursor.getString(urlIndex);

        holder.titleView.setText(title);
        holder.producerView.setText(producer);
        // withAlpha sets the alpha rather than scaling it, so repeated binds keep it at 75 of 255,
        // roughly 29 percent opacity.
        holder.producerView.setTextColor(
                holder.producerView.getTextColors().withAlpha(75));

        loadThumbnail(thumbnail, holder.thumbnailView, R.drawable.image_edu);

        // A new listener per bind captures this row's title and url, so a recycled row reports the
        // item it now shows.
        holder.rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                {
                    listener.onLeafletClick(title, url);
                }
            }
        });
    }

    public void setListener(OnLeafletClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.listview_item_education_leaflet, null);

        LeafletViewHolder holder = new LeafletViewHolder();
        holder.rowView = view.findViewById(R.id.row_view);
        holder.titleView = view.findViewById(R.id.title_view);
        holder.producerView = view.findViewById(R.id.producer_view);
        holder.thumbnailView = view.findViewById(R.id.thumbnail_view);

        view.setTag(holder);

        return view;
    }

    /**
     * Indexes are refreshed before the superclass takes the cursor; a null cursor keeps the
     * previous ones.
     */
    @Override
    public Cursor swapCursor(Cursor c)
    {
        if (c != null)
        {
            titleIndex = c.getColumnIndex("title");
            thumbnailIndex = c.getColumnIndex("thumbnail");
            urlIndex = c.getColumnIndex("url");
            producerIndex = c.getColumnIndex("producer");
        }

        return super.swapCursor(c);
    }
}
