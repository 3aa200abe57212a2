/*
 * Builds the settings screen from an XML preference resource and links its entries to actions:
 * changing the real or fake password, setting up security questions, switching language, opening
 * an FAQ web page and the store rating page, and showing a hint for the shake option. When shake
 * mode is on at creation, an accelerometer listener is registered in onResume and removed in
 * onPause, and a shake opens the password entry screen. A directory result from onActivityResult
 * starts a background task that zips the app's data directory into that folder. The "appsett" int
 * in the "finish" preferences is reset to 0 on creation and set to 1 before each child screen is
 * launched.
 */
package com.fenletia.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.ConfigureSecurityQuestionsActivity;
import com.fenletia.piclock.MainClass;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.activities.Zipunzip;
import com.fenletia.piclock.newpasswordview.ChangePassword;

import java.io.File;
import java.io.IOException;

public class PicLockSettingsFragment extends PreferenceFragment {

    Preference pass;
    Preference fake_pin;
    Preference mail;
    Preference feedback;
    Preference licence;
    Preference rate;
    Preference facebook;
    String password;
    Preference lang;
    SharedPreferences stealthPref;
    SharedPreferences.Editor stealthPrefEditor;
    /**
     * Chosen in onCreate from the saved "PATH" value, or the internal files directory if none is
     * saved; Videobackup zips this directory.
     */
    File mainDirectory; //Main Directory of app for zip file

    Preference data_backup;
    /**
     * Request code matched in onActivityResult; only this code triggers a backup.
     */
    public static final int REQUEST_PICK_DIRECTORY = 112;
    /**
     * Holds the picked folder path from onActivityResult until Videobackup reads it on its worker
     * thread.
     */
    String m_chosenDir = "";
    /**
     * Shared by both AsyncTask classes; each onPreExecute replaces it with a new dialog, so only
     * the latest one is dismissed.
     */
    ProgressDialog pDialog;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    CheckBoxPreference shake_phone;
    /**
     * Read once in onCreate and never changed, so onResume and onPause always see the same flag
     * that decided whether the sensor objects were created.
     */
    Boolean shake_state;
    YTD myapp;

    //checking for hide app icon
    CheckBoxPreference hide_icon;
    /**
     * Static, so every new instance of this fragment reassigns it in onCreate; the language
     * listener reads it to get the previous value.
     */
    public static SharedPreferences settings;
    public static String PREFS_NAME = "com.fenletia.piclock_preferences";

    public static String FACEBOOK_PAGE_ID = "piclockhidephotos";
    // URL of Facebook page.
    public static String FACEBOOK_URL = "https://www.facebook.com/piclockhidephotos";
    String fake_state;


    /**
     * Order matters here: the preference XML must be inflated before any findPreference call, and
     * the sensor manager exists only when shake_state is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Utils.langInit(getActivity());
        addPreferencesFromResource(R.xml.settings);
        PreferenceScreen mainScreen = (PreferenceScreen) findPreference("preferenceScreen");
        PreferenceCategory prefCat =
                (PreferenceCategory) findPreference("backupPrefCategory");
        // Removes the whole backup category from the screen, so none of its entries are shown.
        mainScreen.removePreference(prefCat);

        stealthPref = getActivity().getSharedPreferences("STEALTH", Context.MODE_PRIVATE);
        stealthPrefEditor = stealthPref.edit();
        myapp = (YTD) getActivity().getApplicationContext();

        SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_PATH", Context.MODE_PRIVATE);
        String savedPath = pref.getString("PATH", null);

        // A saved path wins; with no saved value the backup source falls back to the app's private
        // files directory.
        if (savedPath != null)
            mainDirectory = new File(savedPath);
        else
            mainDirectory = new File(getActivity().getFilesDir().getAbsolutePath());


        /** checking shake state **/
        shake_state =myapp.isShake_state();
        SharedPreferences prefs = getActivity().getSharedPreferences("FakePassword", Context.MODE_PRIVATE);
        fake_state =prefs.getString("checkfake","false1");

        if(shake_state)
        {
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    // A shake can arrive after the fragment has been detached, when getActivity()
                    // would return null, so the launch is skipped in that case.
                    if (isAdded() && getActivity() != null) {
                        Intent ii = new Intent(getActivity(), PassWordEntry.class);
                        ii.putExtra("NEED_TO_CLOSE_APP", true);
                        // NEW_TASK together with CLEAR_TASK removes the current task's activities,
                        // so the password screen becomes the only one left in the task.
                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(ii);
                    }
                }
            });
        }

        shake_phone=(CheckBoxPreference) findPreference("shake");
        pass = findPreference("ChangePassword");
        licence = findPreference("licence_dialog");
        mail = findPreference("Email");


        Preference versionPref = findPreference("version");
        PackageInfo pInfo = null;
        PackageManager pManager = getActivity().getPackageManager();

        try {
            // API 33 and later use the PackageInfoFlags overload; older releases take the plain
            // int flags overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pInfo = pManager.getPackageInfo(getActivity().getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                pInfo = pManager.getPackageInfo(getActivity().getPackageName(), 0);
            }
            // If the package lookup fails, the summary is left as defined in XML and the stack
            // trace is only printed.
            versionPref.setSummary(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        findPreference("faq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://www.xcstech.com/piclock/"));
                startActivity(intent);
                return true;

            }

        });

        rate = findPreference("Rate");

        lang = findPreference("lang");
        fake_pin = findPreference("fakePassword");

        SharedPreferences.Editor editor;
        editor = getActivity().getSharedPreferences("finish", Context.MODE_PRIVATE).edit();
        // Reset to 0 each time the screen is built; the click handlers below set it back to 1 just
        // before they leave for another screen.
        editor.putInt("appsett", 0);
        editor.commit();

        SharedPreferences pref1 = getActivity().getSharedPreferences("Password",
                0);
        password = pref1.getString("pass", "0");

        // Opens the shared password editor in real-password mode; the fake PIN entry below uses
        // the same activity with isFake set to true.
        pass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("finish", Context.MODE_PRIVATE)
                        .edit();
                editor.putInt("appsett", 1);
                editor.apply();

                Intent in = new Intent(getActivity(),
                        ChangePassword.class);
                in.putExtra("isFake", false);
                startActivity(in);

                return true;
            }
        });

        // The checkbox value itself is saved by the preference framework; this handler only shows
        // a hint toast and does not touch the sensor listener, which follows shake_state read at
        // creation.
        shake_phone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
                Resources res =getResources();
                String text =res.getString(R.string.shake_toast);
                Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
            return true;
        } });

        fake_pin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences("finish", Context.MODE_PRIVATE).edit();
                editor.putInt("appsett", 1);
                editor.apply();

                Intent in = new Intent(getActivity(),
                        ChangePassword.class);
                in.putExtra("isFake", true);
                startActivity(in);

                return true;
            }

        });

        mail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences.Editor editor;
                editor = getActivity().getSharedPreferences("finish", Context.MODE_PRIVATE).edit();
                editor.putInt("appsett", 1);
                editor.commit();

                Intent intent = new Intent(getActivity(), ConfigureSecurityQuestionsActivity.class);
                startActivity(intent);


                return true;
            }
        });

        lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Runs before the new value is saved, so settings still holds the old value.
                // Example: stored "default" and newValue "fr" differ, so the flag is set and the
                // activity reloads. Picking the same value again does nothing.
                if (!settings.getString("lang", "default").equals(newValue)) {
                    newValue.toString();
                    MainClass.langChanged = true;
                    Utils.reload(getActivity());
                }
                // Returning true lets the preference framework store the new value.
                return true;
            }
        });


        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("finish",
                        0).edit();
                try {
                    // The flag is written before the launch attempt, so it stays 1 even when the
                    // store cannot be opened.
                    editor.putInt("appsett",1);
                    editor.apply();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // Builds a market: URI from this app's package name; without an app that
                    // handles it, startActivity throws and the catch below shows the store toast.
                    rateIntent.setData(Uri.parse("market://details?id=" +getActivity().getPackageName()));
                    startActivity(rateIntent);
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(),getResources().getString(R.string.google_play),Toast.LENGTH_LONG).show();
                }
                return true;
            }


        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the visible lifetime, so the accelerometer is only read while
        // the screen is in the foreground.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause(), the same listener instance registered in onResume.
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    /**
     * Picks a link by what is installed: a Facebook app with versionCode at or above 3002850 gets
     * a facewebmodal link wrapping the web URL, a lower version gets a page-id link, and a missing
     * app (NameNotFoundException) gets the plain web URL.
     */
    public String getFacebookPageURL() {
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult Called...");
        // Only REQUEST_PICK_DIRECTORY is handled; other request codes fall through the switch with
        // no action.
        switch (requestCode) {
            case REQUEST_PICK_DIRECTORY:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen folder path comes back as a string extra under this fixed key and
                    // is stored for Videobackup to read.
                    m_chosenDir = data.getStringExtra("com.appfry.socialvideos.activity.directoryPathRet");
                    System.out.println("Choosed Directory : " + m_chosenDir);
                    new Videobackup().execute();
                } else {
                    String BACKUP_DATA_ERROR = getResources().getString(R.string.file_browser_error);
                    Toast.makeText(getActivity(), BACKUP_DATA_ERROR, Toast.LENGTH_LONG).show();
                }
        }
    }


    /**
     * Shows an uncancellable loading dialog, opens the page link from getFacebookPageURL, then
     * dismisses the dialog in onPostExecute.
     */
    private class FacebookLike extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            String msg = getResources().getString(R.string.Loading);
            pDialog.setMessage(msg);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent facebook = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookPageURL();
            facebook.setData(Uri.parse(facebookUrl));
            try {
                // If no app handles the URI, the exception is only printed and the dialog is still
                // dismissed afterwards.
                startActivity(facebook);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
        }
    }

    /**
     * Zips mainDirectory into a PicLockBackup folder inside m_chosenDir; failed carries the
     * IOException outcome from the worker thread to onPostExecute.
     */
    private class Videobackup extends AsyncTask<Void, Void, Void> {
        File zip;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            String msg = getResources().getString(R.string.backup);
            pDialog.setMessage(msg);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            File sourceLocation = mainDirectory; //App Main directory which we want to zip it

            String path = m_chosenDir;
            // Example: m_chosenDir "/sdcard/Download" gives the folder
            // "/sdcard/Download/PicLockBackup" and the archive
            // "/sdcard/Download/PicLockBackup/PicLockBackup.zip".
            zip = new File(path + "/PicLockBackup");

            if (!zip.exists()) {
                zip.mkdirs();
            }

            File targetLocation = new File(zip, "PicLockBackup.zip");

            try {
                // createNewFile returns false without error when the archive already exists, so an
                // earlier backup file is reused as the target.
                targetLocation.createNewFile();


                Zipunzip.zipDirectory(sourceLocation, targetLocation, true, true, true, true, true);
            } catch (final IOException e) {
                failed = true;
                if (getActivity() != null) {
                    // Toasts must run on the UI thread, so the error message is posted there from
                    // the worker thread, and only while an activity is still attached.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing is shown once the fragment has lost its activity; otherwise the dialog is
            // closed before either message.
            if (getActivity() != null) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                if (failed) {
                    // Returns early so a failed backup shows only the error toast posted from
                    // doInBackground.
                    return;
                }
                // A visible fragment shows the translated message followed by the folder path;
                // otherwise a fixed English text with the same path is used.
                if (isVisible()) {
                    String msg = getResources().getString(R.string.backup_data_toast)+" ";
                    Toast.makeText(getActivity(), msg + zip.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Your data backup path is : " + zip.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
