/*
 * Stand-in for the legacy Drive Android API (play-services-drive, not served): only the app-data
 * folder scope that the sign-in asks for.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
