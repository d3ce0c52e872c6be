package fora;

/**
 * Posted when a Fora meter answers the time request.
 */
public class ForaTimeDataEvent {
    public ForaTimeDataEvent() {}
}
