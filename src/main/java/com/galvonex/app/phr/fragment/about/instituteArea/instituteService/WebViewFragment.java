/*
 * Shows a web page taken from the fragment arguments in a WebView with zoom, a progress bar and
 * JavaScript, and can add a button that places a phone call. onViewCreated reads the arguments,
 * hides the header or the back button when asked, and sets up the call button. Only then do
 * setupHeader and setupWebView run, because they use serviceName and url. A call click checks
 * CALL_PHONE: if it is granted, a confirm dialog opens at once; if not, the permission is
 * requested and onRequestPermissionsResult opens the dialog on grant or shows a toast on denial.
 * The dialogFragment field holds the open confirm dialog and is cleared whenever that dialog goes
 * away.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.galvonex.app.phr.R;

import app.health.DebouncedClickListener;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

public class WebViewFragment extends PHRBaseFragment implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private ConstraintLayout backButtonLayout;

    private String hospitalId;
    private String serviceName;
    private String url;
    private String phoneNumber;
    private WebView webView;
    private PHRDialogFragment dialogFragment;
    /**
     * Ties the CALL_PHONE request in setupCallButton to its result in onRequestPermissionsResult,
     * so both places must use this same value.
     */
    private final int callPermissionRequestCode = 1001;

    /**
     * Loads the url field, so it must run after onViewCreated has read the arguments.
     */
    private void setupWebView() {
        webView = (WebView) rootView.findViewById(2131298732);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(2131297820);

        webView.loadUrl(url);

        // The WebView does not save downloads itself. Each download URL is handed to an
        // ACTION_VIEW intent so that another app can open it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No installed app can open this URL, so the download is skipped.
                }
            }
        });

        // Keep page navigation inside this WebView
        webView.setWebViewClient(new WebViewClient());
        // Passes the page load progress, from 0 to 100, on to the progress bar.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                progressBar.setProgress(newProgress);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // Wide viewport together with overview mode lays the page out at its full width and zooms
        // out so it fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // enable JavaScript
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Builds and shows the call confirm dialog. By default the message has the number formatted
     * into it. When the arguments carry a dialogTitle, that text becomes the title and the message
     * becomes one of two fixed strings, picked by whether the title equals the literal checked
     * below.
     */
    private void showCallConfirmDialog(String phoneNumber) {
        Bundle bundle = getArguments();

        String title = getString(2131886786);
        String message = getString(2131886784, phoneNumber);

        if (bundle != null) {
            String dialogTitle = bundle.getString("dialogTitle");
            if (dialogTitle != null) {
                title = dialogTitle;
                if (dialogTitle.equals("門診預約")) {
                    message = getString(2131886789);
                } else {
                    message = getString(2131886787);
                }
            }

        }

        // Removes every character that is not a digit before dialing. For example, "(02)
        // 1234-5678" becomes "0212345678" in the tel: URI.
        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");

        // Copied into a final local so the anonymous click listener can capture the cleaned
        // number.
        final String digitsOnly = phoneNumber;

        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);

        // Kept in a field so the cancel listener and the dismiss listener can reach it and clear
        // it.
        dialogFragment = dialog;

        dialog.setTitle(title);
        dialog.setMessage(message);
        // The left button dismisses the dialog and dials with ACTION_CALL, which needs the
        // CALL_PHONE permission the caller already checked. The right button only dismisses.
        dialog.setLastTwoButtons(getString(2131886783), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+digitsOnly));
                startActivity(callIntent);
            }
        }, getString(2131886432), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                dialogFragment = null;
            }
        });
        dialog.setCancelable(true);
        // Clears the field on every dismissal: after dialing, after a cancel, and after a back
        // press or outside touch, since the dialog is cancelable.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                dialogFragment = null;
            }
        });
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }

    private void setupHeader() {
        // Consuming every touch on the root view stops touches from reaching views that lie
        // beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backButtonLayout = (ConstraintLayout) rootView.findViewById(2131297121);

        TextView textViewTitle = (TextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(serviceName);

        // Routes the click to onClick, which pops the activity's back stack for this view's id.
        backButtonLayout.setOnClickListener(this);
    }

    /**
     * Runs only when showBtnPhoneCall is set. The number defaults to empty, and only the part
     * before the first comma is kept: "02-1234,02-5678" gives "02-1234". The label shows
     * hospitalName and that number on two lines, and a missing hospitalName shows as "null".
     */
    private void setupCallButton(Bundle bundle) {
        Button callButton = (Button) rootView.findViewById(2131296490);
        callButton.setVisibility(View.VISIBLE);

        phoneNumber = bundle.getString("phoneNumber", "");

        phoneNumber = phoneNumber.split(",")[0];

        String hospitalName = bundle.getString("hospitalName");

        callButton.setText(hospitalName + "\n" + phoneNumber);

        callButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Without CALL_PHONE, ask first, through the fragment's own requestPermissions so
                // that the result comes back here. The dialog then opens from that result.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            callPermissionRequestCode);
                } else {
                    showCallConfirmDialog(phoneNumber);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 2131493271;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result on to the activity first, then handles its own request code.
        getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == callPermissionRequestCode) {
            // An empty grantResults, which Android returns when the request is interrupted, counts
            // as denied and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCallConfirmDialog(phoneNumber);
            } else {
                Toast.makeText(getActivity(), 2131887031, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, url stays null and no header, back button or call button changes are
        // made.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hospitalId = bundle.getString("hospitalId");
            serviceName = bundle.getString("serviceName");
            url = bundle.getString("url");

            boolean hideHeader = bundle.getBoolean("hideHeader", false);
            if (hideHeader) {
                View header = rootView.findViewById(2131297158);
                header.setVisibility(View.GONE);
            }

            boolean hideGoBackBtn = bundle.getBoolean("hideGoBackBtn", false);
            if (hideGoBackBtn) {
                // The button is looked up here because setupHeader has not run yet. setupHeader
                // looks it up again and still attaches its click listener while the button is
                // hidden.
                backButtonLayout = (ConstraintLayout) rootView.findViewById(2131297121);
                backButtonLayout.setVisibility(View.GONE);
            }

            boolean showBtnPhoneCall = bundle.getBoolean("showBtnPhoneCall", false);
            if (showBtnPhoneCall) {
                setupCallButton(bundle);
            }
        }

        // Must come after the arguments are read, since setupHeader shows serviceName and
        // setupWebView loads url.
        setupHeader();
        setupWebView();
    }
}
