/*
 * Collects the data array of the reply into StepRecord entries in array order. Each entry holds
 * record_time, steps and source, all kept as strings.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

import java.util.ArrayList;
import java.util.List;

public class StepRecordResponse extends ApiResponse {

  /**
   * The list is created with the object and never replaced, so getRecords returns a list, possibly
   * empty, rather than null.
   */
  private List<StepRecord> records = new ArrayList<>();

  public StepRecordResponse(String jsonString) {
    super(jsonString);
  }

  @Override protected void parseData(JSON jsonData) {
    JSON data = jsonData.key("data");
    int recordCount = data.count();
    if (recordCount > 0) {
      for (int i = 0; i < recordCount; i++) {
        JSON dataItem = data.index(i);
        // Null elements are skipped. For example, three elements with one null yield two records.
        if (!dataItem.isNull()) {
          StepRecord stepRecord = new StepRecord();
          stepRecord.recordTime = dataItem.key("record_time").stringValue();
          stepRecord.steps = dataItem.key("steps").stringValue();
          stepRecord.source = dataItem.key("source").stringValue();
          records.add(stepRecord);
        }
      }
    }
  }

  public List<StepRecord> getRecords() {
    return records;
  }

  public static class StepRecord {
    public String recordTime;
    public String steps;
    public String source;
  }
}
