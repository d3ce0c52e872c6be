/*
 * Binds a list of BtDeviceInfo entries to list rows, one device per row on phones and two side by
 * side on tablets, as AppUtils.isTablet() decides. Callers hand over the list with setData and a
 * click receiver with setOnBTDeviceInfoClickListener, and getCount and getView both read that
 * shared infoList. getCount reports zero rows while the list is null. Each cell shows a title, the
 * model joined with the subtitle, and an image that Glide loads from a development or production
 * base URL. A fallback drawable is chosen from vendor and model substrings. Tapping a cell's
 * button sends that device's link to the weakly held listener.
 */
package app.phr.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.R;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BtDeviceInfoAdapter extends BaseAdapter {

    /**
     * Holds an OnDeviceInfoClickListener weakly, so the adapter does not keep the receiver alive.
     * Once it is collected, button taps do nothing.
     */
    private WeakReference listener;
    /**
     * Backing list of BtDeviceInfo objects, replaced wholesale by setData and read by index in
     * getView.
     */
    private ArrayList infoList;

    /**
     * Picks the image base URL from ApiUrls.isDevMode(). The cleaned image path from loadImage is
     * appended directly, so both bases end with a slash.
     */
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

    /**
     * Starts an asynchronous Glide load of the base URL plus the cleaned path into imageView.
     * errorDefaultId is shown when the load fails or the model is null.
     */
    protected  void loadImage(String path, ImageView imageView, int errorDefaultId)
    {
        // A null path returns without touching imageView, so a recycled view keeps whatever image
        // it showed before.
        if (path == null) return;
        try
        {
            // Strips every double quote, forward slash and backslash, which turns the path into a
            // single segment under the base URL; for example "/img/a.png" becomes "imga.png".
            path = path.replaceAll("[\"/\\\\]","");

            RequestBuilder<Drawable> reqBuilder = Glide
                    .with(BaseApplication.getAppContext())
                    .load(getServerUrl() + path).fitCenter()
                    .fallback(errorDefaultId)
                    .error(errorDefaultId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            // Bypasses Glide's memory cache, so each bind is served from the disk cache or the
            // network.
            reqBuilder.skipMemoryCache(true).into(imageView);
        }
        catch (Exception e)
        {
            // Exceptions raised while building the request are only printed, and the row is still
            // returned without a new image.
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's list reference as is. The view only sees the change after the caller
     * notifies the adapter.
     */
    public void setData(ArrayList barcodeList) {
        this.infoList = barcodeList;
    }

    @Override
    public int getCount() {

        // Tablet rows hold two devices, so the count is the list size divided by two, rounded up.
        // For example, 5 devices give 5/2 + 1 = 3 rows, and 4 devices give 2 rows.
        int count = 0;

        // tablets show two devices per row
        if (AppUtils.isTablet()) {

            if (infoList == null) {
                return count;
            } else if (infoList.size() % 2 == 0) {
                count = infoList.size() / 2;
            } else {
                count = infoList.size() / 2 + 1;
            }
        } else {
            if (infoList == null)
                count = 0;
            else
                count = infoList.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item object; callers get row data through getView and the click listener
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Tablet rows use a second layout that also contains the right-hand cell views.
        int layoutId = R.layout.item_bt_device_info_row;
        if (AppUtils.isTablet()) {
            layoutId = R.layout.item_bt_device_info_row2;
        }

        InfoViewHolder holder;

        // The holder caches the findViewById lookups the first time a view is inflated; recycled
        // views reuse it through the tag. The right-hand fields are filled only on tablets, where
        // the two-cell layout is inflated.
        if (rowView == null) {
            rowView = LayoutInflater.from(BaseApplication.getAppContext()).inflate(layoutId, parent, false);

            holder = new InfoViewHolder();
            holder.leftRow = rowView.findViewById(R.id.left_info_row);
            holder.leftImage = rowView.findViewById(R.id.left_info_image);
            holder.leftTitle = rowView.findViewById(R.id.left_info_title);
            holder.leftSubtitle = rowView.findViewById(R.id.left_info_subtitle);
            holder.leftButton = rowView.findViewById(R.id.left_info_button);

            if (AppUtils.isTablet()) {
                holder.rightRow = rowView.findViewById(R.id.right_info_row);
                holder.rightImage = rowView.findViewById(R.id.right_info_image);
                holder.rightTitle = rowView.findViewById(R.id.right_info_title);
                holder.rightSubtitle = rowView.findViewById(R.id.right_info_subtitle);
                holder.rightButton = rowView.findViewById(R.id.right_info_button);
            }

            rowView.setTag(holder);
        } else {
            holder = (InfoViewHolder) rowView.getTag();
        }

        if (AppUtils.isTablet()) {
            // Row n shows devices 2n and 2n+1; for example, row 2 shows indices 4 and 5.
            int left_index = position * 2;

            final BtDeviceInfo leftDevice = (BtDeviceInfo) infoList.get(left_index);
            String leftVendor = leftDevice.vendor;
            String leftModel = leftDevice.model;
            String leftDeviceName = leftDevice.title;
            String leftDeviceType = leftDevice.subtitle;
            final String leftDeviceLinkUrl = leftDevice.link;

            // Vendor and model substrings choose only the fallback drawable. The image itself
            // always comes from imageUrl, and anything unmatched falls back to R.drawable.tii. The
            // same chain is repeated for the right cell and for phone rows.
            if (leftVendor.contains("roche")) {
                if (leftModel.contains("Guide")) {
                    // Raw drawable ids are passed here as the error and fallback image.
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231509);
                } else if (leftModel.contains("Instant")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231510);
                } else {
                    loadImage(leftDevice.imageUrl, holder.leftImage, R.drawable.tii);
                }
            } else if (leftVendor.contains("fora")) {
                if (leftModel.contains("GD40")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231506);
                } else if (leftModel.contains("D40")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231504);
                } else if (leftModel.contains("P30")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231507);
                } else if (leftModel.contains("IR42")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231508);
                } else {
                    loadImage(leftDevice.imageUrl, holder.leftImage, R.drawable.tii);
                }
            } else if (leftVendor.contains("omron")) {
                if (leftModel.contains("HEM-7600T")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231513);
                } else if (leftModel.contains("HEM-6232T")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231512);
                } else if (leftModel.contains("HEM-9200T")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231514);
                } else if (leftModel.contains("HBF-222T")) {
                    loadImage(leftDevice.imageUrl, holder.leftImage, 2131231511);
                } else {
                    loadImage(leftDevice.imageUrl, holder.leftImage, R.drawable.tii);
                }
            } else {
                loadImage(leftDevice.imageUrl, holder.leftImage, R.drawable.tii);
            }

            holder.leftTitle.setText(leftDeviceName);
            // The subtitle line is the model and the device subtitle separated by a single space.
            holder.leftSubtitle.setText(leftModel + " " + leftDeviceType);

            // Each bind installs a new listener that captures this device's link, so a recycled
            // button never reports the previous device.
            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is resolved at tap time, so it can be set or changed after rows
                    // are built.
                    if (listener != null) {
                        if (listener.get() != null) {
                            ((OnDeviceInfoClickListener) listener.get()).onInfoClick(leftDeviceLinkUrl);
                        }
                    }
                }
            });

            int right_index = left_index + 1;

            // An odd-length list leaves the last row without a right-hand device. For example,
            // with 5 devices, row 2 gives right_index 5, which is greater than 4.
            if (right_index <= infoList.size() - 1) {
                final BtDeviceInfo rightDevice = (BtDeviceInfo) infoList.get(right_index);
                String rightVendor = rightDevice.vendor;
                String rightModel = rightDevice.model;
                String rightDeviceName = rightDevice.title;
                String rightDeviceType = rightDevice.subtitle;
                final String rightDeviceLinkUrl = rightDevice.link;

                if (rightVendor.contains("roche")) {
                    if (rightModel.contains("Guide")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231509);
                    } else if (rightModel.contains("Instant")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231510);
                    } else {
                        loadImage(rightDevice.imageUrl, holder.rightImage, R.drawable.tii);
                    }
                } else if (rightVendor.contains("fora")) {
                    if (rightModel.contains("GD40")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231506);
                    } else if (rightModel.contains("D40")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231504);
                    } else if (rightModel.contains("P30")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231507);
                    } else if (rightModel.contains("IR42")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231508);
                    } else {
                        loadImage(rightDevice.imageUrl, holder.rightImage, R.drawable.tii);
                    }
                } else if (rightVendor.contains("omron")) {
                    if (rightModel.contains("HEM-7600T")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231513);
                    } else if (rightModel.contains("HEM-6232T")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231512);
                    } else if (rightModel.contains("HEM-9200T")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231514);
                    } else if (rightModel.contains("HBF-222T")) {
                        loadImage(rightDevice.imageUrl, holder.rightImage, 2131231511);
                    } else {
                        loadImage(rightDevice.imageUrl, holder.rightImage, R.drawable.tii);
                    }
                } else {
                    loadImage(rightDevice.imageUrl, holder.rightImage, R.drawable.tii);
                }

                holder.rightTitle.setText(rightDeviceName);
                holder.rightSubtitle.setText(rightModel + " " + rightDeviceType);

                // Visibility is reset on every bind, because a recycled row may have had its right
                // cell hidden.
                holder.rightRow.setVisibility(View.VISIBLE);
                holder.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            if (listener.get() != null) {
                                ((OnDeviceInfoClickListener) listener.get()).onInfoClick(rightDeviceLinkUrl);
                            }
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the space, so the lone left cell stays at half
                // width.
                holder.rightRow.setVisibility(View.INVISIBLE);
            }
        } else {
            // On phones the position maps one-to-one onto the list, and only the left-cell views
            // exist in the holder.
            final BtDeviceInfo deviceInfo = (BtDeviceInfo) infoList.get(position);
            String vendor = deviceInfo.vendor;
            String model = deviceInfo.model;
            String deviceName = deviceInfo.title;
            String deviceType = deviceInfo.subtitle;
            final String deviceLinkUrl = deviceInfo.link;

            if (vendor.contains("roche")) {
                if (model.contains("Guide")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231509);
                } else if (model.contains("Instant")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231510);
                } else {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, R.drawable.tii);
                }
            } else if (vendor.contains("fora")) {
                if (model.contains("GD40")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231506);
                } else if (model.contains("D40")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231504);
                } else if (model.contains("P30")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231507);
                } else if (model.contains("IR42")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231508);
                } else {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, R.drawable.tii);
                }
            } else if (vendor.contains("omron")) {
                if (model.contains("HEM-7600T")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231513);
                } else if (model.contains("HEM-6232T")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231512);
                } else if (model.contains("HEM-9200T")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231514);
                } else if (model.contains("HBF-222T")) {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, 2131231511);
                } else {
                    loadImage(deviceInfo.imageUrl, holder.leftImage, R.drawable.tii);
                }
            } else {
                loadImage(deviceInfo.imageUrl, holder.leftImage, R.drawable.tii);
            }

            holder.leftTitle.setText(deviceName);
            holder.leftSubtitle.setText(model + " " + deviceType);

            holder.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (listener.get() != null) {
                            ((OnDeviceInfoClickListener) listener.get()).onInfoClick(deviceLinkUrl);
                        }
                    }
                }
            });
        }

        return rowView;
    }

    /**
     * Caches the child views of one row. The right-hand fields stay null on phone layouts.
     */
    private class InfoViewHolder {
        ConstraintLayout leftRow;
        ImageView leftImage;
        TextView leftTitle;
        TextView leftSubtitle;
        TextView leftButton;

        ConstraintLayout rightRow;
        ImageView rightImage;
        TextView rightTitle;
        TextView rightSubtitle;
        TextView rightButton;
    }

    /**
     * Wraps the listener in a new WeakReference each time, replacing any earlier one.
     */
    public void setOnBTDeviceInfoClickListener(OnDeviceInfoClickListener listener)
    {
        this.listener = new WeakReference<OnDeviceInfoClickListener>(listener);
    }

    /**
     * Receives the link string of the device whose info button was tapped.
     */
    public interface  OnDeviceInfoClickListener {
        void onInfoClick(String url);
    }

    /**
     * Plain data record for one device entry. Every field starts as an empty string, so the
     * contains checks in getView do not hit null on a freshly constructed instance.
     */
    public static class BtDeviceInfo {
        public String id;
        public String type;
        public String description;
        public String model;                 // string   : 型號
        public String vendor;                // string   : 廠商
        public String status;
        public String title;
        public String subtitle;
        public String version;
        public String label;
        public String note;
        public String imageUrl;              // string   : 圖形
        public String link;                  // string   : 連結

        public BtDeviceInfo() {
            this.id = "";
            this.type = "";
            this.description = "";
            this.model = "";
            this.vendor = "";
            this.status = "";
            this.title = "";
            this.subtitle = "";
            this.version = "";
            this.label = "";
            this.note = "";
            this.imageUrl = "";
            this.link = "";
        }
    }
}
