package app.event;

/**
 * Posted when the advanced survey is done.
 */
public class AdvInfoFinishEvent {
    public AdvInfoFinishEvent() {}
}
