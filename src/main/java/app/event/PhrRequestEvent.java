package app.event;

/**
 * Asks the epidemic screen to reload its records.
 */
public class PhrRequestEvent {
    public PhrRequestEvent() {}
}
