/*
 * The list is raw, so readers cast each element themselves; the constructor stores both values as
 * given.
 */
package event;

import java.util.ArrayList;

/**
 * Result of ACCESS_TIMESERIES_PHR_DATA with its records.
 */
public class AccessTimeSeriesPhrDataEvent {
    public boolean success;
    public ArrayList data;

    public AccessTimeSeriesPhrDataEvent(boolean success, ArrayList data) {
        this.success = success;
        this.data = data;
    }
}
