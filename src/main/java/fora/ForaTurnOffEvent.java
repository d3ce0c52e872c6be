package fora;

/**
 * Posted when a Fora meter acknowledges power off.
 */
public class ForaTurnOffEvent {
    public ForaTurnOffEvent() {}
}
