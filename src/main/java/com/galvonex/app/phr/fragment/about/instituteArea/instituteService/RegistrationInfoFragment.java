/*
 * Lists registrations from a calendar query for one selected date, or shows an empty message when
 * there are none. onViewCreated reads selectedDate from the arguments, sets up the RecyclerView
 * over the shared registrations list, and starts loader 0. That loader asks CursorLoaderFactory
 * for the calendar data with "1" and the date. onLoadFinished rebuilds the list from the cursor's
 * property columns and switches between the list and the empty text. RegistrationAdapter formats
 * each RegistrationItem into summary, date, status, number and hospital texts.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RegistrationInfoFragment extends PHRBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Empty when no arguments are given. Otherwise it holds whatever string the caller stored
     * under "selectedDate", which is passed to the loader unchanged.
     */
    private String selectedDate = "";
    /**
     * The same list instance the adapter reads, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList registrations = new ArrayList();
    private RecyclerView recyclerView;
    private RegistrationAdapter adapter;

    @Override
    public int getLayoutId() {
        return 2131493254;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedDate = bundle.getString("selectedDate");
        }
        setupRecycler();
        // The recycler and adapter are created first, so onLoadFinished can call
        // adapter.notifyDataSetChanged.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(2131297854);
        adapter = new RegistrationAdapter(registrations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 0:
                // "1" is passed as the first argument for every request; only the date varies.
                return CursorLoaderFactory.getInstance().createLandseedCalendarLoader("1", selectedDate);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        int id = loader.getId();
        switch (id) {
            case 0:
                // Cleared before reading, so a reload replaces the rows instead of appending to
                // them. A null or empty cursor leaves the list empty.
                registrations.clear();
                if (cursor != null && cursor.getCount() > 0) {
                    if(cursor.moveToFirst()) {
                        do {
                            String hospital = cursor.getString(cursor.getColumnIndex("propertyHospital"));
                            String division = cursor.getString(cursor.getColumnIndex("propertyDivision"));
                            String clinic = cursor.getString(cursor.getColumnIndex("propertyClinic"));
                            String apn = cursor.getString(cursor.getColumnIndex("propertyApn"));
                            String date = cursor.getString(cursor.getColumnIndex("propertyDate"));
                            String time = cursor.getString(cursor.getColumnIndex("propertyTime"));
                            String number = cursor.getString(cursor.getColumnIndex("propertyNumber"));
                            registrations.add(new RegistrationItem(hospital, division, clinic, apn, date, time, number));
                        } while (cursor.moveToNext());
                    }
                }
                adapter.notifyDataSetChanged();
                // The list and the empty text are kept opposite: zero items hides the list and
                // shows the text, and any other count does the reverse.
                if(registrations.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    TextView emptyText = (TextView) rootView.findViewById(2131297023);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    rootView.findViewById(2131297023).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    class RegistrationAdapter extends RecyclerView.Adapter{
        private List items;

        public RegistrationAdapter(List items){
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493317, parent, false);
            return new RegistrationViewHolder(view);
        }

        public void bindItem(RegistrationViewHolder holder, final int position) {
            // The summary line is built from the division and the clinic through a format string
            // resource.
            String headerText = String.format(getString(2131887431),
                    ((RegistrationItem) items.get(holder.getAdapterPosition())).getDivision(),
                    ((RegistrationItem) items.get(holder.getAdapterPosition())).getClinic());
            holder.summaryText.setText(headerText);
            try {
                // The stored date must match "yyyy/MM/dd". Month and day are then each
                // re-formatted as two digits and inserted into the format resource.
                Date date = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).parse(((RegistrationItem) items.get(holder.getAdapterPosition())).getDate());
                String format = String.format(getString(2131887427),
                        new SimpleDateFormat("MM", Locale.TAIWAN).format(date),
                        new SimpleDateFormat("dd", Locale.TAIWAN).format(date));
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(format);
                // The spans enlarge characters 0–1 and 3–4 to 36dp. These offsets fit formatted
                // text whose first two characters are the month, followed by one character and
                // then the two-digit day.
                stringBuilder.setSpan(new AbsoluteSizeSpan(36, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new AbsoluteSizeSpan(36, true), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.dateText.setText(stringBuilder);
            } catch (ParseException e) {
                // A date that cannot be parsed falls back to a placeholder with asterisks in place
                // of month and day. The rest of the row still binds.
                e.printStackTrace();
                holder.dateText.setText("**月**日");
            }

            // apn codes "1" to "4" each select a status label from the string resources. Any other
            // value leaves statusText unchanged.
            switch (((RegistrationItem) items.get(holder.getAdapterPosition())).getApn()) {
                case "1":
                    holder.statusText.setText(getString(2131887145));
                    break;
                case "2":
                    holder.statusText.setText(getString(2131887175));
                    break;
                case "3":
                    holder.statusText.setText(getString(2131887173));
                    break;
                case "4":
                    holder.statusText.setText(getString(2131887429));
                    break;
            }
            holder.numberText.setText(String.format(getString(2131887430),
                    ((RegistrationItem) items.get(holder.getAdapterPosition())).getNumber()));
            holder.hospitalText.setText(((RegistrationItem) items.get(holder.getAdapterPosition())).getHospital());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RegistrationViewHolder) holder, position);
        }

        class RegistrationViewHolder extends RecyclerView.ViewHolder {
            TextView summaryText, dateText, statusText, numberText, hospitalText;

            public RegistrationViewHolder(View itemView) {
                super(itemView);
                summaryText = (TextView) itemView.findViewById(2131297857);
                dateText = (TextView) itemView.findViewById(2131297852);
                statusText = (TextView) itemView.findViewById(2131297856);
                numberText = (TextView) itemView.findViewById(2131297855);
                hospitalText = (TextView) itemView.findViewById(2131297853);
            }
        }
    }

    class RegistrationItem {
        /**
         * One row of the calendar cursor, kept as the raw column strings; all formatting happens
         * in bindItem.
         */
        String hospital, division, clinic, apn, date, time, number;

        public RegistrationItem(String hospital, String division, String clinic, String apn, String date, String time, String number) {
            this.hospital = hospital;
            this.division = division;
            this.clinic = clinic;
            this.apn = apn;
            this.date = date;
            this.time = time;
            this.number = number;
        }

        public String getApn() {
            return apn;
        }

        public String getClinic() {
            return clinic;
        }

        public String getDate() {
            return date;
        }

        public String getDivision() {
            return division;
        }

        public String getHospital() {
            return hospital;
        }

        public String getNumber() {
            return number;
        }
    }
}
