/*
 * Lets the user drag the cards currently marked as shown into a new order. loadCards copies the
 * stored shown list into cards. setupRecyclerView then hands that same list to MyCardEditAdapter,
 * and setupDragHelper attaches an ItemTouchHelper whose onMove swaps entries in place, saves, and
 * notifies the adapter. saveCards stores the reordered shown cards followed by the hidden cards
 * from the full stored list, and replaces the stored shown list. The Done button swaps this screen
 * for a fresh MyCardFragment, which reloads the saved order.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

public class MyCardEditFragment extends PHRBaseFragment {
    private ArrayList<MyCardData> cards = new ArrayList<>();
    private MyCardEditAdapter adapter;
    private ItemTouchHelper touchHelper;
    private RecyclerView recyclerView;
    private Button doneButton;

    /**
     * The header acts as a back control: it posts BackPressedEvent(true) on the EventBus, then
     * pops this fragment.
     */
    private void setupToolbar(FragmentActivity activity) {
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

        doneButton = rootView.findViewById(2131296445);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this screen and opens a new MyCardFragment, which loads the full list that
                // saveCards wrote during dragging.
                activity.getSupportFragmentManager().popBackStack();
                MyCardFragment myCardFragment = new MyCardFragment();
                ((MainActivity) activity).addFullContentFragment(myCardFragment);
            }
        });
    }

    /**
     * Only the shown subset is edited here. If the stored shown list is null or empty, cards stays
     * the empty list from the field initializer and the grid is empty.
     */
    private void loadCards() {
        if (PreferenceManager.getInstance().getMyCardDataShowList() != null && PreferenceManager.getInstance().getMyCardDataShowList().size() > 0) {
            // Wrapping in a new ArrayList makes the swaps in onMove act on this fragment's own
            // list rather than on the list object the manager returned.
            this.cards = new ArrayList<>(PreferenceManager.getInstance().getMyCardDataShowList());
        }
    }
    /**
     * Rebuilds the full list as the current shown order followed by the hidden entries of the
     * stored full list. Example: stored [A,B,C,D] with C and D hidden and cards reordered to [B,A]
     * gives [B,A,C,D].
     */
    private void saveCards() {
        if (PreferenceManager.getInstance().getMyCardDataList() != null && PreferenceManager.getInstance().getMyCardDataList().size() > 0) {
            ArrayList<MyCardData> originalCards = new ArrayList<>(PreferenceManager.getInstance().getMyCardDataList());
            ArrayList<MyCardData> savedCards = new ArrayList<>();
            ArrayList<MyCardData> newCards = new ArrayList<>();
            for (int i = 0; i< originalCards.size(); i++) {
                // Only hidden entries are kept from the stored list, because the shown ones are
                // replaced by the order in cards.
                if (!originalCards.get(i).isShow) {
                    savedCards.add(originalCards.get(i));
                }
            }
            newCards.addAll(this.cards);
            newCards.addAll(savedCards);
            PreferenceManager.getInstance().setMyCardDataList(newCards);
        }
        // This runs even when the full list is null or empty, so the shown list is written on
        // every call.
        PreferenceManager.getInstance().setMyCardDataShowList(this.cards);
    }

    private void setupRecyclerView(FragmentActivity activity) {
        // Passes cards itself, so the swaps in onMove are exactly what the adapter binds.
        adapter = new MyCardEditAdapter(activity, this.cards,this);

        GridLayoutManager manager = new GridLayoutManager(activity,2);
        recyclerView = rootView.findViewById(2131297907);
        recyclerView.setLayoutManager(manager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
    /**
     * Must run after setupRecyclerView, because setDragEnabled(true) attaches the helper to
     * recyclerView.
     */
    private void setupDragHelper() {
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // All four directions are allowed because items sit in a two-column grid. No swipe
                // flags are set, so onSwiped is not triggered.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;

                // Return the movement flags
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {

                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();

                // Use Collections.swap to swap items in the dataset
                if (fromPosition < toPosition) {
                    // Moving forward uses adjacent swaps, which shift each item in between back by
                    // one. Example: from=1 and to=3 on [A,B,C,D] gives swap(1,2) to [A,C,B,D],
                    // then swap(2,3) to [A,C,D,B].
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(cards, i, i + 1);
                    }
                } else {
                    // Moving backward mirrors this. Example: from=3 and to=1 on [A,B,C,D] gives
                    // swap(3,2) to [A,B,D,C], then swap(2,1) to [A,D,B,C].
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(cards, i, i - 1);
                    }
                }
                // Persists after each move step, before the adapter is told of it.
                saveCards();
                // The positions passed here must match the swaps just made, or binds and data
                // drift apart.
                adapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Handle swiping action here if needed
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Restores the resting background when a drag ends, undoing the background set in
                // onSelectedChanged.
                viewHolder.itemView.setBackgroundResource(2131230881);
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The holder is null when the state returns to idle, so the background is only
                // changed while a drag is active.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
                    // 設置選擇狀態的背景資源
                    viewHolder.itemView.setBackgroundResource(2131230884);
                }

                super.onSelectedChanged(viewHolder, actionState);
            }
        });
        setDragEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills cards before the setup callback hands the list to the adapter.
        loadCards();
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                setupToolbar(activity);
                setupRecyclerView(activity);
                // Order matters: the drag helper needs the RecyclerView created by
                // setupRecyclerView.
                setupDragHelper();

            }
        });
    }

    @Override
    public int getLayoutId() {
        // Tablet and phone use separate screen layouts, and both must contain the header, title,
        // button and list ids used above.
        int layoutID = AppUtils.isTablet() ? 2131493164 : 2131493163;
        return layoutID;
    }
    /**
     * Passing null detaches the helper. touchHelper must already exist, so call this only after
     * setupDragHelper.
     */
    public void setDragEnabled(boolean enabled) {
        if (enabled) {
            touchHelper.attachToRecyclerView(recyclerView);
        } else {
            touchHelper.attachToRecyclerView(null);
        }
    }
}
