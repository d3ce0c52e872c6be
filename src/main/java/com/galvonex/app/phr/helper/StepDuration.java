/*
 * A serializable value holder for one step number with a start and an end time. The fields are set
 * once in the constructor and only read through getters, and `toString` lists all three.
 */
package com.galvonex.app.phr.helper;

import java.io.Serializable;

/**
 * Implements `Serializable` so instances can be written with Java serialization. The class assumes
 * no time unit and does no check that `endTime` is at or after `startTime`.
 */
public class StepDuration implements Serializable {
    private long step;
    private long startTime;
    private long endTime;

    public StepDuration(long step, long startTime, long endTime) {
        this.step = step;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getEndTime() { return endTime; }

    public long getStartTime() { return startTime; }

    public long getStep() { return step; }

    @Override
    public String toString() {
        return "StepDuration{" +
                "step=" + step +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
