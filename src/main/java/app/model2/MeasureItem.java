/*
 * Menu entry for one measure code, with an expandable flag, a checked flag and display text looked
 * up from string resources.
 */
package app.model2;

import com.galvonex.app.phr.HBApplication;

public class MeasureItem {
    public String code;
    public boolean expandable;
    public boolean checked = false;
    public String title;
    public String label;

    /**
     * The label argument is a string resource id, resolved to text at construction; title stays
     * null with this form.
     */
    public MeasureItem(String code, boolean canExpand, int label) {
        this.code = code;
        this.expandable = canExpand;
        this.label = HBApplication.getInstance().getString(label);
    }

    /**
     * Both ids are resolved at construction, so later resource changes do not affect this
     * instance.
     */
    public MeasureItem(String code, boolean canExpand, int title, int label) {
        this.code = code;
        this.expandable = canExpand;
        this.title = HBApplication.getInstance().getString(title);
        this.label = HBApplication.getInstance().getString(label);
    }
}
