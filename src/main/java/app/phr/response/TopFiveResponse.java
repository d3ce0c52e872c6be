/*
 * Turns the TOP5_Data array of the reply into TopFiveItem objects carrying Id, NameTW, Quantity
 * and Percentage, in array order. With zero elements, items stays null.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class TopFiveResponse extends ApiResponse {

  private List<TopFiveItem> items;

  public TopFiveResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    JSON top5DataObj = jsonData.key("TOP5_Data");
    int top5DataSize = top5DataObj.count();
    if (top5DataSize > 0) {
      items = new ArrayList<>();
      for (int i = 0; i < top5DataSize; i++) {
        TopFiveItem item = new TopFiveItem();
        // parseData writes TopFiveItem's private fields directly, which Java allows from the
        // enclosing class, so callers only get read access through the getters.
        item.id = top5DataObj.index(i).key("Id").intValue();
        item.nameTw = top5DataObj.index(i).key("NameTW").stringValue();
        item.quantity = top5DataObj.index(i).key("Quantity").intValue();
        item.percentage = top5DataObj.index(i).key("Percentage").doubleValue();

        items.add(item);
      }
    }
  }

  public List<TopFiveItem> getItems() {
    return items;
  }

  /**
   * This is an inner, non-static class, so each item holds a reference to the TopFiveResponse that
   * created it.
   */
  public class TopFiveItem {
    private int id;
    private String nameTw;
    private int quantity;
    private double percentage;

    public int getId() {
      return id;
    }

    public String getNameTw() {
      return nameTw;
    }

    public double getPercentage() {
      return percentage;
    }

    public int getQuantity() {
      return quantity;
    }
  }
}
