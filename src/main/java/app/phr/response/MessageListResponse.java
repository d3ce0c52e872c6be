/*
 * Builds a list of MessageItem objects from the data array of the reply, one per element and in
 * array order. Every field is read with stringValue, so values such as active and type stay
 * strings, and callers compare or parse them themselves. MessageItem exposes both public fields
 * and getters over the same values.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class MessageListResponse extends ApiResponse {

  private List<MessageItem> messages;

  public MessageListResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    {

      JSON pullMessagesHistoryResult = jsonData.key("data");
      int count = pullMessagesHistoryResult.count();
      // With zero elements, messages stays null rather than empty, and getMessages then returns
      // null.
      if (count > 0) {
        messages = new ArrayList<>();
        for (int j = 0; j < count; j++) {
          MessageItem messageItem = new MessageItem();
          // JSON keys differ from field names in places: msg_id goes to msgId, m_title to title,
          // message_send_time to sendTime and click_action to clickAction.
          messageItem.msgId = pullMessagesHistoryResult.index(j).key("msg_id").stringValue();
          messageItem.title = pullMessagesHistoryResult.index(j).key("m_title").stringValue();
          messageItem.message = pullMessagesHistoryResult.index(j).key("message").stringValue();
          messageItem.active = pullMessagesHistoryResult.index(j).key("active").stringValue();
          messageItem.type = pullMessagesHistoryResult.index(j).key("type").stringValue();
          messageItem.clickAction =
              pullMessagesHistoryResult.index(j).key("click_action").stringValue();
          messageItem.sendTime =
              pullMessagesHistoryResult.index(j).key("message_send_time").stringValue();
          messageItem.url = pullMessagesHistoryResult.index(j).key("url").stringValue();
          messages.add(messageItem);
        }
      }
    }
  }

  public List<MessageItem> getMessages() {
    return messages;
  }

  /**
   * A plain holder. Its public fields can be reassigned by any code holding the item, and the
   * getters return whatever values are current.
   */
  public static class MessageItem {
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
