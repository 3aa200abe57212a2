// Stand-in for Google Mobile Ads (no registry serves it): every ad request ends in the
// failed-to-load callback and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
