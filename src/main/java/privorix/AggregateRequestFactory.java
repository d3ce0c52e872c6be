/*
 * Creates Health Connect aggregate-request builders for a given time range filter.
 */
package privorix;

import android.health.connect.AggregateRecordsRequest;
import android.health.connect.TimeRangeFilter;

public abstract class AggregateRequestFactory {

    public static AggregateRecordsRequest.Builder newAggregateRecordsRequestBuilder(TimeRangeFilter timeRangeFilter) {
        // A fresh builder is made on each call.
        return new AggregateRecordsRequest.Builder<>(timeRangeFilter);
    }
}
