/*
 * Builds a fixed catalog of measure menu entries in insertion order and lets callers drop entries
 * or toggle their checked flag by code. Every lookup is a linear scan that acts on the first entry
 * whose code matches. getItems hands out the same list these methods mutate.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeasureItemList {
    /**
     * Raw list whose elements are MeasureItem; the methods below cast each element back.
     */
    private List items = new ArrayList();

    /**
     * Adds 27 entries: numbered codes "1" to "6", then 13 expandable named codes, then "7" to
     * "14". The named entries all share one title resource, the same id item "6" uses as its
     * label.
     */
    public MeasureItemList() {
        items.add(
                new MeasureItem("1", false, 2131887353));
        items.add(
                new MeasureItem("2", false, 2131887359));
        items.add(
                new MeasureItem("3", false, 2131887360));
        items.add(
                new MeasureItem("4", false, 2131887361));
        items.add(
                new MeasureItem("5", false, 2131887362));
        items.add(
                new MeasureItem("6", false, 2131887363));
        items.add(
                new MeasureItem("Height", true, 2131887363, 2131887364));
        items.add(
                new MeasureItem("Blood_Pressure", true, 2131887363, 2131887369));
        items.add(
                new MeasureItem("Weight", true, 2131887363, 2131887370));
        items.add(
                new MeasureItem("BMI", true, 2131887363, 2131887371));
        items.add(
                new MeasureItem("Steps", true, 2131887363, 2131887372));
        items.add(
                new MeasureItem("Temperature", true, 2131887363, 2131887373));
        items.add(
                new MeasureItem("Blood_Glucose", true, 2131887363, 2131887374));
        items.add(
                new MeasureItem("SpO2", true, 2131887363, 2131887375));
        items.add(
                new MeasureItem("Hb", true, 2131887363, 2131887376));
        items.add(
                new MeasureItem("HCT", true, 2131887363, 2131887365));
        items.add(
                new MeasureItem("Keto", true, 2131887363, 2131887366));
        items.add(
                new MeasureItem("Urine", true, 2131887363, 2131887367));
        items.add(
                new MeasureItem("TC", true, 2131887363, 2131887368));
        items.add(
                new MeasureItem("7", false, 2131887377));
        items.add(
                new MeasureItem("8", false, 2131887378));
        items.add(
                new MeasureItem("9", false, 2131887379));
        items.add(
                new MeasureItem("10", false, 2131887354));
        items.add(
                new MeasureItem("11", false, 2131887355));
        items.add(
                new MeasureItem("12", false, 2131887356));
        items.add(
                new MeasureItem("13", false, 2131887357));
        items.add(
                new MeasureItem("14", false, 2131887358));
    }

    /**
     * Returns the live list, not a copy, so removals and checked flags set here are visible to any
     * holder of this list.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * A null or empty code is ignored, and an unknown code changes nothing. The break is required:
     * count was read before removal, so continuing after a removal would step past the shrunken
     * list's end.
     */
    public void removeItem(String code) {
        if (items != null && code != null && code.length() != 0) {
            int count = items.size();

            for (int i = 0; i < count; i++) {
                if (((MeasureItem) items.get(i)).code.equals(code)) {
                    items.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Removes each listed code in turn. A null or empty list does nothing, and every element must
     * be a String or the cast throws. For example, ["Height","BMI"] leaves 25 of the 27 entries.
     */
    public void removeItems(List codes) {
        if (codes != null && codes.size() != 0) {
            Iterator iterator = codes.iterator();

            while (iterator.hasNext()) {
                String code = (String) iterator.next();
                removeItem(code);
            }
        }

    }

    /**
     * Sets the flag on the first entry with this code only. A null, empty or unknown code leaves
     * every entry unchanged, so setChecked("Weight", true) touches just the "Weight" entry.
     */
    public void setChecked(String code, boolean checked) {
        if (items != null && code != null && code.length() != 0) {
            int count = items.size();

            for (int i = 0; i < count; i++) {
                if (((MeasureItem) items.get(i)).code.equals(code)) {
                    ((MeasureItem) items.get(i)).checked = checked;
                    break;
                }
            }
        }

    }
}
