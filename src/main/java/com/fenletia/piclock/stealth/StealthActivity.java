/*
 * Screen that toggles whether the launcher entry for Splash1 is shown. The choice is stored under
 * IS_HIDDEN in the STEALTH preferences. Unless the application object reports in-app status, it
 * also shows an ad: the SWITCH_ADS extra picks native or banner first, and a failure falls back
 * once to the other type. Lifecycle callbacks share the stealthMode int and the cleartasknew flag
 * in the finish preferences. onCreate and onRestart store 0, Home-up and Back store 1, and an
 * onStop that still finds 0 sets cleartasknew, so the next onCreate redirects to Splash1. Shake
 * detection, when enabled, registers in onResume and unregisters in onPause. A shake, or a stop
 * with the screen off, sends the user to PassWordEntry in a fresh task.
 */
package com.fenletia.piclock.stealth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;
import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.settings.PicLockSettings;

public class StealthActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Guards the global-layout callback so the adaptive banner is loaded only once, on the first
     * layout pass, when the ad container has a measurable width.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Set from the SWITCH_ADS intent extra: true tries a native ad first, false a banner first.
     * Each failure callback reads it to decide whether to fall back, which limits fallback to one
     * step.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * Created in initBannerAds before the layout listener is attached, so it exists by the time
     * loadAdaptiveBanner configures and loads it.
     */
    private AdView adView;

    Toolbar toolbar;
    TextView note1, stealthTV, hiddenStatus;
    MaterialCardView stealthBtn;
    /**
     * Read once in initViews to set the initial labels; onClick rereads the preference instead of
     * using this field.
     */
    boolean isHidden;
    /**
     * Ad container, assigned only when ads are set up, so it stays null in the in-app case;
     * getAdSize reads its width.
     */
    private RelativeLayout rlv;
    ImageView stealthView;
    YTD myapp;

    // for shake to show
    Boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;


    @Override
    protected void onResume() {
        super.onResume();

        // for shake to show
        if (shake_state) {
            // shake_state is assigned in onCreate, before the first onResume. The accelerometer
            // listener is active only while in the foreground, and onPause unregisters it under
            // the same check, so both guards must stay in step.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a pending cleartasknew redirect finishes this activity
        // and starts Splash1. The rest of onCreate still executes after finish(). It also resets
        // stealthMode to 0.
        checkClearTask();
        Utils.langInit(this);
        setContentView(R.layout.stealth_activity_new);
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);
        myapp = (YTD) getApplicationContext();
        // Ads are set up only when the application object does not report in-app status; otherwise
        // the ad container is left as inflated.
        if (!myapp.isIn_app()) {
            setUpAdsNew();
        }
        setUpToolbar();
        initViews();
        checkAndInitializeShakeListener();
    }


    /**
     * Called from the first global-layout pass, so getAdSize can read the container's laid-out
     * width. Unit id and size are set on the existing adView before the request is issued.
     */
    private void loadAdaptiveBanner() {
        String adUnitId = getResources().getString(R.string.adaptive_banner_ads_id);

        adView.setAdUnitId(adUnitId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts a pixel width to a density-independent width for an anchored adaptive banner. On R
     * and later it uses the container width, or the window bounds if the container is still 0
     * wide; before R it uses the full display width. Example: 1080 px at density 2.625 gives
     * 411.43, truncated to 411 dp.
     */
    private AdSize getAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {


            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();

            float widthPixels = rlv.getWidth();

            // If the ad hasn't been laid out, default to the full screen width
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }

            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }


    /**
     * Looks up the ad container, then tries the ad type chosen by SWITCH_ADS first.
     */
    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
        } else {
            initBannerAds();
        }
    }

    /**
     * Requests one native ad. On success it inflates ad_app_install, fills it, and replaces
     * whatever the container holds.
     */
    private void initNativeAds() {
        String adUnitId = getResources().getString(R.string.native_ads_unit_id);

        AdLoader adLoader = new AdLoader.Builder(this, adUnitId)
                .forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                View v = getLayoutInflater()
                                        .inflate(R.layout.ad_app_install, null);

                                NativeAdView nativeAdView = v.findViewById(R.id.nativeAdView);

                                populateNativeBannerAdView(nativeAd, nativeAdView);
                                // Clearing first keeps a single ad in the container when this runs
                                // as a fallback after a banner was added.
                                rlv.removeAllViews();
                                rlv.addView(v);

                            }
                        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        // Falls back to a banner only when native was the first choice, so a
                        // native attempt that was itself a fallback ends the chain here.
                        if (IS_NATIVE_ADS_ENABLED) {
                            initBannerAds();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Builds a new AdView and adds it to the container, but defers loading until the first global
     * layout so the container width is known.
     */
    private void initBannerAds() {
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Falls back to native only when a banner was the first choice.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);

        // The listener is not removed here; initialLayoutComplete turns every later layout pass
        // into a no-op.
        rlv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            // The width has been initialized, load the ad.
                            loadAdaptiveBanner();
                        }
                    }
                });


    }

    /**
     * Registers each asset view with the NativeAdView, then fills or hides them per asset.
     * setNativeAd comes last, so every registered view is already in place.
     */
    private void populateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // INVISIBLE keeps the view's space in the layout, while GONE, used for the icon below,
        // collapses it.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            String callActionText = nativeAd.getCallToAction();
            System.out.println("callActionText : " + callActionText);
            ((Button) adView.getCallToActionView()).setText(callActionText);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store views end up GONE and the star rating INVISIBLE whether or not the ad
        // supplies those assets.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);

        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Enables the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
     */
    private void setUpToolbar() {

        toolbar = findViewById(R.id.toolbar);

        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subtitle = getResources().getString(R.string.Stealth_mode_title);
        toolbar.setSubtitle(subtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Stores stealthMode 1 before finishing so the following onStop does not set
            // cleartasknew. apply writes asynchronously, but the in-memory value is visible at
            // once to onStop.
            case android.R.id.home:

                SharedPreferences sharedPreferences = getSharedPreferences("finish",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("stealthMode", 1);
                editor.apply();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If an earlier onStop left cleartasknew set, this clears it, finishes, and starts Splash1
     * instead. In every case stealthMode is reset to 0, so a later onStop without Home-up or Back
     * sees 0.
     */
    private void checkClearTask() {
        SharedPreferences sharedPreferences = getSharedPreferences("finish",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();


        if (sharedPreferences.getBoolean("cleartasknew", false)) {
            Intent mStartActivity = new Intent(this, Splash1.class);
            editor.putBoolean("cleartasknew", false);
            // commit writes synchronously, so the cleared flag is stored before Splash1 starts.
            editor.commit();
            finish();
            try {
                startActivity(mStartActivity);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        editor.putInt("stealthMode", 0);
        editor.commit();
    }

    /**
     * Two independent checks. With the screen off, it finishes and opens PassWordEntry in a new
     * cleared task with NEED_TO_CLOSE_APP. Then, if stealthMode is still 0 (no Home-up or Back
     * since onCreate or onRestart), it sets cleartasknew and finishes, so the next launch goes
     * through Splash1. The default 2 applies only when the key was never written.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = getSharedPreferences("finish", Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt("stealthMode", 2);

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

    /**
     * Returning from the stopped state resets stealthMode to 0, so the next onStop again treats
     * leaving without Home-up or Back as a clear-task case.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        SharedPreferences sharedPreferences = getSharedPreferences("finish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("stealthMode", 0);
        editor.commit();
    }

    /**
     * Sets the button label and status text from the stored IS_HIDDEN flag, then builds the note
     * text with only the URL part colored.
     */
    private void initViews() {
        stealthBtn = findViewById(R.id.stealthBtn);
        stealthBtn.setOnClickListener(this);

        stealthTV = findViewById(R.id.stealthTV);
        hiddenStatus = findViewById(R.id.hiddenStatus);

        note1 = findViewById(R.id.note1);
        stealthView = findViewById(R.id.stealthView);

        SharedPreferences sharedPreferences = getSharedPreferences("STEALTH", Context.MODE_PRIVATE);
        isHidden = sharedPreferences.getBoolean("IS_HIDDEN", false);

        if (isHidden) {
            String txt = getResources().getString(R.string.unhide_app);
            stealthTV.setText(txt);
            String stealthModeStatus = getResources().getString(R.string.current_status_hidden_msg);
            hiddenStatus.setText(stealthModeStatus);

        } else {
            String txt = getResources().getString(R.string.hide_app);
            stealthTV.setText(txt);
            String stealthModeStatus = getResources().getString(R.string.current_status_unhidden_msg);
            hiddenStatus.setText(stealthModeStatus);
        }

        String openThis = getResources().getString(R.string.open_this);
        String openBrowser = getResources().getString(R.string.open_browser);
        String website = getResources().getString(R.string.stealth_note_url);
        String totalStr = openThis + " " + website + " " + openBrowser;
        Spannable spanText = new SpannableString(totalStr);

        // The span covers the first occurrence of the URL text. For example, with openThis "Open"
        // and a 10-character URL, the span runs from index 5 to 15.
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryDark)),
                totalStr.indexOf(website), totalStr.indexOf(website) + website.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        note1.setText(spanText, TextView.BufferType.SPANNABLE);

    }

    /**
     * Reads the shake setting from the application object. When it is on, this creates the sensor
     * manager and listener that onResume and onPause use; otherwise both stay null and those
     * guards skip them. A shake finishes this screen and starts PassWordEntry in a new cleared
     * task.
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
                    Intent pwIntent = new Intent(StealthActivity.this, PassWordEntry.class);
                    pwIntent.putExtra("NEED_TO_CLOSE_APP", true);
                    pwIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();

                    startActivity(pwIntent);
                }
            });
        }
    }

    /**
     * Decides from the preference read at click time rather than the isHidden field. It passes
     * Splash1 and DONT_KILL_APP to PicLockSettings.showClass or hideClass, commits the flipped
     * IS_HIDDEN, toasts, and swaps the label and status text to match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stealthBtn:

                SharedPreferences sharedPreferences = getSharedPreferences("STEALTH", Context.MODE_PRIVATE);
                if (sharedPreferences.getBoolean("IS_HIDDEN", false)) {

                    PicLockSettings.showClass(this, Splash1.class, PackageManager.DONT_KILL_APP);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("IS_HIDDEN", false);
                    editor.commit();
                    String toastMsg = getResources().getString(R.string.stealth_mode_deactivated_new);
                    Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    String txt = getResources().getString(R.string.hide_app);
                    stealthTV.setText(txt);
                    String stealthModeStatus = getResources().getString(R.string.current_status_unhidden_msg);
                    hiddenStatus.setText(stealthModeStatus);

                } else {
                    PicLockSettings.hideClass(this, Splash1.class, PackageManager.DONT_KILL_APP);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("IS_HIDDEN", true);
                    editor.commit();


                    String toastMsg = getResources().getString(R.string.stealth_mode_activated_new);
                    Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    String txt = getResources().getString(R.string.unhide_app);
                    stealthTV.setText(txt);
                    String stealthModeStatus = getResources().getString(R.string.current_status_hidden_msg);
                    hiddenStatus.setText(stealthModeStatus);
                }
                break;
        }
    }

    /**
     * Marks a deliberate exit with stealthMode 1 so the following onStop does not set
     * cleartasknew.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();


        SharedPreferences sharedPreferences = getSharedPreferences("finish",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("stealthMode", 1);
        editor.apply();
        finish();
    }
}
