/*
 * Provides the fixed current version, building a new Version on every call.
 */
package version;

final class Versions {

    public static final Versions instance = new Versions();

    private Versions() {
    }

    public static final Version current() {
        return new Version(1, 9, 24);
    }
}
