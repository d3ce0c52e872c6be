/*
 * Builds a semicolon-separated text report from a list of measurement strings, with a label chosen
 * by connection type. The constructor copies the items, and buildReport joins them behind a header
 * of label, item count and 筆. One type splits its items into a blood pressure section and a
 * glucose section.
 */
package bluetooth;

import com.norvato.bluetoothtool.Enum.ConnectType;

import java.util.ArrayList;

public class MeasurementReport {
    public MeasurementReport(ArrayList items, ConnectType connectType){
        // Copies the elements, so later changes to the caller's list do not alter the report; a
        // null list throws NullPointerException.
        this.items.addAll(items);
        this.connectType = connectType;
    }

    public String buildReport(){
        StringBuilder itemList = new StringBuilder();

        // Each item is cast to String and followed by a semicolon, so items "a" and "b" give
        // "a;b;".
        for(Object item:this.items){
            itemList.append((String)item).append(";");
        }

        switch (this.connectType){
            case FORA_TD8255:{
                // Each single-label branch gives label;count筆;items, so two blood pressure items
                // give "BPM;2筆;a;b;" and an empty list gives "BPM;0筆;".
                return new StringBuilder("SPO2;")
                        .append(this.items.size())
                        .append("筆;")
                        .append(itemList.toString()).toString();
            }
            case GATT_BPM:
            case FORA_BPM:{
                return new StringBuilder("BPM;")
                        .append(this.items.size())
                        .append("筆;")
                        .append(itemList.toString()).toString();
            }
            case FORA_HTM:{
                return new StringBuilder("HTM;")
                        .append(this.items.size())
                        .append("筆;")
                        .append(itemList.toString()).toString();
            }
            case GATT_GLM:
            case FORA_GD40:{
                return new StringBuilder("GLM;")
                        .append(this.items.size())
                        .append("筆;")
                        .append(itemList.toString()).toString();
            }
            case FORA_MD6:{
                return new StringBuilder("MD6;")
                        .append(this.items.size())
                        .append("筆;")
                        .append(itemList.toString()).toString();
            }
            case OMRON_BCM:
                return new StringBuilder("BCM;")
                        .append(this.items.size())
                        .append("筆;")
                        .append(itemList.toString()).toString();
            case FORA_D40:{
                // this device reports blood pressure and glucose together; split them by label
                StringBuilder BPIReportList = new StringBuilder();
                StringBuilder GLUReportList = new StringBuilder();
                int BPICount = 0;
                int GLUCount = 0;

                // Items with neither label are dropped and not counted, and an item holding both
                // labels counts only as blood pressure because that test runs first.
                for(Object obj:this.items){
                    String item = (String)obj;
                    if(item.contains("收縮壓:")){
                        BPIReportList.append(item).append(";");
                        BPICount ++;
                    }else if(item.contains("血糖:")){
                        GLUReportList.append(item).append(";");
                        GLUCount ++;
                    }
                }

                // Both sections are always written even when a count is zero, as in
                // "BPM;0筆;GLM;1筆;x;".
                return new StringBuilder("BPM;")
                        .append(BPICount)
                        .append("筆;")
                        .append(BPIReportList.toString())
                        .append("GLM;")
                        .append(GLUCount)
                        .append("筆;")
                        .append(GLUReportList.toString()).toString();
            }
        }

        // Reached for any type without a case above; a null connectType throws
        // NullPointerException at the switch instead.
        return "unKnown connectType";
    }

    private ArrayList items = new ArrayList();
    private ConnectType connectType;
}
