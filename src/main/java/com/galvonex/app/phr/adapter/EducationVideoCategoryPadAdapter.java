/*
 * Lays out a cursor of video categories on tablets in rows of three cells, each showing a title, a
 * faded producer and a thumbnail, and reporting its URL on tap. getCount turns the record count
 * into a row count. bindView maps the row the cursor sits on to three consecutive records and
 * hides cells past the end. newView builds one holder with parallel lists of the three cells'
 * views, and swapCursor resolves the column indices that bindView reads.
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

import java.util.ArrayList;

public class EducationVideoCategoryPadAdapter extends CursorAdapter {

    /**
     * Four parallel lists with one entry per cell, appended in the same order by addItemViews, so
     * index i in each list refers to cell i.
     */
    private class PadRowHolder {
        ArrayList rootViews = new ArrayList();// <View>
        ArrayList titleViews = new ArrayList();// <TextView>
        ArrayList producerViews = new ArrayList();// <TextView>
        ArrayList thumbViews = new ArrayList();// <ImageView>
    }

    private EducationVideoCategoryAdapter.CategoryClickListener listener;
    private int titleColumn;
    private int thumbnailColumn;
    private int urlColumn;
    private int producerColumn;
    /**
     * Cells per row. It must not exceed the three cells that newView adds, because bindView
     * indexes the holder lists up to this value.
     */
    private int columnsPerRow = 3;

    public EducationVideoCategoryPadAdapter(Activity context) {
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

    /**
     * Adds one cell to the holder by appending its root and child views to all four lists
     * together.
     */
    private void addItemViews(PadRowHolder holder, View parent) {
        if (holder == null) {
            return;
        }

        holder.rootViews.add(parent);
        holder.titleViews.add((TextView)parent.findViewById(R.id.title_view));
        holder.producerViews.add((TextView)parent.findViewById(R.id.producer_view));
        holder.thumbViews.add((ImageView)parent.findViewById(R.id.thumb_view));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final PadRowHolder holder = (PadRowHolder)view.getTag();

        // 多行處理
        final int cursor_item_position = columnsPerRow * cursor.getPosition();
        // CursorAdapter moves the cursor to the row position before calling bindView, so row 2
        // covers records 6, 7 and 8.
        for (int index = 0; index < columnsPerRow; ++index) {
            // 切到 rowIndex 開始的行数的指定位置
            boolean canBeShown = cursor.moveToPosition(cursor_item_position + index);
            // A cell past the last record is hidden; with 7 records, row 2 shows record 6 and
            // hides the other two cells.
            if (canBeShown == false) {
                // 坍缩 RowView
                View rowView = (View)holder.rootViews.get(index);
                rowView.setVisibility(View.GONE);
                continue;
            } else {
                // 展开 RowView
                View rowView = (View)holder.rootViews.get(index);
                rowView.setVisibility(View.VISIBLE);
            }

            // Values come from the record just moved to; when bindView returns, the cursor rests
            // on the last position it tried.
            final String title = cursor.getString(titleColumn);
            final String thumbnailUrl = cursor.getString(thumbnailColumn);
            final String url = cursor.getString(urlColumn);
            final String producer = cursor.getString(producerColumn);

            TextView titleView = (TextView)holder.titleViews.get(index);
            titleView.setText(title);

            TextView producerView = (TextView)holder.producerViews.get(index);
            producerView.setText(producer);
            producerView.setTextColor(producerView.getTextColors().withAlpha(75));

            // The click listener set next captures this cell's own url, so each cell reports its
            // own record.
            loadImage(thumbnailUrl, (ImageView) holder.thumbViews.get(index));

            ((View)holder.rootViews.get(index)).setOnClickListener(new View.OnClickListener() {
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
    }

    public void setListener(EducationVideoCategoryAdapter.CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (getCursor() == null) {
            return 0;
        }

        // Rounds up so a partial last row still counts: 7 records give ceil(7 / 3.0) = 3 rows, 6
        // records give 2, and an empty cursor gives 0.
        return (int) Math.ceil(((double) getCursor().getCount() / (double) columnsPerRow));
    }

    @Override
    public Object getItem(int position) {
        // A row spans up to three records, so no single item is returned for a position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The pad row layout must contain item_view1 to item_view3, and each must hold the cell
        // ids read in addItemViews.
        final View view = LayoutInflater.from(context).inflate(R.layout.row_video_category_pad, null);
        final PadRowHolder holder = new PadRowHolder();

        addItemViews(holder, view.findViewById(R.id.item_view1));
        addItemViews(holder, view.findViewById(R.id.item_view2));
        addItemViews(holder, view.findViewById(R.id.item_view3));

        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the indices from the previous cursor.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            thumbnailColumn = cursor.getColumnIndex("thumbnail");
            urlColumn = cursor.getColumnIndex("url");
            producerColumn = cursor.getColumnIndex("producer");
        }

        return super.swapCursor(cursor);
    }

}
