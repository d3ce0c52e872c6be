/*
 * Holds one row of the epidemic record list: test type, report time, rapid-test result and file
 * name. All four are set in the constructor and read through getters.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

public class MyRecord {
    String record;//類型
    String reportTime;//報告時間
    String rapidTestResult;//快速報告結果
    String fileName;

    /**
     * MyRecordFragment passes the type and result split from the Source column, so either may be
     * an empty string. The time may be raw SortDate text when parsing fails.
     */
    public MyRecord(String record, String reportTime, String rapidTestResult, String fileName) {
        this.record = record;
        this.reportTime = reportTime;
        this.rapidTestResult = rapidTestResult;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRapidTestResult() {
        return rapidTestResult;
    }

    public String getRecord() {
        return record;
    }

    public String getReportTime() {
        return reportTime;
    }

    @Override
    public String toString() {
        return "MyRecord{" +
                "record='" + record + '\'' +
                ", reportTime='" + reportTime + '\'' +
                ", rapidTestResult='" + rapidTestResult + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
