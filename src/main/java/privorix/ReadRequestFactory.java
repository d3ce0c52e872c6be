/*
 * Creates Health Connect read-request builders for the record class passed in by the caller.
 */
package privorix;

import android.health.connect.ReadRecordsRequestUsingFilters;

public abstract class ReadRequestFactory {

    public static ReadRecordsRequestUsingFilters.Builder newReadRecordsRequestBuilder(Class recordType) {
        return new ReadRecordsRequestUsingFilters.Builder<>(recordType);
    }
}
