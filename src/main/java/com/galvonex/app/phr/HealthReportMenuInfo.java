/*
 * Menu entry with a group, name, description and child labels. Entries are ordered by where their
 * name sits in a fixed title list, so sorting a collection of them follows that list.
 */
package com.galvonex.app.phr;

import java.util.Arrays;

public class HealthReportMenuInfo implements Comparable {

    public enum GroupType
    {
        MEASURE,
        INSPECTION,
        MEDICAL,
        CARE,
        OTHERS
    }

    private String[] titles = {"生理量測資料", "健康檢查報告", "血液檢驗", "影像報告", "用藥紀錄", "健康存摺", "門診病歷", "出院病摘", "藥事安全", "居家訪視",
            "服務轉介", "會員轉案" , "收案評估", "健康服務記錄"};

    private GroupType group;
    private String name;
    private String description;
    private String[] children;

    public HealthReportMenuInfo(GroupType group, String name, String description, String[] children) {
        this.group = group;
        this.name = name;
        this.description = description;
        this.children = children;
    }

    /**
     * Difference of the two names' positions in titles: a name at index 2 compared with one at
     * index 1 gives 1, so it sorts after. A name missing from the list has index -1 and sorts
     * before every listed name.
     */
    public int compareByIndex(HealthReportMenuInfo other) {
        return Arrays.asList(titles).indexOf(getName()) - Arrays.asList(titles).indexOf(other.getName());
    }

    public String[] getChildren() {
        return children;
    }

    @Override
    public int compareTo(Object object) {
        // Raw Comparable, so comparing with an object of any other type throws ClassCastException.
        HealthReportMenuInfo other = (HealthReportMenuInfo) object;
        return compareByIndex(other);
    }

    public GroupType getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
