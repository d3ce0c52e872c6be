/*
 * Value pair of a date string and a whole-second count, with toString for logging. Both fields are
 * set only in the constructor, since no setters exist.
 */
package com.galvonex.phr.connection.request.feed;

public class StepTimestamp {

    private String date;
    private int second;

    public StepTimestamp(String date, int second) {
        this.date = date;
        this.second = second;
    }

    public String getDate() {
        return date;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "StepTimestamp{" +
                "date='" + date + '\'' +
                ", second=" + second +
                '}';
    }
}
