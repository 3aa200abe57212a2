// Stand-in for Google Mobile Ads (no registry serves it): every ad request ends in the
// failed-to-load callback and nothing is shown.
package com.google.android.gms.ads;

/** One ad request. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
