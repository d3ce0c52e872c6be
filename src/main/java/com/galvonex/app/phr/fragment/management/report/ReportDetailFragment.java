/*
 * Shows one health report as HTML in a WebView. onCreate copies the report description from the
 * fragment arguments. onViewCreated then builds the views, starts the spinner and sends a request
 * through PhrRequestService with the stored tokens and the device name. The reply arrives later as
 * a PHRDataEvent, whose handler either loads the returned HTML or shows a blank page, then stops
 * the spinner. The request is sent only after initViews, because the handler writes to views that
 * initViews looks up.
 */
package com.galvonex.app.phr.fragment.management.report;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.PHRDataEvent;
import app.session2.HealthSettings;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;

import org.greenrobot.eventbus.Subscribe;

public class ReportDetailFragment extends PHRBaseFragment implements View.OnClickListener {
    private ConstraintLayout backButton;
    private TextView titleView;
    private WebView webView;
    RotateLoading loadingView;

    /**
     * Bundle.getString returns null for an absent key, so these empty defaults survive only when
     * the fragment has no arguments at all.
     */
    private String reportId = "";
    private String reportTitle = "";
    private String startDate;
    private String endDate;
    private String reportFile;
    private String reportTime;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_detail;
    }

    private void initViews() {
        backButton = rootView.findViewById(R.id.back_btn_container);
        titleView = rootView.findViewById(R.id.title);
        webView = rootView.findViewById(R.id.webview);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loading_view);

        backButton.setOnClickListener(this);

        // The title is the first 10 characters of the time argument, a space, then the title; for
        // a 16-character time only its first 10 are shown. The time must have at least 10
        // characters, or substring throws.
        titleView.setText(reportTime.substring(0,10) + " " + reportTitle);

        // Scale 1 together with overview mode and a wide viewport opens the page zoomed out to fit
        // its width, and the built-in zoom lets the user enlarge it.
        webView.setInitialScale(1);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The view starts empty; report HTML is loaded only when the PHRDataEvent arrives.
        webView.loadUrl("about:blank");
    }

    private void loadReportData() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String wsToken = PhrDataStore.getInstance().getAccessToken();
        // The id argument must be a decimal integer string; parseInt throws on the empty default
        // or on any other text.
        int reportType = Integer.parseInt(reportId);
        String accessPhrName = HealthSettings.getInstance().getDeviceName();

        PhrRequestService.getInstance().accessPhrData(apToken, wsToken, reportType, reportFile, startDate, endDate, accessPhrName);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.back_btn_container:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            reportId = bundle.getString("id");
            reportTitle = bundle.getString("title");
            startDate = bundle.getString("startDate");
            endDate = bundle.getString("endDate");
            reportFile = bundle.getString("file");
            reportTime = bundle.getString("time");
        }
    }

    @Subscribe
    public void onGetPHRDataNotify(PHRDataEvent event) {
        // EventBus calls subscribers on the posting thread by default, while the WebView and the
        // spinner must be touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(event.response != null && event.response.length() > 0) {
                    // Base URL and history URL are empty, so the HTML is loaded from the string
                    // alone.
                    webView.loadDataWithBaseURL("",event.response,"text/html", "UTF-8", "");
                } else {
                    // A null or empty response replaces whatever the view showed with a blank page
                    // instead of leaving it unchanged.
                    webView.loadUrl("about:blank");
                }
                // The spinner is stopped only while it runs, so a second event after the first
                // does not stop it twice.
                if(loadingView.isRunning() == true) {
                    loadingView.stop();
                }
            }
        });
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();

        // The spinner is started before the request is sent, so the reply handler finds it running
        // and stops it.
        loadingView.start();

        loadReportData();
    }
}
