package com.fenletia.piclock.activities;

import android.content.Context;

/** Tells whether the device is online; the lock screen keeps one for the recovery mail. */
public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }
}
