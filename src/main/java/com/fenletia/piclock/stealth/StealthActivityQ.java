/*
 * Stealth-mode screen that shows only a toolbar and its layout, with no hide toggle and no ads. It
 * follows the same finish-preferences protocol as the other stealth screen, but keeps its own
 * stealthModeQ key while sharing the cleartasknew flag. onCreate and onRestart store 0, Home-up
 * and Back store 1, and an onStop that still finds 0 sets cleartasknew and finishes. Because
 * cleartasknew is shared, a flag set by either screen sends the next onCreate of either one to
 * Splash1. Optional shake detection and a screen-off check both route to PassWordEntry in a new
 * cleared task.
 */
package com.fenletia.piclock.stealth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;

public class StealthActivityQ extends AppCompatActivity {

    Toolbar toolbar;

    YTD myapp;
    // for shake to show
    Boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkClearTask();
        Utils.langInit(this);
        setContentView(R.layout.stealth_activity_q);

        setUpToolbar();
        checkAndInitializeShakeListener();
    }

    /**
     * Consumes a pending cleartasknew by finishing and starting Splash1, with the rest of onCreate
     * still running afterwards. It always resets stealthModeQ to 0, the value onStop treats as
     * leaving without Home-up or Back.
     */
    private void checkClearTask() {
        SharedPreferences sharedPreferences = getSharedPreferences("finish",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (sharedPreferences.getBoolean("cleartasknew", false)) {
            Intent mStartActivity = new Intent(this, Splash1.class);
            editor.putBoolean("cleartasknew", false);
            editor.commit();
            finish();
            try {
                startActivity(mStartActivity);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        editor.putInt("stealthModeQ", 0);
        editor.commit();
    }

    private void setUpToolbar() {

        toolbar = findViewById(R.id.toolbar);

        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subtitle = getResources().getString(R.string.Stealth_mode_title);
        toolbar.setSubtitle(subtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * shake_state is assigned here during onCreate, before onResume reads it. The sensor objects
     * exist only when it is true, matching the guards in onResume and onPause.
     */
    private void checkAndInitializeShakeListener() {
        // for shake to show
        myapp = (YTD) getApplicationContext();
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    Intent pwIntent = new Intent(StealthActivityQ.this, PassWordEntry.class);
                    pwIntent.putExtra("NEED_TO_CLOSE_APP", true);
                    pwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();

                    startActivity(pwIntent);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                SharedPreferences sharedPreferences = getSharedPreferences("finish",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // 1 marks a deliberate exit, so the onStop that follows finish() skips setting
                // cleartasknew; apply updates the in-memory value at once.
                editor.putInt("stealthModeQ", 1);
                editor.apply();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // for shake to show
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onStop() {
        // With the screen off, it finishes and opens PassWordEntry in a new cleared task.
        // Independently, if stealthModeQ is still 0, it sets the shared cleartasknew and finishes.
        // 2 is only the read default when the key was never stored.
        super.onStop();
        SharedPreferences sharedPreferences = getSharedPreferences("finish", Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt("stealthModeQ", 2);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            Intent intent = new Intent(this, PassWordEntry.class);
            intent.putExtra("NEED_TO_CLOSE_APP", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();

            startActivity(intent);
        }
        if (mode == 0) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
            finish();
        }
    }

    @Override
    protected void onPause() {

        // for shake to show
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        SharedPreferences sharedPreferences = getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Re-arms the clear-task check for the next onStop after returning from the stopped state.
        editor.putInt("stealthModeQ", 0);
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        SharedPreferences sharedPreferences = getSharedPreferences("finish",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Records a deliberate exit with stealthModeQ 1 so onStop leaves cleartasknew unset.
        editor.putInt("stealthModeQ", 1);
        editor.apply();
        finish();
    }
}
