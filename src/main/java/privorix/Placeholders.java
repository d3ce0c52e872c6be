/*
 * Provides a static method that does nothing and returns immediately.
 */
package privorix;

public abstract class Placeholders {

    public static void noop() {
    }
}
