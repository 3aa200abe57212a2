// Stand-in for Google Mobile Ads (no registry serves it): every ad request ends in the
// failed-to-load callback and nothing is shown.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Delivers the stand-in's answer to a request later on the main thread, as the real service would. */
final class Ads {
    /** The error code of a request that no ad fills. */
    static final int ERROR_CODE_NO_FILL = 3;

    private Ads() {
    }

    static void failLater(AdListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(new LoadAdError()));
    }

    /** The older interstitial reports a failure by its error code. */
    static void failLaterWithCode(AdListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }
}
