// Stand-in for the ad service's UnifiedNativeAd (the service is not served here): the stand-in loader
// never delivers one. Short names are the ones the app calls: a headline, b images, c body, d icon,
// e call to action, f advertiser, g star rating, h store, i price, j video controller.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getBody();

    public abstract NativeAd.Image getIcon();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract VideoController getVideoController();

    public String a() {
        return getHeadline();
    }

    public List<NativeAd.Image> b() {
        return getImages();
    }

    public String c() {
        return getBody();
    }

    public NativeAd.Image d() {
        return getIcon();
    }

    public String e() {
        return getCallToAction();
    }

    public String f() {
        return getAdvertiser();
    }

    public Double g() {
        return getStarRating();
    }

    public String h() {
        return getStore();
    }

    public String i() {
        return getPrice();
    }

    public VideoController j() {
        return getVideoController();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
