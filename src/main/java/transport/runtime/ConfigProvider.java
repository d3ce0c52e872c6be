/*
 * Hands out one shared ConfigProvider, created lazily through a holder class, whose get and
 * getConfig both return f_2.d() passed through d.d and cast to e_2.
 */
package transport.runtime;

import n2.b_2;
import n2.d;
import transport.runtime.e_2;
import transport.runtime.f_2;

final public class ConfigProvider implements b_2 {
    public static ConfigProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static e_2 getConfig() {
        return (e_2) d.d(f_2.d());
    }

    @Override
    public e_2 get() {
        return getConfig();
    }

    private abstract static class InstanceHolder {
        private static final ConfigProvider INSTANCE = new ConfigProvider();
    }
}
