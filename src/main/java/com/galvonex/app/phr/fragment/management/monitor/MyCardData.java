/*
 * Pairs a card name with an isShow flag that both card screens read and toggle in place.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import java.io.Serializable;

public class MyCardData implements Serializable {
    String name;
    boolean isShow;
    public MyCardData(String name, boolean isShow) {
        this.name = name;
        this.isShow = isShow;
    }
}
