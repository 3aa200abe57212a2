/*
 * Edits up to five security-question answers, stored as a Gson JSON list of
 * SecurityQuestionsDataProvider under SECURITY_QUESTIONS_DATA in the "SECURITY_QUESTIONS"
 * preferences. onCreate sets up the toolbar, shake-to-home, a home watcher and ads. It then loads
 * the stored list into data and fills each field whose hint matches a stored question, ignoring
 * case. Submit rebuilds the list from the non-empty fields using fixed English question texts, and
 * saves it with IS_QUESTIONS_ANSWERED set to true; with no answers it only shows a toast. When the
 * app's in_app flag is false, a native ad is requested, with an adaptive banner loaded if that
 * request fails.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.dataprovider.SecurityQuestionsDataProvider;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.utilities.ExtendedEditText;

import java.util.ArrayList;
import java.util.List;

public class ConfigureSecurityQuestionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the answered questions; parseSecurityQuestionsData loads it, and
     * saveSecurityQuestionsAndContinue clears and rebuilds it before writing it back.
     */
    List<SecurityQuestionsDataProvider> data;
    ExtendedEditText question1, question2, question3, question4, question5;
    MaterialCardView submit, skip;

    boolean shakeState;
    HomeWatcher mHomeWatcher;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    YTD myApp;
    private AdView adView;
    private RelativeLayout rlv;
    /**
     * Because a global layout listener fires on every layout pass, this flag makes sure the
     * fallback banner is loaded only on the first pass after it is added.
     */
    private boolean initialLayoutComplete = false;

    View spaceBtn;

    int leftOnPurpose = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the keyboard at once and resizes the window to leave room for it, so the lower
        // answer fields can still be reached.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_security_questions);
        Utils.langInit(this);
        setupToolbar();
        setupShakeEvent();
        setupHomeWatcher();
        setupAds();

        // parseSecurityQuestionsData must run before initViews, which reads data to fill in the
        // saved answers.
        parseSecurityQuestionsData();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow finishes the screen without saving; the result of super is still
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        //noinspection ConstantConditions
        toolbar.setTitle(getResources().getString(R.string.pic_lock));
        toolbar.setSubtitle(getResources().getString(R.string.hide_photos_videos));
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupShakeEvent() {
        // This local myApp hides the field of the same name; only setupAds assigns the field.
        YTD myApp = (YTD) getApplicationContext();
        shakeState = myApp.isShake_state();

        if (shakeState) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                }
            });
        }
    }

    private void setupHomeWatcher() {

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
        // The watcher stays active until onDestroy calls stopWatch; both of its callbacks are
        // empty.
        mHomeWatcher.startWatch();
    }

    private void setupAds() {

        myApp = (YTD) getApplicationContext();

        // The completion callback is empty, and the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        // Ads are requested only when isIn_app returns false; otherwise the ad container is left
        // untouched.
        if (!myApp.isIn_app()) {

            rlv = findViewById(R.id.ad_layout);

            // Native ad; an adaptive banner is loaded instead if it fails.
            String ADVANCED_EXPRESS_BANNER_UNIT_ID = getResources().getString(R.string.native_ads_unit_id);

            AdLoader adLoader =
                    new AdLoader.Builder(this, ADVANCED_EXPRESS_BANNER_UNIT_ID)
                            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd nativeAd) {
                                    // Each loaded native ad inflates a fresh ad_app_install layout
                                    // and replaces whatever the container held.
                                    View adView = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                                    NativeAdView nativeAdView = adView.findViewById(R.id.nativeAdView);
                                    populateNativeBannerAdView(nativeAd, nativeAdView);
                                    rlv.removeAllViews();
                                    rlv.addView(adView);

                                }
                            })
                            .withAdListener(
                                    new AdListener() {
                                        @Override
                                        public void onAdClicked() {
                                            // Code to be executed when the user clicks on an ad.
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            // If the native ad fails, a banner AdView is added
                                            // instead. Its size depends on the container width, so
                                            // loading waits until layout has given the container a
                                            // size.
                                            adView = new AdView(ConfigureSecurityQuestionsActivity.this);
                                            rlv = findViewById(R.id.ad_layout);
                                            rlv.addView(adView);
                                            rlv.getViewTreeObserver()
                                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                        @Override
                                                        public void onGlobalLayout() {
                                                            if (!initialLayoutComplete) {
                                                                initialLayoutComplete = true;
                                                                loadAdaptiveBanner();
                                                            }
                                                        }
                                                    });
                                        }
                                    })
                            .build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }

    }

    /**
     * Registers each asset view with the NativeAdView by id and then fills in or hides each one
     * based on what the ad supplies.
     */
    private void populateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {


        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        if (adView.getHeadlineView() == null) {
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

        // The call-to-action view is cast to Button, so the layout must declare it as a Button or
        // a subclass, or the cast throws.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);

            String callActionText = nativeAd.getCallToAction();
            System.out.println( "callActionText : " + callActionText);

            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // GONE removes the icon's space from the layout, while INVISIBLE, used for the text views,
        // keeps their space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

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

        // setNativeAd comes after every asset view is registered, so the SDK can track impressions
        // and clicks on those views.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Runs once from the layout listener, after the banner AdView exists, and gives it the
     * adaptive unit id and a size matched to the width.
     */
    private void loadAdaptiveBanner() {
        String ADAPTIVE_BANNER_UNIT_ID = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(ADAPTIVE_BANNER_UNIT_ID);
        adView.setAdSize(getAdSize());

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts a pixel width to density-independent pixels: for example, 1080 px at density 2.75
     * gives 392.7, which the cast cuts to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        int adWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();

            // The container reports a width of 0 until it has been laid out; in that case the
            // window's full width is used.
            float widthPixels = rlv.getWidth();

            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            adWidth = (int) (widthPixels / density);
        } else {
            // Before Android R, the display's width is used rather than the container's width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            float widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            adWidth = (int) (widthPixels / density);
            System.out.println("adWidth : " + adWidth);

        }

        // The SDK picks a banner height that suits this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onPause; both test shakeState, so the sensor fields are used only when
        // setupShakeEvent created them.
        if (shakeState)
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    protected void onPause() {
        if (shakeState)
            mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // When the screen has turned off, the password screen is started in a new task.
        if (!powerManager.isScreenOn()) {
            Intent i = new Intent(ConfigureSecurityQuestionsActivity.this, PassWordEntry.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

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

    private void parseSecurityQuestionsData() {
        SharedPreferences thePrefs = getSharedPreferences("SECURITY_QUESTIONS", MODE_PRIVATE);
        String dataString = thePrefs.getString("SECURITY_QUESTIONS_DATA", null);
        // When nothing is stored, data becomes an empty list, so later clear and add calls work
        // and no fields are filled.
        if (dataString != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // SecurityQuestionsDataProvider objects instead of maps.
            data = gson.fromJson(dataString, new TypeToken<ArrayList<SecurityQuestionsDataProvider>>() {
            }.getType());
        } else {
            data = new ArrayList<>();
        }
    }

    private void initViews() {
        question1 = findViewById(R.id.question1);
        question2 = findViewById(R.id.question2);
        question3 = findViewById(R.id.question3);
        question4 = findViewById(R.id.question4);
        question5 = findViewById(R.id.question5);

        // Each field's hint text serves as its question key. A stored answer is copied into every
        // field whose hint equals the stored question, ignoring case, so fields are filled only
        // when the hints show the same English texts that saving writes.
        if (data != null && data.size() > 0) {

            String question_1_hint =  question1.getHint().toString();
            String question_2_hint =  question2.getHint().toString();
            String question_3_hint =  question3.getHint().toString();
            String question_4_hint =  question4.getHint().toString();
            String question_5_hint =  question5.getHint().toString();

            for (int i = 0; i < data.size(); i++) {

                String question_name = data.get(i).getQuestion();
                if (question_name.equalsIgnoreCase(question_1_hint)) {
                    String answer = data.get(i).getAnswer();
                    question1.setText(answer);
                }
                if (question_name.equalsIgnoreCase(question_2_hint)) {
                    String answer = data.get(i).getAnswer();
                    question2.setText(answer);
                }
                if (question_name.equalsIgnoreCase(question_3_hint)) {
                    String answer = data.get(i).getAnswer();
                    question3.setText(answer);
                }
                if (question_name.equalsIgnoreCase(question_4_hint)) {
                    String answer = data.get(i).getAnswer();
                    question4.setText(answer);
                }
                if (question_name.equalsIgnoreCase(question_5_hint)) {
                    String answer = data.get(i).getAnswer();
                    question5.setText(answer);
                }

            }
        }


        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        skip = findViewById(R.id.skip);
        // Skip and its spacer are hidden, so submit is the only button on this screen that saves.
        skip.setVisibility(View.GONE);

        spaceBtn = findViewById(R.id.spaceBtn);
        spaceBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.skip:
                skipSecurityQuestions();
                break;
            case R.id.submit:
                saveSecurityQuestionsAndContinue();
                break;
        }
    }

    /**
     * Writes the current list back unchanged but sets IS_QUESTIONS_ANSWERED to false, then closes
     * the screen.
     */
    private void skipSecurityQuestions() {
        Gson gson = new Gson();
        String myJson = gson.toJson(data);

        SharedPreferences storedDetails = getSharedPreferences("SECURITY_QUESTIONS",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = storedDetails.edit();
        editor.putBoolean("IS_QUESTIONS_ANSWERED", false);
        editor.putString("SECURITY_QUESTIONS_DATA", myJson);
        editor.commit();
        finish();
    }

    private void saveSecurityQuestionsAndContinue() {
        // Clearing first means a save replaces every stored answer; a field left empty drops its
        // question from storage.
        data.clear();
        // Only empty text is skipped; an answer made only of spaces still counts as answered.
        if (question1.getText() != null && question1.getText().toString().length() > 0) {
            String answer = question1.getText().toString();
            SecurityQuestionsDataProvider answeredQuestion = new SecurityQuestionsDataProvider();
            // These fixed English texts are what gets stored, and the hint matching in initViews
            // depends on them being equal to the field hints.
            answeredQuestion.setQuestion("What is the name of your first pet?");
            answeredQuestion.setAnswer(answer);
            data.add(answeredQuestion);
        }
        if (question2.getText() != null && question2.getText().toString().length() > 0) {
            String answer = question2.getText().toString();
            SecurityQuestionsDataProvider answeredQuestion = new SecurityQuestionsDataProvider();
            answeredQuestion.setQuestion("What was your first car?");
            answeredQuestion.setAnswer(answer);
            data.add(answeredQuestion);
        }
        if (question3.getText() != null && question3.getText().toString().length() > 0) {
            String answer = question3.getText().toString();
            SecurityQuestionsDataProvider answeredQuestion = new SecurityQuestionsDataProvider();
            answeredQuestion.setQuestion("What elementary school did you attend?");
            answeredQuestion.setAnswer(answer);
            data.add(answeredQuestion);
        }
        if (question4.getText() != null && question4.getText().toString().length() > 0) {
            String answer = question4.getText().toString();
            SecurityQuestionsDataProvider answeredQuestion = new SecurityQuestionsDataProvider();
            answeredQuestion.setQuestion("What is your mother's maiden name?");
            answeredQuestion.setAnswer(answer);
            data.add(answeredQuestion);
        }
        if (question5.getText() != null && question5.getText().toString().length() > 0) {
            String answer = question5.getText().toString();
            SecurityQuestionsDataProvider answeredQuestion = new SecurityQuestionsDataProvider();
            answeredQuestion.setQuestion("Name of the town where you were born?");
            answeredQuestion.setAnswer(answer);
            data.add(answeredQuestion);
        }
        // At least one field must be filled for anything to be saved; otherwise the stored data is
        // left as it was and a toast asks for an answer.
        if (data != null && data.size() > 0) {
            Gson gson = new Gson();
            String myJson = gson.toJson(data);

            SharedPreferences storedDetails = getSharedPreferences("SECURITY_QUESTIONS",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = storedDetails.edit();
            editor.putBoolean("IS_QUESTIONS_ANSWERED", true);
            editor.putString("SECURITY_QUESTIONS_DATA", myJson);
            // commit writes synchronously, so the answers are stored before finish runs.
            editor.commit();

            leftOnPurpose = 1;
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.please_answer),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
