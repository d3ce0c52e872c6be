/*
 * Pages through a list of VideoRecord objects in a ViewPager, building each page view on demand. A
 * page shows either a video's title and thumbnail or a "more" panel. The constructor computes one
 * page width, a fraction of the screen, which getPageWidth returns for every position.
 * instantiateItem adds the inflated view to the container and returns it as the page key;
 * isViewFromObject matches that key by identity and destroyItem removes it.
 */
package com.galvonex.app.phr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.R;

import java.util.ArrayList;

import app.model2.VideoRecord;
import app.util.AppUtils;

/**
 * Shows VideoRecord items as narrow pager pages, so several pages are visible at once.
 */
public class EducationVideoPagerAdapter extends PagerAdapter {

    /**
     * Every element must be a VideoRecord. title, thumbnail, url and producer are read from it.
     */
    private ArrayList items;// <VideoRecord>
    /**
     * Fraction of the container width that each page takes, for example 0.31.
     */
    private float pageWidth;
    /**
     * May be null, in which case taps are ignored.
     */
    private EducationCategoryAdapter.OnCategoryClickListener listener;

    public EducationVideoPagerAdapter(ArrayList items) {
        this.items = items;

        // wh[0] is used as the screen width in pixels.
        String[] wh = AppUtils.screenSize().split(",");

        // Page width in dp: 270 on tablets and 165 otherwise.
        int width = AppUtils.isTablet() ? 270 : 165;

        // page width as a fraction of the screen width, rounded to two decimals
        long pxToDp = Math.round(AppUtils.dpToPx(width) / Double.valueOf(wh[0]) * 100.0);

        // Example: if dpToPx(165) returns 330 and the screen is 1080 wide, 330 / 1080 * 100 rounds
        // to 31, giving 0.31.
        this.pageWidth = ((float)pxToDp) / 100;
    }

    private void loadImage(String url, ImageView thumbView) {
        // A null url leaves the inflated image as it is; the disk cache is turned off but the
        // memory cache is still used.
        if (url != null) {
            try {
                Glide.with(BaseApplication.getAppContext())
                        .load(url)
                        .placeholder(R.drawable.ic_phr_placeholder)
                        .fallback(R.drawable.ic_rss_placeholder)
                        .error(R.drawable.ic_rss_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(thumbView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(EducationCategoryAdapter.OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int layout = AppUtils.isTablet() ? R.layout.viewpager_item_pad : R.layout.viewpager_item;

        View view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);

        final String title = ((VideoRecord)items.get(position)).title;
        // url holds the thumbnail address, and source holds the record's url.
        final String url = ((VideoRecord)items.get(position)).thumbnail;
        final String source = ((VideoRecord)items.get(position)).url;

        final View rootView = view.findViewById(R.id.root_view);

        final TextView titleView = (TextView)view.findViewById(R.id.title_view);
        final ImageView thumbView = (ImageView)view.findViewById(R.id.thumb_view);

        final View moreView = view.findViewById(R.id.more_view);
        final View contentView = view.findViewById(R.id.content_view);

        // Both panels start hidden so that the branch below shows exactly one of them.
        moreView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);

        // A source starting with this prefix marks a "more" entry, which gets no title or
        // thumbnail; source must not be null here.
        if (source.startsWith("LIST_MORE_VIDEO_URL,")) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(title);
            loadImage(url, thumbView);

            contentView.setVisibility(View.VISIBLE);
        }

        // "More" entries also report their source on tap.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && source != null && !"".equals(source)) {
                    listener.onCategoryClick(source);
                }
            }
        });

        TextView producerView = (TextView)view.findViewById(R.id.producer_view);
        producerView.setText(((VideoRecord)items.get(position)).producer);
        producerView.setTextColor(producerView.getTextColors().withAlpha(75));

        // The page is added here and removed again in destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
