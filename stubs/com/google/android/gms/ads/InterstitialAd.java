// Stand-in for the ad service's InterstitialAd (the service is not served here): it never loads, so
// a.a() (is loaded) is always false and a.c() (show) shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public final InterstitialAd a = this;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean a() {
        return false;
    }

    public void c() {
    }
}
