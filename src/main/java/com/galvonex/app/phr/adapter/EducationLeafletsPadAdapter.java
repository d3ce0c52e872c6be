/*
 * Lays education leaflets out three per list row for the tablet layout. getCount reports the
 * number of rows of three, rounded up. bindView turns the list position the cursor stands at into
 * the first of three consecutive cursor rows, fills one cell per cursor row and hides cells past
 * the end. Each row view carries a holder whose lists keep the three cells' views in the order
 * newView adds them. Thumbnails load through Glide without caching, and a tap on a cell reports
 * its title and full link.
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

import java.util.ArrayList;

public class EducationLeafletsPadAdapter extends CursorAdapter
{
    /**
     * Parallel lists: index i in each list holds the parts of cell i, from 0 to 2.
     */
    private class PadViewHolder
    {
        ArrayList rowViews = new ArrayList();
        ArrayList titleViews = new ArrayList();
        ArrayList producerViews = new ArrayList();
        ArrayList thumbnailViews = new ArrayList();
    }

    private int titleIndex;
    private int thumbnailIndex;
    private int urlIndex;
    private int producerIndex;

    private EducationLeafletsAdapter.OnLeafletClickListener listener;

    /**
     * Kept as a float so the division in getCount does not truncate; it must match the three cells
     * newView registers.
     */
    private float columns = 3f;

    public EducationLeafletsPadAdapter(Activity activity)
    {
        super(activity, null, 0);
    }

    /**
     * Shows image_place_2 while loading and image_edu when the model is null or loading fails;
     * both caches are skipped, so each bind fetches again.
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

    /**
     * Appends the cell and its title, producer and thumbnail views at the next index of each list,
     * keeping the lists aligned.
     */
    private void addCell(PadViewHolder holder, View cell)
    {
        if(holder == null)
        {
            return;
        }

        holder.rowViews.add(cell);
        holder.titleViews.add(cell.findViewById(R.id.title_view));
        holder.producerViews.add(cell.findViewById(R.id.producer_view));
        holder.thumbnailViews.add(cell.findViewById(R.id.thumbnail_view));
    }

    // Each list row shows up to `columns` leaflets from consecutive cursor rows.
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        PadViewHolder holder = (PadViewHolder) view.getTag();

        // The cursor stands at the list position, so list row 2 starts at cursor row 6 and shows
        // rows 6, 7 and 8.
        int start = (int) (cursor.getPosition() * columns);

        for(int i = 0; i < columns; i++)
        {
            // moveToPosition fails past the last row. With 7 leaflets, list row 2 shows row 6 and
            // makes the other two cells invisible, which keeps their space in the layout.
            if(!cursor.moveToPosition(start + i))
            {
                ((View) holder.rowViews.get(i)).setVisibility(View.INVISIBLE);
                continue;
            }

            ((View) holder.rowViews.get(i)).setVisibility(View.VISIBLE);

            final String title = cursor.getString(titleIndex);
            String thumbnail =
                ApiUrls.getEdmUrl() + cursor.getString(thumbnailIndex);
            // The link is prefixed like the thumbnail. The click listener below captures this
            // cell's title and link, so a recycled row reports what it now shows.
            final String url = ApiUrls.getEdmUrl() + cursor.getString(urlIndex);
            String producer = cursor.getString(producerIndex);

            ((TextView) holder.titleViews.get(i)).setText(title);
            ((TextView) holder.producerViews.get(i)).setText(producer);
            ((TextView) holder.producerViews.get(i)).setTextColor(
                ((TextView) holder.producerViews.get(i)).getTextColors()
                    .withAlpha(75));

            loadThumbnail(thumbnail, (ImageView) holder.thumbnailViews.get(i));

            ((View) holder.rowViews.get(i)).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                        {
                            listener.onLeafletClick(title, url);
                        }
                    }
                });
        }
    }

    public void setListener(EducationLeafletsAdapter.OnLeafletClickListener
                                    listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        if(getCursor() == null)
        {
            return 0;
        }

        // Rows of three, rounded up: 7 leaflets give ceil(2.33) = 3 list rows, 6 give 2, and none
        // give 0.
        return (int)Math.ceil(getCursor().getCount()/columns);
    }

    /**
     * A list row spans up to three cursor rows, so there is no single item or id to return.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.listview_item_education_leaflet_b, null);

        PadViewHolder holder = new PadViewHolder();
        addCell(holder, view.findViewById(R.id.cell_one));
        addCell(holder, view.findViewById(R.id.cell_two));
        addCell(holder, view.findViewById(R.id.cell_three));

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
