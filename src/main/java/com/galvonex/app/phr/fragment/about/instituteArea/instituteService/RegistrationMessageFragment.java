/*
 * Shows, as a vertical list, the entries of type "2" that a cursor loader returns for the month in
 * the "selectedDate" argument. Each entry pairs a formatted date with its property code.
 * onViewCreated reads the argument, builds the list over two shared ArrayLists and restarts loader
 * 0. onLoadFinished refills those lists in place, notifies the adapter and sets the month heading.
 * When no date texts result, the list area is hidden and a no-data text is shown instead.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RegistrationMessageFragment extends PHRBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Parallel lists filled row by row in onLoadFinished. The adapter keeps these same instances,
     * so they must be cleared and refilled rather than replaced by new lists.
     */
    private ArrayList dateTexts = new ArrayList();
    private ArrayList propertyCodes = new ArrayList();

    private RegistrationMessageAdapter adapter;

    /**
     * Month in "yyyy/MM" form taken from the arguments. It is passed to the loader, and its month
     * part becomes the heading.
     */
    private String selectedDate = "";

    private TextView dateLabel;

    // the method that initiates our recycler view
    private void setupRecyclerView() {
        // Built before the loader is started so that onLoadFinished always finds an adapter to
        // notify.
        adapter = new RegistrationMessageAdapter(dateTexts, propertyCodes);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);

        // this creates a vertical layout Manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0: {
                // Loader id 0 queries calendar entries of type "2" for selectedDate; any other id
                // gets null.
                return CursorLoaderFactory.getInstance().createLandseedCalendarLoader("2", selectedDate);
            }
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // Stays as the empty default when the fragment has no arguments.
            selectedDate = b.getString("selectedDate");
        }

        dateLabel = rootView.findViewById(R.id.dateLabel);

        setupRecyclerView();

        // restartLoader drops any existing loader 0 and creates a new one, so the query always
        // runs with the selectedDate just read instead of reusing earlier results.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_message;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0: {
                // Both lists are emptied first so that a reload replaces the earlier rows instead
                // of adding to them.
                dateTexts.clear();
                propertyCodes.clear();

                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The "time" column is expected in yyyy/MM/dd form. A row that fails
                            // to parse adds no date text, but its property code is still added
                            // below.
                            String dateString = cursor.getString(cursor.getColumnIndex("time"));   // yyyy/MM/dd
                            String propertyCode = cursor.getString(cursor.getColumnIndex("propertyCode"));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                            try {
                                Date date = simpleDateFormat.parse(dateString);
                                // The format string receives year, month and day in that order,
                                // each as zero-padded text. For example, a row "yyyy/03/07" passes
                                // "03" as the month and "07" as the day.
                                String format = getString(R.string.registration_message_date_format);
                                String yearString = new SimpleDateFormat("yyyy",  Locale.TAIWAN).format(date);
                                String monthString = new SimpleDateFormat("MM",  Locale.TAIWAN).format(date);
                                String dayString = new SimpleDateFormat("dd",  Locale.TAIWAN).format(date);

                                String s1 = String.format(format, yearString, monthString, dayString);
                                dateTexts.add(s1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            propertyCodes.add(propertyCode);
                        } while (cursor.moveToNext());
                    }
                }

                adapter.notifyDataSetChanged();

                // The heading uses the second "/"-separated part of selectedDate, so "yyyy/07"
                // passes "07" to the month-tag format.
                String tmpDate = String.format(getString(R.string.registration_message_month_tag), selectedDate.split("/")[1]);

                dateLabel.setText(tmpDate);

                // Emptiness is judged by the date texts, so rows whose dates all fail to parse
                // also lead to the no-data text.
                if (dateTexts.size() == 0) {
                    LinearLayout linearLayout = rootView.findViewById(R.id.message_item_layout);
                    linearLayout.setVisibility(View.GONE);
                    TextView noDataTxt = rootView.findViewById(R.id.no_data_txt);
                    noDataTxt.setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.message_item_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.no_data_txt).setVisibility(View.GONE);
                }
            }
        }
    }

    // the adapter class for our `recyclerView`
    class RegistrationMessageAdapter extends RecyclerView.Adapter {
        /**
         * Both lists are the fragment's own instances, held by reference, so the fragment's
         * refills show up after notifyDataSetChanged.
         */
        private List dates;
        private List codes;

        public RegistrationMessageAdapter(List dates, List codes) {
            this.dates = dates;
            this.codes = codes;
        }

        // this view holder class is used in the RecyclerView
        class MessageViewHolder extends RecyclerView.ViewHolder {
            TextView dateView;
            TextView codeView;

            public MessageViewHolder(View view) {
                super(view);
                dateView = view.findViewById(R.id.dateView);
                codeView = view.findViewById(R.id.propertyCodeView);
            }
        }

        public void bindItem(MessageViewHolder holder, int position) {
            // Reads by the holder's adapter position rather than the position argument; in both
            // lists that index points to the same row.
            holder.dateView.setText((CharSequence) dates.get(holder.getAdapterPosition()));
            holder.codeView.setText((CharSequence) codes.get(holder.getAdapterPosition()));
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_registration_message, viewGroup, false);
            return new MessageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The row count follows the code list.
            return codes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MessageViewHolder) holder, position);
        }
    }
}
