/*
 * Binds a list of MyCardData entries to grid cells, and each cell shows the card's name, an icon
 * found by matching that name against MonitorFragment.CARD_NAMES, and a checkbox that mirrors its
 * isShow flag. The adapter holds the same ArrayList the owning MyCardFragment uses, so a checkbox
 * touch writes straight into the fragment's data. The view holder then asks the fragment to
 * persist the list and to re-evaluate its confirm button. The fragment is reached through a
 * WeakReference, so the adapter does not keep it from being collected.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCardAdapter extends RecyclerView.Adapter<MyCardAdapter.MyCardViewHolder> {
    private Context context;
    private ArrayList<MyCardData> cards;
    private WeakReference<MyCardFragment> fragmentRef;
    public MyCardAdapter(Context context, ArrayList<MyCardData> cards, MyCardFragment fragment) {
        this.context = context;
        this.cards = cards;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onBindViewHolder(MyCardViewHolder holder, int position) {
        holder.nameView.setText(cards.get(position).name);
        holder.icon.setImageResource(getIconResource(cards.get(position).name));
        // Setting the checkbox here can fire its checked-change listener, which the isPressed()
        // test in the holder filters out.
        holder.checkBox.setChecked(cards.get(position).isShow);

    }

    @Override
    public MyCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Phone and tablet use different item layouts, and both must contain the view ids the
        // holder looks up.
        int layoutID = AppUtils.isTablet() ? 2131493307 : 2131493304;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutID,parent,false);

        return new MyCardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }


    /**
     * Looks up the child views once per inflated item, so each rebind only sets values.
     */
    class MyCardViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        AppCompatTextView nameView;
        CheckBox checkBox;
        ConstraintLayout layout;

        MyCardViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(2131296736);
            icon = itemView.findViewById(2131297462);
            nameView = itemView.findViewById(2131298254);
            checkBox = itemView.findViewById(2131296613);

            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts only on touch-driven changes, because isPressed() is false when
                        // onBindViewHolder calls setChecked on a recycled view, so rebinding never
                        // rewrites data or triggers a save. The NO_POSITION test skips holders
                        // that are no longer bound to an adapter position.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && buttonView.isPressed()) {
                            int position = getAdapterPosition();
                            // Changes the shared list entry in place, so the fragment's own cards
                            // list already holds the new flag when saveCards reads it.
                            cards.get(position).isShow = isChecked;
                            // Saving comes first, then the confirm button is recomputed from the
                            // updated flags.
                            fragmentRef.get().saveCards();
                            fragmentRef.get().updateConfirmButton();
                        }
                    }
                });
            }

        }
    }

    /**
     * Maps a card name to a drawable by testing it against CARD_NAMES[0] through CARD_NAMES[12] in
     * order, and the first match wins. If CARD_NAMES is empty, the loop body never runs and the
     * fallback is returned.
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
        // A name matching none of the entries gets the same drawable as CARD_NAMES[0].
        return 2131231142;
    }
}
