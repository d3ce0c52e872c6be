package omron;

/**
 * Posted when an Omron device disconnects after a read.
 */
public class OmronFinishEvent {
    public OmronFinishEvent() {}
}
