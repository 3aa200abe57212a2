/*
 * Shows the user's saved notes in a two-column grid, reads them from a notes database under a base
 * path kept in preferences, and opens CreateUpdateNote to add or edit a note. On first run it adds
 * a starter note if the database is empty, and a delete button on each card removes that note from
 * the database and from the list. Each entry point (create, restart, add button, add menu item)
 * stores its action in picNoteRunnable and passes it through checkPermissionToExecute, which runs
 * it at once or after onRequestPermissionsResult. An int "displaynotes" in the "finish"
 * preferences marks whether leaving the screen was intended: 1 before going to the editor or back,
 * 0 otherwise. onStop, onRestart and checkClearTask use it to close the screen or route the next
 * launch through Splash1. The activity also shows a banner or native ad when the app object
 * reports no in-app purchase, and can listen for shakes that send the user to PassWordEntry.
 */
package com.fenletia.piclock.notes;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener only so the floating add button can be routed to onClick below;
 * initializeConstants registers it.
 */
public class DisplayNotes extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.lst_note)
    RecyclerView lst_note;
    @BindView(R.id.btn_add_note)
    FloatingActionButton btn_add_note;
    /**
     * Application object cast to YTD in initAds; its in-app and shake flags decide whether ads
     * load and whether shakes are watched, so it must be set before
     * checkAndInitializeShakeListener runs.
     */
    YTD myapp;
    List<NoteData> data;
    File mainDirectory;
    String databasePath;
    /**
     * Read from the "FakePassword" preferences, default "false1"; the value "true1" (any letter
     * case) switches every database path to the SafeBoxfake folder instead of SafeBox1.
     */
    String fake_state;
    SharedPreferences defaultNotePref;
    SharedPreferences.Editor defaultNotePrefEditor;
    /**
     * Pending action that waits for permission checks; each entry point overwrites it, so the
     * permission callback always runs whichever action was set last.
     */
    private Runnable picNoteRunnable;
    /**
     * Used below API 33, and also by onRestart and the dialog's retry button at any API level.
     */
    private String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Used on API 33 and above, where media read permissions take the place of the storage write
     * permission.
     */
    private String[] requiredPermissions33 = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * Request code shared by every permission request here; onRequestPermissionsResult matches
     * against it.
     */
    private int MULTIPLE_RUNTIME_PERMISSION = 786;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    /**
     * Values sent to CreateUpdateNote as the "MODE" extra: 0 for a new note, 1 to edit an existing
     * one.
     */
    int INSERT = 0, EDIT = 1;
    /**
     * Boxed Boolean set in onCreate; onResume and onPause unbox it, which is safe only because
     * onCreate always runs before them.
     */
    Boolean shake_state;
    @BindView(R.id.emptyNotes)
    TextView emptyNotes;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private RelativeLayout rlv;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Taken from the launching intent's "SWITCH_ADS" extra, and passed on to CreateUpdateNote in
     * the same extra, so the choice of native or banner ads follows the user between screens.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    HomeWatcher mHomeWatcher;
    /**
     * Guards loadAdaptiveBanner, because the global layout listener stays attached and fires on
     * every layout pass.
     */
    private boolean initialLayoutComplete = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer listener exists only when shake_state is true, so registering is
        // guarded the same way; onPause removes it, keeping sensor use to the foreground.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences finishpref = getSharedPreferences("finish",
                MODE_PRIVATE);
        // Missing key defaults to 2, which matches neither branch below, so a screen that never
        // wrote the flag is not closed by it.
        final int finishState = finishpref.getInt("displaynotes", 2);
        PowerManager mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen off the activity always finishes, whatever the flag says.
        if (!mPM.isScreenOn()) {
            finish();
        }
        // 0 means the user left without going to the editor or pressing back or up; the screen
        // closes and "cleartasknew" tells the next onCreate to restart through Splash1.
        if (finishState == 0) {
            System.out.println("Display Notes on Stop");
            SharedPreferences.Editor finisheditor = finishpref.edit();
            finisheditor.putBoolean("cleartasknew", true);
            finisheditor.apply();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: unregister only when a listener was created.
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences finishpref = getSharedPreferences("finish",
                MODE_PRIVATE);
        SharedPreferences.Editor finisheditor = finishpref.edit();
        // Resetting to 0 means a later onStop closes the screen unless a navigation path sets 1
        // first.
        finisheditor.putInt("displaynotes", 0);
        finisheditor.apply();
        picNoteRunnable = new Runnable() {
            @Override
            public void run() {
                displayNoteList();
            }
        };
        // Below API 23 there are no runtime permissions, so the list reloads at once; this path
        // checks the storage write permission even on API 33 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION, picNoteRunnable);
        } else {
            picNoteRunnable.run();
        }
    }

    /**
     * Called first in onCreate, before the layout is set, so a pending clear-task request goes
     * straight to Splash1.
     */
    private void checkClearTask() {
        SharedPreferences finishpref = getSharedPreferences("finish",
                MODE_PRIVATE);
        SharedPreferences.Editor finisheditor = finishpref.edit();
        // Clearing the flag before starting Splash1 lets it trigger only once.
        if (finishpref.getBoolean("cleartasknew", false)) {
            Intent i = new Intent(this, Splash1.class);
            finisheditor.putBoolean("cleartasknew", false);
            finisheditor.apply();
            // finish only marks the activity to close; the rest of this method and of onCreate
            // still runs.
            finish();
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Always leaves the flag at 0, so the default close-on-stop behaviour is on for each new
        // instance.
        finisheditor.putInt("displaynotes", 0);
        finisheditor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_note, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences finishpref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finisheditor = finishpref.edit();
        switch (item.getItemId()) {
            // Setting 1 before finishing keeps onStop from flagging the clear-task restart on an
            // intended exit.
            case android.R.id.home:
                finisheditor.putInt("displaynotes", 1);
                finisheditor.apply();
                finish();
                break;
            // Same flow as the floating add button in onClick: open the editor in INSERT mode
            // after the permission check.
            case R.id.add_note:
                picNoteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread makes the editor start on the main thread whichever thread
                        // runs the pending action.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences finishpref = getSharedPreferences("finish",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor finisheditor = finishpref.edit();
                                // Set to 1 so that when this screen stops for the editor, onStop
                                // does not finish it.
                                finisheditor.putInt("displaynotes", 1);
                                finisheditor.apply();
                                Intent intent = new Intent(DisplayNotes.this, CreateUpdateNote.class);
                                intent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                                intent.putExtra("title", "");
                                intent.putExtra("content", "");
                                intent.putExtra("MODE", INSERT);
                                startActivity(intent);
                            }
                        });
                    }
                };
                // API 33 and above check the media permissions, API 23 to 32 the storage write
                // permission, and older versions run the action directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkPermissionToExecute(requiredPermissions33, MULTIPLE_RUNTIME_PERMISSION, picNoteRunnable);
                    } else {
                        checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION, picNoteRunnable);

                    }
                } else {
                    picNoteRunnable.run();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so a pending clear-task request finishes this instance and
        // opens Splash1 before any view work.
        checkClearTask();
        Utils.langInit(this);
        setContentView(R.layout.display_notes);
        // Needs the layout, since it finds ad_layout, and sets myapp, which
        // checkAndInitializeShakeListener reads later.
        initAds();
        // Binding must come before the next three calls, which use the bound button, toolbar and
        // list.
        ButterKnife.bind(this);
        initializeConstants();
        setUpToolbarConstants();
        setUpLayoutManager();
        checkAndInitializeShakeListener();
        // The first display of the list waits for the permission check; if a request is shown,
        // onRequestPermissionsResult runs this action.
        picNoteRunnable = new Runnable() {
            @Override
            public void run() {
                displayNoteList();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermissionToExecute(requiredPermissions33, MULTIPLE_RUNTIME_PERMISSION, picNoteRunnable);
            } else {
                checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION, picNoteRunnable);

            }
        } else {
            picNoteRunnable.run();
        }
        // Started on create and stopped in onDestroy.
        setUpHomeWatcher();
    }

    private void setUpHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            // Both callbacks are empty, so a home press starts no action from this activity.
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
        // Null check covers a destroy that comes before setUpHomeWatcher has run.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    private void initAds() {
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);
        myapp = (YTD) getApplicationContext();
        // Ads load only when the app object reports no in-app purchase; otherwise rlv and adView
        // stay null.
        if (!myapp.isIn_app()) {
            setUpAdsNew();
        }
    }

    /**
     * Called only from the first global layout pass, so rlv has a measured width by the time
     * getAdSize reads it.
     */
    private void loadAdaptiveBanner() {
        String bannerAdUnitId = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(bannerAdUnitId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        int adWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // Uses the ad container's width, not the window's, so the banner fits the layout it
            // sits in.
            float adWidthPixels = rlv.getWidth();

            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }

            float density = getResources().getDisplayMetrics().density;
            // Pixel width is turned into dp, the unit the adaptive banner size takes; for example
            // a 1080 px container at density 2.75 gives 1080 / 2.75 = 392.7, cast down to 392.
            adWidth = (int) (adWidthPixels / density);

            // The SDK works out the banner height for the current orientation from this width.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            // Before API 30 the full display width in pixels is used, turned into dp the same way.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            adWidth = (int) (outMetrics.widthPixels / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    private void setUpAdsNew() {
        // rlv is found here so the native path can fill it too; initBannerAds finds it again for
        // itself.
        rlv = findViewById(R.id.ad_layout);
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
        } else {
            initBannerAds();
        }
    }

    /**
     * Builds an AdLoader whose callback inflates ad_app_install, fills it through
     * populateNativeBannerAdView and swaps it into rlv.
     */
    private void initNativeAds() {
        String ad_unit_id = getResources().getString(R.string.native_ads_unit_id);
        AdLoader.Builder builder = new AdLoader.Builder(this, ad_unit_id);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Replace the contents of the ad container with the populated native ad layout.
                        View nativeAdLayout = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                        NativeAdView adView = nativeAdLayout.findViewById(R.id.nativeAdView);
                        populateNativeBannerAdView(nativeAd, adView);
                        rlv.removeAllViews();
                        rlv.addView(nativeAdLayout);
                    }
                });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Fall back to a banner ad.
                if (IS_NATIVE_ADS_ENABLED) {
                    initBannerAds();
                }
            }

            @Override
            public void onAdClicked() {
            }
        }).build();
        // Load the native ad
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates a new AdView, adds it to rlv, and waits for the first layout before asking for an ad
     * so the width in getAdSize is known.
     */
    private void initBannerAds() {
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Mirrors the native loader's fallback: a failed banner tries a native ad only
                // when banner was the first choice.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        // The listener is never removed; initialLayoutComplete keeps later layout passes from
        // loading again.
        rlv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Load the banner only once, after the first layout pass
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    loadAdaptiveBanner();
                }
            }
        });
    }

    /**
     * Each asset view must be registered with the NativeAdView before setNativeAd so the SDK can
     * track it; missing text assets are hidden with INVISIBLE, keeping their space, while a
     * missing icon uses GONE.
     */
    private void populateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {

        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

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
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon is shown only when the ad supplies one, and is filled from its drawable.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store views end up GONE in both branches, so they never show.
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

        // The star rating view ends up INVISIBLE in both branches, so it never shows but keeps its
        // space.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        // Tell the SDK that the native ad view has been populated with this ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a standard-size BANNER AdView with a fixed unit id and adds it to ad_layout.
     */
    private void SetupAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        ad_layout.addView(adView);
    }

    /**
     * Sets up the base notes directory, the folder choice and the starter-note flag used later by
     * displayNoteList.
     */
    private void initializeConstants() {
        SharedPreferences currentPathPref = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        // The "PATH" entry must have been stored beforehand: with no entry mainPath is null and
        // new File throws NullPointerException.
        String mainPath = currentPathPref.getString("PATH", null);
        mainDirectory = new File(mainPath);
        fake_state = getSharedPreferences("FakePassword", MODE_PRIVATE)
                .getString("checkfake", "false1");
        // Requires ButterKnife.bind to have run, since btn_add_note is a bound view.
        btn_add_note.setOnClickListener(this);
        defaultNotePref = getSharedPreferences("DefaultNote", MODE_PRIVATE);
        // The editor is kept in a field and reused by displayNoteList to clear the starter-note
        // flag.
        defaultNotePrefEditor = defaultNotePref.edit();
    }

    private void setUpToolbarConstants() {
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subTitle = getResources().getString(R.string.displayNotesToolbarSubtitle);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Creates the sensor manager and listener only when the app object's shake flag is on;
     * otherwise both stay null and onResume and onPause skip them.
     */
    private void checkAndInitializeShakeListener() {
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    Intent pwd_intent = new Intent(DisplayNotes.this, PassWordEntry.class);
                    pwd_intent.putExtra("NEED_TO_CLOSE_APP", true);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // PassWordEntry starts fresh with nothing behind it.
                    pwd_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(pwd_intent);
                }
            });
        }
    }

    private void setUpLayoutManager() {
        // Two columns; rows fill left to right.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        lst_note.setLayoutManager(layoutManager);
    }

    /**
     * Finds the database folder, adds a starter note on first run if the database is empty, then
     * loads every note and attaches a new adapter.
     */
    private void displayNoteList() {

        // The same test and folder names are repeated in the delete handler; both must stay in
        // step or deletes would hit a different database.
        if (fake_state.equalsIgnoreCase("true1")) {
            File databaseDir = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Database");
            if (!databaseDir.exists()) {
                databaseDir.mkdirs();
            }
            // databasePath ends with a separator, so NoteDBHelper receives a directory prefix.
            databasePath = databaseDir.getAbsolutePath() + File.separator;
        } else {
            File databaseDir = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Database");
            if (!databaseDir.exists()) {
                databaseDir.mkdirs();
            }
            databasePath = databaseDir.getAbsolutePath() + File.separator;
        }

        // Defaults to true, so the check below runs until a first pass succeeds and stores false.
        boolean checkDbData = defaultNotePref.getBoolean("Default_Note_Saved", true);
        System.out.println("checkDbData : " + checkDbData);
        // Whether or not a note is added, the flag is set to false, so the starter note is added
        // at most once even if the user later deletes every note.
        if (checkDbData) {
            NoteDBHelper dbHelper = new NoteDBHelper(this, databasePath);
            dbHelper.createDB();
            dbHelper.openDB();
            List<NoteData> notes = dbHelper.getAllNotes();
            System.out.println("checkDbData : " + notes.size());
            if (notes != null) {
                if (notes.size() > 0) {
                    dbHelper.close();
                    defaultNotePrefEditor.putBoolean("Default_Note_Saved", false);
                    defaultNotePrefEditor.commit();
                } else {
                    // Pattern gives hours:minutes:seconds, then a comma and day-month-year, stored
                    // as the note's time.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss, dd-MM-yyyy");
                    Date currentDate = new Date();
                    String formatted_date = sdf.format(currentDate);
                    // The last two arguments are the literal text "null", not Java null.
                    dbHelper.insertNote(formatted_date, "My First Note", "My note here.", "null", "null");
                    dbHelper.close();
                    defaultNotePrefEditor.putBoolean("Default_Note_Saved", false);
                    defaultNotePrefEditor.commit();
                }
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss, dd-MM-yyyy");
                Date currentDate = new Date();
                String formatted_date = sdf.format(currentDate);
                dbHelper.insertNote(formatted_date, "My First Note", "My note here.", "null", "null");
                dbHelper.close();
                defaultNotePrefEditor.putBoolean("Default_Note_Saved", false);
                defaultNotePrefEditor.commit();
            }
        }
        // Fills the data field; the adapter below keeps that same list, so deletes that change
        // object_list also change data.
        getAllNotes(databasePath);
        BaseAdapter baseAdapter = new BaseAdapter(this, data);
        lst_note.setAdapter(baseAdapter);
    }

    /**
     * Opens a new helper, reads all notes into data, and sets the empty-state label before closing
     * the helper.
     */
    public void getAllNotes(String databasePath) {
        NoteDBHelper dbHelper = new NoteDBHelper(this, databasePath);
        // createDB is called before openDB on every helper here; opening depends on the database
        // existing.
        dbHelper.createDB();
        dbHelper.openDB();
        data = dbHelper.getAllNotes();
        // Shows the empty-state text only when there are no notes; getItemCount keeps it in step
        // after deletes.
        if (data.size() > 0)
            emptyNotes.setVisibility(View.INVISIBLE);
        else
            emptyNotes.setVisibility(View.VISIBLE);
        dbHelper.close();
    }

    /**
     * Runs the action now if the permission is already granted, otherwise asks for it and leaves
     * the action to onRequestPermissionsResult.
     */
    private void checkPermissionToExecute(String[] permissions, int requestCodeUniqueValue, Runnable runnable) {
        // Only the first permission in the array is checked; if it is granted, the others are not
        // asked for.
        boolean permissionRequired = ContextCompat.checkSelfPermission(this,
                permissions[0]) != PackageManager.PERMISSION_GRANTED;
        if (permissionRequired) {
            // Shows the system dialog for the whole array under the given request code.
            requestPermissions(permissions, requestCodeUniqueValue);

        } else {
            runnable.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The retry dialog appears only for the storage write request; the media permission
        // requests of API 33 and above go to the last branch.
        if (requestCode == MULTIPLE_RUNTIME_PERMISSION && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                picNoteRunnable.run();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                picNoteRunnable.run();
            } else {
                String title = getResources().getString(R.string.displayNotes_dialogTitle);
                String msg = getResources().getString(R.string.displayNotes_dialogMessage);
                String dialog_retry = getResources().getString(R.string.displayNotes_dialogRetryButton);
                String dialog_exit = getResources().getString(R.string.displayNotes_dialogExitButton);
                // Not cancelable, so the user must either retry the request or exit the screen.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setTitle(title)
                        .setCancelable(false)
                        .setPositiveButton(dialog_retry,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Retry always requests the storage write permission, and
                                        // the result comes back to this method.
                                        checkPermissionToExecute(requiredPermissions, MULTIPLE_RUNTIME_PERMISSION, picNoteRunnable);
                                    }
                                })
                        .setNegativeButton(dialog_exit,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            picNoteRunnable.run();
        }
    }

    /**
     * Binds each note to a card showing its time and title; a tap opens the editor and the delete
     * icon removes the note after a confirm dialog.
     */
    private class BaseAdapter extends RecyclerView.Adapter<BaseHolder> {
        List<NoteData> object_list;
        Context context;

        public BaseAdapter(Context context, List<NoteData> notes) {
            super();
            this.context = context;
            // Keeps the caller's list, not a copy, so removal here also changes the activity's
            // data field.
            object_list = notes;
        }

        @NonNull
        @Override
        public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with no parent, so the row's root layout parameters are not applied from
            // the RecyclerView.
            View view = inflater.inflate(R.layout.display_note_row, null);
            return new BaseHolder(view);
        }

        /**
         * Each click handler captures the position at bind time; after a delete,
         * notifyDataSetChanged rebinds every row so the captured positions match the list again.
         */
        @Override
        public void onBindViewHolder(@NonNull BaseHolder holder, final int position) {
            // view binding
            holder.txt_time.setText(object_list.get(position).time);
            holder.txt_title.setText(object_list.get(position).title);
            // Time, title and the card itself each open the same editor with this note's title and
            // content in EDIT mode.
            holder.txt_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences finishpref = getSharedPreferences("finish",
                            MODE_PRIVATE);
                    SharedPreferences.Editor finisheditor = finishpref.edit();
                    // Set to 1 so onStop keeps this screen alive while the editor is open.
                    finisheditor.putInt("displaynotes", 1);
                    finisheditor.apply();

                    String title = object_list.get(position).title;
                    String content = object_list.get(position).content;

                    Intent intent = new Intent(v.getContext(), CreateUpdateNote.class);
                    intent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    intent.putExtra("MODE", EDIT);
                    v.getContext().startActivity(intent);
                }
            });

            holder.txt_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences finishpref = getSharedPreferences(
                            "finish", MODE_PRIVATE);
                    SharedPreferences.Editor finisheditor = finishpref
                            .edit();
                    finisheditor.putInt("displaynotes", 1);
                    finisheditor.apply();

                    String title = object_list.get(position).title;
                    String content = object_list.get(position).content;

                    Intent intent = new Intent(v.getContext(), CreateUpdateNote.class);
                    intent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    intent.putExtra("MODE", EDIT);
                    v.getContext().startActivity(intent);
                }
            });

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences finishpref = getSharedPreferences("finish", MODE_PRIVATE);
                    SharedPreferences.Editor finisheditor = finishpref.edit();
                    finisheditor.putInt("displaynotes", 1);
                    finisheditor.apply();

                    String title = object_list.get(position).title;
                    String content = object_list.get(position).content;

                    Intent intent = new Intent(v.getContext(), CreateUpdateNote.class);
                    intent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    intent.putExtra("MODE", EDIT);
                    v.getContext().startActivity(intent);
                }
            });

            // Asks for confirmation first; nothing changes unless the positive button is pressed.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    String db_path;
                                    // Rebuilds the same database folder as displayNoteList using
                                    // "/" strings, which on Android give the same path as
                                    // File.separator.
                                    if (fake_state.equalsIgnoreCase("true1")) {
                                        File databaseDir = new File(mainDirectory.toString() + "/SafeBoxfake" + "/Database");
                                        if (!databaseDir.exists()) {
                                            databaseDir.mkdirs();
                                        }
                                        db_path = databaseDir.getAbsolutePath() + File.separator;
                                    } else {
                                        File databaseDir = new File(mainDirectory.toString() + "/SafeBox1" + "/Database");
                                        if (!databaseDir.exists()) {
                                            databaseDir.mkdirs();
                                        }
                                        db_path = databaseDir.getAbsolutePath() + File.separator;
                                    }
                                    NoteDBHelper dbHelper = new NoteDBHelper(DisplayNotes.this, db_path);
                                    dbHelper.createDB();
                                    dbHelper.openDB();
                                    // The row is removed from the database first, then from the
                                    // shared list, so the screen never shows a note that is no
                                    // longer stored.
                                    dbHelper.deleteNote(object_list.get(position));
                                    dbHelper.close();
                                    object_list.remove(position);
                                    // A full refresh rather than a single-item removal, so every
                                    // row is rebound with its new position.
                                    notifyDataSetChanged();
                                    break;


                                case DialogInterface.BUTTON_NEGATIVE:

                                    break;
                            }
                        }
                    };
                    String msg = getResources().getString(R.string.delete_msg);
                    String yes = getResources().getString(R.string.dialog_yes);
                    String no = getResources().getString(R.string.dialog_no);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(msg).setPositiveButton(yes, dialogClickListener)
                            .setNegativeButton(no, dialogClickListener).show();
                }
            });
        }

        /**
         * Also updates the empty-state label, so deleting the last note shows it without
         * reloading.
         */
        @Override
        public int getItemCount() {
            if (object_list.size() > 0) {
                emptyNotes.setVisibility(View.INVISIBLE);
            } else {
                emptyNotes.setVisibility(View.VISIBLE);
            }
            return object_list.size();
        }
    }

    /**
     * Holds the row's time and title text, the clickable card layout and the delete icon, found
     * once per inflated row.
     */
    private class BaseHolder extends RecyclerView.ViewHolder {
        public TextView txt_time, txt_title;
        public LinearLayout card;
        public ImageView delete;

        public BaseHolder(View itemView) {
            super(itemView);
            // view binding
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_title = itemView.findViewById(R.id.txt_title);
            card = itemView.findViewById(R.id.card_item_note);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_note:
                // Identical to the add_note menu action: after the permission check, open the
                // editor in INSERT mode with empty title and content.
                picNoteRunnable = new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences finishpref = getSharedPreferences("finish",
                                        MODE_PRIVATE);
                                SharedPreferences.Editor finisheditor = finishpref.edit();
                                finisheditor.putInt("displaynotes", 1);
                                finisheditor.apply();
                                Intent intent = new Intent(DisplayNotes.this, CreateUpdateNote.class);
                                intent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                                intent.putExtra("title", "");
                                intent.putExtra("content", "");
                                intent.putExtra("MODE", INSERT);
                                startActivity(intent);
                            }
                        });
                    }
                };
                // Same version split as the menu action: media permissions on API 33 and above,
                // storage write on API 23 to 32.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkPermissionToExecute(requiredPermissions33,MULTIPLE_RUNTIME_PERMISSION,picNoteRunnable);
                    } else {
                        checkPermissionToExecute(requiredPermissions,MULTIPLE_RUNTIME_PERMISSION,picNoteRunnable);
                    }
                } else {
                    picNoteRunnable.run();
                }
                break;

            default:
                break;
        }
    }

    /**
     * super.onBackPressed already finishes the activity; the flag is then set to 1 so onStop
     * treats the exit as intended.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences finishpref = getSharedPreferences("finish",
                MODE_PRIVATE);
        SharedPreferences.Editor finisheditor = finishpref.edit();
        finisheditor.putInt("displaynotes", 1);
        finisheditor.apply();
        finish();
    }
}
