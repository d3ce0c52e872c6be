/*
 * List adapter that shows SearchResult entries given through setResults, each row with a title, an
 * address text and an image loaded with Glide from a remote base URL. Inflated rows are reused
 * through a holder kept as the view tag, with a tablet layout chosen by AppUtils.isTablet(). On a
 * click, a copy of the tapped result goes to a weakly held listener, so the receiver can change
 * the copy without touching the adapter's list.
 */
package app.phr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.galvonex.app.phr.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Stays null until setResults is called; getCount and getItem treat null as an empty list.
     */
    private ArrayList results;

    /**
     * Every string starts as "" and both flags as false, so a default-built result can be bound
     * without null checks on brand, title or address.
     */
    public static class SearchResult {
        public String id = "";
        public String brand = "";
        public String address = "";
        public String model = "";
        public String serial = "";
        public String mac = "";
        public String firmware = "";
        public String imageUrl = "";
        public String category = "";
        public String sku = "";
        public String region = "";
        public String title = "";
        public String code = "";
        public String note = "";
        public boolean favorite = false;
        public boolean selected = false;
        public String status = "";

        /**
         * Builds a fresh instance and copies each field, with no call to super.clone. Sharing the
         * strings is enough because they are immutable. For example, setting selected = true on
         * the copy leaves the listed original false. A new field must get a line here, or copies
         * keep its default.
         */
        @Override
        public SearchResult clone(){
            SearchResult result = new SearchResult();

            result.id = this.id;
            result.brand = this.brand;
            result.address = this.address;
            result.model = this.model;
            result.serial = this.serial;
            result.mac = this.mac;
            result.firmware = this.firmware;
            result.imageUrl = this.imageUrl;
            result.category = this.category;
            result.sku = this.sku;
            result.region = this.region;
            result.title = this.title;
            result.code = this.code;
            result.note = this.note;
            result.favorite = this.favorite;
            result.selected = this.selected;
            result.status = this.status;

            return result;
        }
    }

    public interface OnSearchResultClickListener {
        void onSearchResultClick(SearchResult result);
    }

    /**
     * Weak reference, so the adapter does not keep the listener's owner alive; clicks are dropped
     * once it is collected or before a listener is set.
     */
    private WeakReference listener;
    private class ResultHolder {
        ConstraintLayout root;
        ImageView icon;
        TextView titleText;
        TextView addressText;
    }

    /**
     * Evaluated at each load, so the mode checked by ApiUrls.isDevMode() applies to the next bind.
     */
    private String baseUrl() {
        String url = "";
        if (ApiUrls.isDevMode()) {
            url = "https://staging.devices.example/bt/";
        } else {
            url = "https://devices.example/bt/";
        }
        return url;
    }

    /**
     * A null url starts no request and the ImageView keeps its current drawable. Otherwise,
     * failures show defaultResource, and memory caching is skipped so each bind reloads from the
     * disk cache or the network.
     */
    protected void loadImage(String url, ImageView imageView, int defaultResource) {
        try {
            if (url != null) {
                // remove quotes and slashes from the file name
                url = url.replaceAll("[\"/\\\\]", "");
                Glide.with(BaseApplication.getAppContext())
                        .load(baseUrl() + url)
                        .fitCenter()
                        .fallback(defaultResource)
                        .error(defaultResource)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .into(imageView);
            }
        }
        catch(Exception e) {
            // Setup exceptions are printed and swallowed, so the row still binds its text.
            e.printStackTrace();
        }
    }

    public void setResults(ArrayList results){
        this.results = results;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results == null ? null : results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across setResults calls.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ResultHolder holder;
        View rowView = view;

        int layoutId = R.layout.list_item_search_result;
        // A recycled row keeps the layout it was first inflated with.
        if(AppUtils.isTablet()){
            layoutId = R.layout.list_item_search_result_tablet;
        }

        if(rowView == null){
            rowView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(layoutId, viewGroup, false);
            holder = new ResultHolder();
            holder.root = (ConstraintLayout) rowView.findViewById(R.id.root_view);
            holder.icon = (ImageView)rowView.findViewById(R.id.icon);
            holder.titleText = (TextView) rowView.findViewById(R.id.title_text);
            holder.addressText = (TextView) rowView.findViewById(R.id.address_text);

            rowView.setTag(holder);
        }else{
            holder = (ResultHolder) rowView.getTag();
        }

        // Each element passed to setResults must be a SearchResult or this cast throws.
        final SearchResult result = (SearchResult) results.get(position);

        holder.titleText.setText(result.title);
        holder.addressText.setText(result.address);

        // Checked in order and case-sensitively; the first contained substring picks the default
        // image and later branches are skipped.
        if (result.brand.contains("roche")) {
            this.loadImage(result.imageUrl, holder.icon, 2131231471);
        }
        else if (result.brand.contains("fora")) {
            this.loadImage(result.imageUrl, holder.icon, 2131231476);
        }
        else if (result.brand.contains("omron")) {
            this.loadImage(result.imageUrl, holder.icon, 2131231481);
        }
        else {
            this.loadImage(result.imageUrl, holder.icon, 2131231051);
        }

        // A new listener on every bind replaces the old one, so a recycled row reports the result
        // it now shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null && listener.get() != null) {
                    ((OnSearchResultClickListener)listener.get()).onSearchResultClick(result.clone());
                }
            }
        });

        return rowView;
    }

    public void setOnSearchResultClickListener(OnSearchResultClickListener listener){
        this.listener = new WeakReference<OnSearchResultClickListener>(listener);
    }
}
