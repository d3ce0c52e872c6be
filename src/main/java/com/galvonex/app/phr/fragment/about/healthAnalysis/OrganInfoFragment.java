/*
 * Shows one organ's latest examine results: its image, its name, a styled total count, an abnormal
 * count, and a list of rows grouped by examine type. onViewCreated reads the arguments, counts
 * abnormal examines and collects the distinct types, then flattens them into itemList. Only after
 * that does it call initViews and setupRecycler, because both read the counts, organName and the
 * lists built from the arguments. Images load through Glide from a base URL that depends on
 * ApiUrls.isDevMode, and the back button pops the fragment back stack.
 */
package com.galvonex.app.phr.fragment.about.healthAnalysis;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.ApiUrls;
import com.galvonex.phr.connection.request.feed.resultObject.ServerGetOrganReport;

import java.util.ArrayList;

public class OrganInfoFragment extends PHRBaseFragment implements View.OnClickListener {
    private TextView examineCountText, abnormalCountText;
    private ImageView organImage;
    private TextView organNameText;
    private String organImgUrl, organName;
    /**
     * Starts at zero and gains one for each examine whose status equals the literal checked in
     * onViewCreated, so it is only meaningful after that loop has run.
     */
    private int abnormalCount = 0;
    private RecyclerView organInfoRecycler;
    private OrganInfoAdapter organAdapter;
    /**
     * Replaced by the arguments' list in onViewCreated, which is null when the key is absent; the
     * later null check covers that case.
     */
    private ArrayList<ServerGetOrganReport.Examine> examineList = new ArrayList<>();
    /**
     * Not read or changed here; it is passed as-is to the adapter as its record data.
     */
    private ArrayList recordList = new ArrayList<>();
    /**
     * Distinct examine types in first-seen order; this order decides the order of sections in
     * itemList.
     */
    private ArrayList<String> examineNames = new ArrayList<>();
    private ArrayList<ExamineItem> itemList = new ArrayList<>();

    /**
     * A flattened list row: type 0 is a section header with only a name and empty strings
     * elsewhere, and type 1 is an examine whose range reads "low~high".
     */
    class ExamineItem {
        private int viewType;
        private String name, value, range, status;

        public ExamineItem(int type, String name, String value, String range, String status) {
            this.viewType = type;
            this.name = name;
            this.value = value;
            this.range = range;
            this.status = status;
        }

        public int getType() {
            return viewType;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getRange() {
            return range;
        }

        public String getStatus() {
            return status;
        }
    }

    private void initViews() {
        // swallow touches so they do not reach the views underneath
        rootView.setOnTouchListener((v, event) -> {
            return true;
        });

        ConstraintLayout backButton = rootView.findViewById(2131297121);
        backButton.setOnClickListener(this);

        TextView title = rootView.findViewById(R.id.title);
        title.setText(getString(2131886693));

        examineCountText = rootView.findViewById(2131298131);
        abnormalCountText = rootView.findViewById(2131296898);

        organImage = rootView.findViewById(2131297761);
        organNameText = rootView.findViewById(2131297765);
        organNameText.setText(organName);

        // A null path skips loading entirely, so the view keeps its layout image; the fallback
        // resource covers only a null model or a failed load.
        loadImage(organImgUrl, organImage, 2131231052);

        // Each span covers the first N characters, where N is the digit count of the total, for
        // example 12 examines gives 0 to 2. The number is therefore styled only when the formatted
        // string begins with it.
        String showString = String.format(getString(2131886680), String.valueOf(examineList.size()));
        SpannableStringBuilder builder = new SpannableStringBuilder(showString);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
        builder.setSpan(sizeSpan, 0, String.valueOf(examineList.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, String.valueOf(examineList.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        examineCountText.setText(builder);

        String showAbnormalString = String.format(getString(2131886679), String.valueOf(abnormalCount));
        SpannableStringBuilder abnormalBuilder = new SpannableStringBuilder(showAbnormalString);
        AbsoluteSizeSpan abnormalSizeSpan = new AbsoluteSizeSpan(24, true);
        abnormalBuilder.setSpan(abnormalSizeSpan, 0, String.valueOf(abnormalCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The abnormal count gets the same size and bold spans as the total, plus a fixed colour
        // over its digits.
        ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#D16798"));
        abnormalBuilder.setSpan(color, 0, String.valueOf(abnormalCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleAbnormalSpan = new StyleSpan(Typeface.BOLD);
        abnormalBuilder.setSpan(styleAbnormalSpan, 0, String.valueOf(abnormalCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        abnormalCountText.setText(abnormalBuilder);
    }

    /**
     * The stored image path is appended to this prefix, so the paths in the arguments must be
     * relative.
     */
    private String getBaseUrl() {
        if (ApiUrls.isDevMode()) {
            return "https://dev.records.example/";
        } else {
            return "https://records.example/";
        }
    }

    /**
     * Turning off the disk cache and skipping the memory cache makes each display fetch again. Any
     * exception thrown while building the request is printed and the view is left as it was.
     */
    private void loadImage(String imageUrl, ImageView placeView, int fallbackImg) {
        if (imageUrl != null) {
            try {
                RequestManager requestManager = Glide.with(BaseApplication.getAppContext());
                RequestBuilder builder = requestManager.load(getBaseUrl() + imageUrl);
                builder = (RequestBuilder) builder.placeholder(2131231609);
                builder = (RequestBuilder) builder.fitCenter();
                builder = (RequestBuilder) builder.fallback(fallbackImg);
                builder = (RequestBuilder) builder.error(fallbackImg);
                builder = (RequestBuilder) builder.diskCacheStrategy(DiskCacheStrategy.NONE);
                builder = (RequestBuilder) builder.skipMemoryCache(true);
                builder.into(placeView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupRecycler() {
        organAdapter = new OrganInfoAdapter(getActivity(), organName, organImgUrl, itemList, recordList);

        organInfoRecycler = rootView.findViewById(2131297764);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The divider decoration draws a line between rows, matching the vertical layout manager.
        organInfoRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        organInfoRecycler.setLayoutManager(linearLayoutManager);
        organInfoRecycler.setAdapter(organAdapter);
    }

    // one header row per category, followed by the examine rows of that category
    private void buildItemList() {
        // Example: with types [A, B] and examines A1, B1, A2, the result is header A, A1, A2,
        // header B, B1. Each type scans the whole examine list, so the cost is types times
        // examines.
        for (int i = 0; i < examineNames.size(); i++) {
            itemList.add(new ExamineItem(0, examineNames.get(i), "", "", ""));
            for (int j = 0; j < examineList.size(); j++) {
                if (examineList.get(j).getType().equals(examineNames.get(i))) {
                    itemList.add(new ExamineItem(1, examineList.get(j).getName(), examineList.get(j).getResult(), examineList.get(j).getReferenceLow() + "~" + examineList.get(j).getReferenceHigh(), examineList.get(j).getStatus()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back container's id is handled; other clicks do nothing.
        switch (v.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            organImgUrl = bundle.getString("organImgUrl");
            organName = bundle.getString("organName");
            examineList = bundle.getParcelableArrayList("lastOrganExamineData");

            if (examineList != null) {
                for (int i = 0; i < examineList.size(); i++) {
                    // getStatus and getType are dereferenced without a check, so each examine must
                    // carry both values.
                    if (examineList.get(i).getStatus().equals("異常"))
                        abnormalCount += 1;
                    if (!examineNames.contains(examineList.get(i).getType()))
                        examineNames.add(examineList.get(i).getType());
                }
                // Runs once per view creation and appends to itemList without clearing it first.
                buildItemList();
            }

            recordList = bundle.getParcelableArrayList("examineRecordData");
        }
        // The adapter is created in setupRecycler with the lists built above, so the parsing must
        // finish before these calls.
        initViews();
        setupRecycler();
        organAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return 2131493179;
    }
}
