/*
 * Holds one audio file's display data for the audio list, plus selection state and an order value.
 */
package com.dorlabex.audiovideomix.app.audiofile;

public final class AudioItem {
    public String title;
    public String path;
    public String duration;
    public String size;
    public boolean selected = false;
    public int order;
    public Long albumId;
     /**
      * Selection and order start at false and 0 regardless of arguments; albumId may be any Long
      * and is used later to build the album art URI.
      */
     public AudioItem(String title, String path,String duration, String size, Long albumId) {
        this.title=title;
        this.path=path;
        this.duration=duration;
        this.size=size;
        this.order=0;
        this.selected=false;
        this.albumId=albumId;
     }
}
