/*
 * Stand-in for Google Sign-In's screen: it signs the one local account in at once and returns it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    static final String LOCAL_ACCOUNT = "user@localhost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit()
                .putString(GoogleSignIn.EXTRA_EMAIL, LOCAL_ACCOUNT).commit();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, LOCAL_ACCOUNT));
        finish();
    }
}
