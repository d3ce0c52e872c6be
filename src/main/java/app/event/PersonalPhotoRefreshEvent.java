/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class PersonalPhotoRefreshEvent {

    public boolean flag;

    public PersonalPhotoRefreshEvent(boolean flag) {
        this.flag = flag;
    }
}
