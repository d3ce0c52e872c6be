/*
 * Holds a footer flag, footer text, name, title, subtitle and visibility setting, filled through
 * one of two constructors.
 */
package app.event;

public class ConfigFlags {

    private boolean footer;
    private String name;
    private String title;
    private String subtitle;
    private boolean visible;
    private String footerText;

    /**
     * The argument order puts footerText before visible, which differs from the field order.
     */
    public ConfigFlags(boolean footer, String name, String title, String subtitle, String footerText, boolean visible) {
        this.footer = footer;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.visible = visible;
        this.footerText = footerText;
    }

    /**
     * This shorter form leaves title, subtitle and footerText null, so getSubtitle and
     * getFooterText return null here.
     */
    public ConfigFlags(boolean footer, String name, boolean visible) {
        this.footer = footer;
        this.name = name;
        this.visible = visible;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the footer argument from either constructor, not the visible one.
     */
    public boolean isEnabled() {
        return footer;
    }

}
