package app.event;

import java.util.List;

public class HospitalConfigEvent {
    public boolean flag;
    public List configs;

    /**
     * Leaves configs null, and the raw List leaves element types unchecked.
     */
    public HospitalConfigEvent(boolean flag) {
        this.flag = flag;
    }

    public HospitalConfigEvent(boolean flag, List hospitals) {
        this.flag = flag;
        this.configs = hospitals;
    }
}
