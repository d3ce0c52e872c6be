/*
 * Binds personal push messages to rows showing an unread dot, title, message and relative send
 * time. A long press asks the owning fragment, held weakly, to confirm deleting that position. A
 * tap, only while selectionEnabled is true, marks the message read on the server and looks up a
 * menu id from its type and click action; on a match it either opens a record tab in the fragment
 * or pops the back stack and posts a NotifyMessageClickEvent. The adapter and every view holder
 * share one fragment reference.
 */
package com.galvonex.app.phr.fragment.notification;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.NotifyMessageClickEvent;
import org.greenrobot.eventbus.EventBus;
import app.phr.response.MessageListResponse.MessageItem;
import org.apache.commons.lang3.StringUtils;
import app.health.DebouncedClickListener;
import app.util.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class NotificationPersonalAdapter extends RecyclerView.Adapter<NotificationPersonalAdapter.PersonalViewHolder> {

    private final String logTag = NotificationPersonalAdapter.class.getSimpleName();

    private List<MessageItem> items;
    /**
     * False by default, so row taps do nothing until a caller sets it.
     */
    public boolean selectionEnabled = false;
    /**
     * A weak reference, so the adapter does not keep the fragment alive.
     */
    private WeakReference<NotificationPersonalFragment> fragmentRef;

    static class PersonalViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        private WeakReference<NotificationPersonalFragment> fragmentRef;

        ImageView unreadIndicator;
        TextView titleView;
        TextView subtitleView;
        TextView timeView;

        PersonalViewHolder(View view, WeakReference<NotificationPersonalFragment> fragmentRef) {
            super(view);
            this.fragmentRef = fragmentRef;
            view.setOnLongClickListener(this);
            unreadIndicator = view.findViewById(R.id.iv_notification_red_point);
            titleView = view.findViewById(R.id.tv_notification_title);
            subtitleView = view.findViewById(R.id.tv_notification_desc);
            timeView = view.findViewById(R.id.tv_notification_date);
        }

        @Override
        public boolean onLongClick(View view) {
            // -1 is RecyclerView's no-position value during layout changes. Returning true
            // consumes the long press, so no click follows it.
            if (getAdapterPosition() != -1) {
                int adapterPosition = getAdapterPosition();
                fragmentRef.get().showDeleteConfirm(adapterPosition);
            }
            return true;
        }

    }

    public NotificationPersonalAdapter(List<MessageItem> items, NotificationPersonalFragment fragment) {
        this.items = items;
        this.fragmentRef = new WeakReference<NotificationPersonalFragment>(fragment);
    }

    @Override
    public void onBindViewHolder(PersonalViewHolder holder, final int position) {
        // getItemCount dereferences items directly, so the list given to the constructor must not
        // be null.
        if (items == null || items.size() <= 0) {
            return;
        }
        // A message whose active value is "0", compared case-insensitively, shows the unread dot;
        // null, empty or any other value hides it.
        if (StringUtils.isNotEmpty(items.get(holder.getAdapterPosition()).getActive()) && items.get(holder.getAdapterPosition()).getActive().equalsIgnoreCase("0")) {
            holder.unreadIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIndicator.setVisibility(View.INVISIBLE);
        }
        holder.titleView.setText(items.get(holder.getAdapterPosition()).getTitle());
        holder.subtitleView.setText(items.get(holder.getAdapterPosition()).getMessage());
        holder.timeView.setText(AppUtils.timeAgo(items.get(holder.getAdapterPosition()).getSendTime()));
        // The listener reads the holder's position at click time instead of the bound position, so
        // it follows rows that moved after binding.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if (selectionEnabled && holder.getAdapterPosition() != -1) {
                    String apToken = PhrDataStore.getInstance().getApToken();
                    String accessToken = PhrDataStore.getInstance().getAccessToken();
                    // Marks the message read with state "1" before any navigation, even when no
                    // menu id matches.
                    PhrRequestService.getInstance().modifyPersonalPushMessageState(apToken, accessToken, items.get(holder.getAdapterPosition()).msgId, "1");
                    String notifyType = items.get(holder.getAdapterPosition()).getType();
                    String notifyBtn = items.get(holder.getAdapterPosition()).getClickAction();
                    int phrMenuId = PhrDataStore.getInstance().getPhrMenuId(notifyType, notifyBtn);
                    // -1 means no menu id matched, and then nothing happens after marking it read.
                    if (phrMenuId != -1) {
                        // Three click actions open a record tab in the fragment instead of leaving
                        // the screen.
                        if (StringUtils.isNotEmpty(notifyBtn) && notifyBtn.equalsIgnoreCase("bp_day")) {
                            fragmentRef.get().openRecordTab("血壓");
                        }else if (StringUtils.isNotEmpty(notifyBtn) && notifyBtn.equalsIgnoreCase("bg_day")) {
                        fragmentRef.get().openRecordTab("血糖");
                        }else if (StringUtils.isNotEmpty(notifyBtn) && notifyBtn.equalsIgnoreCase("spo2_day")) {
                            fragmentRef.get().openRecordTab("血氧");
                        } else if (StringUtils.isNotEmpty(notifyBtn) && notifyBtn.equalsIgnoreCase("consultation")) {
                            // These two actions forward the message URL along with the menu id;
                            // all other actions post the menu id alone.
                            String msgUrl = items.get(holder.getAdapterPosition()).getUrl();
                            // Pops the back stack before posting, so the notification screen
                            // closes before the event is handled.
                            fragmentRef.get().getActivity().getSupportFragmentManager().popBackStack();
                            EventBus.getDefault().post(new NotifyMessageClickEvent(phrMenuId, msgUrl));
                        } else if (StringUtils.isNotEmpty(notifyBtn) && notifyBtn.equalsIgnoreCase("ehs_questionnaire_18")) {
                            String msgUrl = items.get(holder.getAdapterPosition()).getUrl();
                            fragmentRef.get().getActivity().getSupportFragmentManager().popBackStack();
                            EventBus.getDefault().post(new NotifyMessageClickEvent(phrMenuId, msgUrl));
                        } else {
                            fragmentRef.get().getActivity().getSupportFragmentManager().popBackStack();
                            EventBus.getDefault().post(new NotifyMessageClickEvent(phrMenuId));
                        }
                    }
                }
            }
        });
    }


    @Override
    public PersonalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_personal, parent, false);
        PersonalViewHolder viewHolder = new PersonalViewHolder(view, this.fragmentRef);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

}
