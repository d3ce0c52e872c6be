/*
 * Builds a list of NotificationItem objects from the data array of the reply, one per element and
 * in array order. It uses the same keys and field mapping as MessageListResponse. Every value,
 * including active and type, is read with stringValue and kept as a string. NotificationItem
 * exposes both public fields and getters over the same values.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class NotificationListResponse2 extends ApiResponse {

  private List<NotificationItem> notifications;

  public NotificationListResponse2(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    {

      JSON pullMessagesHistoryResult = jsonData.key("data");
      int count = pullMessagesHistoryResult.count();
      // With zero elements, notifications stays null rather than empty, and getNotifications then
      // returns null.
      if (count > 0) {
        notifications = new ArrayList<>();
        for (int j = 0; j < count; j++) {
          NotificationItem notificationItem = new NotificationItem();
          // JSON keys differ from field names in places: msg_id goes to msgId, m_title to title,
          // message_send_time to sendTime and click_action to clickAction.
          notificationItem.msgId = pullMessagesHistoryResult.index(j).key("msg_id").stringValue();
          notificationItem.title = pullMessagesHistoryResult.index(j).key("m_title").stringValue();
          notificationItem.message = pullMessagesHistoryResult.index(j).key("message").stringValue();
          notificationItem.active = pullMessagesHistoryResult.index(j).key("active").stringValue();
          notificationItem.type = pullMessagesHistoryResult.index(j).key("type").stringValue();
          notificationItem.clickAction =
              pullMessagesHistoryResult.index(j).key("click_action").stringValue();
          notificationItem.sendTime =
              pullMessagesHistoryResult.index(j).key("message_send_time").stringValue();
          notificationItem.url = pullMessagesHistoryResult.index(j).key("url").stringValue();
          notifications.add(notificationItem);
        }
      }
    }
  }

  public List<NotificationItem> getNotifications() {
    return notifications;
  }

  /**
   * A plain holder. Its public fields can be reassigned by any code holding the item, and the
   * getters return whatever values are current.
   */
  public static class NotificationItem {
    public String msgId;
    public String title;
    public String message;
    public String active;
    public String type;
    public String clickAction;
    public String sendTime;
    public String url;

    public String getActive() {
      return active;
    }

    public String getClickAction() {
      return clickAction;
    }

    public String getTitle() {
      return title;
    }

    public String getMessage() {
      return message;
    }

    public String getSendTime() {
      return sendTime;
    }

    public String getMsgId() {
      return msgId;
    }

    public String getType() {
      return type;
    }

    public String getUrl() {
      return url;
    }
  }
}
