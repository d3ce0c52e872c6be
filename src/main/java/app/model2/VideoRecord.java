package app.model2;

/**
 * One education video as the video pager shows it; every field is null until assigned.
 */
public class VideoRecord {
    public String title;
    public String thumbnail;
    public String url;
    public String producer;
}
