/*
 * Creates new, unset builders for Health Connect time filters based on instants.
 */
package privorix;

import android.health.connect.TimeInstantRangeFilter;

public abstract class InstantFilterFactory {

    public static TimeInstantRangeFilter.Builder newTimeInstantRangeFilterBuilder() {
        return new TimeInstantRangeFilter.Builder();
    }
}
