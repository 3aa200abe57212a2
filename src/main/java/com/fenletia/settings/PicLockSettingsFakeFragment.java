/*
 * Shows the preference list reachable under the fake password, loaded from R.xml.settingsfake.
 * When the application object reports shake_state, it builds an accelerometer shake listener that
 * is registered in onResume and unregistered in onPause; a shake finishes the activity and opens
 * PassWordEntry in a cleared task. onCreate stores appsett 0 in the "finish" preferences, and the
 * change-password and rate handlers store appsett 1 before starting another activity. The lang
 * preference reloads the activity when a different language is picked. getFacebookPageURL chooses
 * a link form based on the installed Facebook app, and FacebookLike shows a progress dialog while
 * it opens that link.
 */
package com.fenletia.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.fenletia.piclock.R;
import com.fenletia.piclock.MainClass;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.newpasswordview.ChangePassword;

/**
 * Preference Fragment showing the settings available under the fake password
 */
public class PicLockSettingsFakeFragment extends PreferenceFragment {

    ProgressDialog pDialog;
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate. The lang listener
     * reads the stored language from it.
     */
    public static SharedPreferences settingsfake;
    Preference pass;
    Preference rate;
    Preference lang;
    Preference feedback;
    Preference facebook;
    SharedPreferences.Editor homeEditor;
    SharedPreferences homePref;
    /**
     * This name has the form the framework uses for its default preferences file, the package name
     * plus _preferences. When the package matches, this is the file the preference widgets write
     * to.
     */
    public static String PREFS_NAME = "com.fenletia.piclock_preferences";
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Set once in onCreate. onResume and onPause test the same value, so the listener is
     * registered and unregistered only when it was built.
     */
    Boolean shake_state;
    public static String FACEBOOK_PAGE_ID = "examplepage";
    public static String FACEBOOK_URL = "https://www.facebook.com/examplepage";
    /**
     * Read from the "fakepass" key of the Password preferences, falling back to "0" when nothing
     * is stored.
     */
    String fake_password;

    /**
     * Preferences for settings fragment
     *
     * @param savedInstanceState Bundle
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the preference XML is inflated, so settingsfake is ready before any
        // listener can run.
        settingsfake = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Utils.langInit(getActivity());
        addPreferencesFromResource(R.xml.settingsfake);

        // The application context is cast to YTD, so this fragment depends on YTD being the
        // application class.
        shake_state = ((YTD) getActivity().getApplicationContext()).isShake_state();
        if (shake_state) {

            mSensorManager = (SensorManager) getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                        @Override
                        public void onShake() {
                            // The shake callback can arrive after the fragment is detached, when
                            // getActivity returns null. The check skips the relaunch in that case.
                            if (isAdded() && getActivity() != null) {

                                Intent i = new Intent(getActivity(),
                                        PassWordEntry.class);
                                i.putExtra("NEED_TO_CLOSE_APP", true);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getActivity().finish();
                                startActivity(i);
                            }
                        }
                    });

        }

        homePref = getActivity().getSharedPreferences("Home", Context.MODE_PRIVATE);
        homeEditor = homePref.edit();

        pass = findPreference("ChangePassword");
        rate = findPreference("Rate");
        lang = findPreference("lang");

        SharedPreferences.Editor editortmp = getActivity().getSharedPreferences("finish", Context.MODE_PRIVATE).edit();
        // Marks the fake settings as freshly opened. The click handlers below raise the value to
        // 1.
        editortmp.putInt("appsett", 0);
        editortmp.commit();
        SharedPreferences fakePass = getActivity().getSharedPreferences("Password", Context.MODE_PRIVATE);
        fake_password = fakePass.getString("fakepass", "0");
        pass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp_notminimize = getActivity().getSharedPreferences("finish",
                        Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sp_notminimize.edit();
                editor.putInt("appsett", 1);
                // Unlike the other writes in this file this uses apply, which updates memory at
                // once and writes to disk later.
                editor.apply();
                Intent intentchange = new Intent(getActivity(), ChangePassword.class);
                // isFake set to true is what lets ChangePassword tell this request apart from a
                // change to the main password.
                intentchange.putExtra("isFake", true);
                startActivity(intentchange);
                return true;
            }
        });
        lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Reload the screen when a different language is picked
                if (!settingsfake.getString("lang", "default").equals(newValue)) {
                    newValue.toString();

                    // The listener runs before the new value is saved, so getString still returns
                    // the old language. For example, with "default" stored and "en" picked, the
                    // values differ and the screen reloads; picking the stored value again does
                    // nothing.
                    MainClass.langChanged = true;
                    Utils.reload(getActivity());
                }
                // Returning true accepts the change, so the chosen language is saved even when no
                // reload happened.
                return true;
            }
        });
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp_notminimize = getActivity().getSharedPreferences("finish",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_notminimize.edit();
                try {
                    // appsett 1 is committed inside the try before the store intent is built, so
                    // it stays set even if the launch fails.
                    editor.putInt("appsett", 1);
                    editor.commit();
                    Intent rateintent = new Intent(android.content.Intent.ACTION_VIEW);
                    rateintent.setData(Uri.parse("market://details?id=" + ((getActivity())
                            .getPackageName())));
                    startActivity(rateintent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.google_play), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers at SENSOR_DELAY_UI rate each time the fragment resumes, matching the
        // unregister in onPause.
        if (shake_state) {
            mSensorManager
                    .registerListener(mSensorListener, mSensorManager
                                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                            SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Pause Accelerometer whenever application paused not to use Resources of
     * Phone
     */
    @Override
    public void onPause() {
        if (shake_state) {
            // Unregistering before super.onPause stops accelerometer updates while the fragment is
            // not in the foreground.
            mSensorManager.unregisterListener(mSensorListener);
        }

        super.onPause();
    }


    public String getFacebookPageURL() {
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(
                    "com.facebook.katana", 0).versionCode;
            // The link form depends on the installed Facebook app's version code. At or above the
            // fixed threshold it uses the facewebmodal form carrying the full page URL; below it,
            // the page-id form.
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the Facebook app is not installed, so the plain web URL
            // is returned.
            return FACEBOOK_URL;
        }
    }

    /**
     * onPreExecute shows a non-cancelable indeterminate dialog, kept in the fragment field
     * pDialog. doInBackground builds the view intent from getFacebookPageURL and starts it, and
     * onPostExecute dismisses the dialog.
     */
    private class FacebookLike extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog= new ProgressDialog(getActivity());
            pDialog.setMessage(
                    getResources().getString(R.string.Loading ));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            Intent LikeIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookPageURL();

            LikeIntent.setData(Uri.parse(facebookUrl));
            startActivity(LikeIntent);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
        }
    }


}
