package item;

/**
 * One tile of the service area: icon, title and the subtitle that tablets show.
 */
public class ServiceItem {

    private int iconId;
    private String title;
    private String subtitle;

    public ServiceItem(int iconId, String title, String subtitle) {
        this.iconId = iconId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
