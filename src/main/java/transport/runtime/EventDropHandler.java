/*
 * Callbacks to record a count of dropped events with a reason and name, to flush, and to expose a
 * delegate.
 */
package transport.runtime;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import o2.a_2;

public interface EventDropHandler {
    void onEventsDropped(long count, LogEventDropped.Reason reason, String name);

    void flush();

    a_2 getDelegate();
}
