/*
 * Declares a closable store of events kept per p_2 context, covering adding, loading, counting,
 * marking sent and deleting events, plus reading and recording each context's next call time.
 */
package transport.runtime;

import java.io.Closeable;

import l2.i_2;
import l2.p_2;
import transport.runtime.k_2;

public interface EventStore extends Closeable {
    k_2 getOrCreate(p_2 context, i_2 event);

    long getNextCallTime(p_2 context);

    void markSent(Iterable iterable);

    int getEventCount();

    void deleteEvents(Iterable iterable);

    boolean hasEvents(p_2 context);

    Iterable loadAll();

    void recordNextCallTime(p_2 context, long time);

    Iterable loadEvents(p_2 context);
}
