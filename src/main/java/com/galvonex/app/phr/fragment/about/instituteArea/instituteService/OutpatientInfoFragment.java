/*
 * Shows the outpatient schedule rows for one department of a hospital, together with the time the
 * data was last refreshed. The arguments carry hospitalId, the department name and the slot filter
 * chosen on the previous screen. onViewCreated builds the views and the RecyclerView, then starts
 * loader 2 for the refresh time and loader 0 or 1 for the rows, depending on that filter.
 * onLoadFinished turns each cursor row into a ScheduleItem in the shared slots list, which
 * ScheduleAdapter renders. The refresh button empties the list and calls
 * PhrRequestService.getWaitingList; the click itself does not repopulate slots, and rows come back
 * only through onLoadFinished.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class OutpatientInfoFragment extends PHRBaseFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ConstraintLayout backLayout;
    private TextView refreshTimeText;
    /**
     * currentSelected defaults to "0" (all slots) and is replaced by the argument whenever
     * arguments exist.
     */
    private String hospitalId, instituteDepart, currentSelected = "0";
    private ImageView refreshButton;

    /**
     * Shared by reference with ScheduleAdapter, so clearing or filling it here changes what the
     * adapter shows once notifyDataSetChanged is called.
     */
    private ArrayList slots = new ArrayList();
    private RecyclerView recyclerView;
    private ScheduleAdapter scheduleAdapter;

    @Override
    public int getLayoutId() {
        return 2131493182;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hospitalId = bundle.getString("hospitalId");
            currentSelected = bundle.getString("currentSelected");
            instituteDepart = bundle.getString("instituteDepart");
        }
        initViews();
        // setupRecycler runs before the loaders start, so scheduleAdapter exists when
        // onLoadFinished notifies it.
        setupRecycler();
        getLoaderManager().restartLoader(2, null, this);
        // Mirrors the list screen: "0" loads every row for the department, and any other value
        // filters by that slot through loader 1.
        if(currentSelected.equals("0"))
            getLoaderManager().restartLoader(0, null, this);
        else
            getLoaderManager().restartLoader(1, null, this);
    }


    private void initViews() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        refreshTimeText = (TextView) rootView.findViewById(2131297846);
        backLayout = (ConstraintLayout) rootView.findViewById(2131297121);
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        backLayout.setOnClickListener(this);
        textView.setText(instituteDepart);
        refreshButton = (ImageView) rootView.findViewById(2131296556);
        refreshButton.setOnClickListener(this);
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(2131297842);
        scheduleAdapter = new ScheduleAdapter(slots);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(scheduleAdapter);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case 2131296556:
                // Clearing before the request empties the visible schedule at once.
                // notifyDataSetChanged is required because the adapter holds this same list.
                slots.clear();
                scheduleAdapter.notifyDataSetChanged();
                // The waiting-list request uses the token from PhrDataStore as the user id,
                // together with the current hospitalId.
                String userId = PhrDataStore.getInstance().getApToken();
                PhrRequestService.getInstance().getWaitingList(userId, hospitalId);
                break;
        }
    }

    class ScheduleAdapter extends RecyclerView.Adapter {
        List items;

        public ScheduleAdapter(List items){
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // AppUtils.isTablet() picks one of two row layouts. Both layouts must contain every id
            // that ScheduleViewHolder looks up.
            boolean isTablet = AppUtils.isTablet();
            View view;
            if(isTablet)
                view = LayoutInflater.from(parent.getContext()).inflate(2131493315, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(2131493314, parent, false);
            return new ScheduleAdapter.ScheduleViewHolder(view);
        }

        /**
         * The item is read through holder.getAdapterPosition() rather than the position argument.
         * A seq of "--" shows a fixed status text in a fixed color and hides the count. Any other
         * seq becomes the status text, and the holder's original colors are restored, because a
         * recycled holder may still carry the color set for a "--" row.
         */
        public void bindItem(ScheduleAdapter.ScheduleViewHolder holder, final int position) {
            holder.nameText.setText(((ScheduleItem) items.get(holder.getAdapterPosition())).getTimeSlot());
            holder.doctorText.setText(((ScheduleItem) items.get(holder.getAdapterPosition())).getDoctor());
            String text = String.format(getString(2131887167), ((ScheduleItem) items.get(holder.getAdapterPosition())).getRoomId());
            holder.roomText.setText(text);
            if (((ScheduleItem) items.get(holder.getAdapterPosition())).getSeq().equals("--")) {
                holder.statusText.setTextColor(getResources().getColor(2131099826));
                holder.statusText.setText(getString(2131887169));
                holder.countText.setVisibility(View.GONE);
            } else {
                holder.statusText.setTextColor(holder.defaultStatusColors);
                holder.countText.setVisibility(View.VISIBLE);
                holder.statusText.setText(((ScheduleItem) items.get(holder.getAdapterPosition())).getSeq());
                holder.countText.setText(String.format(getString(2131887162),
                        ((ScheduleItem) items.get(holder.getAdapterPosition())).getCountNumber()));
            }
            String locationText = ((ScheduleItem) items.get(holder.getAdapterPosition())).getLocation();
            // Inserts a line break after that building-name literal so the rest of the location
            // wraps onto the next line. For hospitals other than landseed the location is "", so
            // nothing changes.
            locationText = locationText.replace("門診大樓", "門診大樓\n");
            holder.locationText.setText(locationText);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ScheduleAdapter.ScheduleViewHolder) holder, position);
        }

        class ScheduleViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, doctorText, roomText, statusText, countText, locationText;
            /**
             * Captured once from the inflated layout, so bindItem can restore the default color
             * after a "--" row has changed it.
             */
            ColorStateList defaultStatusColors;

            public ScheduleViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(2131297796);
                doctorText = (TextView) itemView.findViewById(2131296960);
                roomText = (TextView) itemView.findViewById(2131297896);
                statusText = (TextView) itemView.findViewById(2131297953);
                defaultStatusColors = statusText.getTextColors();
                countText = (TextView) itemView.findViewById(2131296889);
                locationText = (TextView) itemView.findViewById(2131297573);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createOutPatientListByDepartLoader(hospitalId, instituteDepart);
            case 1:
                return CursorLoaderFactory.getInstance().createOutPatientListByDepartSlotLoader(hospitalId, instituteDepart, currentSelected);
            case 2:
                return CursorLoaderFactory.getInstance().createOutPatientInfoLoader(hospitalId);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        int id = loader.getId();
        switch (id) {
            case 0:
            // Both row loaders share this branch, and whichever finishes replaces the whole list.
            // onViewCreated starts only one of the two.
            case 1:
                slots.clear();
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String time = cursor.getString(cursor.getColumnIndex("timeSlot"));
                        String doctor = cursor.getString(cursor.getColumnIndex("doctor"));
                        String roomId = cursor.getString(cursor.getColumnIndex("roomId"));
                        String seq = cursor.getString(cursor.getColumnIndex("seq"));
                        String countNumber = "", location = "";
                        // The countNumber and location columns are read only when hospitalId is
                        // "landseed". For other hospitals both stay empty strings, so the count
                        // and location fields are blank.
                        if(hospitalId.equals("landseed")) {
                            countNumber = cursor.getString(cursor.getColumnIndex("countNumber"));
                            location = cursor.getString(cursor.getColumnIndex("location"));
                        }
                        // The slot codes "1", "2" and "3" are replaced by string-resource labels.
                        // Any other value is shown exactly as it came from the cursor.
                        switch (time) {
                            case "1":
                                time = getString(2131887145);
                                break;
                            case "2":
                                time = getString(2131887175);
                                break;
                            case "3":
                                time = getString(2131887173);
                                break;
                        }
                        slots.add(new ScheduleItem(time, doctor, roomId, seq, countNumber, location));
                    } while (cursor.moveToNext());
                }

                scheduleAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Only the first row's refreshTime is used. An empty or null cursor leaves the
                // previous text in place.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String inputTime = cursor.getString(cursor.getColumnIndex("refreshTime"));
                    refreshTimeText.setText(inputTime + "更新");
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    class ScheduleItem {
        /**
         * Holds one schedule row. timeSlot already contains the display label produced in
         * onLoadFinished, not the raw code.
         */
        String timeSlot, doctor, roomId, seq, countNumber, location;

        public ScheduleItem(String timeSlot, String doctor, String roomId, String seq, String countNumber, String location) {
            this.timeSlot = timeSlot;
            this.doctor = doctor;
            this.roomId = roomId;
            this.seq = seq;
            this.countNumber = countNumber;
            this.location = location;
        }

        public String getCountNumber() {
            return countNumber;
        }

        public String getDoctor() {
            return doctor;
        }

        public String getTimeSlot() {
            return timeSlot;
        }

        public String getLocation() {
            return location;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getSeq() {
            return seq;
        }
    }

}
