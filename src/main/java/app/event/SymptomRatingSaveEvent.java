/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class SymptomRatingSaveEvent {
    public boolean flag;

    public SymptomRatingSaveEvent(boolean flag) {
        this.flag = flag;
    }
}
