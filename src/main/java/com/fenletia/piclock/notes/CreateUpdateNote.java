/*
 * Edits one text note, creating it when the intent's "MODE" is 0 or updating it when it is 1, in a
 * note database whose folder depends on whether the fake password state is active. Save and back
 * both go through saveNote or a save/discard dialog, and saving needs a non-empty title and
 * content. A shared "finish" preferences file coordinates closing: onRestart marks the note screen
 * with 0, save or discard marks it 1, and a stop while still 0 finishes the activity. Ads load
 * unless the app reports the in-app purchase, native or banner per an intent flag, each falling
 * back once to the other. A shake, or the screen going off, sends the user to PassWordEntry.
 */
package com.fenletia.piclock.notes;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateUpdateNote extends AppCompatActivity {
/**
 * title and content keep the values passed in by the caller; they are later compared with the
 * edited fields and, for title, used as the key of a renamed note.
 */
String title,content,databasePath,fake_state;
    File mainDirectory;
    FileProvider fileProvider;
    @BindView(R.id.txt_title)
    EditText txt_title;
    @BindView(R.id.txt_content)
    EditText txt_content;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * From the "MODE" extra, -1 when absent; saveNote inserts on 0, updates on 1 and writes
     * nothing for any other value.
     */
    int mode;
    /**
     * Boxed value filled in onCreate; onResume and onPause unbox it, so it must be set before
     * either runs.
     */
    Boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    YTD myapp;
    private AdView adView;
    private RelativeLayout rlv;
    /**
     * Keeps the banner load to the first global layout pass, since the listener fires again on
     * every later layout.
     */
    private boolean initialLayoutComplete = false;
    HomeWatcher mHomeWatcher;
    /**
     * Taken from the "SWITCH_ADS" extra; also read by both ad failure handlers to stop the
     * fallback from looping.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * The accelerometer listener is registered only while in the foreground and only when the
     * shake setting was on at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state){
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);

        }
    }
    @Override
    protected void onPause() {
        if (shake_state){
            mSensorManager.unregisterListener(mSensorListener);
        }

        super.onPause();
    }

    /**
     * finishState defaults to 2 when never written, which neither closes nor marks anything.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefs = this.getSharedPreferences("finish",Context.MODE_PRIVATE);
        int finishState = prefs.getInt("createupdatenote",2);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        // Screen off while this screen stops: finish it and open PassWordEntry in a cleared new
        // task, flagged to close the app.
        if(isScreenOn == false){
            Intent pwIntent = new Intent(this, PassWordEntry.class);
            pwIntent.putExtra("NEED_TO_CLOSE_APP",true);
            pwIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(pwIntent);
        }
        //CLEAR ALL ACTIVITIES ON STOP STATE
        if (finishState == 0){
            // Reached only when onRestart wrote 0 and neither save nor discard has set 1 since;
            // records "cleartasknew" true in the shared file before finishing.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cleartasknew",true);
            editor.apply();
            finish();
        }
    }

    /**
     * Returning from the background marks this screen with 0, so the next stop finishes it unless
     * the user saves or discards first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences prefs = this.getSharedPreferences("finish",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("createupdatenote",0);
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.note_menu,menu);
        return true;
    }

    /**
     * The toolbar up arrow mirrors onBackPressed: an existing title with unchanged content closes
     * directly, otherwise the save/discard dialog appears.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences prefs = this.getSharedPreferences("finish",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        switch (item.getItemId()){
            case android.R.id.home:
        String title=txt_title.getText().toString();
        NoteDBHelper noteDBHelper=new NoteDBHelper(this,databasePath);
        noteDBHelper.createDB();
        noteDBHelper.openDB();
        boolean titleExist=noteDBHelper.CheckTitleExist(title);
        // A title not found in the database counts as unsaved work, e.g. a new note or an edited
        // title.
        if (titleExist==true){
            String content=txt_content.getText().toString();
            if (!this.content.equals(content)){
                        executeBackPress();
            }else{finish();}
        }else{
                        executeBackPress();
                        }
                break;
            case R.id.save_note:
                saveNote();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters: the intent extras must be read before the fields are filled, initAds sets
     * myapp, which the shake setup reads, and the toolbar is only usable after ButterKnife.bind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreviousActivityIntent();
        Utils.langInit(CreateUpdateNote.this);
        setContentView(R.layout.create_update_note);
        initAds();
        ButterKnife.bind(this);
        setUpToolbarConstants();
        initializeConstants();
        checkAndInitializeShakeListener();
        setUpHomeWatcher();
    }

    /**
     * Either home press only records "cleartasknew" true in the "finish" file; the watcher is
     * stopped in onDestroy.
     */
    private void setUpHomeWatcher() {
        {
            mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

                @Override
                public void onHomePressed() {
                    SharedPreferences sharedPreferences = getSharedPreferences("finish", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("cleartasknew", true);
                    editor.apply();

                }

                @Override
                public void onHomeLongPressed() {
                    SharedPreferences sharedPreferences = getSharedPreferences("finish", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("cleartasknew", true);
                    editor.apply();
                }
            });
            mHomeWatcher.startWatch();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null)  mHomeWatcher.stopWatch();

    }

    private void getPreviousActivityIntent() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        mode = getIntent().getIntExtra("MODE", -1);
    }

    /**
     * The application object is cast to YTD; when it reports the in-app purchase, no ad container
     * is filled at all.
     */
    private void initAds() {
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS",false);
        myapp = (YTD) getApplicationContext();
        if (!myapp.isIn_app()){
            setUpAdsNew();
        }
    }

    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);
        if (IS_NATIVE_ADS_ENABLED)
        {
            initNativeAds();
        }
        else
        {
            initBannerAds();
        }
    }

    /**
     * A loaded native ad replaces whatever ad_layout holds. On failure the banner is tried only
     * when native was the first choice, so a banner that already failed is not retried.
     */
    private void initNativeAds() {
        String admobNativeAdsId = getResources().getString(R.string.native_ads_unit_id);
        AdLoader.Builder builder = new AdLoader.Builder(this, admobNativeAdsId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Inflated without a parent; it is added to the container once populated.
                View adLayout = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAdView adView = adLayout.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(ad, adView);
                rlv.removeAllViews();
                rlv.addView(adLayout);
            }
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (IS_NATIVE_ADS_ENABLED){ initBannerAds(); }
                    }
                    @Override
                    public void onAdClicked() {
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

        /**
         * The banner view is added to ad_layout at once but loaded only after the first layout
         * pass, when the container has a width for getAdSize. On failure, native is tried only
         * when banner was the first choice, so neither path calls the other more than once.
         */
        private void initBannerAds() {
                adView = new AdView(this);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if(!IS_NATIVE_ADS_ENABLED)
                        {
                            initNativeAds();
                        }
                    }
                });
                rlv = findViewById(R.id.ad_layout);
                rlv.addView(adView);
                rlv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadAdaptiveBanner();
                        }
                    }
                });
    }

    /**
     * Registers each asset view with the NativeAdView, fills the text and icon, hides parts the ad
     * lacks, and only then binds the ad with setNativeAd.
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
        // Missing body or call-to-action leaves its space reserved with INVISIBLE; a missing icon
        // is removed from layout with GONE.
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
            System.out.println("callActionText : "+callActionText);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Price and store views end up GONE whether or not the ad supplies them, and the star
        // rating is always INVISIBLE.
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
     * Called once from the first global layout; the adaptive size must be set before loadAd.
     */
    private void loadAdaptiveBanner() {
        String bannerAdsId = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(bannerAdsId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * The adaptive banner width is in density-independent pixels: physical width divided by
     * density, e.g. 1080 px at density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        int adWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            float widthPixels = rlv.getWidth();
            // A container not yet measured reports 0, so the full window width is used instead.
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            adWidth = (int) (widthPixels / density);
        } else {
            // Before API level 30 the whole display width is always used, not the container width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            adWidth = (int) (widthPixels / density);
            System.out.println("adWidth : "+adWidth);
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void SetupAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.loadAd(new AdRequest.Builder().build());
        RelativeLayout adContainer = findViewById(R.id.ad_layout);
        adContainer.addView(adView);
    }

    private void setUpToolbarConstants() {
        String appName = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(appName);
        String editNotes = getResources().getString(R.string.editNote);
        toolbar.setSubtitle(editNotes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The database folder comes from the "PATH" value in "CURRENT_PATH" plus SafeBox1/Database, or
     * SafeBoxfake/Database when the fake state is on; it is created if absent, and databasePath
     * keeps a trailing separator for NoteDBHelper.
     */
    private void initializeConstants() {
        final String PREF_NAME = "CURRENT_PATH";
        final String PATH = "PATH";
        SharedPreferences currentPathPrefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mainDirectory = new File(currentPathPrefs.getString(PATH, null));
        SharedPreferences prefs = getSharedPreferences("FakePassword", MODE_PRIVATE);
        // Stored as the strings "true1"/"false1", and only "true1", in any case, selects the fake
        // folder; an unset value reads as "false1".
        fake_state = prefs.getString("checkfake", "false1");
        txt_title.setText(title);
        txt_content.setText(content);
        File databaseDir= new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Database");
        if(fake_state.equalsIgnoreCase("true1")){
            File fakeDatabaseDir= new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Database");
            if (fakeDatabaseDir.exists() == false) {
                fakeDatabaseDir.mkdirs();
            }
            databasePath= fakeDatabaseDir.getAbsolutePath()+File.separator;
        }
        else{
            if (databaseDir.exists() == false) {
                databaseDir.mkdirs();
            }
            databasePath=databaseDir.getAbsolutePath()+File.separator;
        }
        System.out.println("databasePath : "+databasePath);
    }

    /**
     * The shake setting is read once from the application here; the listener is then attached and
     * detached by onResume and onPause.
     */
    private void checkAndInitializeShakeListener() {
        shake_state = myapp.isShake_state();
        if (shake_state){
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    // A shake clears the task and opens PassWordEntry flagged to close the app,
                    // the same exit as a stop with the screen off.
                    Intent pwIntent = new Intent(CreateUpdateNote.this, PassWordEntry.class);
                    pwIntent.putExtra("NEED_TO_CLOSE_APP",true);
                    pwIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                    finish();
                    startActivity(pwIntent);
                }
            });
        }
    }

    /**
     * Marks the screen as handled (1) before validation, so even a rejected save keeps onStop from
     * finishing it. With both fields filled it writes per mode, shows a success toast and
     * finishes; otherwise it only shows the empty-field toast.
     */
    public void saveNote() {
        SharedPreferences prefs = this.getSharedPreferences("finish",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt("createupdatenote",1);
        editor.apply();
        // Timestamp pattern is hours:minutes:seconds, then day-month-year, in 24-hour time.
        String dateTime = new SimpleDateFormat("HH:mm:ss, dd-MM-yyyy").format(new Date());
        String title=txt_title.getText().toString();
        String content=txt_content.getText().toString();
        if (!title.isEmpty()&&!content.isEmpty()){
        NoteDBHelper noteDBHelper=new NoteDBHelper(CreateUpdateNote.this,databasePath);
        noteDBHelper.createDB();
        noteDBHelper.openDB();
        if(mode == 0){
            // The two trailing arguments are the literal string "null", not Java null.
            noteDBHelper.insertNote(dateTime,title,content,"null","null");
        }else if(mode == 1) {
            // Update picks a method from what this note keeps: both changed rewrites the row keyed
            // by the original title; an unchanged title updates its content; an unchanged content
            // updates its title; nothing changed writes nothing.
            boolean titleExist = noteDBHelper.CheckTitleExist(title) && title.equals(this.title);
            boolean contentExist = noteDBHelper.CheckContentExist(content) && content.equals(this.content);
            if (titleExist == false && contentExist == false) {
                System.out.println("Both title and content not existed inside database");
                System.out.println("Previous title : "+this.title);
                System.out.println("New title : "+title);
                noteDBHelper.updateContentAndTitleNote(dateTime,title,content,"null","null",this.title);
            } else if (titleExist == true && contentExist == false) {
                noteDBHelper.updateContentNote(dateTime,title,content,"null","null");
            } else if (titleExist == false && contentExist == true) {
                noteDBHelper.updateTitleNote(dateTime,title,content,"null","null");
            }
        }
        Toast toast=Toast.makeText(CreateUpdateNote.this,getResources().getString(R.string.success_saved),Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();
            finish();
        }
        else{
            Toast toast=Toast.makeText(CreateUpdateNote.this,getResources().getString(R.string.toast_message_empty_field),Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toast.show();

        }
    }

    /**
     * Unchanged content under an existing title closes normally; an unknown title or any content
     * change opens the save/discard dialog.
     */
    @Override
    public void onBackPressed() {
        String title=txt_title.getText().toString();
        NoteDBHelper noteDBHelper=new NoteDBHelper(this,databasePath);
        noteDBHelper.createDB();
        noteDBHelper.openDB();
        boolean titleExist=noteDBHelper.CheckTitleExist(title);
        if (titleExist==true){
            String content=txt_content.getText().toString();
            if (!this.content.equals(content)){
                executeBackPress();
            }else{super.onBackPressed();}
        }else{
            executeBackPress();
        }
}
    /**
     * The dialog cannot be cancelled, so one button must be chosen; the positive button is
     * labelled discard and the negative one save.
     */
    private void executeBackPress(){
        String alert = getResources().getString(R.string.save_note_dialog_title);
        String alert_msg = getResources().getString(R.string.save_note_dialog_msg);
        String discard = getResources().getString(R.string.save_note_dialog_discard);
        String save = getResources().getString(R.string.save_note_dialog_save);
        new AlertDialog.Builder(CreateUpdateNote.this)
                .setTitle(alert)
                .setMessage(alert_msg)
                .setTitle(alert)
                .setCancelable(false)
                .setPositiveButton(discard,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discard marks the screen as handled (1) so the stop that follows does
                        // not treat it as backgrounded, then closes without writing.
                        dialog.dismiss();
                        SharedPreferences prefs = CreateUpdateNote.this.getSharedPreferences("finish",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=prefs.edit();
                        editor.putInt("createupdatenote",1);
                        editor.apply();
                        finish();
                    }
                })
                .setNegativeButton(save,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes only if both fields are filled; otherwise the empty-field toast
                        // shows and the user stays on the screen.
                        saveNote();
                    }
                })
                .show();
    }





}
