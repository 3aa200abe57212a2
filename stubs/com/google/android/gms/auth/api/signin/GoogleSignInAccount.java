/*
 * Stand-in for Google Sign-In (play-services-auth): the signed-in account, known by its e-mail.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in has no profile picture. */
    public Uri getPhotoUrl() {
        return null;
    }
}
