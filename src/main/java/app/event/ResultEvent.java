/*
 * Carries one public boolean, flag, set by its constructor.
 */
package app.event;

public class ResultEvent {
    public boolean flag;

    public ResultEvent(boolean flag) {
        this.flag = flag;
    }
}
