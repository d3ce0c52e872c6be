package app.message;

/**
 * Posted when the header notification button is tapped.
 */
public class NotificationClickEvent {
    public NotificationClickEvent() {}
}
