/*
 * Shows leaflet search results from a cursor, each row with a title and a thumbnail. The thumbnail
 * address is built from the cursor and loaded through Glide without caching. A tap hands title and
 * link to the listener. Column indexes are refreshed in swapCursor.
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
import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

public class EducationLeafletsSearchAdapter extends CursorAdapter
{
    public interface OnSearchItemClickListener
    {
        void onSearchItemClick(String title, String url);
    }

    private class SearchViewHolder
    {
        View rowView;
        TextView titleView;
        ImageView thumbnailView;
    }

    /**
     * Only title, thumbnail and url are read; no producer column is used here.
     */
    private int titleIndex;
    private int thumbnailIndex;
    private int urlIndex;

    /**
     * Optional: taps do nothing while it is null.
     */
    private OnSearchItemClickListener listener;

    public EducationLeafletsSearchAdapter(Activity activity)
    {
        super(activity, null, 0);
    }

    /**
     * Shows image_place_2 while loading and image_edu when the model is null or loading fails.
     * Memory and disk caches are skipped, so each bind refetches, and exceptions are printed and
     * otherwise ignored.
     */
    private void loadThumbnail(String urlString, ImageView imageView)
    {
        try
        {
            if(urlString != null)
            {
                Glide.with(BaseApplication.getAppContext())
                        .load(urlString)
                        .placeholder(R.drawable.image_place_2)
                        .fallback(R.drawable.image_edu)
                        .error(R.drawable.image_edu)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        SearchViewHolder holder = (SearchViewHolder) view.getTag();

        final String title = cursor.getString(titleIndex);
        // Concatenation turns a null column into text ending in "null", so the thumbnail address
        // is never null.
        String thumbnail =
            ApiUrls.getEdmUrl() + cursor.getString(thumbnailIndex);
        // Unlike the thumbnail, the url is used as stored, without the ApiUrls.getEdmUrl() prefix.
        final String url = cursor.getString(urlIndex);

        holder.titleView.setText(title);

        loadThumbnail(thumbnail, holder.thumbnailView);

        holder.rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap does nothing without a listener or when the stored url is null or empty;
                // no prefix is added here that would make it non-empty.
                if(listener != null && url != null && !"".equals(url))
                {
                    listener.onSearchItemClick(title, url);
                }
            }
        });
    }

    public void setListener(OnSearchItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.listview_item_education_leaflet_c, null);

        SearchViewHolder holder = new SearchViewHolder();
        holder.rowView = view.findViewById(R.id.row_view);
        holder.titleView = view.findViewById(R.id.title_view);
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
        }

        return super.swapCursor(c);
    }
}
