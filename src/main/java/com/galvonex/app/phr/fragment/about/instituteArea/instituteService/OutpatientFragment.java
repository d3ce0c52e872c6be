/*
 * Shows the distinct department names that a hospital has outpatient entries for, optionally
 * narrowed to one of three slot values, and opens a detail screen for the tapped department.
 * onViewCreated reads hospitalId and serviceName from the arguments, wires the views and starts
 * loader 0, which covers every entry. Each filter button switches selectedFilter and restarts
 * loader 0 or 1. onLoadFinished rebuilds the shared departments list from the cursor. A tap hands
 * hospitalId, selectedFilter and the department name to OutpatientInfoFragment, so selectedFilter
 * drives the loader choice, the result check and the next screen.
 */
package com.galvonex.app.phr.fragment.about.instituteArea.instituteService;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.HashSet;

public class OutpatientFragment extends PHRBaseFragment
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private ConstraintLayout backLayout;
    private TextView emptyText;
    private ListView departmentList;
    private String hospitalId, serviceName;
    private Button btnFilter1, btnFilter2, btnFilter3, btnFilter0;
    /**
     * "0" means no slot filter and maps to loader 0, while "1" to "3" are passed as the slot
     * argument to loader 1. It stays a string because it is forwarded unchanged both in the Bundle
     * and to the loader factory.
     */
    private String selectedFilter = "0";

    /**
     * Department names in display order. The list is rebuilt in place on every accepted load, and
     * the item click handler reads it by position, so it must match what the adapter shows.
     */
    private ArrayList departments = new ArrayList();

    @Override
    public int getLayoutId() {
        return 2131493181;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hospitalId = bundle.getString("hospitalId");
            serviceName = bundle.getString("serviceName");
        }
        initViews();
        // restartLoader rather than initLoader, so each time the view is created the query runs
        // again with the current hospitalId.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void initViews() {
        // Returning true consumes every touch on the root view, so touches do not pass through to
        // views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //view
        backLayout = (ConstraintLayout) rootView.findViewById(2131297121);
        TextView textView = (TextView) rootView.findViewById(R.id.title);
        textView.setText(serviceName);

        btnFilter1 = rootView.findViewById(2131296424);
        btnFilter2 = rootView.findViewById(2131296485);
        btnFilter3 = rootView.findViewById(2131296482);
        btnFilter0 = rootView.findViewById(2131296429);
        departmentList = (ListView) rootView.findViewById(2131297842);
        emptyText = rootView.findViewById(2131297022);

        //listener
        btnFilter0.setSelected(true);
        backLayout.setOnClickListener(this);

        btnFilter1.setOnClickListener(this);
        btnFilter2.setOnClickListener(this);
        btnFilter3.setOnClickListener(this);
        btnFilter0.setOnClickListener(this);
    }

    /**
     * A new adapter is built over departments after every load. The click listener reads
     * departments at click time, so a tapped position maps to the current contents.
     */
    private void setupList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1, departments);
        departmentList.setAdapter(adapter);
        departmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("hospitalId", hospitalId);
                // The detail screen uses this value to choose its own loader: "0" for all slots,
                // and any other value to filter by that slot.
                bundle.putString("currentSelected", selectedFilter);
                bundle.putString("instituteDepart", (String) departments.get(position));
                PHRBaseFragment phrBaseFragment = new OutpatientInfoFragment();
                phrBaseFragment.setArguments(bundle);
                ((MainActivity)getActivity()).addFullContentFragment(phrBaseFragment);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each filter case does nothing when its filter is already active, which avoids redundant
        // queries. Otherwise it sets selectedFilter before restarting the loader, because
        // onCreateLoader and onLoadFinished both read it. Moving between "1", "2" and "3" reuses
        // loader id 1, and restartLoader discards the old loader so that the new slot value takes
        // effect.
        switch (view.getId()) {
            case 2131297121:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case 2131296424:
                if(!selectedFilter.equals("1")) {
                    selectedFilter = "1";
                    btnFilter1.setSelected(true);
                    btnFilter2.setSelected(false);
                    btnFilter3.setSelected(false);
                    btnFilter0.setSelected(false);
                    getLoaderManager().restartLoader(1, null, this);
                }
                break;
            case 2131296485:
                if(!selectedFilter.equals("2")) {
                    selectedFilter = "2";
                    btnFilter1.setSelected(false);
                    btnFilter2.setSelected(true);
                    btnFilter3.setSelected(false);
                    btnFilter0.setSelected(false);
                    getLoaderManager().restartLoader(1, null, this);
                }
                break;
            case 2131296482:
                if(!selectedFilter.equals("3")) {
                    selectedFilter = "3";
                    btnFilter1.setSelected(false);
                    btnFilter2.setSelected(false);
                    btnFilter3.setSelected(true);
                    btnFilter0.setSelected(false);
                    getLoaderManager().restartLoader(1, null, this);
                }
                break;
            case 2131296429:
                if(!selectedFilter.equals("0")) {
                    selectedFilter = "0";
                    btnFilter1.setSelected(false);
                    btnFilter2.setSelected(false);
                    btnFilter3.setSelected(false);
                    btnFilter0.setSelected(true);
                    getLoaderManager().restartLoader(0, null, this);
                }
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case 0:
                return CursorLoaderFactory.getInstance().createOutPatientListLoader(hospitalId);
            case 1:
                return CursorLoaderFactory.getInstance().createOutPatientListBySlotLoader(hospitalId, selectedFilter);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        int id = loader.getId();
        // Loaders 0 and 1 both feed the same list. Only the loader matching selectedFilter decides
        // what is shown.
        if (id != (selectedFilter.equals("0") ? 0 : 1)) return;
        // Example: with selectedFilter "2" the expected id is 1, so a result from loader 0 that
        // arrives after the switch is dropped and does not overwrite the filtered list.
        departments.clear();
        // The count check and moveToFirst skip a null or empty cursor. In that case departments
        // stays empty and emptyText becomes visible.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String depart = cursor.getString(cursor.getColumnIndex("depart"));
                departments.add(depart);
            } while (cursor.moveToNext());
        }
        // Passing the names through a HashSet removes duplicates, because the cursor has one row
        // per entry. The resulting order is the set's iteration order, not the cursor's: rows A,
        // B, A become the two entries A and B in unspecified order.
        HashSet set = new HashSet(departments);
        departments.clear();
        departments.addAll(set);
        setupList();
        // The empty message shows only when no department remains after the load.
        emptyText.setVisibility(departments.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

}
