/*
 * Holds a flag, title and message in private fields, read back through isFlag, getTitle and
 * getMessage.
 */
package app.event;

public class TitleMessageEvent {
    private boolean flag;
    private String title;
    private String message;

    /**
     * The class has no setters, so these three values stay as the constructor set them.
     */
    public TitleMessageEvent(boolean flag, String title, String message) {
        this.flag = flag;
        this.title = title;
        this.message = message;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
