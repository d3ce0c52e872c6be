/*
 * Shows the app-information page: an expandable info panel with a video thumbnail, two
 * hospital-group panels, a disclaimer panel, the contact phone and a version label. bindViews runs
 * from onViewCreated, looks up the views and fills each panel from PhrDataStore preferences and
 * cursors. When no disclaimers are stored, showContent asks PhrRequestService for the app-intro
 * data. A true AppIntroEvent then refills the panels on the UI thread. The call button plays the
 * video url that loadThumbnail stored, and the phone row goes through a confirm dialog, a
 * CALL_PHONE permission check (request code 1001) and then the dialer.
 */
package com.galvonex.app.phr.fragment.about;

import app.event.AppIntroEvent;
import app.event.HomeEvent;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

import java.util.regex.Pattern;

import app.model.DataRow;

import app.api.PhrDataStore;

import app.api.PhrRequestService;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
public class MoreInfoFragment extends PHRBaseFragment implements View.OnClickListener {

    /** 回上一頁按鈕 */
    private ConstraintLayout backButton;
    /** 展開收合群組 */
    private ConstraintLayout toggleOneButton;
    // Panels one to three start with whatever visibility the layout gives them. onClick flips each
    // between GONE and VISIBLE and swaps its arrow between minus and plus.
    private ConstraintLayout panelOne;
    // Plays the video whose url loadThumbnail found, and does nothing when none was found.
    private ConstraintLayout callButton;
    private TextView infoText;
    private ImageView arrowOne;
    private ImageView thumbnailView;
    private ConstraintLayout toggleTwoButton;
    private ConstraintLayout panelTwo;
    private ImageView arrowTwo;
    // Filled by showTitles: a row whose title contains info_hospital_title_1 goes to the first
    // pair, and one containing info_hospital_title_2 goes to the second.
    private TextView firstTitle;
    private TextView firstContent;
    private TextView secondTitle;
    private TextView secondContent;
    private ConstraintLayout toggleThreeButton;
    private ConstraintLayout panelThree;
    private ImageView arrowThree;
    private TextView contentText;
    private ConstraintLayout phoneButton;
    // dialPhone reads the number back from this text, keeping only its digits.
    private TextView phoneText;

    /** 影片網址 */
    private String url;
    /** 影片縮圖網址 */
    private String thumbnailUrl;
    // Holds the open dial-confirm dialog so onDestroyView can dismiss it. The dialog's dismiss
    // listener sets it back to null.
    PHRDialogFragment dialogFragment;

    // Tablets get a separate layout. Both layouts must contain every id that bindViews looks up,
    // because the lookups are used without null checks.
    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.fragment_more_info_tablet;
        }
        return R.layout.fragment_more_info;
    }

    // EventBus calls this on the posting thread, so the panel updates are moved to the UI thread.
    // Only a true flag refreshes them.
    @Subscribe
    public void onGetAppIntroXMLNotify(AppIntroEvent event) {
        // getActivity() is null once the fragment is detached, and the event is then ignored.
        if (event.flag && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // loadThumbnail is not among these calls, so url and thumbnailUrl keep the
                    // values found at bind time.
                    showInfo();
                    showContent();
                    showTitles();
                    showContactPhone();
                }
            });
        }
    }



    /**
     * 顯示聯絡電話
     */
    private void showContactPhone() {
        // A preference counts as present only when data2 is non-null and non-empty. Otherwise the
        // placeholder string is shown.
        DataRow tel = PhrDataStore.getInstance().getPreference("contactTel");
        if (tel == null || tel.data2 == null || tel.data2.length() <= 0) {
            phoneText.setText(getString(R.string.no_data_phone));
            return;
        }
        phoneText.setText(tel.data2);
    }

    /**
     * 顯示資訊
     */
    private void showInfo() {
        DataRow info = PhrDataStore.getInstance().getPreference("phrinfo");
        if (info == null || info.data2 == null || info.data2.length() <= 0) {
            infoText.setText(getString(R.string.no_data_phr_appInfo));
            return;
        }
        infoText.setText(info.data2);
    }

    /**
     * 顯示內容
     */
    private void showContent() {
        // Each disclaimer row becomes one or more lines of contentText.
        Cursor cursor = PhrDataStore.getInstance().queryDisclaimers();
        StringBuilder builder = new StringBuilder();
        // A null cursor or zero rows means nothing is stored locally. The cursor is closed if
        // present, contentText is left as it is, and a fetch is requested instead.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            String token = PhrDataStore.getInstance().getApToken();
            String accountId = PhrDataStore.getInstance().getAccessToken();
            PhrRequestService.getInstance().getAppIntroXml(token, accountId);
            return;
        }
        cursor.moveToFirst();
        do {
            // "||" inside content separates items, each placed on its own line. A plain string
            // adds a single line.
            String content = cursor.getString(cursor.getColumnIndex("content"));
            if (!content.contains("||")) {
                builder.append(content).append("\n");
            } else {
                // split takes a regex, where | means alternation, so the separator is quoted. For
                // example "A||B" splits into ["A","B"] and appends "A\nB\n".
                String[] items = content.split(Pattern.quote("||"));
                if (items != null && items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        builder.append(items[i]).append("\n");
                    }
                }
            }
            // The extra newline leaves a blank line between rows. Rows "A||B" and "C" build
            // "A\nB\n\nC\n\n", which trim reduces to "A\nB\n\nC".
            builder.append("\n");
        } while (cursor.moveToNext());
        cursor.close();
        String message = builder.toString().trim();
        contentText.setText(message);
    }

    /**
     * 顯示標題
     */
    private void showTitles() {
        // With no rows, all four texts get placeholder strings. With rows, only titles matching
        // one of the two resource strings update a pair. Rows matching neither change nothing, and
        // a later match overwrites an earlier one.
        Cursor cursor = PhrDataStore.getInstance().queryHospitalGroups();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            firstTitle.setText(getString(R.string.no_data_title));
            firstContent.setText(getString(R.string.no_data_content));
            secondTitle.setText(getString(R.string.no_data_title_2));
            secondContent.setText(getString(R.string.no_data_content_2));
            return;
        }
        cursor.moveToFirst();
        do {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            // The pipes are escaped because replaceAll takes a regex, so "X||Y" becomes "X\nY".
            String content = cursor.getString(cursor.getColumnIndex("content")).replaceAll("\\|\\|", "\n");
            // The first check wins, so a title containing both strings fills only the first pair.
            if (title.contains(getString(R.string.info_hospital_title_1))) {
                firstTitle.setText(title);
                firstContent.setText(content);
            } else if (title.contains(getString(R.string.info_hospital_title_2))) {
                secondTitle.setText(title);
                secondContent.setText(content);
            }
        } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * 載入縮圖
     */
    private void loadThumbnail() {
        // Only the first video whose subcategory equals info_category_system, ignoring case, is
        // used. When none matches, url and thumbnailUrl keep their earlier values.
        String system = getString(R.string.info_category_system);
        Cursor cursor = PhrDataStore.getInstance().queryEducationVideoAll();
        // moveToFirst returns false on an empty cursor, so the loop runs only when there is at
        // least one row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String subCategory = cursor.getString(cursor.getColumnIndex("subcategory"));
                if (subCategory.equalsIgnoreCase(system)) {
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail"));
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        if (thumbnailUrl != null && thumbnailUrl.length() > 0) {
            loadImage(thumbnailUrl, thumbnailView);
        }
    }

    /**
     * 載入圖片
     *
     * @param url       網址
     * @param imageView 目標
     */
    private void loadImage(String url, ImageView imageView) {
        try {
            if (url != null) {
                // The application context ties the load to the app rather than this fragment. Disk
                // and memory caching are both off, so the thumbnail is fetched again on every
                // call. A placeholder shows while loading, and img_video is shown if the load
                // fails.
                Glide.with(BaseApplication.getAppContext())
                    .load(url)
                    .placeholder(R.drawable.ic_video_placeholder)
                    .fallback(R.drawable.img_video)
                    .error(R.drawable.img_video)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 開啟網址
     */
    private void openUrl() {
        if (url != null && url.length() > 0) {
            AppUtils.playVideo(url);
        }
    }

    /**
     * 要求電話權限
     */
    private void requestCallPermission() {
        // The permission is requested only when it is not yet granted, and the answer arrives in
        // onRequestPermissionsResult under code 1001. If it is already granted, the dialer opens
        // at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1001);
        } else {
            dialPhone();
        }
    }

    /**
     * 拨打电话
     */
    private void dialPhone() {
        // Every non-digit is removed, so "(02) 1234-5678" becomes "0212345678". ACTION_DIAL opens
        // the dialer with this number but does not place the call.
        String num = phoneText.getText().toString().replaceAll("[^0-9]", "");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + num));
        startActivity(intent);
    }

    /**
     * 初始化元件
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "ClickableViewAccessibility"})
    private void bindViews() {
        // Consuming every touch keeps taps on this page from reaching the views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backButton = rootView.findViewById(R.id.cl_backButton);
        backButton.setOnClickListener(this);
        toggleOneButton = rootView.findViewById(R.id.cl_toggleOneButton);
        panelOne = rootView.findViewById(R.id.cl_panelOne);
        callButton = rootView.findViewById(R.id.cl_callButton);
        infoText = rootView.findViewById(R.id.text_info);
        arrowOne = rootView.findViewById(R.id.img_arrowOne);
        thumbnailView = rootView.findViewById(R.id.img_thumbnail);
        callButton.setOnClickListener(this);
        toggleOneButton.setOnClickListener(this);
        toggleTwoButton = rootView.findViewById(R.id.cl_toggleTwoButton);
        panelTwo = rootView.findViewById(R.id.cl_panelTwo);
        arrowTwo = rootView.findViewById(R.id.img_arrowTwo);
        firstTitle = rootView.findViewById(R.id.text_firstTitle);
        firstContent = rootView.findViewById(R.id.text_firstContent);
        secondTitle = rootView.findViewById(R.id.text_secondTitle);
        secondContent = rootView.findViewById(R.id.text_secondContent);
        toggleTwoButton.setOnClickListener(this);
        toggleThreeButton = rootView.findViewById(R.id.cl_toggleThreeButton);
        panelThree = rootView.findViewById(R.id.cl_panelThree);
        arrowThree = rootView.findViewById(R.id.img_arrowThree);
        contentText = rootView.findViewById(R.id.text_content);
        toggleThreeButton.setOnClickListener(this);
        phoneButton = rootView.findViewById(R.id.cl_phoneButton);
        phoneText = rootView.findViewById(R.id.text_phone);
        phoneButton.setOnClickListener(this);

        TextView version = rootView.findViewById(R.id.text_version);
        String text = "3.0.1";
        // In dev mode a marker string is put in front of the version text.
        String preText = ApiUrls.isDevMode() ? "【測試區】" : "";
        version.setText(preText + text);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(R.string.menu_app_info));
        // loadThumbnail runs only here, so url is set before the call button can be used.
        showInfo();
        loadThumbnail();
        showTitles();
        showContent();
        showContactPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_homeButton:
                EventBus.getDefault().post(new HomeEvent());
                break;
            case R.id.cl_backButton:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.cl_callButton:
                openUrl();
                break;
            case R.id.cl_toggleOneButton:
                if (panelOne.getVisibility() == View.GONE) {
                    panelOne.setVisibility(View.VISIBLE);
                    arrowOne.setImageResource(R.drawable.ic_minus);
                } else {
                    panelOne.setVisibility(View.GONE);
                    arrowOne.setImageResource(R.drawable.ic_plus);
                }
                break;
            case R.id.cl_toggleTwoButton:
                if (panelTwo.getVisibility() == View.GONE) {
                    panelTwo.setVisibility(View.VISIBLE);
                    arrowTwo.setImageResource(R.drawable.ic_minus);
                } else {
                    panelTwo.setVisibility(View.GONE);
                    arrowTwo.setImageResource(R.drawable.ic_plus);
                }
                break;
            case R.id.cl_toggleThreeButton:
                if (panelThree.getVisibility() == View.GONE) {
                    panelThree.setVisibility(View.VISIBLE);
                    arrowThree.setImageResource(R.drawable.ic_minus);
                } else {
                    panelThree.setVisibility(View.GONE);
                    arrowThree.setImageResource(R.drawable.ic_plus);
                }
                break;
            case R.id.cl_phoneButton:
                // Devices without telephony get a toast and no dialog.
                if (!AppUtils.hasTelephony()) {
                    Toast.makeText(getContext(), R.string.message_devices_not_available, Toast.LENGTH_LONG).show();
                    return;
                }
                // The first button closes the dialog and moves on to the permission check, and the
                // second only closes it. With setCancelable(false), back and outside taps do not
                // close it, so one of the two buttons must be used.
                final PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
                dialogFragment = dialog;
                dialog.setMaxLines(0);
                dialog.setTitle(getString(R.string.message_dial_title));
                dialog.setMessage(getString(R.string.message_dial_message));
                dialog.setLastTwoButtons(getString(R.string.button_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        requestCallPermission();
                    }
                }, getString(R.string.button_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogFragment = null;
                    }
                });
                dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
                break;
        }
    }

    // Only code 1001, from requestCallPermission, is handled. A denial or an empty result array
    // (an interrupted request) shows a toast instead of dialing.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                } else {
                    Toast.makeText(getContext(), R.string.message_no_permission_to_call_phone, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // A dial dialog that is still open is closed together with the view. The click listeners
        // are cleared before super, so the views stop pointing at this fragment.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        backButton.setOnClickListener(null);
        toggleOneButton.setOnClickListener(null);
        callButton.setOnClickListener(null);
        toggleTwoButton.setOnClickListener(null);
        toggleThreeButton.setOnClickListener(null);
        phoneButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }
}
