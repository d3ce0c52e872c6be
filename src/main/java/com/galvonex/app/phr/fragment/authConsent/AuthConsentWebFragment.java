/*
 * Shows a web page in an embedded WebView, with a back control that pops this screen. The page is
 * loaded in setupWebView right after the views are looked up, and the WebView is torn down in
 * onDestroyView. Links followed on the page keep loading in the same view.
 */
package com.galvonex.app.phr.fragment.authConsent;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

import org.jetbrains.annotations.NotNull;

public class AuthConsentWebFragment extends PHRBaseFragment implements View.OnClickListener {

    private ConstraintLayout backLayout;
    private TextView titleTextView;
    private WebView webView;

    private void initViews() {
        backLayout = rootView.findViewById(R.id.btn_back);
        backLayout.setOnClickListener(this);
        titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setText(R.string.auth_consent_web_title);
        webView = rootView.findViewById(R.id.web_view);
    }

    @Override
    public int getLayoutId() {
        // Both layouts must provide the btn_back, title and web_view ids.
        return AppUtils.isTablet() ? R.layout.fragment_auth_consent_web_tablet : R.layout.fragment_auth_consent_web;
    }


    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        // Must run after initViews, which assigns webView.
        setupWebView();
    }

    @Override
    public void onDestroyView() {
        // The null check lets a second call do nothing once the field has been cleared.
        if (webView != null) {
            // Torn down before super.onDestroyView, while the field still refers to the view.
            webView.stopLoading();
            webView.destroy();
            // Clearing the field means no later code can reach a destroyed WebView.
            webView = null;
        }
        super.onDestroyView();
    }


    private void setupWebView() {
        // Script, and windows opened by script, are allowed for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl("https://service.example/User/MONEY?utm_source=phrapp&utm_medium=APP&utm_campaign=20200514MONEY&utm_term=LINK");
        // Keep every navigation inside this WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the URL here tells the WebView the navigation is
                // already handled.
                return true;
            }
        });
        // A plain WebChromeClient gives the page default handling for browser UI such as
        // JavaScript dialogs.
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
