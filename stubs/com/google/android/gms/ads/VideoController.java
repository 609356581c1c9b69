// Stand-in for the ad service's VideoController (the service is not served here): no ad has video.
package com.google.android.gms.ads;

public final class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public boolean b() {
        return hasVideoContent();
    }

    public abstract static class VideoLifecycleCallbacks {
    }
}
