/*
 * Reads five questionnaire answers (age, gender, waist_circum, ht_drug_history and
 * diabetes_history) as strings into a FormData. It also records in complete whether all five are
 * filled. getForm and the per-field getters all read the same FormData instance created in
 * parseData.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class MetabolicRiskFormResponse extends ApiResponse {

  private FormData form;
  private boolean complete;

  public MetabolicRiskFormResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    form = new FormData();
    form.age = jsonData.key("age").stringValue();
    form.gender = jsonData.key("gender").stringValue();
    form.waistCircum = jsonData.key("waist_circum").stringValue();
    form.htDrugHistory = jsonData.key("ht_drug_history").stringValue();
    form.diabetesHistory = jsonData.key("diabetes_history").stringValue();

    // complete is true only when none of the five strings is empty. For example, age "45" with
    // gender "" gives false.
    if (form.age.isEmpty()
        || form.gender.isEmpty()
        || form.waistCircum.isEmpty()
        || form.htDrugHistory.isEmpty()
        || form.diabetesHistory.isEmpty()) {
      complete = false;
    } else {
      complete = true;
    }
  }

  public String getAge() {
    return form.age;
  }

  public FormData getForm() {
    return form;
  }

  public String getDiabetesHistory() {
    return form.diabetesHistory;
  }

  public String getGender() {
    return form.gender;
  }

  public String getHtDrugHistory() {
    return form.htDrugHistory;
  }

  public String getWaistCircum() {
    return form.waistCircum;
  }

  public boolean isComplete() {
    return complete;
  }

  public static class FormData {
    public String age;
    public String gender;
    public String waistCircum;
    public String htDrugHistory;
    public String diabetesHistory;

    /**
     * Starts every answer as an empty string, so a fresh FormData counts as incomplete.
     */
    public FormData() {
      age = "";
      gender = "";
      waistCircum = "";
      htDrugHistory = "";
      diabetesHistory = "";
    }
  }
}
