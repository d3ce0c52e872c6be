/*
 * Shows one leaflet page. The title argument fills the header, the URL argument is loaded into a
 * WebView, and the back control pops the activity's fragment back stack.
 */
package com.galvonex.app.phr.fragment.education.leaflets;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

/**
 * Shows one education leaflet: args BUNDLE_LEAFLETS_TITLE and BUNDLE_LEAFLETS_CONTENTS_URL. The
 * back control closes the page.
 */
public class LeafletsContentsFragment extends PHRBaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_leaflets_contents;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set, since they are read without a null check.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("BUNDLE_LEAFLETS_TITLE"));
        view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's fragment manager, so this closes the page only when it was
                // added there.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        WebView webView = (WebView) view.findViewById(R.id.leaflets_web_view);
        // A plain WebViewClient loads links the page follows inside this WebView instead of
        // passing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString("BUNDLE_LEAFLETS_CONTENTS_URL"));
    }
}
