/*
 * Creates new builders for Health Connect time filters expressed in local date-time.
 */
package privorix;

import android.health.connect.LocalTimeRangeFilter;

public abstract class LocalTimeFilterFactory {

    public static LocalTimeRangeFilter.Builder newLocalTimeRangeFilterBuilder() {
        return new LocalTimeRangeFilter.Builder();
    }
}
