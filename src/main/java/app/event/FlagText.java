/*
 * Holds a private enabled flag and an optional label, and exposes only the flag through isEnabled.
 */
package app.event;

public class FlagText {
    private boolean enabled;
    private String label;

    public FlagText(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    /**
     * This constructor leaves label null.
     */
    public FlagText(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
