/*
 * Lets the user set the e-mail address stored in the "Email" preferences under "mail", and shows
 * the stored value above the input. Submit saves only input that contains both '@' and '.', then
 * closes; any other input gets a toast asking for a valid address. The screen also sends the user
 * home on a shake or when stopped with the screen off, and flags the task for clearing when left
 * any way other than back or a valid submit.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ConfigureMail extends AppCompatActivity {
    EditText e_mail_address1;
    Button submit1;
    TextView tv;
    boolean shake_state;
    private SensorManager mSensorManager;
    /**
     * leftOnPurpose stays 0 until back or a successful submit; onStop writes "cleartasknew" only while it is
     * 0.
     */
    private ShakeEventListener mSensorListener;int leftOnPurpose=0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_mail); Utils.langInit(this);

        e_mail_address1 = findViewById(R.id.email_text1);
        tv = findViewById(R.id.mail_text15);
        SharedPreferences sp5 = getSharedPreferences("Email", MODE_PRIVATE);
        // When nothing has been saved yet, the label shows "0".
        String previous_email = sp5.getString("mail", "0");
        tv.setText(previous_email);

        // Opens the soft keyboard when the screen appears so the address can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        submit1 = findViewById(R.id.submit_button1);
        submit1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String E_mail = e_mail_address1.getText().toString();

                // A loose check: "a.b@c" passes because the '.' may be anywhere, while "name@host"
                // fails because it has no '.'.
                if(E_mail.contains("@") && E_mail.contains("."))
                {
                    SharedPreferences sp_mail1 = getSharedPreferences("Email", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp_mail1.edit();
                    editor.putString("mail",E_mail);
                    // commit() writes synchronously, so the new address is stored before finish()
                    // runs.
                    editor.commit();
                    leftOnPurpose=1;
                    finish();
                }
                else {
                    Toast.makeText(ConfigureMail.this,getResources().getString(R.string.valid_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Read once here; onResume and onPause use the same flag to decide whether there is a
        // listener to register or remove.
        shake_state = ((YTD)getApplicationContext()).isShake_state();
        if(shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        leftOnPurpose=1;
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key; back sets leftOnPurpose and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftOnPurpose=1;
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);

        }
    }

    @Override
    protected void onPause() {
        if(shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

// Screen turned off: go to the home screen
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if(isScreenOn == false)
        {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory( Intent.CATEGORY_HOME );
            startActivity(homeIntent);
        }

// Left without back or submit: flag the task to be cleared
        if(leftOnPurpose==0) {
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew",true);
            editor.commit();
        }
    }

}
