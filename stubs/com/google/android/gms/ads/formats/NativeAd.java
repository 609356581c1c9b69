// Stand-in for the ad service's NativeAd (the service is not served here): only its Image type is used.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public Drawable a() {
            return getDrawable();
        }
    }
}
