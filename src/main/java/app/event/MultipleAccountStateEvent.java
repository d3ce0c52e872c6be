package app.event;

/**
 * Which external accounts are bound. With the one-argument constructor all stay false.
 */
public class MultipleAccountStateEvent {
    public boolean success;
    public boolean googleBound;
    public boolean facebookBound;
    public boolean lineBound;

    public MultipleAccountStateEvent(boolean success) {
        this.success = success;
    }

    public MultipleAccountStateEvent(boolean success, boolean googleBound, boolean facebookBound, boolean lineBound) {
        this.success = success;
        this.googleBound = googleBound;
        this.facebookBound = facebookBound;
        this.lineBound = lineBound;
    }
}
