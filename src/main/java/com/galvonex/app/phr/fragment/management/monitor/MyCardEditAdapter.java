/*
 * Binds the cards being reordered to grid cells, each showing the card's name and an icon chosen
 * by matching that name against MonitorFragment.CARD_NAMES. It holds the same ArrayList as
 * MyCardEditFragment, whose ItemTouchHelper swaps entries in that list and then calls
 * notifyItemMoved here, so binds follow the new order. Unlike MyCardAdapter, it has no checkbox
 * and sets no listeners, and the actionIcon it looks up is only stored.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCardEditAdapter extends RecyclerView.Adapter<MyCardEditAdapter.MyCardEditViewHolder> {
    private Context context;
    private ArrayList<MyCardData> cards;
    private WeakReference<MyCardEditFragment> fragmentRef;
    public MyCardEditAdapter(Context context, ArrayList<MyCardData> cards, MyCardEditFragment fragment) {
        this.context = context;
        this.cards = cards;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onBindViewHolder(MyCardEditViewHolder holder, int position) {
        holder.nameView.setText(cards.get(position).name);
        // The icon depends only on the name, so a card keeps its icon when it moves.
        holder.icon.setImageResource(getIconResource(cards.get(position).name));
    }

    @Override
    public MyCardEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tablet and phone use separate item layouts, and each must contain the four ids looked up
        // in the holder.
        int layoutID = AppUtils.isTablet() ? 2131493306 : 2131493305;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutID,parent,false);

        return new MyCardEditViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }


    /**
     * Caches the child views of one grid cell, found once when the cell is inflated.
     */
    class MyCardEditViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView actionIcon;
        ConstraintLayout layout;

        MyCardEditViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(2131296736);
            icon = itemView.findViewById(2131297462);
            nameView = itemView.findViewById(2131298254);
            actionIcon = itemView.findViewById(2131297453);
        }
    }

    /**
     * Uses the same name-to-drawable table as MyCardAdapter.getIconResource. The two must change
     * together, or a card shows different icons on the select and reorder screens.
     */
    private int getIconResource(String name) {
        for (int i = 0; i< MonitorFragment.CARD_NAMES.length; i++) {
            if (name.equals(MonitorFragment.CARD_NAMES[0])) {
                return 2131231142;
            } else if (name.equals(MonitorFragment.CARD_NAMES[1])) {
                return 2131231144;
            } else if (name.equals(MonitorFragment.CARD_NAMES[2])) {
                return 2131231157;
            } else if (name.equals(MonitorFragment.CARD_NAMES[3])) {
                return 2131231159;
            } else if (name.equals(MonitorFragment.CARD_NAMES[4])) {
                return 2131231167;
            } else if (name.equals(MonitorFragment.CARD_NAMES[5])) {
                return 2131231163;
            } else if (name.equals(MonitorFragment.CARD_NAMES[6])) {
                return 2131231141;
            } else if (name.equals(MonitorFragment.CARD_NAMES[7])) {
                return 2131231147;
            } else if (name.equals(MonitorFragment.CARD_NAMES[8])) {
                return 2131231149;
            } else if (name.equals(MonitorFragment.CARD_NAMES[9])) {
                return 2131231154;
            } else if (name.equals(MonitorFragment.CARD_NAMES[10])) {
                return 2131231165;
            } else if (name.equals(MonitorFragment.CARD_NAMES[11])) {
                return 2131231161;
            } else if (name.equals(MonitorFragment.CARD_NAMES[12])) {
                return 2131231151;
            }
        }
        // Names that match no entry fall back to the CARD_NAMES[0] drawable.
        return 2131231142;
    }

}
