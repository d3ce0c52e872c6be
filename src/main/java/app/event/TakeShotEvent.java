package app.event;

/**
 * Posted when the meter photo screen closes.
 */
public class TakeShotEvent {
    public TakeShotEvent() {}
}
