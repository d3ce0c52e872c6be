/*
 * Shows one device-operation image inside a WebView, wrapped in a small HTML page around an img
 * tag. onCreate builds imageUrl from the base URL and the "operationimg" argument, and
 * onViewCreated then wires the views, configures the WebView and calls loadContent, so imageUrl
 * must be set before the view exists. loadContent either shows the WebView or switches to the
 * loading view as a fallback. The page's onerror handler calls back into Java through JsBridge,
 * which switches to the same fallback.
 */
package com.galvonex.app.phr.fragment.about.device;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;

import app.util.AppUtils;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.connection.request.ApiUrls;

public class PairOperationFragment extends PHRBaseFragment implements View.OnClickListener {
  private ConstraintLayout backLayout;
  private ImageView backIcon;
  private TextView titleView;
  private ConstraintLayout outerLayout;
  private ConstraintLayout contentLayout;
  private View loadingView;
  private WebView webView;

  /**
   * JsBridge is exposed to page scripts under this name, and loadContent builds the onerror call
   * from the same field, so the two stay in step if it changes.
   */
  private String jsInterfaceName = "PHR";
  private String imageUrl;

  /**
   * Exposed to JavaScript; WebView calls its methods on a background thread, not the UI thread.
   */
  private class JsBridge {
    @JavascriptInterface
    public void onLoadFail() {
      showFallbackView();
    }
  }

  /**
   * 顯示備用視圖
   * 當 WebView 載入失敗或圖片載入出錯時呼叫
   */
  private void showFallbackView() {
    FragmentActivity activity = getActivity();
    if (activity == null)
      return;
    // A bridge call arrives off the UI thread, so the view changes are posted to it.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadingView != null)
          loadingView.setVisibility(View.VISIBLE);
        if (webView != null)
          webView.setVisibility(View.GONE);
      }
    });
  }

  private void initViews() {
    backLayout = rootView.findViewById(R.id.back_arrow_layout);
    if (AppUtils.isTablet())
      backIcon = rootView.findViewById(R.id.temperature_unit_back_icon);
    titleView = rootView.findViewById(R.id.title);
    if (AppUtils.isTablet())
      outerLayout = rootView.findViewById(R.id.layout_main);
    contentLayout = rootView.findViewById(R.id.layout_wrap);
    loadingView = rootView.findViewById(R.id.scan_loading);
    webView = rootView.findViewById(R.id.web_view);

    titleView.setText(getString(R.string.button_title));
    if (AppUtils.isTablet())
      backIcon.setOnClickListener(this);
    backLayout.setOnClickListener(this);
    contentLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    if (AppUtils.isTablet()) {
      // Tablet only: a tap outside the content area pops this fragment once, when it lifts.
      // Touches on the content itself never arrive here because contentLayout consumes them.
      outerLayout.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_UP)
            getActivity().getSupportFragmentManager().popBackStack();
          return true;
        }
      });
    }

    webView.setWebChromeClient(new WebChromeClient());
    webView.setInitialScale(1);
    webView.addJavascriptInterface(new JsBridge(), jsInterfaceName);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 這種模式下，all cached conent will be ignored and loaded from the network.
    settings.setLoadWithOverviewMode(true);// 画面自适应屏幕大小
    settings.setUseWideViewPort(true);//让WebView读取网页设置的viewport，支援meta标签的viewport

    // Runs last so the WebView settings and the bridge are in place before any page loads.
    loadContent();
  }

  /**
   * Picks the development or production image host from ApiUrls.isDevMode(); onCreate appends the
   * image name from the arguments.
   */
  private String getBaseUrl() {
    String _baseUrl = "";
    if(ApiUrls.isDevMode()) {
      _baseUrl = "https://health-dev.example/bt/";
    } else {
      _baseUrl = "https://health.example/bt/";
    }
    return _baseUrl;
  }

  private void showWebView() {
    runWhenActivityReady(new PHRBaseFragment.ActivityCallback() {
      @Override
      public void onActivityReady(FragmentActivity context) {
        context.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (loadingView != null)
              loadingView.setVisibility(View.GONE);
            if(webView != null) {
              webView.setVisibility(View.VISIBLE);
            }
          }
        });
      }
    });
  }

  private void loadContent() {
    // Loads only a non-empty URL that contains one of the two known hosts; a null URL (no
    // arguments in onCreate) or any other value goes straight to the fallback view.
    if (imageUrl == null || "".equals(imageUrl) || !(imageUrl.contains("https://health.example") || imageUrl.contains("https://health-dev.example"))) {
      showFallbackView();
    } else {
      // Example: with the interface name PHR, a failed image load runs PHR.onLoadFail(), which
      // reaches showFallbackView through JsBridge.
      String html =  "<img src=\"" + imageUrl + "\" " + "onerror=\"" + jsInterfaceName + ".onLoadFail();" + "\" />";
      String iframe = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"></head><body>" + html + "</body></html>";
      // The page is rendered from the string with no base URL, so the img src must be absolute,
      // which the base URL from getBaseUrl ensures.
      webView.loadData(iframe, "text/html", "utf-8");
      // The WebView is shown at once, before the image finishes loading; onerror may later replace
      // it with the fallback.
      showWebView();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_arrow_layout:
      case R.id.temperature_unit_back_icon:
        getActivity().getSupportFragmentManager().popBackStack();
        break;
    }
  }

  @Override
  public int getLayoutId() {
    return AppUtils.isTablet() ? R.layout.pair_operation_fragment_tablet : R.layout.pair_operation_fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if(args != null) {
      // Example: the argument "x.png" in dev mode gives the dev host base followed by "x.png";
      // without arguments imageUrl stays null.
      imageUrl = getBaseUrl() + args.getString("operationimg");
    }
  }

  @Override
  public void onDestroyView() {
    if(AppUtils.isTablet())
      backIcon.setOnClickListener(null);
    backLayout.setOnClickListener(null);
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }
}
