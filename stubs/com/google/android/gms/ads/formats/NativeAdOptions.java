// Stand-in for the ad service's NativeAdOptions (the service is not served here): it only holds the video options.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    public static final class Builder {
        public VideoOptions d;

        public Builder setVideoOptions(VideoOptions options) {
            d = options;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }

        public NativeAdOptions a() {
            return build();
        }
    }
}
