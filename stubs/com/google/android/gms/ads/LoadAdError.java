// Stand-in for Google Mobile Ads (no registry serves it): every ad request ends in the
// failed-to-load callback and nothing is shown.
package com.google.android.gms.ads;

/** Why an ad did not load: in the stand-in always for want of an ad service. */
public class LoadAdError {
    LoadAdError() {
    }
}
