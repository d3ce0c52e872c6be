/*
 * Hands out one shared TransportNameProvider, created lazily through a holder class, whose get and
 * getTransportName both return f_2.a() passed through d.d and cast to String.
 */
package transport.runtime;

import n2.b_2;
import n2.d;
import transport.runtime.f_2;

final public class TransportNameProvider implements b_2 {
    public static TransportNameProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getTransportName() {
        return (String) d.d(f_2.a());
    }

    @Override
    public String get() {
        return getTransportName();
    }

    private abstract static class InstanceHolder {
        private static final TransportNameProvider INSTANCE = new TransportNameProvider();
    }
}
