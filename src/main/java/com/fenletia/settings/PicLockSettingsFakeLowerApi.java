/*
 * Shows a preference screen loaded from an XML resource and wires each entry to an action:
 * changing the password with an isFake flag, editing a stored home URL, enabling or disabling a
 * stored component, switching language, opening a store listing, and opening a social page behind
 * a progress dialog. Leaving through the screen's own controls writes 1 to the "appsett" key of
 * the "finish" preferences, while onCreate and onRestart write 0 to it. When the application
 * object reports shake mode, onCreate builds an accelerometer listener that onResume registers and
 * onPause removes, and a shake sends the user to the home screen. onStop finishes the activity
 * once the screen is off.
 */
package com.fenletia.settings;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletia.piclock.ComplexPreferences;
import com.fenletia.piclock.MainClass;
import com.fenletia.piclock.R;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.newpasswordview.ChangePassword;

public class PicLockSettingsFakeLowerApi extends PreferenceActivity {
    public static final String DEBUG_TAG = "Setting";
    public static int EDIT_TEXT_ID = 1;
    /**
     * Name of the preferences file read into settingsfake; the language listener compares its
     * "lang" entry with the newly picked value.
     */
    public static String PREFS_NAME = "com.fenletia.piclock_preferences";
    public static String FACEBOOK_URL = "https://www.facebook.com/examplepage";
    public static String FACEBOOK_PAGE_ID = "examplepage";
    String fake_password, product, model, mVersionNumber;
    ProgressDialog pDialog;
    SharedPreferences homePref, sp_finish;
    SharedPreferences.Editor editor, homeEditor;
    int os;
    boolean tablet;
    /**
     * Read once in onCreate; mSensorManager and mSensorListener are created only when it is true,
     * so every use of them in onResume and onPause is guarded by this same flag.
     */
    Boolean shake_state;

    /**
     * Static, so it keeps pointing at the preferences opened by the most recently created
     * instance.
     */
    public static SharedPreferences settingsfake;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before anything else because the language listener below reads from it.
        settingsfake = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Applied before the XML is inflated so that preference titles load in the chosen
        // language.
        Utils.langInit(this);
        addPreferencesFromResource(R.xml.settingsfake);
        shake_state = ((YTD) this.getApplicationContext()).isShake_state();
        if (shake_state) {
            // Only created in shake mode; registration with the sensor is left to onResume so it
            // follows the visible lifecycle.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                        public void onShake() {
                            // An ACTION_MAIN intent with CATEGORY_HOME opens the device home
                            // screen, moving the user out of the app without finishing this
                            // activity.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(homeIntent);

                        }
                    });
        }

        // The "Home" file holds only "homeUrl"; homeEditor is kept as a field so the dialog's OK
        // button can write through it later.
        homePref = getSharedPreferences("Home", MODE_PRIVATE);
        homeEditor = homePref.edit();
        PreferenceCategory userSetting = (PreferenceCategory) findPreference("userSetting");
        final CheckBoxPreference hide_icon = (CheckBoxPreference) findPreference("shelth");
        final Preference pass = findPreference("ChangePassword");
        final Preference home = findPreference("Home");
        userSetting.removePreference(home);

        // Summary is the resource text, a space, then the stored URL; with nothing stored yet the
        // built-in default URL is shown.
        String homeUrl = homePref.getString("homeUrl", "https://www.google.com");
        String homeSummary = getResources().getString(R.string.home_message);
        homeSummary = homeSummary + " " + homeUrl;
        home.setSummary(homeSummary);
        final Preference rate = findPreference("Rate");
        final Preference feedback = findPreference("Feedback");
        final Preference lang = findPreference("lang");
        final Preference facebook = findPreference("Facebook");
        try {
            String pkg = getPackageName();
            // versionName from the package manager; "?" is used if the own package cannot be
            // found.
            mVersionNumber = getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionNumber = "?";
        }
        String manufacture = android.os.Build.MANUFACTURER.toString();
        System.out.println("Manufacturer of the product : " + manufacture);
        model = android.os.Build.MODEL.toString();
        System.out.println("Product Name : " + model);
        product = android.os.Build.PRODUCT.toString();
        System.out.println("Model Number of the product : " + product);
        os = android.os.Build.VERSION.SDK_INT;
        System.out.println("Os installed on a phone : " + os);
        tablet = isTablet(PicLockSettingsFakeLowerApi.this);
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        // Written with commit, so the reset to 0 is on disk before onCreate goes on.
        editor.putInt("appsett", 0);
        editor.commit();

        SharedPreferences sp = getSharedPreferences("Password", MODE_PRIVATE);
        // Falls back to "0" when no fake password was saved; the value is only used in the
        // stealth-mode toast.
        fake_password = sp.getString("fakepass", "0");


        pass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                // Marks that the screen is being left on purpose before opening the password
                // editor.
                editor.putInt("appsett", 1);
                editor.apply();
                // The isFake extra tells ChangePassword which password is being changed.
                Intent j = new Intent(PicLockSettingsFakeLowerApi.this, ChangePassword.class).putExtra("isFake", true);
                startActivity(j);
                return true;
            }
        });
        home.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final String home_dialog_message = getResources().getString(R.string.home_dialog_message);
                AlertDialog.Builder builder = new AlertDialog.Builder(PicLockSettingsFakeLowerApi.this);
                builder.setMessage(home_dialog_message);

                // The bare EditText becomes the dialog body; its text is read only when OK is
                // pressed.
                final EditText input = new EditText(PicLockSettingsFakeLowerApi.this);
                builder.setView(input);
                String ok = getResources().getString(R.string.ok);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        // Only a valid web URL is accepted as the home page.
                        if (!Patterns.WEB_URL.matcher(value).matches()) {
                            String home_url_message = getResources().getString(R.string.home_url_message);
                            Toast toast = Toast.makeText(PicLockSettingsFakeLowerApi.this, home_url_message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        } else {
                            // On a match the URL is saved synchronously and the summary is rebuilt
                            // the same way as in onCreate.
                            homeEditor.putString("homeUrl", value);
                            homeEditor.commit();
                            String homeSummary = getResources().getString(R.string.home_message);
                            homeSummary = homeSummary + " " + value;
                            home.setSummary(homeSummary);
                        }
                    }
                });
                String cancel = getResources().getString(R.string.Cancel);
                // Cancel has an empty handler; the dialog closes and nothing is stored.
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;


            }
        });

        hide_icon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Loads the object store that holds the component to toggle; when it comes back
                // null, the click does nothing.
                ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getBaseContext(), "shivamsingh", 0);
                if (complexPreferences != null) {
                    ComponentName name = complexPreferences.getObject("component_name", ComponentName.class);
                    SharedPreferences shareprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // By the time the click listener runs, the checkbox has already toggled and
                    // saved its new state, so this reads the state the user just chose.
                    boolean iconHidden = shareprefs.getBoolean("shelth", false);
                    if (iconHidden == false) {
                        PackageManager p = getPackageManager();
                        // COMPONENT_ENABLED_STATE_DEFAULT restores the manifest's enabled setting;
                        // DONT_KILL_APP keeps the running process alive while the change applies.
                        p.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                    } else {

                        getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        // The toast tells the user the component is now disabled and shows the
                        // fake password after an asterisk.
                        Toast.makeText(PicLockSettingsFakeLowerApi.this, getResources().getString(R.string.Stealth_Mode_Activated) + " *" + fake_password + " " + getResources().getString(R.string.launch_Pic_Lock), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        lang.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change listener runs before the new value is saved, so this still returns
                // the old language; "default" is used when none is stored.
                String language = settingsfake.getString("lang", "default");
                if (!language.equals(newValue)) { // if they selected a different language
                    newValue.toString();
                    MainClass.langChanged = true;
                    // Only a different choice triggers a reload; picking the same language does
                    // nothing further. Returning true lets the new value be saved.
                    Utils.reload(PicLockSettingsFakeLowerApi.this);
                }
                return true;
            }

        });
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                try {
                    editor.putInt("appsett", 1);
                    editor.apply();
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    // The market scheme opens this package's listing in a store app.
                    rate.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rate);
                } catch (Exception e) {
                    // startActivity throws when no app handles the market scheme; the catch turns
                    // that into a toast.
                    Toast.makeText(PicLockSettingsFakeLowerApi.this, getResources().getString(R.string.google_play), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                editor.putInt("appsett", 1);
                editor.apply();
                // The feedback and social-page entries run the same task, so both open the same
                // page.
                new FacebookLike().execute();
                return true;
            }
        });
        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                editor.putInt("appsett", 1);
                editor.apply();
                new FacebookLike().execute();
                return true;
            }
        });
    }
    /**
     * Shows a modal progress dialog in onPreExecute on the UI thread, opens the page in
     * doInBackground, and dismisses the dialog from the shared pDialog field in onPostExecute.
     */
    private class FacebookLike extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(PicLockSettingsFakeLowerApi.this);
            pDialog.setMessage(getResources().getString(R.string.Loading));
            pDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected Void doInBackground(Void... params) {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            // The URI form depends on what getFacebookPageURL finds installed.
            String facebookUrl = getFacebookPageURL();
            facebookIntent.setData(Uri.parse(facebookUrl));
            startActivity(facebookIntent);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            pDialog.dismiss();
        }
    }
    /**
     * Masks screenLayout down to its size class; in Android's constants small is 1, normal 2,
     * large 3 and xlarge 4.
     */
    public static boolean isTablet(Context context) {
        // For example a normal screen (2) gives false in both checks, while large (3) or xlarge
        // (4) gives true.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    /**
     * Returns one of three forms: an app deep link with the page URL for installed app builds
     * whose versionCode is at least the threshold, a page-id link for older builds, or the plain
     * web URL.
     */
    public String getFacebookPageURL() {
        PackageManager packageManager = getPackageManager();
        String facebookPageURL;
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookPageURL = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                facebookPageURL = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookPageURL = FACEBOOK_URL; //normal web url
        }
        return facebookPageURL;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state) {
            // Pairs with the unregister in onPause, so shake events are only received while the
            // screen is in the foreground.
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (shake_state) {
            // Removed before super.onPause so no shake reaches the activity once it starts to
            // leave the foreground.
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PowerManager powerManager = (PowerManager) (this).getSystemService(POWER_SERVICE);
        // isScreenOn is false once the device screen turns off, and then the activity finishes
        // itself instead of staying in the back stack.
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            this.finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Language is applied again in case it changed while the activity was stopped, and
        // "appsett" goes back to 0 as in onCreate.
        Utils.langInit(this);
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("appsett", 0);
        editor.apply();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up button marks an intentional exit with 1 before finishing.
            case android.R.id.home: {
                SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();
                editor.putInt("appsett", 1);
                editor.apply();
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("appsett", 1);
        editor.apply();
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press sets "appsett" to 1 and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putInt("appsett", 1);
            editor.apply();
            finish();
        }
        return false;
    }
}
