/*
 * Shows one institute's service page: a title and banner taken from the fragment arguments, above
 * a grid of service tiles read from the local data store. onViewCreated reads the arguments and
 * fires a waiting-list request. It then sets up the header and fills the sorted service map from
 * the database. Only after that does it create the adapter over that same map. Tile taps are
 * handled by InstituteServiceAdapter. This fragment forwards permission results to the adapter and
 * pops the back stack when the back area is tapped.
 */
package com.galvonex.app.phr.fragment.about.instituteArea;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.ServerConfig;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import java.util.TreeMap;

public class InstituteServiceOverviewFragment extends PHRBaseFragment implements View.OnClickListener {

    /**
     * Back area at the top of the page; its clicks come to onClick below.
     */
    private ConstraintLayout layout;
    private ImageView bannerView;
    private RecyclerView recyclerView;
    private InstituteServiceAdapter adapter;
    private String imageUrl;
    private String instituteArea;
    private String instituteId;
    private String instituteName;
    /**
     * Sorted by tile position, so iterating or indexing by key gives the grid order.
     */
    private TreeMap<Integer, ServiceItem> services;

    /**
     * One tile: the type string the adapter switches on, label, relative icon path, link and phone
     * number. For contact tiles the url slot holds the phone number instead.
     */
    class ServiceItem {
        String serviceType;
        String name;
        String iconUrl;
        String url;
        String phoneNumber;

        ServiceItem(String type, String name, String iconUrl, String url, String number) {
            this.serviceType = type;
            this.name = name;
            this.iconUrl = iconUrl;
            this.url = url;
            this.phoneNumber = number;
        }

        String getIconUrl() { return iconUrl; }

        String getName() {
            return name;
        }

        String getServiceType() { return serviceType; }

        String getPhoneNumber() { return phoneNumber; }

        String getUrl() { return url; }
    }

    /**
     * Created here so the adapter always gets a map, which is empty when the institute has no
     * rows.
     */
    public InstituteServiceOverviewFragment() {
        services = new TreeMap<>();
    }

    /**
     * Reads the institute's service rows and stores each enabled service under its column value,
     * which is its tile position. A value of 0 or less leaves the service out. Services with equal
     * values share one key, and the later check below overwrites the earlier one. So if
     * memberService and contactUsService are both 4, only the contact tile is shown.
     */
    private void loadServices() {
        Cursor cursor = PhrDataStore.getInstance().queryInstitutionServices(instituteArea,
                instituteId);

        if (cursor != null && cursor.getCount() > 0) {
            // The cursor starts before the first row, so it must be moved before any read; a false
            // result leaves the map as it was.
            if (cursor.moveToFirst()) { // !!! Required
                do {
                    // 看診
                    int visiting = cursor.getInt(cursor.getColumnIndex("visitingService"));
                    if (visiting > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("visitingServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("visitingServiceIcon"));
                        // Visiting tiles need no link or number; the adapter passes them only
                        // hospital and service names.
                        services.put(visiting, new ServiceItem("visitingServiceName", name, icon, "", ""));
                    }

                    // 掛號
                    int registration = cursor.getInt(cursor.getColumnIndex("registrationService"));
                    if (registration > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("registrationServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("registrationServiceIcon"));
                        services.put(registration, new ServiceItem("registrationServiceName", name, icon, "", ""));
                    }

                    // 查詢/取消
                    int info = cursor.getInt(cursor.getColumnIndex("informationService"));
                    if (info > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("informationServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("informationServiceIcon"));
                        String url = cursor.getString(cursor.getColumnIndex("registeredCancelUrl"));
                        // The cancel link goes in as the url, which the adapter extends with the
                        // encoded hash id.
                        services.put(info, new ServiceItem("informationServiceName", name, icon, url, ""));
                    }

                    // 會員
                    int com = cursor.getInt(cursor.getColumnIndex("memberService"));
                    if (com > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("memberServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("memberServiceIcon"));
                        String phone = cursor.getString(cursor.getColumnIndex("couponTel"));
                        services.put(com, new ServiceItem("memberServiceName", name, icon, "", phone));
                    }

                    // 預約
                    int res = cursor.getInt(cursor.getColumnIndex("reservationService"));
                    if (res > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("reservationServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("reservationServiceIcon"));
                        String phone = cursor.getString(cursor.getColumnIndex("telReservation"));
                        String url = cursor.getString(cursor.getColumnIndex("ulinkReservation"));
                        services.put(res, new ServiceItem("reservationServiceName", name, icon, url, phone));
                    }

                    // 門診掛號
                    int outpatient = cursor.getInt(cursor.getColumnIndex("outpatientRegistrationService"));
                    if (outpatient > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("outpatientRegistrationServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("outpatientRegistrationServiceIcon"));
                        String phone = cursor.getString(cursor.getColumnIndex("telOutpatientRegistration"));
                        String url = cursor.getString(cursor.getColumnIndex("ulinkOutpatientRegistration"));
                        services.put(outpatient, new ServiceItem("outpatientRegistrationServiceName", name, icon, url, phone));
                    }

                    // 洽詢
                    int contact = cursor.getInt(cursor.getColumnIndex("contactUsService"));
                    if (contact > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("contactUsServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("contactUsServiceIcon"));
                        String phone = cursor.getString(cursor.getColumnIndex("contactUsTel"));
                        // The contact number is passed as the url argument, the field the adapter
                        // reads when it dials.
                        services.put(contact, new ServiceItem("contactUsServiceName", name, icon, phone, ""));
                    }

                    // 報告查詢
                    int report = cursor.getInt(cursor.getColumnIndex("reportService"));
                    if (report > 0) {
                        String name = cursor.getString(cursor.getColumnIndex("reportServiceName"));
                        String icon = cursor.getString(cursor.getColumnIndex("reportServiceIcon"));
                        String url = cursor.getString(cursor.getColumnIndex("ulinkHealthReport"));
                        services.put(report, new ServiceItem("reportServiceName", name, icon, url, ""));
                    }

                } while (cursor.moveToNext());
            }
        }

        // Closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Needs instituteName and imageUrl, so it runs after the arguments have been read.
     */
    private void initViews() {
        layout = rootView.findViewById(com.galvonex.app.phr.R.id.back_layout);

        TextView nameView = rootView.findViewById(R.id.title);
        nameView.setText(instituteName);

        bannerView = rootView.findViewById(com.galvonex.app.phr.R.id.banner);
        loadBannerImage();

        layout.setOnClickListener(this);
    }

    /**
     * Same choice of host as the adapter's icon loader, so banner and tile paths resolve against
     * the same server.
     */
    private String getEdmBaseUrl() {
        // 環境測試
        if (ApiUrls.isDevMode()) return "https://dev.healthportal.example/edm/";
        else return ServerConfig.url("https://healthportal.example/edm/");
    }

    private void initRecyclerView() {
        // Hands over the map object that loadServices has just filled, so the first layout already
        // has every tile and no change notification is needed.
        adapter = new InstituteServiceAdapter(getActivity(), this, instituteId, instituteName, services);

        recyclerView = rootView.findViewById(com.galvonex.app.phr.R.id.service_list);
        GridLayoutManager layoutManager = null;
        // Six columns on tablets, three otherwise.
        if (AppUtils.isTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 6);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    /**
     * The instituteImage argument is joined to the EDM host. Unlike the tile icons, the disk cache
     * keeps Glide's default, and only the memory cache is skipped.
     */
    private void loadBannerImage() {
        Glide.with(BaseApplication.getAppContext())
                .load(getEdmBaseUrl() + imageUrl)
                .placeholder(2131231609)
                .fitCenter()
                .fallback(2131231482)
                .error(2131231482)
                .skipMemoryCache(true)
                .into(bannerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 跳轉頁面若有值需要代入
        Bundle bundle = this.getArguments();
        // Without arguments, the id, area, name and image fields stay null and are used as they
        // are by the steps below.
        if (bundle != null) {
            instituteId = bundle.getString("instituteId");
            instituteArea = bundle.getString("instituteArea");
            instituteName = bundle.getString("instituteName");
            imageUrl = bundle.getString("instituteImage");
        }

        String token = PhrDataStore.getInstance().getApToken();
        // Sends the waiting-list request for this institute using the stored app token; nothing
        // below waits on it before building the page.
        PhrRequestService.getInstance().getWaitingList(token, instituteId);

        initViews();
        loadServices();
        initRecyclerView();
    }

    @Override
    public int getLayoutId() {
        return com.galvonex.app.phr.R.layout.fragment_institute_service;
    }

    /**
     * The contact tile asks for CALL_PHONE through this fragment, so its result is handed on to
     * the adapter, which places the call once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; tapping it pops the activity's back stack and leaves this
        // page.
        switch (v.getId()) {
            case com.galvonex.app.phr.R.id.back_layout:  // 上一頁
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
