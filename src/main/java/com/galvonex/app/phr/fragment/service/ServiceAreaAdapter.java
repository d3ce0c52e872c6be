/*
 * A RecyclerView adapter that renders service tiles (icon, title, and a subtitle on tablets) from
 * a list of ServiceItem, and turns a tile click into an action. Each click first notifies the
 * registered OnItemClickListener with the tile title. It then picks the action by comparing that
 * title against localized string resources: open a browser URL, push a full-content fragment
 * through MainActivity, or, for the e-hospital tile, build an RSA-encrypted, URL-encoded member
 * token and pass it to a WebViewFragment as the EmpInfo query value. The list is untyped and every
 * element is cast to ServiceItem.
 */
package com.galvonex.app.phr.fragment.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.about.MoreInfoFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.InstituteAreaFragment;
import com.galvonex.app.phr.fragment.about.instituteArea.instituteService.WebViewFragment;
import com.galvonex.phr.connection.request.ApiUrls;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;

import app.api.PhrDataStore;
import app.health.DebouncedClickListener;
import app.health.RsaUtils;
import item.ServiceItem;
import app.model.DataRow;
import app.util.AppUtils;

public class ServiceAreaAdapter extends RecyclerView.Adapter<ServiceAreaAdapter.ServiceItemViewHolder> {
    /**
     * Held by reference rather than copied, so changes the caller makes to the list are what
     * getItemCount and onBindViewHolder see.
     */
    private ArrayList items;//外部帶進來的資料
    private Context context;
    private static final String logTag = ServiceAreaAdapter.class.getSimpleName();

    //interface  用途在於點選後，可將點到的標題帶回設定此監聽的呼叫端
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String title);
    }

    public ServiceAreaAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Joins data3, data4 and data6 with the current epoch milliseconds, separated by commas, for
     * example "B01,U02,E77,<millis>". It encrypts that text with RsaUtils and URL-encodes the
     * result. It returns "" when member info is null. If encryption throws, hashValue stays "" and
     * the result is also "".
     */
    private String buildEncryptedUserToken() {
        String encodedString = "";
        String businessId = "", userId = "", employeeId = "";
        DataRow memberData = PhrDataStore.getInstance().getMemberInfo();
        if (memberData != null) {
            if (memberData.data3 != null && memberData.data3.length() > 0){
                businessId = memberData.data3;
            }

            if (memberData.data4 != null && memberData.data4.length() > 0){
                userId = memberData.data4;
            }

            if (memberData.data6 != null && memberData.data6.length() > 0){
                employeeId = memberData.data6;
            }

            Log.e(logTag, "(getEnterpriseString) businessId: " + businessId +
                       ", userId: "  + userId  + ", employeeId: " + employeeId);

            StringBuilder s = new StringBuilder();
            String delimiter = ",";
            s.append(businessId).append(delimiter).append(userId).append(delimiter)
                    .append(employeeId).append(delimiter).append(new Date().getTime());

            Log.e(logTag, "(getEnterpriseString) " + s.toString());

            // RSA encrypt with the public key, then URL-encode the Base64 result
            String hashValue = "";
            // Base64 text of the public key, parsed by RsaUtils.parsePublicKey.
            String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCemudRWwc/zgYPDAVLJMNjVVXira7pd2LegFOEKZKSnH2rH/ZKFrE0rssFArrCAVfbFOBVolIMgR3mU+I1CeeIGu6r19Mgq1FQFQjKJgKsMiyW/u1W+FNuVLQmqFew/T6muqfSub6gSog6nuanQvHTSxfCMnJOgib4loY5XSDrgQIDAQAB";
            try {
                PublicKey publicKey = RsaUtils.parsePublicKey(pubKey);
                hashValue = RsaUtils.encrypt(s.toString().getBytes(), publicKey);
                Log.e(logTag, "encryptRSAToBase64: "+hashValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                encodedString = new String(hashValue.getBytes(), StandardCharsets.UTF_8);
                // URL-encoding turns Base64 characters such as '+', '/' and '=' into %2B, %2F and
                // %3D, so the token survives as a query-string value.
                encodedString = URLEncoder.encode(encodedString, "UTF-8");
                Log.e(logTag, "(encodeEncryptedString) " + encodedString);
            } catch (Exception e) {
                Log.e("EncodeHashId", "toURLEncoded error:" + e);
            }
        }

        return encodedString;
    }
    //把要顯示的資料及要配置的元件印出
    @Override
    public void onBindViewHolder(@NonNull ServiceItemViewHolder holder, int position) {
        // The item is read by holder.getAdapterPosition() rather than by the position parameter.
        // The title is captured in the click closure below.
        String title = ((ServiceItem) items.get(holder.getAdapterPosition())).getTitle();
        int iconID = ((ServiceItem) items.get(holder.getAdapterPosition())).getIconId();

        //設定元件內容
        holder.titleView.setText(title);
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, iconID));
        // subtitleView is only looked up on tablets in ServiceItemViewHolder, so it is only
        // written here under the same check.
        if (AppUtils.isTablet()) {
            String subtitle = ((ServiceItem) items.get(holder.getAdapterPosition())).getSubtitle();
            holder.subtitleView.setText(subtitle);
        }
        //若位置被點，則執行此動作
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The listener runs before the title-specific action, for every tile. It is called
                // without a null check, so setItemClickListener must be called before any click.
                itemClickListener.onItemClick(title);

                // Matching is on displayed text, so the titles in items must come from these same
                // string resources, or no branch below runs.
                if (title.equals(context.getString(R.string.service_area_service_application))) { //服務申請
                    Log.e(logTag, context.getString(R.string.service_area_service_application));
                    Intent bt = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://health.example/User/service_application";
                    bt.setData(Uri.parse(uri));
                    context.startActivity(bt);
                } else if (title.equals(context.getString(R.string.service_area_FQA))) { //FQA
                    Intent bt = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://health.example/User/faq";
                    bt.setData(Uri.parse(uri));
                    context.startActivity(bt);
                } else if (title.equals(context.getString(R.string.service_area_more_info))) { //更多資訊
                    // This and the other fragment branches cast context to MainActivity, so the
                    // adapter must be constructed with that activity as its context.
                    MoreInfoFragment fragment = new MoreInfoFragment();
                    ((MainActivity) context).addFullContentFragment(fragment);
                } else if (title.equals(context.getString(R.string.e_hospital_service))) { //e醫院服務
                    String eHospitalUrl;
                    // ApiUrls.isDevMode picks between the two base URLs. Both end in "EmpInfo=" so
                    // the token can be appended directly.
                    if (ApiUrls.isDevMode()) {
                        eHospitalUrl = "https://portal-dev.example/Corp/Login/ByPassTest?EmpInfo=";
                    }
                    else {
                        eHospitalUrl = "https://portal.example/Corp/Login/ByPassTest?EmpInfo=";
                    }

                    // An empty token still opens the page, with the URL ending in "EmpInfo=".
                    String encryptedUserToken = buildEncryptedUserToken();

                    Bundle bundle = new Bundle();
                    bundle.putString("serviceName", context.getString(R.string.action_e_hospital));
                    bundle.putString("url", eHospitalUrl + encryptedUserToken);

                    Fragment fragment = new WebViewFragment();
                    fragment.setArguments(bundle);
                    ((MainActivity) context).addFullContentFragment(fragment);
                } else if (title.equals(context.getString(R.string.service_area_institute_service))) { //機構服務
                    InstituteAreaFragment fragment = new InstituteAreaFragment();
                    ((MainActivity) context).addFullContentFragment(fragment);
                } else if (title.equals(context.getString(R.string.ehs_barcode_title))) { //EHS Barcode
                    EhsBarcodeFragment fragment = new EhsBarcodeFragment();
                    ((MainActivity) context).addFullContentFragment(fragment);
                } else if (title.equals(context.getString(R.string.ehs_questionnaire_title))) { //EHS Questionnaire
                    // The questionnaire tile only logs. Any title that matches no branch gets only
                    // the listener call.
                    Log.e(logTag, context.getString(R.string.ehs_questionnaire_title));
                }
            }
        });
    }

    //取得資料的總數
    @Override
    public int getItemCount() {
        return items.size();
    }

    //建立元件-對應到ServiceItemViewHolder中的元件
    @NonNull
    @Override
    public ServiceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen by device type. It must match the view holder, which reads
        // item_info only on tablets.
        if (AppUtils.isTablet()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_area_tablet, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_area, parent, false);
        }
        return new ServiceItemViewHolder(view);
    }

    /**
     * On phones subtitleView stays null because the phone layout is not searched for item_info.
     */
    class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;

        ServiceItemViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_title);
            if (AppUtils.isTablet()) {
                subtitleView = itemView.findViewById(R.id.item_info);
            }
        }
    }
}
