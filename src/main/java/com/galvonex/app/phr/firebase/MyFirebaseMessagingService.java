/*
 * Handles incoming push messages and token refreshes, but only while the data store holds a user
 * id. onMessageReceived does several things in turn. It drops data payloads that carry an "aps"
 * value. It maps the payload's type and click_action to a menu id through PhrDataStore. For some
 * ids it saves the URL, body or title in PreferenceManager. It then passes the notification part's
 * title and body to PhrDataStore.showNotification, with MainActivity as the target. onNewToken
 * saves a new or changed token under the "FCMToken" preference and then re-registers it through
 * PhrRequestService.
 */
package com.galvonex.app.phr.firebase;

import androidx.annotation.NonNull;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.manager.PreferenceManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model.DataRow;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

    }

    /**
     * The data payload is read first because the menu id it yields decides what the
     * notification-part block saves and whether url survives to showNotification.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // With a null or empty user id the method returns before doing anything, so nothing is
        // shown and no preference is written.
        String userId = PhrDataStore.getInstance().getUserId();
        if (userId == null || userId.length() == 0) {
            return;
        }

        String url = "";
        String body = "";
        String message = "";
        String title = "";

        // Stays 1 when there is no data payload, so neither the 30 nor the 33 check below can
        // match, and 1 itself is passed to showNotification.
        int messageId = 1;
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            JSONObject NotificationData = new JSONObject(data);

            // The __MESSAGEID__ value goes to showNotification as the message argument and is
            // separate from messageId.
            message = NotificationData.optString("__MESSAGEID__", "");

            // The "no_aps" default marks a missing key. Any other non-empty aps value ends
            // handling with nothing shown, while an aps key holding an empty string fails the
            // length check and passes through.
            String aps = NotificationData.optString("aps", "no_aps");
            if (aps != null && aps.length() > 0 && !aps.equalsIgnoreCase("no_aps")) {
                return;
            }

            url = NotificationData.optString("url", "");
            body = NotificationData.optString("body", "");
            String type = NotificationData.optString("type", "0");
            String clickAction = NotificationData.optString("click_action", "bp_day");
            title = NotificationData.optString("title", "");
            // When the keys are absent, the lookup falls back to type "0" and click_action
            // "bp_day".
            messageId = PhrDataStore.getInstance().getPhrMenuId(type, clickAction);
            // Only ids 39 and 52 keep url for showNotification, and every other id blanks it. Id
            // 29 first saves url with an empty body, 30 saves url with the payload body, and 33
            // saves the data title as the body.
            switch (messageId) {
                case 29:
                    PreferenceManager.getInstance().setNotificationUrl(url);
                    PreferenceManager.getInstance().setNotificationBody("");
                    url = "";
                    break;
                case 30:
                    PreferenceManager.getInstance().setNotificationUrl(url);
                    PreferenceManager.getInstance().setNotificationBody(body);
                    url = "";
                    break;
                case 33:
                    PreferenceManager.getInstance().setNotificationBody(title);
                    url = "";
                    break;
                case 39:
                case 52:
                    break;
                default:
                    url = "";
                    break;
            }
        }

        String reportTitle = "";
        String reportBody = "";
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            reportTitle = notification.getTitle();
            reportBody = notification.getBody();
            if (messageId == 30) {
                PreferenceManager.getInstance().setNotificationTitle(reportTitle);
            } else if (messageId == 33) {
                PreferenceManager.getInstance().setNotificationBody(title);
            }

            // getTitle and getBody may return null and are turned into empty strings. Without a
            // notification part, both stay empty.
            if (reportBody == null) {
                reportBody = "";
            }
            if (reportTitle == null) {
                reportTitle = "";
            }
        }

        PhrDataStore.getInstance().showNotification(this, MainActivity.class, reportTitle, reportBody, message, messageId, url);
    }

    /**
     * The token is saved and re-registered unless it equals the stored one. A missing row, a null
     * or empty data1, or a different value all trigger an update, while an identical token does
     * nothing.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String userId = PhrDataStore.getInstance().getUserId();
        if (userId != null && userId.length() > 0) {
            DataRow dataRow = PhrDataStore.getInstance().getPreference("FCMToken");
            boolean isUpdateFcmToken = false;

            if (dataRow != null) {
                if (dataRow.data1 != null && dataRow.data1.length() != 0) {
                    if (!dataRow.data1.equals(s)) {
                        isUpdateFcmToken = true;
                    }
                } else {
                    isUpdateFcmToken = true;
                }
            } else {
                isUpdateFcmToken = true;
            }

            if (isUpdateFcmToken) {
                // The token is saved before the request, so a later call with the same token is
                // skipped even if this registration does not succeed.
                PhrDataStore.getInstance().savePreference("FCMToken", s);
                PhrRequestService.getInstance().requestTokenThenPushRegister(s, "3.0.1");
            }
        }
    }
}
