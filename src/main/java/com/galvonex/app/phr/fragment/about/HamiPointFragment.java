/*
 * Shows the user's point balance, a list of text entries and a button that opens a rewards web
 * page in an external app. The balance comes from the "hamiPoint" preference in PhrDataStore; it
 * is shown when the views are built and again whenever a successful HamiPointEvent arrives. The
 * entries come from loader 1001, built by CursorLoaderFactory and restarted in onViewCreated, and
 * onLoadFinished rebuilds the container's rows from its cursor. Tablets get a home button and
 * phones a back button.
 */
package com.galvonex.app.phr.fragment.about;

import event.HamiPointEvent;
import app.event.HomeEvent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

import app.model.DataRow;

import app.api.PhrDataStore;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

public class HamiPointFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ConstraintLayout backLayout, homeLayout;
    private TextView pointsText;
    private LinearLayout container;
    private Button openWebsiteButton;

    private void initViews() {
        // Consumes every touch on the root so it does not reach views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backLayout = rootView.findViewById(R.id.btnBack);
        homeLayout = rootView.findViewById(R.id.btnHome);
        pointsText = rootView.findViewById(R.id.pointsText);
        container = rootView.findViewById(R.id.container);
        openWebsiteButton = rootView.findViewById(R.id.openWebsiteButton);
        openWebsiteButton.setOnClickListener(this);
        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(getString(AppUtils.isTablet() ? 2131886676 : 2131886677));


        if (AppUtils.isTablet())
        {
            backLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
            homeLayout.setOnClickListener(this);
        }
        else
        {
            homeLayout.setVisibility(View.GONE);
            backLayout.setOnClickListener(this);
        }

        updatePointsDisplay();
    }

    /**
     * If no installed app can open the page, a toast is shown instead and the stack trace is
     * printed.
     */
    private void openHamiPointWebsite(){
        try {
            Uri webpage = Uri.parse("https://rewards.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        }
        catch (ActivityNotFoundException e){
            Toast toast = Toast.makeText(getContext(),"No application can handle this request. Please install a web browser or check your URL.",Toast.LENGTH_LONG);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Restarts loader 1001 on the UI thread; restartLoader drops any earlier loader with that id.
     * It does nothing when the fragment has no activity.
     */
    private void reloadPoints()
    {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().restartLoader(1001, null, HamiPointFragment.this);
                }
            });
        }
    }

    /**
     * Falls back to "0" without a stored value. The ",##0" pattern groups thousands, so a stored
     * "1234567" is shown as "1,234,567".
     */
    private void updatePointsDisplay()
    {
        String point = "0";
        DataRow pointRow = PhrDataStore.getInstance().getPreference("hamiPoint");
        if (pointRow != null && pointRow.data1 != null && pointRow.data1.length() > 0) {
            DecimalFormat df = new DecimalFormat(",##0");
            point = df.format(Integer.valueOf(pointRow.data1));
        }
        pointsText.setText(point);
    }

    /**
     * Rebuilds all rows from the cursor. The do-while reads the first row before checking for
     * more, so it expects a cursor holding at least one row, which onLoadFinished checks.
     */
    private void bindCursorItems(Cursor cursor) {
        container.removeAllViews();
        cursor.moveToFirst();
        do{
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String source = cursor.getString(cursor.getColumnIndex("content"));
            StringBuilder content = new StringBuilder();
            // Text without "||" becomes one paragraph. Text with it is split on the literal
            // separator, so "Earn||Redeem" becomes "Earn\n\nRedeem\n\n".
            if (!source.contains("||"))
            {
                content.append(source);
                content.append("\n\n");
            }
            else
            {
                String[] strings = source.split(Pattern.quote("||"));
                if(strings!=null && strings.length>0) {
                    for (int i=0; i<strings.length; i++) {
                        String htag = strings[i];
                        content.append(htag);
                        content.append("\n\n");
                    }
                }
            }

            View rowView = LayoutInflater.from(getContext()).inflate(2131493425, null);
            TextView titleTextView = rowView.findViewById(R.id.titleTextView);
            TextView messageTextView = rowView.findViewById(R.id.messageTextView);

            titleTextView.setText(title);
            messageTextView.setText(content.toString());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 0;
            container.addView(rowView, params);
        }while (cursor.moveToNext());
        // Leaves the cursor back on its first row after binding.
        cursor.moveToFirst();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnBack:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btnHome:
                EventBus.getDefault().post(new HomeEvent());
                break;
            case R.id.openWebsiteButton:
                openHamiPointWebsite();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches only the navigation button that initViews wired for this device type.
        if (!AppUtils.isTablet())
            backLayout.setOnClickListener(null);
        else
            homeLayout.setOnClickListener(null);
        openWebsiteButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Subscribe
    public void onGetHamiPointFinishNotify(HamiPointEvent event) {
        // Failed updates are ignored, as are events arriving after the fragment has left its
        // activity.
        if (!event.success || getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePointsDisplay();
            }
        });
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        reloadPoints();
    }

    @Override
    public int getLayoutId() {
        return 2131492977;
    }

    /**
     * Only id 1001 has a loader; any other id gets null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id)
        {
            case 1001:
                return CursorLoaderFactory.getInstance().createHamiPointLoader();
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // Rows are rebuilt only for a non-empty, open cursor from loader 1001; otherwise the
        // existing rows remain.
        if (loader.getId() != 1001)
            return;

        if (data != null && !data.isClosed() && data.getCount() > 0)
            bindCursorItems(data);
    }
}
