/*
 * Shows one intruder image full screen with its date line. Both come from IntruderActivity's
 * static lists at the "clicked_position" extra, so those lists must already be filled. Field leftOnPurpose
 * separates leaving by back or up (1) from any other stop (0), and in the second case onStop opens
 * the home screen. As on the list screen, a shake opens the home screen and a stop with the screen
 * off finishes the activity.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

public class IntruderImageview extends AppCompatActivity {
    TextView intruder_details;
    ImageView intruder_image_view;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    YTD myapp;
    boolean shake_state;
    /**
     * 0 until back or up is used. onStop reads it to tell a deliberate exit from any other stop.
     */
    int leftOnPurpose = 0;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_intruder_imageview);
        Utils.langInit(this);
        myapp = (YTD) getApplicationContext();
        if(myapp.isIn_app()){
        SetupAds();}
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subTitle = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                        @Override
                        public void onShake() {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(homeIntent);
                        }
                    });
        }

        intruder_image_view = findViewById(R.id.imageView_intruder_photo);
        intruder_details = findViewById(R.id.textview_intruder_details);
        // The index defaults to 0 when the extra is absent, which shows the first image in the
        // lists.
        int position = getIntent().getIntExtra("clicked_position", 0);
        // The same default drawable serves as placeholder, error and fallback image.
        Glide.with(this).load(Uri.fromFile(new File(IntruderActivity.intruder_image_paths.get(position).getPath())))
                .error(R.drawable.video_default)
                .placeholder(R.drawable.video_default)
                .fallback(R.drawable.video_default)
                .into(intruder_image_view);
        intruder_details.setText(IntruderActivity.intruder_image_details.get(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Set before finish so the following onStop does not send the user to the home
                // screen.
                leftOnPurpose = 1;
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        boolean isScreenOn = powerManager.isScreenOn();
        // With the screen off the viewer is finished and not left open behind the lock.
        if (!isScreenOn) {
            finish();

        }
        // A 0 means the viewer stopped without back or up, for example when another app came
        // forward. The home screen is then brought to the front.
        if (leftOnPurpose == 0) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, paired with the unregister in onPause.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the exit as deliberate before finishing, just as the up button does.
        leftOnPurpose = 1;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here as well. Any key returns false, so no key event is reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftOnPurpose = 1;
            finish();
        }
        return false;
    }
    /**
     * Adds a smart banner to ad_layout. It is only called when isIn_app is true.
     */
    private void SetupAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        RelativeLayout rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
    }
}
