/*
 * Shows a titled information page, either as a web page or as privacy clause text. onCreate reads
 * the title, type and url extras. It goes on only when url is null, empty or equal to one of three
 * string resources, then picks a layout by the tablet check and calls initViews. A type of "web"
 * (any case) shows the WebView and loads url. Any other type shows the scroll view and fills it
 * from the privacy clause rows in PhrDataStore. When no rows are stored, a server request is sent,
 * and the PrivacyClauseEvent handler either reads the store again or shows a dialog that closes
 * the page.
 */
package com.galvonex.app.phr.activity.login;

import app.event.PrivacyClauseEvent;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.DebouncedClickListener;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.helper.NoSuggestionsWebView;
import com.galvonex.phr.activity.BaseActivity;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfoPageActivity extends BaseActivity {

    /**
     * Shown for non-web types, together with contentView, which receives the joined clause text.
     */
    private ScrollView scrollView;
    private TextView contentView;

    private NoSuggestionsWebView webView;

    private String title;
    private String type;
    private String url;
    /**
     * Dialog shown when the privacy clause request fails; it is set back to null when the dialog
     * is dismissed.
     */
    PHRDialogFragment dialog;

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        ConstraintLayout backButtonContainer = (ConstraintLayout) findViewById(R.id.backButtonContainer);
        webView = (NoSuggestionsWebView) findViewById(R.id.webView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentView = (TextView) findViewById(R.id.tv_content);

        // Only one of the two views is visible. INVISIBLE rather than GONE keeps the layout space
        // of the hidden view.
        if (type.equalsIgnoreCase("web")) {
            // Show Web View
            scrollView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);

        } else {
            // Show Scroll View
            webView.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }

        titleView.setText(title);

        backButtonContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds one text block from every stored clause row: the title, a blank line, the content,
     * then another newline. It is called from onCreate and again after a successful
     * PrivacyClauseEvent, so an empty store leads to a request and then a second pass.
     */
    private void loadContent() {
        StringBuilder builder = new StringBuilder();
        Cursor cursor = PhrDataStore.getInstance().queryPrivacyClauses();
        if (cursor != null && cursor.getCount() > 0) {
            // A new cursor sits before the first row, so moveToFirst is needed before the
            // do-while. The count check guarantees at least one row.
            cursor.moveToFirst();
            do {
                builder.append(cursor.getString(cursor.getColumnIndex("title")));
                builder.append("\n\n");
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Content without "||" is appended as one line; otherwise each "||"-separated
                // piece gets its own line. Example: "A||B" becomes "A\nB\n", while "A" becomes
                // "A\n".
                if (!content.contains("||")) {
                    builder.append(content);
                    builder.append("\n");
                } else {
                    String[] contents 
                            = content.split(Pattern.quote("||"));
                    if (contents != null && contents.length > 0) {
                        for (int i = 0; i < contents.length; i++) {
                            builder.append(contents[i]);
                            builder.append("\n");
                        }
                    }
                }
                builder.append("\n");
            } while (cursor.moveToNext());
            cursor.close();
            String message = builder.toString();
            // setText must run on the main thread. Both callers already run there, so
            // runOnUiThread runs the block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentView.setText(message);
                }
            });
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // No stored rows: the result of this request arrives later as a PrivacyClauseEvent,
            // handled by onGetPrivacyClauseNotify.
            String apToken = PhrDataStore.getInstance().getApToken();
            PhrRequestService.getInstance().getPrivacyClause(apToken);
        }
    }

    /**
     * Turns on JavaScript and lets scripts open windows, then loads url.
     */
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        // Returning true after loading the link in the same view keeps every navigation inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate. Tablets get landscape and a separate
        // layout; phones get portrait.
        if (AppUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        int layoutResourcesId = AppUtils.isTablet()
                ? 2131492903
                : 2131492902;
        setContentView(layoutResourcesId);
        Bundle extra = getIntent().getExtras();
        title = extra.getString("title");
        type = extra.getString("type");
        url = extra.getString("url");
        // The empty branch accepts the url. Any other value closes the page before any view is set
        // up.
        if (url == null || url.length() == 0
                || url.equals(getString(2131887840))
                || url.equals(getString(2131887841))
                || url.equals(getString(2131887842))) {
        } else {
            // Invalid URLs
            finish();
            return;
        }
        initViews();
        // Uses the same type test as initViews to choose between loading the web page and loading
        // the clause text.
        if (type.equalsIgnoreCase("web")) {
            setupWebView();
        } else {
            loadContent();
        }
    }

    /**
     * Delivered on the main thread, so views can be touched directly. When flag is true the store
     * is read again; when false a non-cancelable dialog is shown whose only button closes this
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPrivacyClauseNotify(PrivacyClauseEvent event) {
        if (event.flag) {
            loadContent();
        } else {
            dialog = PHRDialogFragment.newInstance(2,
                    2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
            final PHRDialogFragment dialogFragment = dialog;
            dialogFragment.setTitle(getString(2131886430));
            dialogFragment.setMessage(getString(2131886425));
            dialogFragment.setFirstButton(getString(2131886434),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                            finish();
                        }
                    });
            dialogFragment.setCancelable(false);
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field so that it only refers to a dialog that is still shown.
                    InfoPageActivity.this.dialog = null;
                }
            });
            dialogFragment.show(getSupportFragmentManager(),
                    PHRDialogFragment.class.getSimpleName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before super.onDestroy. webView is null only when onCreate finished
        // early on a rejected url, before initViews ran.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
