/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class AppIntroEvent {
    public boolean flag;

    public AppIntroEvent(boolean flag) {
        this.flag = flag;
    }
}
