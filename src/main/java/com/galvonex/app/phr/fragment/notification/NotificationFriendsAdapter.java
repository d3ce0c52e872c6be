/*
 * Binds friend notification records, read from an untyped list as
 * ResultValuesResponse.ResultValue, into rows that show an unread dot, a built message, a built
 * title and a relative time. A tap marks the record through modifyPhrInfoState. For reminder
 * messages it then opens a record page on the owning fragment; otherwise it pops the back stack
 * and posts a NotifyMessageClickEvent. A long press asks the fragment to confirm deleting that
 * row, and the fragment is reached through one WeakReference that the adapter shares with each
 * view holder. Type codes become display names through translateItemType, which falls back to a
 * substring match on MonitorFragment.CARD_NAMES.
 */
package com.galvonex.app.phr.fragment.notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.NotifyMessageClickEvent;
import org.greenrobot.eventbus.EventBus;
import app.health.DebouncedClickListener;
import app.phr.response.ResultValuesResponse;
import app.util.AppUtils;
import org.apache.commons.lang3.StringUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.management.monitor.MonitorFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class NotificationFriendsAdapter extends RecyclerView.Adapter<NotificationFriendsAdapter.FriendViewHolder> {
    /**
     * Raw List, so each element is cast to ResultValuesResponse.ResultValue when read; the
     * caller's list object is stored as is.
     */
    private List items;
    /**
     * Weak so the adapter does not keep the fragment alive; get() returns null once the fragment
     * has been collected.
     */
    private WeakReference<NotificationFriendsFragment> fragmentRef;

    public NotificationFriendsAdapter(List mList, NotificationFriendsFragment friendsFragment) {
        items = mList;
        fragmentRef = new WeakReference<>(friendsFragment);
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_list_item, parent, false);
        return new FriendViewHolder(view, fragmentRef);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, final int position) {
        // With a null or empty list, the row is left unbound.
        if (items != null && items.size() > 0) {
            //未讀
            if (((ResultValuesResponse.ResultValue) items.get(holder.getAdapterPosition())).getStates() == 0) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }
            // Every read uses getAdapterPosition rather than the position argument, so it follows
            // the holder's current place in the list.
            holder.messageView.setText(buildMessage(((ResultValuesResponse.ResultValue) items.get(holder.getAdapterPosition())).getNickName(), ((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getTypeNameTw(), ((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getMessage()));
            // buildTitle receives the type name and then the message, so its second parameter
            // holds the message text despite its name.
            holder.titleView.setText(buildTitle(((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getTypeNameTw(), ((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getMessage()));
            holder.timeView.setText(AppUtils.timeAgo(((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getGenTime()));
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Drops taps on a holder that has already been removed from the list.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String token = PhrDataStore.getInstance().getApToken();
                    String owner = PhrDataStore.getInstance().getAccessToken();
                    // The record is marked by its phrFileName before either branch runs; the
                    // tokens are not checked for emptiness here.
                    PhrRequestService.getInstance().modifyPhrInfoState(token, owner, ((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).phrFileName);
                    // 檢查是否為好友提醒訊息
                    if (StringUtils.equals(((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getTypeNameTw(), "好友提醒訊息")) {
                        // For reminders the message field holds a type code; an unrecognised code
                        // gives null, and the tap does nothing more.
                        String postType = translateItemType(((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getMessage());
                        if (StringUtils.isNotEmpty(postType)) {
                            fragmentRef.get().openRecordPage(postType);
                        }
                    } else {
                        String nickName = ((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getNickName();
                        String ownerId = ((ResultValuesResponse.ResultValue) (items.get(holder.getAdapterPosition()))).getPhrOwnerId();
                        // With no owner id, a short toast is shown and nothing else happens.
                        if (StringUtils.isNotEmpty(ownerId)) {
                            // Pop the current fragment from the back stack
                            fragmentRef.get().getActivity().getSupportFragmentManager().popBackStack();
                            String finalOwnerId = ownerId;
                            EventBus.getDefault().post(new NotifyMessageClickEvent(nickName, finalOwnerId));
                        } else {
                            Toast.makeText(fragmentRef.get().getActivity(), "好友已刪除", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            });

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the name up in the code table first, then by substring against the monitor card names.
     * Reminder rows get one fixed phrase holding the name, or an empty name if none is found.
     * Other rows use the found name, or else the raw type name passed in data. For example, the
     * message Blood_Glucose gives its table name, and a message that only contains a card name
     * gives that card name.
     */
    private String buildTitle(final String data, final String nickName) {
        String translatedTypeName = translateItemType(nickName);
        if (StringUtils.isEmpty(translatedTypeName)) {
            translatedTypeName = findMonitorType(nickName);
        }
        if (StringUtils.equals(data, "好友提醒訊息")) {
            return String.format(Locale.TAIWAN, "查看我的%s量測資訊", StringUtils.isEmpty(translatedTypeName) ? "" : translatedTypeName);
        } else {
            if (StringUtils.isEmpty(translatedTypeName)) {
                return String.format(Locale.TAIWAN, "前往關心好友的%s", data);
            }
            return String.format(Locale.TAIWAN, "前往關心好友的%s資訊", translatedTypeName);
        }
    }

    /**
     * Runs the same lookup as buildTitle, but on the message passed as the third argument. An
     * empty nickname falls back to a fixed placeholder word, and a reminder row with no name found
     * uses a generic measurement phrase.
     */
    private String buildMessage(final String nickName, final String data, final String typeName) {
        String translatedTypeName = translateItemType(typeName);
        if (StringUtils.isEmpty(translatedTypeName)) {
            translatedTypeName = findMonitorType(typeName);
        }

        if (StringUtils.equals(data, "好友提醒訊息")) {
            return String.format(Locale.TAIWAN, "%s 提醒你要量%s喔！", StringUtils.isEmpty(nickName) ? "好友" : nickName, StringUtils.isEmpty(translatedTypeName) ? "生理量測資料" : translatedTypeName);
        } else {
            if (StringUtils.isEmpty(translatedTypeName)) {
                return String.format(Locale.TAIWAN, "%s 更新了%s", StringUtils.isEmpty(nickName) ? "好友" : nickName, data);
            }
            return String.format(Locale.TAIWAN, "%s 更新了%s量測資料", StringUtils.isEmpty(nickName) ? "好友" : nickName, translatedTypeName);
        }


    }

    /**
     * Holds the same WeakReference as the adapter, and the long press is wired once, when the
     * holder is created, not on each bind.
     */
    static class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        ImageView iconView;
        TextView messageView;
        TextView titleView;
        TextView timeView;
        private WeakReference<NotificationFriendsFragment> fragmentRef;

        FriendViewHolder(View itemView, WeakReference<NotificationFriendsFragment> fragmentRef) {
            super(itemView);
            this.fragmentRef = fragmentRef;
            itemView.setOnLongClickListener(this);
            iconView = itemView.findViewById(R.id.badgeIcon);
            messageView = itemView.findViewById(R.id.notification_message);
            titleView = itemView.findViewById(R.id.notification_item_title);
            timeView = itemView.findViewById(R.id.time_view);
        }


        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the row's click does not also fire; with
            // no position, the press is still consumed and nothing happens.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                int positionToDelete = getAdapterPosition();
                fragmentRef.get().showDeleteDialog(positionToDelete);
            }
            return true;
        }
    }

    /**
     * Returns the first card name, in array order, that typeName contains, so when two names both
     * occur the earlier one wins; a null typeName or no match gives null.
     */
    private String findMonitorType(String typeName) {
        for (int i = 0; i < MonitorFragment.CARD_NAMES.length; i++) {
            if (StringUtils.contains(typeName, MonitorFragment.CARD_NAMES[i])) {
                return MonitorFragment.CARD_NAMES[i];
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the code; an empty, null or unknown code gives null, which
     * the callers treat as not found.
     */
    private String translateItemType(String typeName) {
        if (StringUtils.isEmpty(typeName)) {
            return null;
        }
        return switch (typeName) {
            case "Hb" -> "血紅素";
            case "HCT" -> "紅血球容積比";
            case "TC" -> "總膽固醇";
            case "Urine" -> "尿酸";
            case "Keto" -> "酮體";
            case "Blood_Pressure" -> "血壓";
            case "Blood_Glucose" -> "血糖";
            case "SpO2" -> "血氧";
            case "Weight" -> "體重";
            case "Steps" -> "計步";
            case "Temperature" -> "體溫";
            case "Sobriety" -> "酒測";
            default -> null;
        };
    }
}
