package holder;

/**
 * Posted when a glucose meter reports the end of its stored records.
 */
public class NoDataEvent {
    public NoDataEvent() {}
}
