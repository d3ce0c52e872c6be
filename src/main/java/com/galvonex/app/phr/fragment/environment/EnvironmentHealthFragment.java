/*
 * Shows a health portal inside a WebView. The login query value EmpInfo is made by RSA-encrypting
 * member fields from PhrDataStore. When the view is created, the WebView is set up, a progress
 * dialog is shown and member info is requested. When the GET_MEMBERS_INFO queue finishes, the
 * dialog is closed and the WebView is set up again with the new info. Push events carrying certain
 * CountedText counts load a portal page with a matching clickaction value. webView and
 * progressDialog are fields shared by these paths, and goBackIfPossible lets the host step back
 * through the WebView's history.
 */
package com.galvonex.app.phr.fragment.environment;

import app.event.CountedText;
import app.event.QueueFinishedEvent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.business.data.PHRTab;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.connection.request.ApiUrls;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import app.health.RsaUtils;

import app.model.DataRow;

import org.apache.commons.lang3.StringUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class EnvironmentHealthFragment extends PHRBaseFragment implements PHRTab.TabProvider {
    private static final String TAG27 = EnvironmentHealthFragment.class.getSimpleName();
    /**
     * The fixed tab this fragment reports through provideTab.
     */
    private static final PHRTab tab = PHRTab.ENVIRONMENT_HEALTH;

    private WebView webView;
    private ProgressDialogFragment progressDialog;
    /**
     * Holds the last login URL that setupWebView built.
     */
    private String url;

    /**
     * The null check and reset mean a second call, or a call with no dialog showing, does nothing.
     */
    private void dismissProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        });
    }

    // Consumes touches on the root view so they don't reach views beneath it
    private void blockTouch() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the root view.
                return true;
            }
        });
    }

    // RSA-encrypts "data3,data4,timestamp" and URL-encodes the result for the EmpInfo parameter
    private String buildEncryptedEmpInfo() {
        // Returns an empty string when member info is null or either data3 or data4 is empty,
        // which leaves the EmpInfo value empty. With data3 "A" and data4 "B", for example, the
        // plaintext is "A,B," followed by the current time in milliseconds.
        DataRow memberInfo = PhrDataStore.getInstance().getMemberInfo();

        String data3 = "";
        String data4 = "";
        if (memberInfo != null){
            if (memberInfo.data3 != null && memberInfo.data3.length() > 0) {
                data3 = memberInfo.data3;
            }
            if (memberInfo.data4 != null && memberInfo.data4.length() > 0){
                data4 = memberInfo.data4;
            }

            if ( !data3.equals("") && !data4.equals("")){
                // The current time in milliseconds is appended, so calls made at different moments
                // encrypt different plaintext.
                String dataNeedToEncrypt = data3 + "," + data4 + "," + String.valueOf(new java.util.Date().getTime());
                String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCemudRWwc/zgYPDAVLJMNjVVXira7pd2LegFOEKZKSnH2rH/ZKFrE0rssFArrCAVfbFOBVolIMgR3mU+I1CeeIGu6r19Mgq1FQFQjKJgKsMiyW/u1W+FNuVLQmqFew/T6muqfSub6gSog6nuanQvHTSxfCMnJOgib4loY5XSDrgQIDAQAB";
                String encryptedData = "";

                // generate Public key
                try {
                    // If parsing or encryption throws, encryptedData stays an empty string and the
                    // encoded result is empty too.
                    PublicKey pubKey = RsaUtils.parsePublicKey(publicKeyString);
                    encryptedData = RsaUtils.encrypt(dataNeedToEncrypt.getBytes(), pubKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String encodeEncryptedString = "";
                try{
                    encodeEncryptedString = new String(encryptedData.getBytes(), StandardCharsets.UTF_8);
                    // URL-encoding makes the encrypted text usable as a query value. If this step
                    // throws, the value from the line before is returned unencoded.
                    encodeEncryptedString = URLEncoder.encode(encodeEncryptedString, "UTF-8");
                }catch (Exception e){
                    Log.e("EncodeHashId", "toURLEncoded error:" + e);
                }
                return encodeEncryptedString;
            } else {
                return "";
            }
        } else{
            return "";
        }
    }

    private void setupWebView() {
        // Called both from onViewCreated and again after member info arrives. Each call rebuilds
        // the URL, looks up the WebView again and re-applies its listeners and settings.
        String urlPrefix;
        if (ApiUrls.isDevMode()) {
            urlPrefix = "https://health-portal-dev.example/Corp/Login/ByPassTest?EmpInfo=";
        } else {
            urlPrefix = "https://health-portal.example/Corp/Login/ByPassTest?EmpInfo=";
        }

        // Dev or production prefix is chosen by ApiUrls.isDevMode, and the encrypted member data
        // is added after it.
        url = urlPrefix + buildEncryptedEmpInfo();

        webView = rootView.findViewById(R.id.webviewEnv);
        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);

        // The page loads only when data3 is valid; otherwise the WebView stays blank until member
        // info with it arrives or a push event loads a page.
        if (isBusinessIdValid()){
            webView.loadUrl(url);
        }

        // Downloads go to an ACTION_VIEW intent for the download URL, so another app opens the
        // file.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // check out current progress by newProgress
                progressBar.setProgress(newProgress);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // JavaScript is turned on for the portal pages; the other settings enable zoom and fit
        // wide pages to the screen.
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Passes 25 * 1000 = 25000 ms to showWithDelay under the tag TAG27 + "processing". The
     * progressDialog field is replaced each time, and dismissProgressDialog closes the dialog once
     * the member-info queue finishes.
     */
    private void showProgressDialog() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", getString(R.string.content_content_loading_web));
                        bundle.putInt("color", getResources().getColor(R.color.white));
                        progressDialog.setArguments(bundle);
                        progressDialog.showWithDelay(getChildFragmentManager(), TAG27 + "processing", 25 * 1000);
                    }
                });
            }
        });
    }

    /**
     * If encoding throws, an empty string is returned, so the url parameter ends up empty.
     */
    private String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG27, "encodeQueryValue error:" + e);
            return "";
        }
    }

    /**
     * Only data3 decides the result; data6 is read for the log line alone. For example, null
     * member info or an empty data3 gives false.
     */
    private boolean isBusinessIdValid() {
        DataRow memberInfo = PhrDataStore.getInstance().getMemberInfo();

        String data3 = "";
        String data6 = "";
        if (memberInfo != null){
            if (memberInfo.data3 != null && memberInfo.data3.length() > 0) {
                data3 = memberInfo.data3;
            }
            if (memberInfo.data6 != null && memberInfo.data6.length() > 0){
                data6 = memberInfo.data6;
            }
            Log.e(TAG27, "(getEnterpriseString) businessId: " + data3 + ", employeeId: " + data6);
        }

        return StringUtils.isNotEmpty(data3);
    }


    @Override
    public PHRTab provideTab() {
        return tab;
    }

    @Subscribe
    public void onNotifySpecifyPageOpenByPushEvent(CountedText countedText) {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                switch (countedText.getCount()) {

                    case 26:
                    case 27:
                    case 28:
                    case 36:
                    case 37:
                    case 38:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                        String clickAction = "";
                        String extraUrl = "";
                        String urlPrefix;
                        if (ApiUrls.isDevMode()) {
                            urlPrefix = "https://health-portal-dev.example";
                        } else {
                            urlPrefix = "https://health-portal.example";
                        }

                        switch (countedText.getCount()) {
                            case 26:
                                clickAction = "ehs_questionnaire_1";
                                break;
                            case 27:
                                clickAction = "ehs_questionnaire_2";
                                break;
                            case 28:
                                clickAction = "ehs_questionnaire_3";
                                break;
                            case 36:
                                clickAction = "ehs_questionnaire_4";
                                break;
                            case 37:
                                clickAction = "ehs_questionnaire_5";
                                break;
                            case 38:
                                clickAction = "ehs_questionnaire_6";
                                break;
                            case 42:
                                clickAction = "ehs_questionnaire_8";
                                break;
                            case 43:
                                clickAction = "ehs_questionnaire_9";
                                break;
                            case 44:
                                clickAction = "ehs_questionnaire_10";
                                break;
                            case 45:
                                clickAction = "ehs_questionnaire_11";
                                break;
                            case 46:
                                clickAction = "ehs_questionnaire_12";
                                break;
                            case 47:
                                clickAction = "ehs_questionnaire_13";
                                break;
                            case 48:
                                clickAction = "ehs_questionnaire_14";
                                break;
                            case 49:
                                clickAction = "ehs_questionnaire_15";
                                break;
                            case 50:
                                clickAction = "ehs_questionnaire_16";
                                break;
                            case 51:
                                clickAction = "ehs_questionnaire_17";
                                break;
                            case 52:
                                clickAction = "ehs_questionnaire_18";
                                extraUrl = countedText.getText();
                                break;
                            case 53:
                                clickAction = "ehs_questionnaire_19";
                                break;
                            case 54:
                                clickAction = "ehs_questionnaire_20";
                                break;
                        }
                        // Encrypted afresh for each event, so the timestamp inside matches this
                        // load.
                        String encodeEncryptedString = buildEncryptedEmpInfo();
                        String pageUrl;
                        // The url parameter is added only for ehs_questionnaire_18 with non-empty
                        // text. In Java, %1s, %2s and %3s are %s with a minimum width of 1, so
                        // each value is inserted unchanged.
                        if (StringUtils.equals(clickAction, "ehs_questionnaire_18") && StringUtils.isNotEmpty(extraUrl)) {
                            pageUrl = String.format(urlPrefix + "/Corp/Login/ByPassTest?EmpInfo=%1s&clickaction=%2s&url=%3s", encodeEncryptedString, clickAction, encodeQueryValue(extraUrl));
                        }else {
                            pageUrl = String.format(urlPrefix + "/Corp/Login/ByPassTest?EmpInfo=%1s&clickaction=%2s", encodeEncryptedString, clickAction);
                        }
                        // Loads without the isBusinessIdValid check that setupWebView applies.
                        // webView must already have been assigned by setupWebView.
                        webView.loadUrl(pageUrl);

                        break;
                }
            }
        });
    }

    @Subscribe
    public void onQueueFinished(QueueFinishedEvent event) {
        // Other queue types are ignored.
        if (event.queueType == QueueType.GET_MEMBERS_INFO) {
            dismissProgressDialog();
            // The page is set up again with the member info that has just arrived, so it loads on
            // the first open too.
            runWhenActivityReady(activity -> activity.runOnUiThread(this::setupWebView));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView exists here, which blockTouch and setupWebView need. The WebView is set up with
        // any cached member info before the request, and that request's completion leads to
        // onQueueFinished.
        blockTouch();
        setupWebView();
        showProgressDialog();
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().getMembersInfo(apToken, accessToken);

        HBApplication.getInstance().logEvent("environment_health_page");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_environment_health_article_list_item;
    }

    /**
     * Returns true after stepping back in the WebView's history. It returns false when webView is
     * null or has no earlier page, leaving the back press to the caller.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
