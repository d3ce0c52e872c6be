/*
 * Shows the history of one examination for an organ: a header with the organ's name and image, a
 * summary of one record, and a list of all records. onViewCreated reads the organ name, image path
 * and record list from the fragment arguments, then reverses the list. setupViews binds the header
 * and finds the summary views, bindSummary fills them from records.get(0), and setupRecyclerView
 * hands the same list to an ExamineRecordAdapter. This order matters, because bindSummary writes
 * to views that setupViews looks up.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;

public class ExamineRecordFragment extends PHRBaseFragment implements View.OnClickListener {
    private final String logTag = ExamineRecordFragment.class.getSimpleName();

    private String organName;
    private String organImageUrl;
    /**
     * The list starts empty and is replaced in onViewCreated when arguments exist. bindSummary and
     * the adapter both read it, so it must hold at least one ExamineRecordData before bindSummary
     * runs.
     */
    private ArrayList records = new ArrayList<>();

    private TextView organNameView;
    private ImageView organImageView;
    private TextView resultView;
    private TextView rangeView;
    private TextView statusView;
    private TextView noteView;
    private LinearLayout detailLayout;

    private ExamineRecordAdapter recordAdapter;

    @Override
    public int getLayoutId() {
        return 2131493104;
    }

    private void setupViews() {
        // Returning true consumes every touch on the root view, so touches are not handed on to
        // other views beneath this layout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Clicks on this view are handled in onClick, which pops the back stack.
        rootView.findViewById(2131297121).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.title)).setText(getString(2131886681));

        organNameView = rootView.findViewById(2131297765);
        organNameView.setText(organName);

        organImageView = rootView.findViewById(2131297761);
        // A null organImageUrl skips loading and leaves the image view unchanged.
        loadImage(organImageUrl, organImageView, 2131231052);

        resultView = rootView.findViewById(2131297057);
        rangeView = rootView.findViewById(2131297054);
        statusView = rootView.findViewById(2131297060);
        noteView = rootView.findViewById(2131297058);

        detailLayout = rootView.findViewById(2131297972);
    }

    private String getServerBaseUrl() {
        // Chooses the host from ApiUrls.isDevMode(); the relative image path is appended directly
        // after the trailing slash.
        return ApiUrls.isDevMode() ? "https://dev.records.example/" : "https://records.example/";
    }

    private void loadImage(String url, ImageView imageView, @DrawableRes int failureResId) {
        if (url != null) {
            try {
                // Disk and memory caching are both off, so each call fetches the image again. The
                // placeholder shows while loading, and failureResId shows on error. Exceptions
                // thrown while building the request are printed and swallowed, leaving the view as
                // it was.
                Glide.with(BaseApplication.getAppContext()).load(getServerBaseUrl() + url)
                        .placeholder(2131231609).fitCenter()
                        .fallback(failureResId).error(failureResId).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupRecyclerView() {
        // The adapter gets the same list instance that bindSummary read, already reversed.
        recordAdapter = new ExamineRecordAdapter(getActivity(), records);

        RecyclerView mRecyclerView = rootView.findViewById(2131297055);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(recordAdapter);
    }

    private void bindSummary() {
        // records.get(0) is the first item after reversal; an empty list throws
        // IndexOutOfBoundsException here.
        statusView.setTextColor(((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getStatus().equals("異常") ?
                Color.parseColor("#D16798") : Color.parseColor("#666666"));

        // A non-empty significant text gives a full summary with value, range and note. An empty
        // one shows only the name with fixed texts, matching the adapter's compact rows.
        if (!((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getSignificant().equals("")) {
            // Showing full content
            String resultRawText = String.format(getString(2131886691),
                    ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getName(),
                    ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getResult(),
                    ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getUnit());
            SpannableStringBuilder resultSpan = new SpannableStringBuilder(resultRawText);
            // Enlarge the value that follows the name
            int resultStartPos = ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getName().length() + 1;
            int resultEndPos = resultStartPos + ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getResult().length();
            resultSpan.setSpan(new AbsoluteSizeSpan(24, true), resultStartPos, resultEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultView.setText(resultSpan);

            String status = ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getStatus().equals("異常") ?
                    getString(2131886687) : getString(2131886686);
            statusView.setText(status);

            // The range line is shown only when both bounds are non-empty; otherwise the range
            // view is removed from the layout.
            if (!((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getReferenceLow().equals("") &&
                    !((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getReferenceHigh().equals("")) {
                // Showing range with min/max value
                String rangeRawText = String.format(getString(2131886688),
                        ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getReferenceLow(),
                        ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getReferenceHigh(),
                        ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getUnit());
                SpannableStringBuilder rangeSpan = new SpannableStringBuilder(rangeRawText);
                // The span assumes the formatted text places the low bound at index 5, then one
                // separator character, then the high bound. Example: low "3.5" and high "5.0" give
                // end 5 + 3 + 3 + 1 = 12, covering indices 5 to 11.
                int rangeStartPos = 5;
                int rangeEndPos = rangeStartPos + ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getReferenceLow().length() +
                        ((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getReferenceHigh().length() + 1;
                rangeSpan.setSpan(new AbsoluteSizeSpan(24, true), rangeStartPos, rangeEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The colour covers the same range as the size span, so the bounds appear enlarged
                // and tinted together.
                rangeSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#43A3BB")), rangeStartPos, rangeEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                rangeView.setText(rangeSpan);
            } else {
                rangeView.setVisibility(View.GONE);
            }

            // The note is only set in the full branch; the short branch below hides detailLayout
            // instead.
            noteView.setText(((HealthAnalysisFragment.ExamineRecordData) records.get(0)).getExamine().getSignificant());
        } else {
            // Showing name only
            resultView.setText(((HealthAnalysisFragment.ExamineRecordData)records.get(0)).getExamine().getName());
            // In this branch, the status and range views get fixed string resources instead of
            // record data.
            statusView.setText(getString(2131886683));
            rangeView.setText(getString(2131886684));
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view registered in setupViews is handled; clicks on other ids do nothing.
        switch (v.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            organName = bundle.getString("organName");
            organImageUrl = bundle.getString("organImgUrl");
            // The parcelable list is copied so that the reverse below does not reorder the list
            // held by the arguments bundle. A missing key returns null, and the copy constructor
            // then throws NullPointerException.
            records = new ArrayList<>(bundle.getParcelableArrayList("targetExamineRecord"));
            // After reversal, index 0 is the element that was last in the passed list, and both
            // the summary and the list use this order.
            Collections.reverse(records);
        }

        // setupViews must run before bindSummary. With no arguments, records stays empty and
        // bindSummary throws on get(0).
        setupViews();
        bindSummary();
        setupRecyclerView();
    }
}
