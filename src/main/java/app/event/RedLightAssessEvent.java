package app.event;

public class RedLightAssessEvent {
    public boolean flag;

    public RedLightAssessEvent(boolean flag) {
        this.flag = flag;
    }
}
