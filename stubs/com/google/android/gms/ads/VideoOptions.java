// Stand-in for the ad service's VideoOptions (the service is not served here): options that carry nothing.
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
