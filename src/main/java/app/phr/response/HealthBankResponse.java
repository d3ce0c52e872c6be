/*
 * Turns the HealthBankTOP5 array of the reply into a list of HealthBankItem objects in array
 * order. Each item carries an id, the NameTW and NameEN strings, and a nested list of
 * HealthBankItemDetail rows built from its own Data array. parseData writes the private fields of
 * both nested classes directly, which Java allows from the enclosing class, so callers only get
 * read access through the getters.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class HealthBankResponse extends ApiResponse {

  private List<HealthBankItem> top5;

  public HealthBankResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    JSON healthBankTOP5 = jsonData.key("HealthBankTOP5");
    int healthBankTOP5Count = healthBankTOP5.count();
    // A count of zero leaves top5 null rather than an empty list. For example, two entries give a
    // two-item list in the same order.
    if (healthBankTOP5Count > 0) {
      top5 = new ArrayList<>();
      for (int i = 0; i < healthBankTOP5Count; i++) {
        HealthBankItem healthBankItem = new HealthBankItem();
        healthBankItem.id = healthBankTOP5.index(i).key("Id").intValue();
        healthBankItem.nameTw = healthBankTOP5.index(i).key("NameTW").stringValue();
        healthBankItem.nameEn = healthBankTOP5.index(i).key("NameEN").stringValue();

        JSON data = healthBankTOP5.index(i).key("Data");
        int size = data.count();
        // items stays null for an entry whose Data array has zero elements, so getItems can return
        // null.
        if (size > 0) {
          healthBankItem.items = new ArrayList<>();

          for (int j = 0; j < data.count(); j++) {
            HealthBankItem.HealthBankItemDetail healthBankItemDetail =
                new HealthBankItem.HealthBankItemDetail();
            healthBankItemDetail.id = data.index(j).key("Id").intValue();
            healthBankItemDetail.nameTw = data.index(j).key("NameTW").stringValue();
            healthBankItemDetail.quantity = data.index(j).key("Quantity").intValue();
            healthBankItemDetail.percentage = data.index(j).key("Percentage").doubleValue();
            healthBankItem.items.add(healthBankItemDetail);
          }
        }

        top5.add(healthBankItem);
      }
    }
  }

  public List<HealthBankItem> getTop5() {
    return top5;
  }

  public static class HealthBankItem {
    private int id;
    private String nameTw;
    private String nameEn;
    private List<HealthBankItemDetail> items;

    public List<HealthBankItemDetail> getItems() {
      return items;
    }

    public int getId() {
      return id;
    }

    public String getNameEn() {
      return nameEn;
    }

    public String getNameTw() {
      return nameTw;
    }

    /**
     * One row of an item's Data array: id, NameTW, an integer Quantity and a double Percentage,
     * copied as read.
     */
    public static class HealthBankItemDetail {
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
}
