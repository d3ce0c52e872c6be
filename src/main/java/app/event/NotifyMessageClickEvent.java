/*
 * Three constructors fill separate groups of public fields: type alone, type with message, or
 * title with url.
 */
package app.event;

public class NotifyMessageClickEvent {

    public int type;
    public String message;

    public String title;
    public String url;

    public NotifyMessageClickEvent(int type) {
        this.type = type;
    }

    public NotifyMessageClickEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Leaves type at zero and message null, while the other two constructors leave title and url
     * null.
     */
    public NotifyMessageClickEvent(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
