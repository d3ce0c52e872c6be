/*
 * Pairs a boolean flag with a raw ArrayList whose element type is unchecked.
 */
package app.event;

import java.util.ArrayList;

public class ListEvent {

    public boolean flag;
    public ArrayList items;

    /**
     * Leaves items null.
     */
    public ListEvent(boolean flag) {
        this.flag = flag;
    }

    public ListEvent(boolean flag, ArrayList items) {
        this.flag = flag;
        this.items = items;
    }
}
