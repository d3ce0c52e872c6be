/*
 * Shows an institute's services as grid tiles and decides what each tap does. Tile position p is
 * bound from key p+1 of the shared sorted map. A contact tile stores its number and checks
 * CALL_PHONE. If the permission is granted it shows a confirm dialog that starts the call;
 * otherwise it asks through the hosting fragment, which later passes the result back into
 * onRequestPermissionsResult, and that shows the same dialog on grant. Every other tile fills an
 * argument bundle and pushes the matching service screen through MainActivity.
 */
package com.galvonex.app.phr.fragment.about.instituteArea;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.MemberServiceFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.OutpatientFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.RegistrationQueryFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.ReportServiceFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.WebViewFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.ServerConfig;

import app.api.PhrDataStore;
import app.health.DebouncedClickListener;
import app.model.DataRow;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

/**
 * Grid adapter for an institute's service tiles. Tapping a tile either places a phone call or
 * opens the matching service screen. The context must be a MainActivity, because it is cast for
 * the dialog and the fragment navigation. The permission is asked through the fragment, which
 * hands its result to this adapter.
 */
public class InstituteServiceAdapter extends RecyclerView.Adapter<InstituteServiceAdapter.ServiceViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Code for the CALL_PHONE request; onRequestPermissionsResult matches the literal 1001 rather
     * than this field, so the two must change together.
     */
    private final int requestCode = 1001;
    private Context context;
    private Fragment fragment;
    private String hospitalId;
    private String hospitalName;
    /**
     * Map from tile position, counted from 1, to the item shown there; it is the same map object
     * the fragment fills, so binding reads whatever it holds at that moment.
     */
    private TreeMap<Integer, InstituteServiceOverviewFragment.ServiceItem> services;

    /**
     * Raw number of the last tapped contact tile, held in a field so it is still there when a
     * permission result arrives later and showCallDialog reads it.
     */
    private String selectedPhone = "";
    /**
     * Dialog currently on screen, or null once its cancel button or dismiss listener has cleared
     * it.
     */
    private PHRDialogFragment dialog;

    /**
     * Keeps one tile's icon and label views so each bind reuses them instead of searching the
     * layout again.
     */
    class ServiceViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;

        ServiceViewHolder(View v) {
            super(v);

            iconView = v.findViewById(R.id.service_icon);
            nameView = v.findViewById(R.id.service_name);
        }
    }

    public InstituteServiceAdapter(Context context, Fragment fragment, String hospitalId, String hospitalName, TreeMap<Integer, InstituteServiceOverviewFragment.ServiceItem> services) {
        this.context = context;
        this.fragment = fragment;
        this.hospitalId = hospitalId;
        this.hospitalName = hospitalName;
        this.services = services;

    }

    /**
     * Keeps only the digits of the stored number, so "(02) 1234-5678" becomes "0212345678", and an
     * empty number gives a bare "tel:" URI. Then it builds a two-button confirmation and shows it
     * through MainActivity's fragment manager.
     */
    private void showCallDialog() {
        final String phone = selectedPhone.replaceAll("[^0-9]", "");

        final PHRDialogFragment callDialog = PHRDialogFragment.newInstance(2, R.style.messageCenterAlertDialog, PHRDialogFragment.BUTTON_MODE.TWO);
        dialog = callDialog;
        callDialog.setTitle(context.getString(R.string.dialog_title_call));
        callDialog.setMessage(context.getString(R.string.dialog_message_call));
        callDialog.setLastTwoButtons(context.getString(R.string.dialog_text_call), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the call starts, and the dismiss listener then
                // clears the field.
                callDialog.dismiss();

                // ACTION_CALL starts dialing straight away, which is why the permission check and
                // this confirmation both come first.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                context.startActivity(intent);
            }
        }, context.getString(R.string.dialog_text_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
            }
        });
        callDialog.setCancelable(true);
        // Clears the stored reference when the dialog reports a dismissal, so no finished dialog
        // is held after it closes.
        callDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InstituteServiceAdapter.this.dialog = null;
            }
        });
        callDialog.show(((MainActivity) context).getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    /**
     * Picks the host that relative icon paths are joined to: a fixed development address in dev
     * mode, otherwise the production address passed through ServerConfig.url.
     */
    private String getEdmBaseUrl() {
        // 環境測試
        if (ApiUrls.isDevMode()) return "https://dev.healthportal.example/edm/";
        else return ServerConfig.url("https://healthportal.example/edm/");
    }

    /**
     * Returns the member's hash id, URL-encoded so it can be appended to service links. For
     * example, "a b+c" becomes "a+b%2Bc". The result is an empty string when there is no member
     * info, the id is null or empty, or encoding throws.
     */
    private String getEncodedHashId() {
        // for 轉向網址
        DataRow memberInfo = PhrDataStore.getInstance().getMemberInfo();
        String hashId = (memberInfo != null && memberInfo.data2 != null && memberInfo.data2.length() != 0) ? memberInfo.data2 : "";

        String hashIdEncoded = "";
        try {
            hashIdEncoded = new String(hashId.getBytes(), StandardCharsets.UTF_8);
            hashIdEncoded = URLEncoder.encode(hashIdEncoded, "UTF-8");
        } catch (Exception e) {
            Log.e("EncodeHashId", "toURLEncoded error:" + e);
        }

        return hashIdEncoded;
    }

    /**
     * Joins the path to the EDM host and loads it into the view. errRes is shown when the load
     * fails or the model resolves to null. A null path makes no request and leaves the view as it
     * was. Both the disk and memory caches are bypassed, so every bind downloads the icon again.
     */
    private void loadImage(String url, ImageView view, int errRes) {
        if (url != null) {
            try {
                Glide.with(BaseApplication.getAppContext())
                        .load(getEdmBaseUrl() + url)
                        .placeholder(2131231609)
                        .fitCenter()
                        .fallback(errRes)
                        .error(errRes)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_institute_service, parent, false);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        // Keys run from 1: position 0 shows key 1, and position 2 shows key 3. If the map has no
        // entry for a key, the tile gets no new image, label or click listener in this bind.
        final int key = holder.getAdapterPosition() + 1;
        final InstituteServiceOverviewFragment.ServiceItem item = services.get(key);
        if (item != null) {
            loadImage(item.getIconUrl(), holder.iconView, R.drawable.zzz_test_head_f);
            holder.nameView.setText(item.getName());

            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The type string set by the fragment's loadServices decides the branch:
                    // contact tiles dial, and all others open a screen.
                    if (item.getServiceType().equals("contactUsServiceName")) {
                        // Contact tiles carry their phone number in the url field, not in
                        // phoneNumber.
                        selectedPhone = item.getUrl();

                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // PERMISSION NOT GRANTED
                            // The fragment's own requestPermissions is used so that the result
                            // comes back to the fragment, which hands it to this adapter.
                            fragment.requestPermissions(
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    requestCode);
                        } else {
                            // PERMISSION ALREADY GRANTED
                            showCallDialog();
                        }
                    } else {
                        // Computed on every non-contact tap, even for visiting and member tiles,
                        // which do not append it.
                        String hashIdEncoded = getEncodedHashId();

                        // This local hides the adapter's fragment field for the rest of the
                        // branch. It stays null for a service type the switch does not match, and
                        // then nothing opens.
                        Fragment fragment = null;
                        // 轉向網址
                        Bundle bundle = new Bundle();
                        bundle.putString("hospitalId", hospitalId);
                        bundle.putString("serviceName", item.getName());
                        bundle.putString("hospitalName", hospitalName);

                        // Registration, information, reservation and outpatient tiles get their
                        // url with the encoded hash id appended, while report tiles get the url
                        // unchanged. Reservation and outpatient tiles also turn on a call button,
                        // with its own dialog title and phone number. Member tiles pass only the
                        // phone number.
                        switch (item.getServiceType()) {
                            case "visitingServiceName":
                                fragment = new OutpatientFragment();
                                break;
                            case "registrationServiceName":
                            case "informationServiceName":
                                bundle.putString("url", item.getUrl() + hashIdEncoded);
                                fragment = new RegistrationQueryFragment();
                                break;
                            case "memberServiceName":
                                bundle.putString("phoneNumber", item.getPhoneNumber());
                                fragment = new MemberServiceFragment();
                                break;
                            case "reservationServiceName":
                                bundle.putString("url", item.getUrl() + hashIdEncoded);
                                bundle.putBoolean("showBtnPhoneCall", true);
                                bundle.putString("dialogTitle", context.getString(R.string.dialog_title_reservation_phone));
                                bundle.putString("phoneNumber", item.getPhoneNumber());
                                fragment = new WebViewFragment();
                                break;
                            case "outpatientRegistrationServiceName":
                                bundle.putString("url", item.getUrl() + hashIdEncoded);
                                bundle.putBoolean("showBtnPhoneCall", true);
                                bundle.putString("dialogTitle", context.getString(R.string.dialog_title_outpatient_registration_phone));
                                bundle.putString("phoneNumber", item.getPhoneNumber());
                                fragment = new WebViewFragment();
                                break;
                            case "reportServiceName":
                                bundle.putString("url", item.getUrl());
                                fragment = new ReportServiceFragment();
                                break;
                        }
                        if (fragment != null) {
                            // Arguments are attached before the screen is added so it can read
                            // them when it is created.
                            fragment.setArguments(bundle);
                            ((MainActivity) context).addFullContentFragment(fragment);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts map entries, so every position has an item only when the keys are exactly 1 to n.
        return services.size();
    }

    /**
     * Passes the result on to MainActivity first, then handles this adapter's own code. An empty
     * grantResults, as with an interrupted request, falls into the denial branch and shows the
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        ((MainActivity) context).onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1001:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCallDialog();
                } else {
                    Toast.makeText(context, R.string.contact_us_call_permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
