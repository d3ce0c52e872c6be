/*
 * Shows a grid of per-organ health analysis items and lets the user download or share a report
 * PDF. Each view creation clears the fragment's lists, hands them to HealthAnalysisAdapter and
 * requests the organ report. The EventBus handler onGetOrganReportEventNotify then appends to
 * those lists, refreshes the grid and enables the popup's download and share buttons. Those
 * buttons call showProgress, then requestReport, whose OkHttp callback writes the PDF to
 * app-specific external storage and starts a viewer or a share chooser. The callback's failure
 * branch, its non-200 branch and both save methods close the progress dialog through hideProgress.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import event.OrganReportEvent;
import app.util.AppUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.resultObject.ServerGetOrganReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.Subscribe;

public class HealthAnalysisFragment extends PHRBaseFragment {
    /**
     * Tells requestReport what to do with a 200 response: DOWNLOAD saves to a timestamped file and
     * opens it, SHARE overwrites a fixed file and offers it through a chooser.
     */
    enum PdfFileType {
        DOWNLOAD, SHARE
    }

    /**
     * Serves as the log tag and, with the suffix "processing", as the child-fragment tag of the
     * progress dialog that showProgress checks and both progress runnables look up.
     */
    static final String TAG12 = HealthAnalysisFragment.class.getSimpleName();

    /**
     * Holds the distinct non-null category names across all reports, in first-seen order; the
     * contains check keeps repeats out.
     */
    private ArrayList<String> organNames = new ArrayList<>();
    /**
     * These list fields are handed to HealthAnalysisAdapter in setupRecyclerView and afterwards
     * are only cleared or appended to, followed by notifyDataSetChanged.
     */
    private ArrayList<SummaryItem> summaryItems = new ArrayList<>();
    private ArrayList<ServerGetOrganReport.ReportCategory> organItems = new ArrayList<>();
    /**
     * Holds examine totals indexed by a category's position within its report, summed over
     * reports. For example, report A with categories of 2 and 1 examines, then report B whose
     * first category has 3, gives [5, 1].
     */
    private ArrayList<Integer> examineCounts = new ArrayList<>();
    /**
     * Holds every examine from every report, each wrapped with its report's hospital id, hospital
     * name and examine date.
     */
    private ArrayList<ExamineRecordData> examineRecords = new ArrayList<>();

    private RotateLoading loadingView;
    private HealthAnalysisAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Package-private so that ShowProgressRunnable can store the dialog it creates.
     */
    ProgressDialogFragment progressDialog;
    private ConstraintLayout anchorView;
    /**
     * The popup and its two layouts stay null until the setupPopup lambda assigns them.
     * setButtonsEnabled dereferences both layouts.
     */
    private PopupWindow popupWindow;
    private ConstraintLayout downloadLayout;
    private ConstraintLayout shareLayout;

    /**
     * Represents one summary entry: a category name and the URL the report handler picked for it.
     */
    static class SummaryItem {
        String title;
        String content;

        public SummaryItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Implements Parcelable so that a list of records can travel in a Bundle, as OrganInfoAdapter
     * does with putParcelableArrayList.
     */
    static class ExamineRecordData implements Parcelable {
        private ServerGetOrganReport.Examine examine;
        private String organName;
        private String organIcon;
        private String organCode;

        public ExamineRecordData(ServerGetOrganReport.Examine examine, String organName, String organIcon, String organCode) {
            this.examine = examine;
            this.organName = organName;
            this.organIcon = organIcon;
            this.organCode = organCode;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Changing one order
         * without the other would put values into the wrong fields.
         */
        protected ExamineRecordData(Parcel in) {
            examine = in.readParcelable(ServerGetOrganReport.Examine.class.getClassLoader());
            organName = in.readString();
            organIcon = in.readString();
            organCode = in.readString();
        }

        /**
         * Required by the Parcelable contract so that the framework can rebuild records from a
         * Parcel and allocate arrays of them.
         */
        public static final Creator<ExamineRecordData> CREATOR = new Creator<ExamineRecordData>() {
            @Override
            public ExamineRecordData createFromParcel(Parcel in) {
                return new ExamineRecordData(in);
            }

            @Override
            public ExamineRecordData[] newArray(int size) {
                return new ExamineRecordData[size];
            }
        };

        public ServerGetOrganReport.Examine getExamine() {
            return examine;
        }

        public String getOrganCode() {
            return organCode;
        }

        public String getOrganIcon() {
            return organIcon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeParcelable(examine, flags);
            dest.writeString(organName);
            dest.writeString(organIcon);
            dest.writeString(organCode);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupPopup();
        // Only the report handler stops the spinner, whether the report request succeeded or
        // failed.
        loadingView.start();
        // The lists outlive the view, so a recreated view starts them empty before they are
        // handed to the new adapter and filled again.
        organNames.clear();
        summaryItems.clear();
        organItems.clear();
        examineCounts.clear();
        examineRecords.clear();
        setupRecyclerView();

        // Sent on every view creation. The handler appends to the lists cleared above.
        String apToken = PhrDataStore.getInstance().getApToken();
        String token = PhrDataStore.getInstance().getAccessToken();
        PhrRequestService.getInstance().getOrganReport(apToken, token);
    }

    @Override
    public int getLayoutId() {
        return 2131493129;
    }

    private void initViews() {
        // Returning true consumes every touch on the root view, so taps don't fall through to
        // views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        loadingView = rootView.findViewById(2131297899);
        ConstraintLayout backButton = rootView.findViewById(2131296716);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity's back stack, not this fragment's child manager.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView titleView = rootView.findViewById(R.id.title);
        titleView.setText(getString(2131886796));

        anchorView = rootView.findViewById(2131296727);
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup below the anchor, aligned to its start edge.
                popupWindow.showAsDropDown(anchorView, 0, 0, Gravity.START);
            }
        });

    }

    private void setupPopup() {
        // The inflater and the PopupWindow are built from the activity that runWhenActivityReady
        // supplies.
        runWhenActivityReady(activity -> {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View popupView = inflater.inflate(2131493397, null);
            popupWindow = new PopupWindow(activity);
            popupWindow.setContentView(popupView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            downloadLayout = popupView.findViewById(2131296768);
            downloadLayout.setOnClickListener(new DownloadClickListener(this));

            shareLayout = popupView.findViewById(2131296802);
            shareLayout.setOnClickListener(new ShareClickListener(this));

            // Both actions stay disabled until a report loads; the event handler enables them on
            // success and keeps them disabled on failure.
            setButtonsEnabled(false);
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        downloadLayout.setEnabled(enabled);
        // Half alpha gives the disabled actions a visible cue alongside setEnabled.
        downloadLayout.setAlpha(enabled ? 1.0f : 0.5f);
        shareLayout.setEnabled(enabled);
        shareLayout.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void setupRecyclerView() {
        adapter = new HealthAnalysisAdapter(getActivity(), summaryItems, examineCounts, organItems, examineRecords);
        recyclerView = rootView.findViewById(2131297766);
        RecyclerView.LayoutManager layoutManager;
        // The grid uses five columns on tablets and three otherwise.
        if (AppUtils.isTablet()) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives the reply to the getOrganReport call made in onViewCreated. UI changes are posted
     * through runOnUiThread because an EventBus subscriber may run off the main thread.
     */
    @Subscribe
    public void onGetOrganReportEventNotify(OrganReportEvent event) {
        if (event.success) {
            for (int i = 0; i < event.reports.size(); i++) {
                ServerGetOrganReport.HospitalReport report = (ServerGetOrganReport.HospitalReport) event.reports.get(i);
                String hospitalId = report.getHospitalId();
                String hospitalName = report.getHospitalName();
                String examineDate = report.getExamineDate();
                for (int j = 0; j < report.getCategories().size(); j++) {
                    String organName = ((ServerGetOrganReport.ReportCategory) report.getCategories().get(j)).getName();
                    // A null name is left out of organNames only; the category still adds to
                    // counts and records below.
                    if (organName != null) {
                        if (!organNames.contains(organName)) {
                            organNames.add(organName);
                        }
                    }
                    ServerGetOrganReport.ReportCategory organReport = (ServerGetOrganReport.ReportCategory) report.getCategories().get(j);
                    // Grows examineCounts so that index j exists. A first report with three
                    // categories yields [0, 0, 0] before summing, and a later, shorter report adds
                    // only to the leading entries.
                    if (examineCounts.size() < j+1) {
                        examineCounts.add(0);
                    }
                    examineCounts.set(j, examineCounts.get(j) + organReport.getExamines().size());
                    for (int k = 0; k < organReport.getExamines().size(); k++) {
                        ServerGetOrganReport.Examine examine = (ServerGetOrganReport.Examine) organReport.getExamines().get(k);
                        examineRecords.add(new ExamineRecordData(examine, hospitalId, hospitalName, examineDate));
                    }

                    // Only the categories of the last report in the list become summary and organ
                    // items; earlier reports feed just names, counts and records.
                    if (i == event.reports.size() - 1) {
                        // check if only has normal examine
                        boolean onlyNormal = true;
                        // A single examine with status "異常" switches the item to the detail URL. A
                        // category with no examines keeps onlyNormal true and uses the plain URL.
                        for (int k = 0; k < organReport.getExamines().size(); k++) {
                            if (((ServerGetOrganReport.Examine) organReport.getExamines().get(k)).getStatus().equals("異常")) {
                                onlyNormal = false;
                                break;
                            }
                        }
                        String url = organReport.getUrl();
                        if (!onlyNormal) url = organReport.getDetailUrl();
                        SummaryItem summaryItem = new SummaryItem(organReport.getName(), url);
                        summaryItems.add(summaryItem);
                        organItems.add(organReport);
                    }
                }
            }

            // Runs after all lists are filled, so the adapter sees the complete data in one
            // refresh.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    loadingView.stop();
                    setButtonsEnabled(true);
                }
            });
        } else {
            // On failure the spinner stops, the empty view appears and both actions stay disabled.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.stop();
                    TextView emptyView = rootView.findViewById(2131297021);
                    emptyView.setVisibility(View.VISIBLE);
                    setButtonsEnabled(false);
                }
            });
        }
    }

    /**
     * The callback runs on OkHttp's worker thread, so saveAndOpenPdf and saveAndShare run there
     * too. Only a 200 response is saved; any other outcome is logged and closes the progress dialog.
     */
    final void requestReport(PdfFileType fileType) {
        String loginToken = PhrDataStore.getInstance().getAccessToken();
        String token = PhrDataStore.getInstance().getApToken();

        // If building the JSON fails, dataStr stays empty and the request is still sent.
        JSONObject data= new JSONObject();
        String dataStr = "";
        try {
            data.put("Access_token", loginToken);
            data.put("ap_token", token);
            dataStr = data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ApiUrls.baseUrl() + "/api/PHR_DataReport_app/GetLasted3HealthReportPDF_app";
        OkHttpClient httpClient = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, dataStr);
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once, so the progress dialog shown by the caller stays up until the
        // callback ends it.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("###", "onFailure: " + e);
                hideProgress();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Log.e("###", "Response Code: " + response.code());
                // Only an exact 200 code is treated as a PDF; the fileType captured from the
                // caller picks the save path.
                if (response.code() == 200) {
                    if (fileType.equals(PdfFileType.DOWNLOAD)) {
                        saveAndOpenPdf(response.body().byteStream());
                    } else {
                        saveAndShare(response.body().byteStream());
                    }
                } else {
                    Log.e("###", "onResponse: error");
                    hideProgress();
                }
            }
        });
    }

    private void saveAndOpenPdf(InputStream inputStream) {
        // Each download gets a distinct file, report_<millis>.pdf, so earlier downloads are kept.
        String fileName = "report_" + System.currentTimeMillis() + ".pdf";
        try {
            File reportDir = new File(
                    BaseApplication.getAppContext().getExternalFilesDir(null),
                    "health_report_pdf"
            );
            // The mkdirs result is not checked. If the folder can't be made, opening the output
            // stream throws and the inner catch logs it.
            if (!reportDir.isDirectory()) {
                reportDir.mkdirs();
            }
            File downloadFile = new File(
                    reportDir,
                    fileName
            );
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
                // Copies in 1 MiB chunks until read returns -1 at the end of the stream.
                byte[] shareByte = new byte[1024 * 1024];
                int len;
                while((len = inputStream.read(shareByte)) > 0) {
                    fileOutputStream.write(shareByte, 0, len);
                }
                fileOutputStream.close();
            } catch (Exception error) {
                Log.e(TAG12, "(error) ", error);
            }

            // The authority must match the app's declared FileProvider. The content URI lets
            // another app read a file in app-specific storage.
            Uri shareUri = FileProvider.getUriForFile(
                    BaseApplication.getAppContext(),
                    "com.galvonex.app.phr.provider",
                    downloadFile
            );
            Intent openIntent= new Intent(Intent.ACTION_VIEW);
            // Grants the viewer read access to the content URI for this intent only.
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openIntent.setDataAndType(shareUri,"application/pdf");
            startActivity(openIntent);
        } catch (Exception error) {
            Log.e(TAG12, "(error) " + error);
        }
        // Runs after both catch blocks, so the dialog closes whether saving or opening succeeded.
        hideProgress();
    }

    private void saveAndShare(InputStream inputStream) {
        // Points to the same health_report_pdf folder that saveAndOpenPdf uses, built here as a
        // path string with a trailing slash.
        String filePath = BaseApplication.getAppContext().getExternalFilesDir(null) + "/health_report_pdf/";
        Log.d(TAG12, "(filePath) " + filePath);
        File targetFile = new File(filePath);
        Log.d(TAG12, "(getAbsolutePath) " + targetFile.getAbsolutePath());
        Log.d(TAG12, "(getAbsoluteFile) " + targetFile.getAbsoluteFile());
        boolean exists = false;
        boolean isDirectory = targetFile.isDirectory();
        // A folder that already exists counts as ready. Otherwise readiness is the result of
        // mkdirs, and a false result leads to the toast branch.
        if (!isDirectory && !targetFile.exists()) {
            try {
                boolean created = targetFile.mkdirs();
                Log.d(TAG12, "doInBackground() file created" + targetFile);
                exists = created;
            } catch (Exception error) {
                error.printStackTrace();
                Log.e(TAG12,"(error) " + error.getMessage());
                Log.e(TAG12,"(error) " + Arrays.toString(error.getStackTrace()));
            }
        } else {
            exists = true;
        }

        if (exists) {
            // Uses a fixed name, so each share overwrites the previous shared file.
            String pdfFilePath = "report.pdf";
            File pdfFile = new File(filePath, pdfFilePath);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
                byte[] shareByte = new byte[1024 * 1024];
                int len;
                while((len = inputStream.read(shareByte)) > 0) {
                    fileOutputStream.write(shareByte, 0, len);
                }
                fileOutputStream.close();
            } catch (Exception error) {
                Log.e(TAG12, "(error) ", error);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Uri shareUri = FileProvider.getUriForFile(
                    BaseApplication.getAppContext(),
                    "com.galvonex.app.phr.provider",
                    new File(filePath, pdfFilePath)
            );
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            shareIntent.setType("application/pdf");

            Intent chooser = Intent.createChooser(shareIntent, null);
            // The share target isn't known until the user picks one, so read and write access is
            // granted to every package that resolves the chooser.
            List<ResolveInfo> resInfoList = BaseApplication.getAppContext().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                BaseApplication.getAppContext().grantUriPermission(packageName, shareUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The chooser starts before the dialog is dismissed; both are requests that the
            // framework handles later.
            startActivity(chooser);
            hideProgress();
        } else {
            hideProgress();
            // A Toast needs a Looper on the calling thread, which this OkHttp worker thread does
            // not have. These calls give the thread one and run it.
            Looper.prepare();
            Toast.makeText(BaseApplication.getAppContext(), "資料產生失敗", Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }

    final void showProgress() {
        // Returns early when a dialog with the processing tag is already attached, so repeated
        // taps don't stack dialogs.
        if (getChildFragmentManager().findFragmentByTag(TAG12 + "processing") != null) {
            return;
        }

        // Posts creation to the UI thread through ShowProgressRunnable.
        runWhenActivityReady(activity -> activity.runOnUiThread(new ShowProgressRunnable(this)));
    }

    private void hideProgress() {
        // hideProgress is called from the OkHttp worker thread, so the dismissal is posted to the
        // UI thread.
        runWhenActivityReady(activity -> {
            activity.runOnUiThread(new DismissProgressRunnable(this));
        });
    }
}
