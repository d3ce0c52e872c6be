/*
 * Lists the user's paired Bluetooth devices. Each row has a name, serial number, image, a status
 * area and two tappable rows for the guide and for syncing. getView works on the object returned
 * by each device's clone() and shows a progress bar while the device is reading a value or
 * pairing. Otherwise it shows a status icon. Guide and sync taps are logged through HBApplication.
 * They are forwarded to a weakly held PersonalDeviceClickListener only when the device is neither
 * reading nor pairing. The listener is also cast to Fragment so that its Activity can show toasts.
 */
package app.phr.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.param.UploadPersonalBTDeviceDataParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PersonalBtDeviceAdapter extends BaseAdapter {

    /**
     * Weak reference to the click receiver. getView's sync handler also casts it to Fragment, so
     * the registered listener must be a Fragment.
     */
    private WeakReference listener;
    /**
     * List of PersonBTDevice objects indexed by row. getCount and getItem treat null as empty.
     */
    private ArrayList deviceList;

    private String getServerUrl()
    {
        if (ApiUrls.isDevMode())
        {
            return "https://dev.images.example/bt/";
        }
        else
        {
            return "https://images.example/bt/";
        }
    }

    protected  void loadImage(String path, ImageView imageView, int errorDefaultId)
    {
        if (path == null) return;
        try
        {
            // Removes double quotes and both kinds of slashes, so the path becomes one segment
            // after the base URL; for example, "/x/y.png" becomes "xy.png".
            path = path.replaceAll("[\"/\\\\]","");

            RequestBuilder<Drawable> reqBuilder = Glide
                    .with(BaseApplication.getAppContext())
                    .load(getServerUrl() + path).fitCenter()
                    .fallback(errorDefaultId)
                    .error(errorDefaultId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            // Skipping the memory cache means every bind reloads from the disk cache or the
            // network.
            reqBuilder.skipMemoryCache(true).into(imageView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the caller's list reference; the caller must notify the adapter after changing it.
     */
    public void setData(ArrayList barcodeList) {
        this.deviceList = barcodeList;
    }

    @Override
    public int getCount() {

        int count = 0;

        if (deviceList == null)
            count = 0;
        else
            count = deviceList.size();

        return count;
    }

    @Override
    public Object getItem(int position) {

        Object object = null;

        // Returns the stored device object itself, while getView works on its clone.
        if (deviceList == null)
            object = null;
        else
            object = deviceList.get(position);

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        int layoutId = R.layout.item_bt_device_row;
        if (AppUtils.isTablet()) {
            layoutId = R.layout.item_bt_device_row2;
        }

        DeviceViewHolder holder;

        if (rowView == null) {
            rowView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(layoutId, parent, false);

            holder = new DeviceViewHolder();
            holder.icon = rowView.findViewById(R.id.device_image);
            holder.nameText = rowView.findViewById(R.id.device_name);
            holder.serialText = rowView.findViewById(R.id.device_serial_num);
            holder.categoryText = rowView.findViewById(R.id.device_category);
            holder.guideRow = rowView.findViewById(R.id.guide_row);
            holder.syncRow = rowView.findViewById(R.id.sync_row);
            holder.progressBar = rowView.findViewById(R.id.device_syncing);
            holder.statusIcon = rowView.findViewById(R.id.device_synced);

            rowView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) rowView.getTag();
        }

        // Rows and both click handlers use this clone rather than the list entry.
        UploadPersonalBTDeviceDataParam.PersonBTDevice device =
                ((UploadPersonalBTDeviceDataParam.PersonBTDevice) deviceList.get(position)).clone();

        // The check-mark state appears only when both flags are 0. Any other value of either flag
        // shows the spinner, so a device that is reading or pairing looks busy.
        if (device.IsGettingValue() == 0 && device.IsPairing() == 0) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
        }

        String designate = device.getDesignate();
        // A missing or empty designation is replaced by category name, item and item type joined
        // with spaces; for example, "A", "B" and "C" give "A B C".
        if (designate == null || designate.length() == 0) {
            designate = device.getCategoryname() + " "
                    + device.getItem() + " "
                    + device.getItemtype();
        }

        holder.nameText.setText(designate);

        String serialNumber = device.getSerialNumber();

        holder.serialText.setText(serialNumber);

        String category = device.getCategory();
        // Category substrings choose only the fallback drawable. The image always comes from the
        // device's item image path, and unmatched categories use R.drawable.tii.
        if (category.contains("roche")) {
            loadImage(device.getItemimg(), holder.icon, R.drawable.device_blood_sugar);
        } else if (category.contains("fora")) {
            loadImage(device.getItemimg(), holder.icon, R.drawable.device_blood_pressure);
        } else if (category.contains("omron")) {
            loadImage(device.getItemimg(), holder.icon, R.drawable.device_weight);
        } else {
            loadImage(device.getItemimg(), holder.icon, R.drawable.tii);
        }

        holder.guideRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged on every tap, even when the device is busy and nothing else
                // happens.
                HBApplication.getInstance().logEvent("bt_device_guide");
                // Guide requests are ignored silently while the device is reading a value or
                // pairing. Only a device with neither flag at 1 reaches onGuide.
                if (device.IsGettingValue() == 1) {
                    // do nothing
                } else if (device.IsPairing() == 1) {
                    // do nothing
                } else {
                    if (listener != null) {
                        if (listener.get() != null) {
                            ((PersonalDeviceClickListener) listener.get()).onGuide(device);
                        }
                    }
                }
            }
        });

        holder.syncRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HBApplication.getInstance().logEvent("bt_device_start_to_synchronize");
                // The context stays null when no listener is set or it has been collected, and
                // then the busy toasts are skipped.
                Context context = null;
                if (listener != null) {
                    if (listener.get() != null) {
                        // The listener is the list fragment; its Activity shows the toasts.
                        context = ((Fragment)listener.get()).getActivity();
                    }
                }

                // A busy device shows a toast explaining why syncing cannot start, instead of
                // calling onSynchronize.
                if (device.IsGettingValue() == 1) {
                    if (context != null) {
                        Toast.makeText(context, context.getString(R.string.measuring_value), Toast.LENGTH_LONG).show();
                    }
                } else if (device.IsPairing() == 1) {
                    if (context != null) {
                        Toast.makeText(context, context.getString(R.string.pairing_device), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (listener != null) {
                        if (listener.get() != null) {
                            ((PersonalDeviceClickListener) listener.get()).onSynchronize(device);
                        }
                    }
                }
            }
        });

        return rowView;
    }

    /**
     * Caches a row's child views in its tag. categoryText is looked up here but is not set in
     * getView.
     */
    private class DeviceViewHolder {
        ImageView icon;
        TextView nameText;
        TextView serialText;
        TextView categoryText;
        ProgressBar progressBar;
        ImageView statusIcon;
        ConstraintLayout guideRow;
        ConstraintLayout syncRow;
    }

    /**
     * Each call replaces the previous listener with a new WeakReference.
     */
    public void setOnPersonalBTDeviceClickListener(PersonalDeviceClickListener listener)
    {
        this.listener = new WeakReference<PersonalDeviceClickListener>(listener);
    }

    /**
     * Receives the cloned device for the guide or sync row that was tapped, and only when the
     * device is idle.
     */
    public interface  PersonalDeviceClickListener {
        void onGuide(UploadPersonalBTDeviceDataParam.PersonBTDevice d);
        void onSynchronize(UploadPersonalBTDeviceDataParam.PersonBTDevice d);
    }
}
