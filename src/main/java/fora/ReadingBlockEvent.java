package fora;

/**
 * Posted when a Fora meter acknowledges a reading block.
 */
public class ReadingBlockEvent {
    public ReadingBlockEvent() {}
}
