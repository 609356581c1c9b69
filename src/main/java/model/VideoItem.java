package model;

/**
 * One video of the device's media store.
 */
public class VideoItem {
    public String path;
    public String title;
    public String duration;
    public String size;
}
