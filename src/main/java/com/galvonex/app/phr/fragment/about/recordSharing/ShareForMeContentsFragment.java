/*
 * Shows one shared health record as HTML in a WebView. onCreate reads the title, date, family id,
 * data id and file name from the arguments. onViewCreated builds the views and asks
 * PhrRequestService for the data over the date range stored in HealthSettings. The reply comes as
 * a PHRDataEvent, and only one whose data id and family id match these arguments is loaded. Back
 * pops the activity stack on phones and the AboutPadFragment child stack on tablets, where a share
 * button also posts a HomeEvent.
 */
package com.galvonex.app.phr.fragment.about.recordSharing;

import app.event.HomeEvent;
import app.event.PHRDataEvent;
import app.api.PhrDataStore;
import org.greenrobot.eventbus.EventBus;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.about.AboutPadFragment;

import app.api.PhrRequestService;

import org.greenrobot.eventbus.Subscribe;

public class ShareForMeContentsFragment extends PHRBaseFragment implements View.OnClickListener {

    private String title;
    private String date;
    private String familyId;
    private String dataId;
    private String contentHtml;
    private String fileName;
    private WebView webView;

    /**
     * WebBridge is exposed to page scripts under this name, so a page calls it as
     * PHR.onLoadFail().
     */
    private String jsInterfaceName = "PHR";

    /**
     * onLoadFail is the only method exposed to page script, and its body is empty, so a call from
     * the page has no effect.
     */
    private class WebBridge {

        @JavascriptInterface
        public void onLoadFail() {

        }
    }

    private void setupViews() {
        ConstraintLayout backButtonLayout = (ConstraintLayout) rootView.findViewById(2131297121);
        ConstraintLayout shareButtonLayout = (ConstraintLayout) rootView.findViewById(2131297736);

        if (AppUtils.isTablet()) {
            shareButtonLayout.setVisibility(View.VISIBLE);
            shareButtonLayout.setOnClickListener(this);
        } else {
            shareButtonLayout.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        webView = (WebView) rootView.findViewById(2131298697);

        // Shows the first space-separated part of date followed by title; a date "d t" with the
        // title "X" shows as "d X".
        String titleViewText = date.split(" ")[0] + " " + title;
        titleView.setText(titleViewText);

        backButtonLayout.setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient());
        // A 1 percent initial scale, together with the wide viewport and overview mode set below,
        // starts the page zoomed out to fit the width.
        webView.setInitialScale(1);

        webView.addJavascriptInterface(new WebBridge(), jsInterfaceName);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Sends nothing when the family id, data id or file name is missing. dataId must be a decimal
     * integer string, or Integer.valueOf throws NumberFormatException. The response is not
     * returned here; it arrives later through onGetPHRData.
     */
    private void requestContents() {
        if (familyId == null || dataId == null || fileName == null) {
            return;
        }

        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String fromDate = HealthSettings.getInstance().getFromDate();
        String toDate = HealthSettings.getInstance().getToDate();
        String familyIdFilter = this.familyId;

        PhrRequestService.getInstance().accessPhrData(apToken,
                accessToken,
                Integer.valueOf(dataId),
                fileName,
                fromDate,
                toDate,
                familyIdFilter);
    }

@Override
    public int getLayoutId() {
        return 2131492992;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131297121:

                // On tablets the click pops AboutPadFragment's child stack instead. If contentRef
                // holds nothing, the click does nothing.
                if (!AppUtils.isTablet()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity.contentRef.get() != null) {
                        ((AboutPadFragment) mainActivity.contentRef.get()).getChildFragmentManager().popBackStack();
                    }
                }
                break;

            case 2131297736:
                EventBus.getDefault().post(new HomeEvent());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            title = bundle.getString("BUNDLE_SHARE_FOR_ME_CONTENTS_TITLE");
            date = bundle.getString("BUNDLE_SHARE_FOR_ME_CONTENTS_DATE");
            familyId = bundle.getString("BUNDLE_SHARE_FOR_ME_CONTENTS_FAMILY_ID");
            dataId = bundle.getString("BUNDLE_SHARE_FOR_ME_CONTENTS_DATA_ID");
            fileName = bundle.getString("BUNDLE_SHARE_FOR_ME_CONTENTS_FILENAME");
        }
    }

    /**
     * Matches both ids so that replies for other records are ignored, then stores the HTML and
     * loads it.
     */
    @Subscribe
    public void onGetPHRData(PHRDataEvent phrDataEvent) {

        if (phrDataEvent.dataId == Integer.valueOf(dataId)
                && phrDataEvent.familyId.equals(familyId)) {

            contentHtml = phrDataEvent.response;
            loadContentHtml();
        }
    }

    /**
     * Null or empty HTML leaves the WebView as it is. The load is posted to the WebView's own
     * queue.
     */
    private void loadContentHtml() {

        if (contentHtml != null && !"".equals(contentHtml)) {

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The encoding is given as UTF-8 so that non-ASCII HTML is read as
                    // UTF-8.
                    webView.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // setupViews must run before the request, so webView exists by the time the reply reaches
        // loadContentHtml.
        setupViews();

        requestContents();
    }
}
