/*
 * Turns a Context into a String: get asks the a_2 given at construction for a Context, and
 * getStorageName passes f_2.b of that Context through d.d and casts the result to String.
 */
package transport.runtime;

import android.content.Context;

import g4.a_2;
import n2.b_2;
import n2.d;
import transport.runtime.f_2;

final public class ContextStringProvider implements b_2 {
    private final a_2 contextProvider;

    public ContextStringProvider(a_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextStringProvider create(a_2 contextProvider) {
        return new ContextStringProvider(contextProvider);
    }

    public static String getStorageName(Context context) {
        return (String) d.d(f_2.b(context));
    }

    @Override
    public String get() {
        return getStorageName((Context) this.contextProvider.get());
    }
}
