/*
 * Shows one year's health reports in a list and opens a chosen report as a PDF. onViewCreated
 * requests the current year's reports from PhrRequestService and restarts loader 0, whose cursor
 * fills ReportHealthAdapter. Picking a year in the year-only picker requests that year instead.
 * Tapping a row starts the spinner and requests that report's detail. The reply arrives as a
 * PHRDataEvent through EventBus; it stops the spinner, decodes the Base64 payload into a PDF under
 * the external cache and hands the file to a viewer app. selectedYear is shared by the picker and
 * the detail request, so a detail is fetched with the same date range as the list it came from.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import app.event.PHRDataEvent;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import app.api.PhrDataStore;
import app.api.PhrRequestService;

import org.greenrobot.eventbus.Subscribe;

public class ReportHealthFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG16 = ReportHealthFragment.class.getSimpleName();
    private ReportHealthAdapter reportAdapter;
    private ListView listView;
    private TextView yearText, emptyView;
    /**
     * Year whose reports are listed. It is set in onViewCreated and in onDateSet, seeds the
     * picker, and sets the date range in loadReportDetail.
     */
    private int selectedYear;
    private RotateLoading loadingView;
    private LinearLayout yearPickerContainer;

    /**
     * Reads from rootView, so it must run after the base class has inflated the layout. The label
     * starts at the current calendar year and changes only in onDateSet.
     */
    private void bindViews(){
        yearText = (TextView) rootView.findViewById(R.id.yearText);
        yearText.setText(String.format(getString(R.string.report_year_label),
                        Calendar.getInstance().get(Calendar.YEAR)));
        yearPickerContainer = (LinearLayout) rootView.findViewById(R.id.picker_container);
        yearPickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearPicker();
            }
        });
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        loadingView = (RotateLoading) rootView.findViewById(R.id.loadingview);
    }

    /**
     * The adapter starts with a null cursor, and onLoadFinished swaps the real one in. A row click
     * passes the row's id to loadReportDetail; the name and url are only logged.
     */
    private void setupReportList() {
        listView = (ListView) rootView.findViewById(R.id.report_list);
        reportAdapter = new ReportHealthAdapter(getActivity(), null, 0);
        reportAdapter.setOnReportHealthItemClickListener(new ReportHealthAdapter.OnReportHealthItemClickListener() {
            @Override
            public void onItemClick(String id, String name, String url) {
                // A second tap before the reply arrives leaves the running spinner alone.
                // onGetPHRDataNotify stops it.
                if(!loadingView.isRunning()) {
                    loadingView.start();
                }
                Log.e(TAG16, "onItemClick: "+id+"\n"+name+"\n"+url );
                loadReportDetail(id);
            }
        });
        listView.setAdapter(reportAdapter);
    }

    /**
     * Fires the request only and returns nothing. Whatever list appears comes through loader 0's
     * cursor. The range covers the whole year, from its first second to its last second, and an
     * empty category list is passed as it stands.
     */
    private void loadReportsForYear(String year) {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String startDate = year+"/01/01 00:00:00";
        String endDate = year+"/12/31 23:59:59";

        ArrayList<String> categories = new ArrayList<>();
        // data type 17: health reports
        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken,
                17, startDate, endDate, categories, "", false);
    }

    /**
     * Uses selectedYear, not the label text, to build the range, so the request matches the year
     * whose list is shown. The reply is handled in onGetPHRDataNotify.
     */
    private void loadReportDetail(String id) {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();
        String startDate = selectedYear+"/01/01 00:00:00";
        String endDate = selectedYear+"/12/31 23:59:59";

        PhrRequestService.getInstance().accessPhrData(apToken, accessToken, 17, id, startDate, endDate, "");
    }

    /**
     * Opens a DatePickerDialog on selectedYear with today's month and day, then strips it down to
     * a year chooser in onCreate.
     */
    private void showYearPicker() {
        final Calendar c = Calendar.getInstance();
        int year = selectedYear;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        loadReportsForYear(String.valueOf(year));
                        // Storing the choice here is what makes later row taps request details
                        // within the newly picked year.
                        selectedYear = year;
                        yearText.setText(String.format(getString(R.string.report_year_label),year));
                    }
                }, year, month, day) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Looks up the framework's own picker view ids by name. getIdentifier returns 0
                // when a name is unknown, and findViewById then yields null, which the checks
                // handle. When the container is found, every child is removed and only the year
                // spinner is put back.
                LinearLayout picker_container = (LinearLayout) findViewById((getContext().getResources()
                        .getIdentifier("android:id/pickers", null, null)));
                if(picker_container != null) {
                    NumberPicker year_picker = (NumberPicker) findViewById((getContext().getResources()
                            .getIdentifier("android:id/year", null, null)));
                    picker_container.removeAllViews();
                    if(year_picker != null)
                        picker_container.addView(year_picker);
                }
                // Hiding the day and month views covers layouts where the container lookup above
                // finds nothing.
                View day_picker = findViewById((getContext().getResources()
                        .getIdentifier("android:id/day", null, null)));
                View month_picker = findViewById((getContext().getResources()
                        .getIdentifier("android:id/month", null, null)));
                if(day_picker != null) {
                    day_picker.setVisibility(View.GONE);
                    month_picker.setVisibility(View.GONE);
                }
            }
        };
        dialog.setTitle(getString(R.string.report_check_title));
        dialog.show();
    }



    /**
     * Acts only on loader 0. The row count decides whether the list or the empty view shows. The
     * cursor is swapped in only while it is open and the list has its adapter. An empty result
     * swaps in null, so the adapter holds no cursor at all.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        Log.d("###", "ReportHealthFragment onLoadFinished cursor count: " + (data != null ? data.getCount() : 0));
        if (loader.getId() != 0) {
            return;
        }

        if (data != null) {

            if(data.getCount() > 0){
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            if (!data.isClosed() && listView.getAdapter() != null) {
                if (reportAdapter != null) {
                    if (data.getCount() > 0) {
                        reportAdapter.swapCursor(data);
                        // smooth scroll to top
                        listView.smoothScrollToPosition(0);

                    } else {
                        reportAdapter.swapCursor(null);
                    }

                }
            }

        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("###", "ReportHealthFragment onCreateLoader id: " + id);
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createPhrDataQuantityLoader("17", "", "");
            default:
                break;
        }
        return null;
    }
    /**
     * The event may be posted off the main thread, so the work hops to the UI thread before
     * touching the spinner or the files.
     */
    @Subscribe
    public void onGetPHRDataNotify(final PHRDataEvent event) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingView.isRunning()) {
                        loadingView.stop();
                    }
                    Log.e(TAG16, "GetPHRDataEvent" );

                    saveAndOpenPdf(event.response);
                }
            });
    }

    /**
     * Deletes and recreates the reports folder on each call, so the folder holds only the newest
     * report. The file is named after the current time in milliseconds.
     */
    private void saveAndOpenPdf(String base64Data) {
        // Step 1: Recreate the reports directory
        File directory = new File(getActivity().getExternalCacheDir(), "reports");
        if (directory.isDirectory()) {
            deleteDirectory(directory); // Recursively delete the directory
        }
        directory.mkdirs(); // Create the directory

        // Step 2: Create a new PDF file
        File pdfFile = new File(directory.getAbsolutePath() + "/" + System.currentTimeMillis()+ ".pdf");
        String pdfFilePath = pdfFile.getAbsolutePath();
        Log.e(TAG16, "base64toPdf: "+pdfFilePath );

        // Step 3: Write the base64 data to the newly created file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pdfFilePath);
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
            fos.write(data);
            fos.close();
            pdfFile.delete(); // Delete the file and write it again
            fos = new FileOutputStream(pdfFilePath);
            fos.write(Base64.decode(base64Data, Base64.DEFAULT));
            fos.close();
            // Step 4: Open the PDF file using an intent
            openPdfFile(pdfFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write shows a toast, and no viewer is opened.
            Toast.makeText(getActivity(), "Unable to save the report", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs after the closes inside the try as well. Closing an already closed
            // FileOutputStream has no effect, so this matters only when a write threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Works depth-first: every child is removed before its parent, because File.delete does not
     * remove a directory that still has entries.
     */
    private void deleteDirectory(File directory) {
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
        }
        directory.delete();
    }

    /**
     * Hands the file to another app through the "com.galvonex.app.phr.provider" FileProvider authority.
     * The file must be under a path that provider exposes. If no app handles application/pdf, a
     * toast is shown instead.
     */
    private void openPdfFile(String path) {
        File pdfFile = new File(path);
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Converts the cache path into a content URI that another app can open through the
            // read-permission flag.
            Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.galvonex.app.phr.provider", pdfFile);
            intent.setDataAndType(contentUri, "application/pdf");
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches the cursor from the adapter so the list no longer reads from a cursor the loader is
     * releasing.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() != 0) {
            return;
        }
        if (listView.getAdapter() != null) {
            if (reportAdapter != null) {
                reportAdapter.swapCursor(null);
            }
        }
    }

    /**
     * selectedYear is set before anything reads it, and the current year's request goes out at
     * once. restartLoader drops any earlier loader 0, so a recreated view queries afresh instead
     * of reusing an old cursor.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        loadReportsForYear(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        bindViews();
        getLoaderManager().restartLoader(0, null, this);
        setupReportList();

    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_health;
    }


}
