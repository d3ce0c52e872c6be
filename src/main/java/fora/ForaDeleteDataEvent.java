package fora;

/**
 * Posted when a Fora meter acknowledges clearing its memory.
 */
public class ForaDeleteDataEvent {
    public ForaDeleteDataEvent() {}
}
