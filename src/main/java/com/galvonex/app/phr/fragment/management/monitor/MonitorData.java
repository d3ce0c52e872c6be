/*
 * Serializable holder for one monitor card: a type name, advice, date-time text, value and unit
 * strings, a condition level and two flags. The fields are package-private, and MonitorAdapter
 * reads them directly rather than through the getters. Every field starts with a non-null default,
 * so an instance from the no-argument constructor binds with empty texts and shows the empty
 * state.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import java.io.Serializable;

public class MonitorData implements Serializable {

    /**
     * Compared literally with names such as 血壓 in MonitorAdapter and AddMeasureOptionFragment, so
     * it must match those strings exactly.
     */
    String typeName = "";
    String advise = "";
    String dateTime = "";
    String value = "";
    String unit = "";
    /**
     * MonitorAdapter gives 0 to 3 their own icons and shows the level-0 icon for any other value.
     */
    int conditionLevel = 0;
    boolean isShow = true;
    /**
     * Decides whether a card shows its value group or the empty text, and whether a tap opens
     * records or the add-measure options.
     */
    boolean hasData = false;

    /**
     * Leaves every field at its default, which gives an empty, visible card without data.
     */
    public MonitorData() {
    }

    /**
     * @param typeName       項目名稱
     * @param advise         建議文字
     * @param dateTime       上次量測時間
     * @param value          上次量測值
     * @param unit           數據單位
     * @param conditionLevel 量測狀態
     * @param isShow         是否顯示在列表
     * @param hasData        是否有數值 true 有量測值, false 則顯示沒有數據
     */
    public MonitorData(String typeName, String advise, String dateTime, String value, String unit, int conditionLevel, boolean isShow, boolean hasData) {
        this.typeName = typeName;
        this.advise = advise;
        this.dateTime = dateTime;
        this.value = value;
        this.unit = unit;
        this.conditionLevel = conditionLevel;
        this.isShow = isShow;
        this.hasData = hasData;
    }

    public String getAdvise() {
        return advise;
    }

    public int getConditionLevel() {
        return conditionLevel;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    public boolean isHasData() {
        return hasData;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setAdvise(String advise) {
        this.advise = advise;
    }

    public void setConditionLevel(int conditionLevel) {
        this.conditionLevel = conditionLevel;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
