/*
 * Renders one list row per group title, each with a title text and a horizontal pager of that
 * group's videos. setData supplies the ordered titles and a map from title to video list. getView
 * looks each title up in that map and builds a fresh EducationVideoPagerAdapter for the row's
 * pager. The category click listener is not used here but handed on to each pager adapter, so it
 * reaches only rows bound after setListener has been called.
 */
package com.galvonex.app.phr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class EducationCategoryAdapter extends BaseAdapter {

    public interface OnCategoryClickListener
    {
        public void onCategoryClick(String category);
    }

    private ArrayList groups;
    private HashMap videosByGroup;
    private OnCategoryClickListener listener;

    /**
     * Both are kept by reference. groups must hold String titles, and videos must map each title
     * to an ArrayList, because getView casts to those types.
     */
    public void setData(ArrayList groups, HashMap videos)
    {
        this.groups = groups;
        this.videosByGroup = videos;
    }

    public void setListener(OnCategoryClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null groups list, as before setData is called, yields an empty list rather than a
        // crash.
        if(groups != null)
        {
            return groups.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Tablets get their own row layout, so both layouts must contain the title and pager ids
        // looked up below.
        int layoutId;
        if(AppUtils.isTablet())
        {
            layoutId = R.layout.row_education_category_tablet;
        }
        else
        {
            layoutId = R.layout.row_education_category;
        }

        CategoryViewHolder holder;
        // Child views are inflated and found only for new rows and then cached in the tag, so
        // recycled rows skip both steps.
        if(convertView == null) {
            convertView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(layoutId, viewGroup, false);

            holder = new CategoryViewHolder();
            holder.titleText = convertView.findViewById(R.id.education_category_row_title);
            holder.viewPager = convertView.findViewById(R.id.education_category_row_view_pager);
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            convertView.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        String title = (String) groups.get(i);
        holder.titleText.setText(title);

        // A row whose title has no videos has its pager cleared and hidden.
        if(videosByGroup != null && videosByGroup.containsKey(title))
        {
            // A new pager adapter is built on every bind, so a recycled row never keeps the
            // previous group's videos.
            ArrayList videos = (ArrayList) videosByGroup.get(title);
            EducationVideoPagerAdapter adapter = new EducationVideoPagerAdapter(videos);
            holder.viewPager.setAdapter(adapter);
            holder.viewPager.setVisibility(View.VISIBLE);

            // With no listener set, the pager adapter gets none, and that row stays without one
            // until it is bound again.
            if(listener != null)
            {
                adapter.setListener(listener);
            }
        }
        else
        {
            // Clearing the adapter, not just hiding the pager, drops the pages left from whatever
            // group a recycled row showed before.
            holder.viewPager.setAdapter(null);
            holder.viewPager.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class CategoryViewHolder
    {
        TextView titleText;
        ViewPager viewPager;
    }
}
