/*
 * List adapter that shows BtDevice entries supplied through setDevices, each row as a title plus
 * an image loaded with Glide from a remote base URL. Inflated rows are reused through a holder
 * stored as the view tag, with separate layouts for tablet and phone. Tapping a row logs an
 * analytics event and passes the device's brand to a listener held only weakly.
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
import com.galvonex.app.phr.HBApplication;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BtDeviceAdapter extends BaseAdapter {

    /**
     * Stays null until setDevices is called; getCount treats null as an empty list.
     */
    private ArrayList devices;

    public static class BtDevice {
        public String brand;
        public String title;
        public String imageUrl;

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    public interface OnBtDeviceClickListener {
        void onDeviceClick(String brand);
    }

    /**
     * Weak reference, so the listener does not keep its owner alive. Once the owner is collected,
     * clicks are dropped without error. The field is null until setOnBtDeviceClickListener is
     * called.
     */
    private WeakReference listener;
    private class DeviceHolder {
        ConstraintLayout root;
        ImageView icon;
        TextView nameText;
    }

    /**
     * Re-evaluated on each image load, so a change in ApiUrls.isDevMode() takes effect at the next
     * bind.
     */
    private String baseUrl() {
        String url = "";
        if (ApiUrls.isDevMode()) {
            url = "https://staging.devices.example/bt/";
        }
        else {
            url = "https://devices.example/bt/";
        }
        return url;
    }

    /**
     * Appends the cleaned file name to the base URL. A null url starts no load, so the ImageView
     * keeps whatever drawable it already shows. The given resource is displayed if the load fails.
     * skipMemoryCache makes every bind fetch from the disk cache or the network.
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
            // Exceptions during request setup are printed and swallowed, so binding the row
            // continues without an image.
            e.printStackTrace();
        }
    }

    public void setDevices(ArrayList devices){
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever setDevices replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        DeviceHolder holder;
        View rowView = view;

        // Chosen on every call, but a recycled view keeps the layout it was inflated with.
        int layoutId = R.layout.list_item_bt_device;
        if(AppUtils.isTablet()){
            layoutId = R.layout.list_item_bt_device_tablet;
        }

        if(rowView == null){
            rowView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(layoutId, viewGroup, false);
            holder = new DeviceHolder();
            holder.root = (ConstraintLayout) rowView.findViewById(R.id.root_view);
            holder.icon = (ImageView)rowView.findViewById(R.id.icon);
            holder.nameText = (TextView) rowView.findViewById(R.id.name_text);

            rowView.setTag(holder);
        }else{
            holder = (DeviceHolder) rowView.getTag();
        }

        // The cast requires every element passed to setDevices to be a BtDevice.
        final BtDevice device = (BtDevice) devices.get(position);
        String name = device.title;

        holder.nameText.setText(name);

        String brand = device.brand;
        // Brand substrings are checked in order and the first match wins, case-sensitively; only
        // the default image resource differs between branches.
        if (brand.contains("roche")) {
            this.loadImage(device.imageUrl, holder.icon, 2131231471);
        }
        else if (brand.contains("fora")) {
            this.loadImage(device.imageUrl, holder.icon, 2131231476);
        }
        else if (brand.contains("omron")) {
            this.loadImage(device.imageUrl, holder.icon, 2131231481);
        }
        else {
            this.loadImage(device.imageUrl, holder.icon, 2131231051);
        }

        // Binding attaches a new listener that replaces the previous one, so a recycled row always
        // reports the device it currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HBApplication.getInstance().logEvent("bt_device_add_device_select_btn");
                
                if(listener != null && listener.get() != null) {
                    ((OnBtDeviceClickListener)listener.get()).onDeviceClick(device.brand);
                }
            }
        });

        return rowView;
    }

    public void setOnBtDeviceClickListener(OnBtDeviceClickListener listener){
        // Wraps the given listener; passing null yields a reference whose get() is null, and
        // clicks are then ignored.
        this.listener = new WeakReference<OnBtDeviceClickListener>(listener);
    }
}
