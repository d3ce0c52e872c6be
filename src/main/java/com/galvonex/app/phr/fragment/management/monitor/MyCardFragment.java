/*
 * Shows every card with a checkbox so the user picks which ones are shown. loadCards reads the
 * stored full list, creating defaults or appending missing CARD_NAMES entries. saveCards writes
 * that list back with shown cards first and hidden ones after, together with the separate shown
 * list that MyCardEditFragment reorders. MyCardAdapter shares the cards list, flips isShow on
 * checkbox touches, and calls saveCards and updateConfirmButton. The confirm button is enabled
 * only while at least one card is shown, and it opens MyCardEditFragment.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import app.event.BackPressedEvent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

import java.util.ArrayList;

public class MyCardFragment extends PHRBaseFragment {
    private ArrayList<MyCardData> cards = new ArrayList<>();
    private MyCardAdapter adapter;
    private Button confirmButton;
    private boolean initialized = false;
    private RecyclerView recyclerView;

    private void setupRecyclerView(FragmentActivity activity) {
        // Hands the adapter this fragment's cards list itself, so checkbox changes land directly
        // in it.
        adapter = new MyCardAdapter(activity, cards, this);

        GridLayoutManager manager = new GridLayoutManager(activity,2);
        recyclerView = rootView.findViewById(2131297907);
        recyclerView.setLayoutManager(manager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    private void setupViews(FragmentActivity activity) {
        ConstraintLayout headerLayout = rootView.findViewById(2131297121);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BackPressedEvent(true));
                activity.getSupportFragmentManager().popBackStack();
            }
        });

        TextView tile = rootView.findViewById(R.id.title);
        tile.setText(getString(2131886817));

        confirmButton = rootView.findViewById(2131296444);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with the reorder screen, which reads the shown list written
                // by saveCards.
                activity.getSupportFragmentManager().popBackStack();
                MyCardEditFragment myCardEditFragment = new MyCardEditFragment();
                ((MainActivity) activity).addFullContentFragment(myCardEditFragment);
            }
        });

    }

    /**
     * Appends one shown card per CARD_NAMES entry, in array order, then stores them.
     */
    private void initDefaultCards() {
        for (int i = 0; i< MonitorFragment.CARD_NAMES.length; i++) {
            cards.add(new MyCardData((String) MonitorFragment.CARD_NAMES[i],true));
        }
        saveCards();
    }

    private void loadCards() {
        if (PreferenceManager.getInstance().getMyCardDataList() == null) {
            initDefaultCards();
            return;
        }

        // A stored list shorter than CARD_NAMES gets the missing trailing names appended as shown.
        // Example: with 10 stored and 13 names, entries for CARD_NAMES[10] to CARD_NAMES[12] are
        // added. Matching is by count, not by name.
        if (PreferenceManager.getInstance().getMyCardDataList().size() < MonitorFragment.CARD_NAMES.length) {
            try {
                ArrayList<MyCardData> tempCards = new ArrayList<>(PreferenceManager.getInstance().getMyCardDataList());
                for (int i = tempCards.size(); i< MonitorFragment.CARD_NAMES.length; i++) {
                    tempCards.add(new MyCardData((String) MonitorFragment.CARD_NAMES[i],true));
                }
                this.cards = new ArrayList<>(tempCards);
            } catch (Exception e) {
                // this.cards is assigned only as the last step of the try, so a failure leaves it
                // untouched before the defaults are appended.
                initDefaultCards();
            }
            saveCards();
        } else {
            // A list of equal or greater length is taken as is. Saving it also moves shown cards
            // ahead of hidden ones in storage.
            this.cards = new ArrayList<>(PreferenceManager.getInstance().getMyCardDataList());
            saveCards();
        }
    }

    /**
     * Runs the check on the UI thread through runOnUiThread. The button is enabled only if some
     * card is shown, so a selection with every card hidden cannot proceed to the reorder screen.
     */
    public void updateConfirmButton() {
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isChecked = false;
                        for (int i = 0; i< cards.size(); i++) {
                            if (cards.get(i).isShow) {
                                isChecked = true;
                                break;
                            }
                        }
                        confirmButton.setEnabled(isChecked);
                    }
                });

            }
        });
    }

    /**
     * Splits cards into shown and hidden groups, keeping relative order within each group.
     * Example: [A shown, B hidden, C shown] stores the full list [A,C,B] and the shown list [A,C].
     * The in-memory cards order is not changed.
     */
    public void saveCards() {
        ArrayList<MyCardData> showed = new ArrayList<>();
        ArrayList<MyCardData> wounded = new ArrayList<>();
        ArrayList<MyCardData> newCards = new ArrayList<>();
        for (int i = 0; i< cards.size(); i++) {
            if (cards.get(i).isShow) {
                showed.add(cards.get(i));
            }
        }
        for (int i = 0; i< cards.size(); i++) {
            if (!cards.get(i).isShow) {
                wounded.add(cards.get(i));
            }
        }
        newCards.addAll(showed);
        newCards.addAll(wounded);
        PreferenceManager.getInstance().setMyCardDataList(newCards);
        PreferenceManager.getInstance().setMyCardDataShowList(showed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadCards();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                setupViews(activity);
                setupRecyclerView(activity);
            }
        });
        // Sets the initial enabled state from the flags just loaded.
        updateConfirmButton();
    }

    @Override
    public int getLayoutId() {
        // Tablet and phone use separate screen layouts, and both must contain the header, title,
        // confirm button and list ids.
        int layoutID = AppUtils.isTablet() ? 2131493165 : 2131493162;
        return layoutID;
    }
}
