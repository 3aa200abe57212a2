/*
 * Lets the user store an email address under "mail" in the "Email" preferences, and shows the
 * current value above the input (or "0" if none has been saved). Submitting accepts only text that
 * contains both "@" and ".", then finishes. While the activity is resumed and the app's shake
 * setting is on, an accelerometer listener sends the user to the home screen when the device is
 * shaken. Registration in onResume and removal in onPause are paired. onStop opens PassWordEntry
 * when the screen is off, and sets the "cleartasknew" flag in "finish" unless the user left
 * through submit or back.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

public class ConfigureMail extends AppCompatActivity {
    Button submitButton;
    TextView tv;
    EditText emailInput;
    HomeWatcher mHomeWatcher;
    boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Set to 1 on submit or back so onStop can tell a deliberate exit from the app being sent to
     * the background.
     */
    int leftOnPurpose = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_mail);
        Utils.langInit(this);

        emailInput = findViewById(R.id.email_text1);

        tv = findViewById(R.id.mail_text15);

        SharedPreferences sh = getSharedPreferences("Email",
                Context.MODE_PRIVATE);
        // "0" is the default shown when no address has been saved yet.
        String savedMail = sh.getString("mail", "0");
        tv.setText(savedMail);

        // Opens the soft keyboard as soon as the screen appears, so the user can type straight
        // away.
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        submitButton = findViewById(R.id.submit_button1);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString();
                if (email.contains("@") && email.contains(".")) {
                    SharedPreferences app = getSharedPreferences("Email",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = app.edit();
                    edit.putString("mail", email);
                    // commit writes synchronously, so the new address is stored before finish
                    // runs.
                    edit.commit();
                    leftOnPurpose = 1;
                    finish();
                } else {
                    Toast.makeText(ConfigureMail.this, getResources().getString(R.string.valid_email),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        YTD myapp = (YTD) getApplicationContext();
        shake_state = myapp.isShake_state();

        // The sensor manager and listener are created only when shake is enabled; onResume and
        // onPause test the same flag, which is set once here, so they never touch the null fields
        // otherwise.
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                }
            });
        }

        setUpHomeWatcher();
    }

    /**
     * Registers a home-key watcher whose two callbacks do nothing; it runs from onCreate until
     * stopWatch in onDestroy.
     */
    private void setUpHomeWatcher() {

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher
                .setOnHomePressedListener(new OnHomePressedListener() {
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

        // The null guard covers the case where the activity is destroyed before setUpHomeWatcher
        // has run.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        leftOnPurpose = 1;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            leftOnPurpose = 1;
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SENSOR_DELAY_UI samples the accelerometer at a rate suited to UI use, which the shake
        // detector reads.
        if (shake_state)
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops shake detection, and its sensor use, while the
        // screen is not in the foreground.
        if (shake_state)
            mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // When the screen has turned off, the password screen is started in a new task, so the
        // user must enter the password again on return.
        if (!powerManager.isScreenOn()) {

            Intent i = new Intent(ConfigureMail.this, PassWordEntry.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        // Only an exit through submit or back skips the flag; leaving any other way marks
        // cleartasknew as true.
        if (leftOnPurpose == 0) {
            SharedPreferences app = getSharedPreferences("finish", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = app.edit();
            edit.putBoolean("cleartasknew", true);
            edit.commit();
        }
    }

}
