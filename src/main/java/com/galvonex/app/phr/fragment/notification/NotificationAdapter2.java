/*
 * Binds swipeable notification cards, each from a ResultValuesResponse.ResultValue held in an
 * untyped list. The delete and drag panels on a card look up the item at the holder's current
 * position and pass that position and the item's phrFileName to a Callback, which is held weakly.
 * The adapter removes nothing itself until the owner calls removeItem. A bind with a payload
 * refreshes only the status icon.
 */
package com.galvonex.app.phr.fragment.notification;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.phr.response.ResultValuesResponse;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;

import java.lang.ref.WeakReference;
import java.util.List;

import mobile.sarproj.com.swipelayout.SwipeLayout;

import config.AppConfig;

public class NotificationAdapter2 extends RecyclerView.Adapter<NotificationAdapter2.NotificationViewHolder> {

    /**
     * Every element must be a ResultValue; bind and both actions cast to it.
     */
    private List items;
    /**
     * Holds the Callback given to the constructor, weakly; once it is collected, deleteItem and
     * dragItem do nothing.
     */
    private WeakReference contextRef;

    public interface Callback {
        void updateState(int pos, String phrFileName);
        void confirmDelete(int pos, String phrFileName);
    }

    public NotificationAdapter2(List items, Callback callback) {
        this.items = items;
        this.contextRef = new WeakReference(callback);
    }

    public void setItems(List items) {
        // Replaces the list reference without any notify call; the caller must notify the adapter.
        this.items = items;
    }

    public void removeItem(int position) {
        // confirmDelete does not remove anything; the row stays until the owner calls this. Later
        // rows then shift up by one position.
        items.remove(position);
        notifyItemRemoved(position);
    }

    private void deleteItem(int position) {
        if (contextRef != null) {
            if (contextRef.get() != null) {
                ResultValuesResponse.ResultValue item = (ResultValuesResponse.ResultValue)items.get(position);
                // The phrFileName is the id handed to the callback, along with the adapter
                // position.
                String id = item.phrFileName;
                ((Callback)contextRef.get()).confirmDelete(position, id);
            }
        }
    }

    private void dragItem(int position) {
        if (contextRef != null) {
            if (contextRef.get() != null) {
                ResultValuesResponse.ResultValue item = (ResultValuesResponse.ResultValue)items.get(position);
                String id = item.phrFileName;
                ((Callback)contextRef.get()).updateState(position, id);
            }
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_notification_swipe, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every position its own view type, so a recycled holder is
        // reused only at the position it was created for, and each new position inflates its own
        // view.
        return position;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        ResultValuesResponse.ResultValue result = (ResultValuesResponse.ResultValue)items.get(position);
        holder.titleView.setText(result.genTime);
        holder.messageView.setText(AppConfig.isChinese ? result.typeNameTw : result.typeNameEn);
        holder.dateView.setText(result.nickName);
        // The status icon is visible only when states is 0, and INVISIBLE, keeping its space,
        // otherwise.
        holder.statusView.setVisibility(result.states == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position, List payloads) {
        ResultValuesResponse.ResultValue result = (ResultValuesResponse.ResultValue)items.get(position);
        // A null or empty payload list falls back to a full bind. Otherwise only the first payload
        // is read and must be an Integer: 0 refreshes just the status icon, e.g. after
        // notifyItemChanged(pos, 0), and any other value leaves the row unchanged.
        if(payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int payload = ((Integer)payloads.get(0)).intValue();
            if(payload == 0) {
                holder.statusView.setVisibility(result.states == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner class, so its listeners can call the adapter's private deleteItem and dragItem.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView messageView;
        TextView dateView;
        ImageView statusView;
        SwipeLayout swipeLayout;
        ConstraintLayout dragLayout;
        ConstraintLayout deleteLayout;

        NotificationViewHolder(View view) {
            super(view);
            this.dragLayout = view.findViewById(R.id.cl_drag);
            this.swipeLayout = view.findViewById(R.id.swipe_layout);
            this.deleteLayout = view.findViewById(R.id.cl_delete);
            this.titleView = view.findViewById(R.id.title);
            this.messageView = view.findViewById(R.id.message);
            this.dateView = view.findViewById(R.id.date);
            this.statusView = view.findViewById(R.id.img_status);
            // The delete and drag panels are optional in the layout, but swipeLayout is used
            // without a check, so the layout must contain swipe_layout.
            if(this.deleteLayout != null) {
                this.deleteLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A holder whose item is being removed or re-laid out reports
                                // NO_POSITION; such clicks are ignored.
                                if (NotificationViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    int position = NotificationViewHolder.this.getAdapterPosition();
                                    Log.d("###", "NotificationAdapter deleteItem onClick:" + position);
                                    deleteItem(position);
                                }
                            }
                        });
            }

            if(this.dragLayout != null) {
                this.dragLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(NotificationViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    int position = NotificationViewHolder.this.getAdapterPosition();
                                    Log.d("###", "NotificationAdapter dragItem onClick:" + position);
                                    dragItem(position);
                                    // The analytics event is logged after the callback has been
                                    // handed the position.
                                    HBApplication.getInstance().logEvent("notification_record_btn");
                                }
                            }
                        });
            }

            this.swipeLayout.setOnActionsListener(
                    new SwipeLayout.SwipeActionsListener() {
                        @Override
                        public void onOpen(int direction, boolean isContinuous) {
                            // Only a continuous open in direction 1 is handled, and then it only
                            // logs the position.
                            if(direction == 1 && isContinuous) {
                                if(NotificationViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    int position = NotificationViewHolder.this.getAdapterPosition();
                                    Log.d("###", "NotificationAdapter swipeLayout onOpen:" + position);
                                }
                            }
                        }

                        @Override
                        public void onClose() {
                            // do nothing
                        }
                    });
        }
    }
}
