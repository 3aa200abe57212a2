// Stand-in for Google Mobile Ads (no registry serves it): every ad request ends in the
// failed-to-load callback and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

/** The older full-screen ad: it never loads, so isLoaded() stays false and show() does nothing. */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        Ads.failLaterWithCode(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
