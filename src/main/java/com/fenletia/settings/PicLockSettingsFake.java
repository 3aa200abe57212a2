/*
 * Runs the settings screen used under the fake password. It follows the main settings activity for
 * language, toolbar, home watcher, fragment setup and the screen-off relaunch of PassWordEntry,
 * but hosts PicLockSettingsFakeFragment. It also keeps an int flag "appsett" in the "finish"
 * preferences: onRestart sets it to 0, while leaving by the up arrow, onBackPressed or the back
 * key sets it to 1 before finishing. Each write uses commit, so the value is stored before the
 * activity goes away.
 */
package com.fenletia.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

/**
 * Activity hosting the settings preferences shown for the fake password
 */
public class PicLockSettingsFake extends AppCompatActivity {
    /**
     * onRestart and the back handlers each create a local editor that shadows this field, so it is
     * never assigned here.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sp_finish;
    HomeWatcher mHomeWatcher;
    Toolbar toolbar;

    /**
     * Preferences for settings fragment
     * Go back Button
     *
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

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The watcher is started here and stopped in onDestroy, so it runs for the whole life of
        // the activity.
        setUpHomeWatcher();

        getFragmentManager().beginTransaction().replace(R.id.content_frame,
                new PicLockSettingsFakeFragment()).commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.langInit(this);
        SharedPreferences.Editor editor = getSharedPreferences("finish", Context.MODE_PRIVATE).edit();
        // Both values go into one edit and one commit, so appsett 0 and cleartasknew false are
        // stored together.
        editor.putInt("appsett", 0);
        editor.putBoolean("cleartasknew", false);
        editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // appsett is committed as 1 before finish, so the flag already reads 1 by the time the
            // activity is torn down.
            SharedPreferences.Editor editor = this.getSharedPreferences("finish", Context.MODE_PRIVATE).edit();
            editor.putInt("appsett", 1);
            editor.commit();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first with its default handling, and appsett 1 is stored after
        // it.
        super.onBackPressed();
        SharedPreferences sp_notminimize = PicLockSettingsFake.this.getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_notminimize.edit();
        editor.putInt("appsett", 1);
        editor.commit();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key writes appsett 1 and finishes. The method returns false for every key
        // and never calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences sp_notminimize = PicLockSettingsFake.this.getSharedPreferences("finish",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_notminimize.edit();
            editor.putInt("appsett", 1);
            editor.commit();
            finish();
        }
        return false;
    }

    /**
     * Close Application When the activity is Stopped while the screen is off
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // As in the main settings activity, only a stop with the screen off finishes this activity
        // and starts PassWordEntry in a cleared task with NEED_TO_CLOSE_APP set to true.
        if (!isScreenOn) {
            Intent i = new Intent(PicLockSettingsFake.this, PassWordEntry.class);
            i.putExtra("NEED_TO_CLOSE_APP", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(i);
        }
    }

    private void setUpHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        // Both callbacks are empty, so home presses are watched with no effect here.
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
        // The null check covers an onDestroy reached before the watcher was created.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }
}
