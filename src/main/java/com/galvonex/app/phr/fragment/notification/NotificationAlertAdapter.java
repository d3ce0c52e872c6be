/*
 * Binds announcement cards from NotificationListResponse2 items and routes their clicks back
 * through a weakly held NotificationAlertFragment. Binding sets the unread dot, title, message and
 * relative time, then attaches a debounced click. The click marks the announcement as read on the
 * server and, when the data store maps its clickAction to a menu id other than -1, opens one of
 * three places. A "message" action opens a detail page, the three vital-sign actions open the
 * fragment's record page, and any other action stores the URL and posts a menu event. A long press
 * asks the fragment to confirm deletion.
 */
package com.galvonex.app.phr.fragment.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.NotifyMessageClickEvent;
import app.health.DebouncedClickListener;
import app.phr.response.NotificationListResponse2;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NotificationAlertAdapter extends RecyclerView.Adapter<NotificationAlertAdapter.NotificationAlertViewHolder> {

    private final String tag = NotificationAlertAdapter.class.getSimpleName();
    private List<NotificationListResponse2.NotificationItem> items;
    private WeakReference<NotificationAlertFragment> fragmentRef;

    public NotificationAlertAdapter(List<NotificationListResponse2.NotificationItem> items, NotificationAlertFragment fragment) {
        this.items = items;
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Positions outside 0 to size minus 1 do nothing. The detail page gets the title, the
     * reformatted send time and the message under the keys title, dateTime and message.
     */
    private void openMoreInfo(int position) {
        if (position >= 0 && position < items.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", items.get(position).getTitle());
            bundle.putString("dateTime", formatDateTime(items.get(position).getSendTime()));
            bundle.putString("message", items.get(position).getMessage());
            if (fragmentRef.get().getActivity() != null) {
                (((MainActivity)fragmentRef.get().getActivity())).addFullContentFragment(NotificationMoreInfoFragment.newInstance(bundle));
            }
        }
    }

    /**
     * Reformats a time in the pattern yyyy/MM/dd HH:mm:ss to yyyy MM/dd HH:mm, which drops the
     * seconds, and adds the " 公告" suffix. Text that does not parse is returned unchanged.
     */
    private String formatDateTime(String dateStr) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy MM/dd HH:mm", Locale.TAIWAN);
        try {
            Date date = originalFormat.parse(dateStr);
            return (date != null) ? targetFormat.format(date) + " 公告" : dateStr;
        } catch (ParseException e) {
            e.printStackTrace();
            return dateStr;
        }
    }

    @Override
    public NotificationAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_notification_alert, parent, false);
        // Each holder gets the same weak reference so its long press can reach the fragment.
        return new NotificationAlertViewHolder(view, fragmentRef);
    }

    @Override
    public void onBindViewHolder(NotificationAlertViewHolder holder, int position) {
        if(items != null && items.size() > 0) {
            // The item is read at the holder's adapter position rather than the position argument.
            // The dot shows only when active equals "0", ignoring case; an empty or other value
            // hides it.
            if(StringUtils.isNotEmpty(items.get(holder.getAdapterPosition()).getActive()) && items.get(holder.getAdapterPosition()).getActive().equalsIgnoreCase("0")) {
                holder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(items.get(holder.getAdapterPosition()).getTitle());
            holder.messageView.setText(items.get(holder.getAdapterPosition()).getMessage());
            holder.dateView.setText(AppUtils.timeAgo(items.get(holder.getAdapterPosition()).getSendTime()));

            // Each bind sets a new listener, replacing the one from the holder's previous item.
            holder.itemView.setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            String apToken = PhrDataStore.getInstance().getApToken();
                            String accessToken = PhrDataStore.getInstance().getAccessToken();
                            // The read state "1" is sent on every click, before any routing. The
                            // local item's active value is not changed here, so the dot stays
                            // until the item is bound again with new data.
                            PhrRequestService.getInstance().modifyUserAnnouncementState(apToken, accessToken, items.get(holder.getAdapterPosition()).msgId, "1");

                            String clickAction = items.get(holder.getAdapterPosition()).getClickAction();
                            String url = items.get(holder.getAdapterPosition()).getUrl();
                            // A menu id of -1 means no route, so the click only marks the
                            // announcement read.
                            int phrMenuId = PhrDataStore.getInstance().getPhrMenuId("1", clickAction);

                            if(phrMenuId != -1) {

                                // The action codes are compared ignoring case; the three
                                // vital-sign codes each pass their own label to openRecordPage.
                                if(StringUtils.isNotEmpty(clickAction) && clickAction.equalsIgnoreCase("message")) {
                                    openMoreInfo(holder.getAdapterPosition());
                                } else if(StringUtils.isNotEmpty(clickAction) && clickAction.equalsIgnoreCase("bp_day")) {
                                    fragmentRef.get().openRecordPage("血壓");
                                } else if(StringUtils.isNotEmpty(clickAction) && clickAction.equalsIgnoreCase("bg_day")) {
                                    fragmentRef.get().openRecordPage("血糖");
                                } else if(StringUtils.isNotEmpty(clickAction) && clickAction.equalsIgnoreCase("spo2_day")) {
                                    fragmentRef.get().openRecordPage("血氧");

                                } else {
                                    // The URL is stored before the event is posted, so subscribers
                                    // handling NotifyMessageClickEvent can read it. Popping the
                                    // back stack closes this screen first.
                                    PreferenceManager.getInstance().setNotificationUrl(url);
                                    fragmentRef.get().getActivity().getSupportFragmentManager().popBackStack();
                                    EventBus.getDefault().post(new NotifyMessageClickEvent(phrMenuId));
                                }
                            }
                        }
                    }
            );
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A static holder, so the fragment reference is passed in explicitly rather than reached
     * through the adapter.
     */
    static class NotificationAlertViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        ImageView unreadDot;
        TextView titleView;
        TextView messageView;
        TextView dateView;
        private WeakReference<NotificationAlertFragment> fragmentRef;
        NotificationAlertViewHolder(View view, WeakReference<NotificationAlertFragment> fragmentRef) {
            super(view);
            this.fragmentRef = fragmentRef;
            view.setOnLongClickListener(this);
            this.unreadDot = view.findViewById(R.id.unread_dot);
            this.titleView = view.findViewById(R.id.card_alert_title);
            this.messageView = view.findViewById(R.id.card_alert_message);
            this.dateView = view.findViewById(R.id.card_alert_date);
        }

        @Override
        public boolean onLongClick(View view) {
            if(getAdapterPosition() != RecyclerView.NO_POSITION) {
                int position = getAdapterPosition();
                fragmentRef.get().confirmDelete(position);
            }
            // Returning true consumes the long press, so releasing the finger does not also fire
            // the item's click.
            return true;
        }
    }
}
