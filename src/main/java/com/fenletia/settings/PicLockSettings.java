/*
 * Runs the main settings screen. On create it applies the language, sets the toolbar title and up
 * arrow, opens the STEALTH preferences, starts a HomeWatcher that stays running until onDestroy,
 * and places a PicLockSettingsFragment in content_frame. When the activity stops while the screen
 * is off, it finishes and relaunches PassWordEntry in a cleared task. The static hideClass and
 * showClass helpers switch a component's enabled state through PackageManager, and onRestart
 * clears the cleartasknew flag in the "finish" preferences.
 */
package com.fenletia.settings;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

/**
 * Activity hosting the main settings preferences
 */
public class PicLockSettings extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Assigned only in onRestart, so they stay null until the activity has been restarted once.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sp_finish;
    HomeWatcher mHomeWatcher;
    /**
     * Handles on the STEALTH preferences file, opened in onCreate before the home watcher starts.
     */
    SharedPreferences stealthPref;
    SharedPreferences.Editor stealthPrefEditor;
    Toolbar toolbar;

    /**
     * Preferences for settings fragment
     * Go back Button
     * @param savedInstanceState Bundle
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        setContentView(R.layout.pic_lock_settings_layout);
        String title = getResources().getString(R.string.action_settings);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        stealthPref = getSharedPreferences("STEALTH", Context.MODE_PRIVATE);
        stealthPrefEditor = stealthPref.edit();
        setUpHomeWatcher();
        // This is the framework fragment manager. Using replace rather than add means a recreated
        // activity ends up with one fresh fragment in content_frame, not one stacked on a restored
        // copy.
        getFragmentManager().beginTransaction().replace(R.id.content_frame,
                new PicLockSettingsFragment()).commit();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.langInit(this);
        sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        editor = sp_finish.edit();
        // Runs on every restart. commit writes synchronously, so cleartasknew is false on disk
        // before onRestart returns.
        editor.putBoolean("cleartasknew", false);
        editor.commit();
    }

    /**
     * Close Application When the activity is Stopped while the screen is off
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isScreenOn is deprecated, which is why the method suppresses deprecation warnings.
        boolean isScreenOn = powerManager.isScreenOn();

        // Only a stop with the screen off takes this path. A stop with the screen on, such as
        // another activity coming to the front, leaves the activity as it is.
        if (!isScreenOn) {
            Intent i = new Intent(PicLockSettings.this, PassWordEntry.class);
            i.putExtra("NEED_TO_CLOSE_APP", true);
            // NEW_TASK together with CLEAR_TASK discards the existing task, so PassWordEntry
            // starts as the only activity, carrying NEED_TO_CLOSE_APP set to true.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(i);
        }
    }

    /**
     * Go Back Button
     * @param item MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home. It simply finishes this
        // activity and does not navigate to a declared parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Disables the component only while its state is DEFAULT. A component already set to enabled
     * or disabled is left untouched, and disableFlags is passed straight to PackageManager.
     */
    public static void hideClass(Context context, Class<?> classToHide, int disableFlags) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, classToHide);
        if (pm != null && pm.getComponentEnabledSetting(componentName)
                == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, disableFlags);
        }
    }

    /**
     * Resets the component to DEFAULT with no check, returning it to the enabled state declared in
     * the manifest.
     */
    public static void showClass(Context context, Class<?> classToShow, int enableFlags) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, classToShow);
        if (pm != null) {
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, enableFlags);
        }
    }

    private void setUpHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        // Both callbacks are empty, so home presses are watched but cause no action in this
        // activity.
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {

            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs without setUpHomeWatcher having assigned
        // the watcher.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }
}
