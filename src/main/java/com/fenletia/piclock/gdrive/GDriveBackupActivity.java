/*
 * Lets a user sign in with a Google account, zip the app's storage folder into a named backup on
 * Google Drive, list those backups, restore one into the same folder, or delete one. onCreate sets
 * up ads, the toolbar, the views and the shake listener, then checkUserLoggedInOrNot shows either
 * the signed-out panel or the signed-in panel; a sign-in returns through onActivityResult and
 * handleSignInResult and runs that check again. A backup passes through showBacknameDialog,
 * BackupFilesAsync, prepareBackupFiles and UploadingFileToGoogleDrive, and a restore passes
 * through executeBackupDownload, RestoreFilesAsync and downloadBackup, while the application
 * object forwards transfer percentages to uploadProgress and downloadProgress.
 * GDRIVE_BACKUP_EXECUTED and IS_DOWNLOADING_STARTED are checked before a backup or restore starts,
 * and the "finish" preferences carry gdriveMode and cleartasknew between lifecycle callbacks to
 * decide whether the app restarts from Splash1.
 */
package com.fenletia.piclock.gdrive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.card.MaterialCardView;
import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.fenletia.piclock.R;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.activities.Zipunzip;
import com.fenletia.utilities.CircleImageViewNew;
import com.fenletia.utilities.GDriveDownloadProgressListener;
import com.fenletia.utilities.GDriveUploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Implements both Drive progress listener interfaces so the application object can push
 * percentages here; checkUserLoggedInOrNot, onClick and the row click handler register this
 * instance on YTD before any transfer starts.
 */
public class GDriveBackupActivity extends AppCompatActivity implements View.OnClickListener , GDriveUploadProgressListener, GDriveDownloadProgressListener {

  /**
   * Rebuilt by buildGoogleSignInClient on every logIn and logOut call, so it is null until one of
   * them runs.
   */
  private GoogleSignInClient mGoogleSignInClient;
  /**
   * Passed to startActivityForResult in logIn; onActivityResult forwards a result to
   * handleSignInResult only when it carries this code and RESULT_OK.
   */
  private static final int REQUEST_CODE_SIGN_IN = 555;
  MaterialCardView gDriveLogin;
  YTD myapp;
  /**
   * A boxed value copied from the application in initViews and unboxed in onResume, onPause and
   * checkAndInitializeShakeListener, so it must be assigned before any of those run or unboxing
   * null throws.
   */
  Boolean shake_state;
  private SensorManager mSensorManager;
  private ShakeEventListener mSensorListener;
  LinearLayout driveContainer;
  CircleImageViewNew profileImage;
  private TextView userEmailTV , noRecentBackupTV , backup_restore_label;
  ImageView driveLogout;
  Toolbar toolbar;
  LinearLayout gdriveHomeContainer;
  private LinearLayout logoutContiner  , progressContainer;
  private RecyclerView recentBackupRecyclerView;
  RecentBackupAdapter recentBackupAdapter;
  private MaterialCardView gdriveBackupBtn;
  private Button gdriveLogoutBtn;
  /**
   * Root folder read from the CURRENT_PATH preferences; it is both the folder zipped for a backup
   * and the folder a restore copies into.
   */
  private File mainDirectory;
  private SeekBar progressSeekBar;
  private TextView progressPercentageTV;
  private SwitchCompat includePhotoSwitch , includeVideoSwitch , includeAudioSwitch , includeNoteSwitch , includeDocumentSwitch;

  /**
   * True from the moment a named backup starts until its upload succeeds or fails, or until
   * zipping throws; the backup button and the backup rows refuse to act while it is set.
   */
  private boolean GDRIVE_BACKUP_EXECUTED = false;

  /**
   * Name typed in showBacknameDialog and given to uploadFile; it is kept after a failed upload so
   * a retry reuses the same name.
   */
  private String backupName;
  private ProgressBar progress_bar;
  /**
   * Set by any upload failure and cleared on upload success; while set, executeGDriveBackup skips
   * the name dialog and prepareBackupFiles uploads the zip already in the cache instead of zipping
   * again.
   */
  private boolean IS_USER_RECOVERABLE_AUTH_ERROR = false;
  /**
   * True from the restore confirmation until downloadBackup finishes or fails; it blocks new
   * backups, restores and deletes while set.
   */
  private boolean IS_DOWNLOADING_STARTED = false;
  /**
   * Null while signed out; built once per account in checkUserLoggedInOrNot or checkLogin and
   * reset to null by logOut, and every Drive method here returns early while it is null.
   */
  private DriveServiceHelper mDriveServiceHelper;
  private ScrollView driveContainerScrollView;



  // Ads
  private RelativeLayout rlv;
  private AdView adView;
  /**
   * Read from the SWITCH_ADS intent extra; it picks native or banner as the first ad format and
   * also stops the two fallback listeners from calling each other in a loop.
   */
  private boolean IS_NATIVE_ADS_ENABLED = false;
  /**
   * Makes the global layout listener load the banner only once, on the first layout pass when the
   * ad container has a measured width.
   */
  private boolean initialLayoutComplete = false;

  @Override
  protected void onResume() {
    super.onResume();
    // Registered here and removed in onPause, so the accelerometer is only sampled while this
    // screen is in the foreground.
    if (shake_state) {
      mSensorManager.registerListener(mSensorListener,
              mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
              SensorManager.SENSOR_DELAY_UI);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Keeps the display from timing out while this window is in front, which also keeps onStop's
    // screen-off branch from firing during an idle transfer.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Runs before the layout is set so an activity flagged by the previous onStop can hand over to
    // Splash1 straight away.
    checkClearTask();

    Utils.langInit(this);
    setContentView(R.layout.enable_n_sync);

    IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS" , false);
    myapp = (YTD) getApplicationContext();
    // Ads are set up only when the application reports isIn_app as false.
    if(!myapp.isIn_app()) {
      setUpAdsNew();
    }
    // The order below matters: initViews assigns shake_state, which
    // checkAndInitializeShakeListener needs, and checkUserLoggedInOrNot needs every view found by
    // initViews.
    initPreferences();
    setUpToolbar();
    initViews();
    checkAndInitializeShakeListener();
    checkUserLoggedInOrNot();
  }


  /**
   * Called from the one-shot layout listener in initBannerAds, after rlv has been laid out, so
   * getAdSize can read its real width.
   */
  private void loadAdaptiveBanner() {
    String adUnitId = getResources().getString(R.string.adaptive_banner_ads_id);
    // Set the adaptive ad size on the ad view.
    adView.setAdUnitId(adUnitId);
    AdSize adSize = getAdSize();
    adView.setAdSize(adSize);

    // Start loading the ad in the background.
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * Converts the available width from pixels to density-independent pixels, which the adaptive
   * banner API expects; for example 1080 pixels at density 2.75 gives (int) 392.7 = 392.
   */
  private AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
      Rect bounds = windowMetrics.getBounds();

      float widthPixels = bounds.width();
      // On Android R and later the container's own width is preferred; it is 0 if layout has not
      // happened yet, and then the full window width is used.
      float adWidthPixels = rlv.getWidth();
      float density = getResources().getDisplayMetrics().density;

      // If the ad hasn't been laid out, default to the full screen width.
      if (adWidthPixels == 0) {
        adWidthPixels = widthPixels;
      }


      int adWidth = (int) (adWidthPixels / density);

      // Get adaptive ad size and return for setting on the ad view.
      return  AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }else {
      // Before Android R the display metrics give the full screen width, and the container width
      // is not consulted.
      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
      float widthPixels = outMetrics.widthPixels;
      float density = outMetrics.density;
      int adWidth = (int) (widthPixels / density);
      System.out.println("adWidth : "+adWidth);
      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
  }

  /**
   * Chooses the first ad format; each loader falls back to the other format once when it fails,
   * and the IS_NATIVE_ADS_ENABLED checks stop a second failure from calling back again.
   */
  private void setUpAdsNew() {
    rlv = findViewById(R.id.ad_layout);

    if(IS_NATIVE_ADS_ENABLED){
      initNativeAds();
    }else {
      initBannerAds();
    }
  }

  /**
   * Loads one native ad and, on success, inflates the ad_app_install layout, fills it and replaces
   * whatever rlv held before.
   */
  private void initNativeAds() {
    String ad_unit_id = getResources().getString(R.string.native_ads_unit_id);
    AdLoader adLoader = new AdLoader.Builder(this, ad_unit_id)
            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
              @Override
              public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                View view = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAdView adView = view.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(unifiedNativeAd, adView);
                rlv.removeAllViews();
                rlv.addView(view);
              }
            })
            .withAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The banner fallback runs only when native was the first choice; if the banner
                // then fails too, its own listener sees IS_NATIVE_ADS_ENABLED as true and does not
                // retry native.
                if(IS_NATIVE_ADS_ENABLED) {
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
   * Creates the banner and adds it to rlv immediately, but the request itself waits for the first
   * global layout so the width is known.
   */
  private void initBannerAds() {
      adView = new AdView(this);
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          super.onAdFailedToLoad(loadAdError);
          // The native fallback runs only when banner was the first choice; a later native failure
          // then sees the flag as false and does not return here.
          if(!IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
          }
        }
      });

      rlv = findViewById(R.id.ad_layout);
      rlv.addView(adView);
      rlv.getViewTreeObserver().addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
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
   * Tells the NativeAdView which child views hold each asset, fills the ones the ad supplies and
   * hides the others; setNativeAd is called last, after every view is registered and filled.
   */
  private void populateNativeBannerAdView(NativeAd unifiedNativeAd, NativeAdView adView) {
    adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
    adView.setBodyView(adView.findViewById(R.id.appinstall_body));
    adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
    adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
    adView.setPriceView(adView.findViewById(R.id.appinstall_price));
    adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
    adView.setStoreView(adView.findViewById(R.id.appinstall_store));

    // INVISIBLE keeps the headline's space in the layout, while GONE, used for the icon below,
    // removes it.
    if (unifiedNativeAd.getHeadline() == null) {
      adView.getHeadlineView().setVisibility(View.INVISIBLE);
    } else {
      adView.getHeadlineView().setVisibility(View.VISIBLE);
      ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
    }

    if (unifiedNativeAd.getBody() == null) {
      adView.getBodyView().setVisibility(View.INVISIBLE);
    } else {
      adView.getBodyView().setVisibility(View.VISIBLE);
      ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
    }

    if (unifiedNativeAd.getCallToAction() == null) {
      adView.getCallToActionView().setVisibility(View.INVISIBLE);
    } else {
      adView.getCallToActionView().setVisibility(View.VISIBLE);
      String callActionText = unifiedNativeAd.getCallToAction();
      System.out.println("callActionText : "+callActionText);
      ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
    }

    if (unifiedNativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(
              unifiedNativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    if (unifiedNativeAd.getPrice() == null) {
      adView.getPriceView().setVisibility(View.GONE);
    } else {
      adView.getPriceView().setVisibility(View.GONE);
    }

    if (unifiedNativeAd.getStore() == null) {
      adView.getStoreView().setVisibility(View.GONE);
    } else {
      adView.getStoreView().setVisibility(View.GONE);
    }

    if (unifiedNativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    } else {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    }

    adView.setNativeAd(unifiedNativeAd);
  }

  /**
   * Uses two keys in the "finish" preferences: cleartasknew, set by onStop when the screen was
   * left without back or up, makes the next onCreate clear the flag, finish and start Splash1;
   * gdriveMode is then reset to 0, which marks "left some other way" until back or up change it.
   */
  private void checkClearTask() {
    SharedPreferences sharedPreferences = getSharedPreferences("finish",MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    boolean val = sharedPreferences.getBoolean("cleartasknew",false);
    if (val) {
      Intent i = new Intent(GDriveBackupActivity.this, Splash1.class);
      editor.putBoolean("cleartasknew",false);
      // commit writes synchronously, so the cleared flag is on disk before the activity finishes.
      editor.commit();
      finish();
      try {
        startActivity(i);
      } catch (ActivityNotFoundException anfe) {
        anfe.printStackTrace();
      }
    }
    // Runs on every onCreate, including the branch that finishes, so each fresh instance starts in
    // mode 0.
    editor.putInt("gdriveMode" , 0);
    editor.commit();
  }

  private void setUpToolbar() {
    toolbar =   findViewById(R.id.toolbar);
    String app_name = getResources().getString(R.string.pic_lock);
    toolbar.setTitle(app_name);
    toolbar.setSubtitle(getResources().getString(R.string.back_n_restore));

    setSupportActionBar(toolbar);

    // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()){
      // Up is treated like back: mode 1 tells onStop this was a deliberate exit, so cleartasknew
      // is not set.
      case android.R.id.home:
        SharedPreferences.Editor editor = getSharedPreferences("finish",MODE_PRIVATE).edit();
        editor.putInt("gdriveMode" , 1);
        editor.apply();
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Only builds the shake listener when shake_state is true; registering and unregistering it are
   * left to onResume and onPause.
   */
  private void checkAndInitializeShakeListener() {
    if (shake_state) {
      mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      mSensorListener = new ShakeEventListener();

      mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

        // A shake opens PassWordEntry with NEED_TO_CLOSE_APP in a fresh, cleared task and finishes
        // this screen.
        public void onShake() {
          Intent i = new Intent(GDriveBackupActivity.this,
                  PassWordEntry.class);
          i.putExtra("NEED_TO_CLOSE_APP" , true);
          i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                  | Intent.FLAG_ACTIVITY_NEW_TASK);
          finish();
          startActivity(i);
        }
      });
    }
  }

  /**
   * Decides what leaving this screen means: a screen turned off sends the user to PassWordEntry in
   * a cleared task, and a gdriveMode of 0 sets cleartasknew so the next onCreate restarts from
   * Splash1. The default 2 applies only when the key is absent and sets nothing.
   */
  @Override
  protected void onStop() {
    super.onStop();

    SharedPreferences sharedPreferences = getSharedPreferences("finish",MODE_PRIVATE);
    int val = sharedPreferences.getInt("gdriveMode" , 2);
    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    if( !powerManager.isScreenOn()) {
      Intent i = new Intent(GDriveBackupActivity.this,
              PassWordEntry.class);
      i.putExtra("NEED_TO_CLOSE_APP" , true);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
              | Intent.FLAG_ACTIVITY_NEW_TASK);
      finish();
      startActivity(i);
    }

    // Values 1, set by back or up, and 2, the default, both skip this block; only 0 flags the
    // restart.
    if(val == 0) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean("cleartasknew", true);
      editor.commit();
      finish();
    }
  }

  @Override
  protected void onPause() {
    if (shake_state) {
      // Pairs with the registration in onResume; the same shake_state check applies to both.
      mSensorManager.unregisterListener(mSensorListener);
    }
    super.onPause();
  }

  /**
   * Coming back from the stopped state resets the mode to 0, undoing nothing but making sure a
   * later stop is again treated as leaving the screen.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    SharedPreferences.Editor editor = getSharedPreferences("finish",MODE_PRIVATE).edit();
    editor.putInt("gdriveMode" , 0);
    editor.commit();
  }

  /**
   * The PATH entry must already exist: with no entry getString returns null and new File(null)
   * throws NullPointerException.
   */
  private void initPreferences() {
    SharedPreferences sharedPreferences = getSharedPreferences("CURRENT_PATH" , MODE_PRIVATE);
    String path = sharedPreferences.getString("PATH" , null);
    mainDirectory = new File(path);
  }

  private void initViews() {
    // myapp was already set in onCreate; shake_state is read from it here and must be set before
    // checkAndInitializeShakeListener runs.
    myapp = (YTD) getApplicationContext();
    shake_state = myapp.isShake_state();

    gdriveHomeContainer = findViewById(R.id.gdriveHomeContainer);
    gDriveLogin = findViewById(R.id.gDriveLogin);
    driveContainer = findViewById(R.id.driveContainer);
    userEmailTV = findViewById(R.id.userEmailTV);
    profileImage = findViewById(R.id.profileImage);
    progressContainer = findViewById(R.id.progressContainer);
    driveLogout = findViewById(R.id.driveLogout);
    noRecentBackupTV = findViewById(R.id.noRecentBackupTV);
    recentBackupRecyclerView = findViewById(R.id.recentBackupRecyclerView);
    // A vertical list with divider lines; its adapter is set later, when queryFiles returns at
    // least one backup.
    recentBackupRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recentBackupRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
    recentBackupRecyclerView.addItemDecoration(dividerItemDecoration);
    gdriveBackupBtn = findViewById(R.id.gdriveBackupBtn);
    progressContainer = findViewById(R.id.progressContainer);
    progressSeekBar = findViewById(R.id.progressSeekBar);
    progressPercentageTV = findViewById(R.id.progressPercentageTV);
    includePhotoSwitch = findViewById(R.id.includePhotoSwitch);
    includeVideoSwitch = findViewById(R.id.includeVideoSwitch);
    includeAudioSwitch = findViewById(R.id.includeAudioSwitch);
    includeNoteSwitch = findViewById(R.id.includeNoteSwitch);
    includeDocumentSwitch = findViewById(R.id.includeDocumentSwitch);
    progress_bar = findViewById(R.id.progress_bar);
    backup_restore_label = findViewById(R.id.backup_restore_label);
    driveContainerScrollView = findViewById(R.id.driveContainerScrollView);
  }

  /**
   * Switches between two panels: with no cached account only the login card is shown and wired;
   * with an account the Drive panel is shown, the Drive helper is built if needed, the user's
   * email and photo are shown, the buttons are wired and the backup list is loaded.
   */
  private void checkUserLoggedInOrNot() {
    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
    if (account == null) {
      gdriveHomeContainer.setVisibility(View.VISIBLE);
      driveContainer.setVisibility(View.GONE);
      gDriveLogin.setOnClickListener(this);
    }else {
      driveContainer.setVisibility(View.VISIBLE);
      gdriveHomeContainer.setVisibility(View.GONE);
      // The helper is reused across repeated calls, such as after a successful sign-in, and
      // rebuilt only after logOut set it to null.
      if (mDriveServiceHelper == null) {
        String app_name = getResources().getString(R.string.app_name);
        mDriveServiceHelper = new DriveServiceHelper(GDriveBackupActivity.this ,
                DriveServiceHelper.getGoogleDriveService(getApplicationContext(), account, app_name));
      }

      String str = getResources().getString(R.string.logged_in_msg);
      str += account.getEmail();
      userEmailTV.setText(str);
      Uri profileUrl = account.getPhotoUrl();
      System.out.println("profileUrl : "+profileUrl);
      // An empty string makes Glide show the ic_profile drawable through error or fallback, since
      // the account may have no photo.
      String proPicUrl = "";
      if(profileUrl != null) {
        proPicUrl = account.getPhotoUrl().toString();
      }
      Glide.with(this)
              .load(proPicUrl)
              .error(R.drawable.ic_profile)
              .fallback(R.drawable.ic_profile)
              .into(profileImage);
      driveLogout.setOnClickListener(this);

      gdriveBackupBtn.setOnClickListener(this);

      // Registers this activity on the application object so progress from the Drive helper
      // reaches uploadProgress and downloadProgress.
      if(myapp != null) {
        myapp.setgDriveUploadProgressListener(this);
        myapp.setgDriveDownloadProgressListener(this);
      }
      displayRecentBackupIfAny();
    }
  }

  /**
   * The account chooser result comes back through onActivityResult with REQUEST_CODE_SIGN_IN.
   */
  private void logIn() {
    mGoogleSignInClient = buildGoogleSignInClient();
    startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
  }

  private void logOut() {
    mGoogleSignInClient = buildGoogleSignInClient();
    if(mGoogleSignInClient != null) {
      mGoogleSignInClient.signOut();
      // Dropping the helper means the next signed-in check builds a new one for whatever account
      // is then cached.
      mDriveServiceHelper = null;
      checkUserLoggedInOrNot();
    }
  }

  /**
   * Build a Google SignIn client.
   */
  private GoogleSignInClient buildGoogleSignInClient() {
    GoogleSignInOptions signInOptions =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(Drive.SCOPE_APPFOLDER)
                    .requestEmail()
                    .build();
    return GoogleSignIn.getClient(getApplicationContext(), signInOptions);
  }


  /**
   * On success the account is cached by Google Sign-In, so re-running checkUserLoggedInOrNot now
   * takes the signed-in branch; on failure the exception message is appended to the toast text.
   */
  private void handleSignInResult(Intent result) {
    GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
              @Override
              public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                checkUserLoggedInOrNot();
              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                String m = "Unable to sign in.";
                m = m+e.getMessage();
                Toast toast = Toast.makeText(GDriveBackupActivity.this , m , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
              }
            });
  }

  /**
   * Fetches the backup list from Drive; a null or empty list only shows the "no recent backup"
   * label, and a non-empty one gets a new adapter. A query failure is only printed.
   */
  private void displayRecentBackupIfAny() {

    if (mDriveServiceHelper == null) {
      return;
    }

    mDriveServiceHelper.queryFiles()
            .addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {

        @Override
        public void onSuccess(List<GoogleDriveFileHolder> googleDriveFileHolders) {
          final String json = new Gson().toJson(googleDriveFileHolders);
          System.out.println("onSuccess: "+json);
          if (googleDriveFileHolders == null || googleDriveFileHolders.size() <= 0) {
            noRecentBackupTV.setVisibility(View.VISIBLE);
          }else {
            noRecentBackupTV.setVisibility(View.INVISIBLE);
            recentBackupAdapter = new RecentBackupAdapter(googleDriveFileHolders);
            recentBackupRecyclerView.setAdapter(recentBackupAdapter);
          }
        }
      })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                System.out.println("Error while querying file : "+e.toString());
              }
            });
  }

  /**
   * Like checkUserLoggedInOrNot, but it logs in automatically when a backup was requested while
   * signed out, and once signed in it either resumes that backup or shows the list.
   */
  private void checkLogin(){

    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
    if (account == null) {
      logoutContiner.setVisibility(View.INVISIBLE);
      noRecentBackupTV.setVisibility(View.VISIBLE);
      if (GDRIVE_BACKUP_EXECUTED) {
        logIn();
      }
      return;
    }

    logoutContiner.setVisibility(View.VISIBLE);
    noRecentBackupTV.setVisibility(View.INVISIBLE);
    String str = "Login as : "+account.getEmail();
    userEmailTV.setText(str);

    if (mDriveServiceHelper == null) {
      String app_name = getResources().getString(R.string.app_name);
      mDriveServiceHelper = new DriveServiceHelper(GDriveBackupActivity.this ,
              DriveServiceHelper.getGoogleDriveService(getApplicationContext(), account, app_name));
    }

    System.out.println("handleSignInResult: "+mDriveServiceHelper);
    if(myapp != null) {
      myapp.setgDriveUploadProgressListener(this);
      myapp.setgDriveDownloadProgressListener(this);
    }
    if (GDRIVE_BACKUP_EXECUTED) {
      executeGDriveBackup();
    }

    else {
      System.out.println("showRecentBackups");
      showRecentBackups();
    }
  }

  /**
   * Handles the login card, the logout icon, which asks for confirmation first, and the backup
   * button, which is refused while any transfer is running.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.gDriveLogin:
        logIn();
        break;
      case R.id.driveLogout:
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
              .title("Logout")
                .content("Are you sure want to logout?")
                .positiveText("Logout")
                .negativeText(android.R.string.cancel)
               .build();
        MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        positiveAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.cancel();
            logOut();
          }
        });
        MDButton negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);
        negativeAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if(dialog != null){
              dialog.cancel();
            }
          }
        });
        dialog.show();

        break;

      case R.id.gdriveBackupBtn:
        // Either flag means a transfer is running, so a second backup would compete with it for
        // the same cache files and progress panel.
        if (GDRIVE_BACKUP_EXECUTED || IS_DOWNLOADING_STARTED) {
          Toast toast = Toast.makeText(this , getResources().getString(R.string.backup_in_progress) , Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.BOTTOM, 0, 0);
          toast.show();
          return;
        }
        if(myapp != null) {
          myapp.setgDriveUploadProgressListener(this);
        }
        executeGDriveBackup();
        break;

      default:
        break;
    }
  }

  /**
   * The first attempt asks for a name; after a failed upload the name dialog is skipped and the
   * backup task retries with the stored backupName and the zip left in the cache.
   */
  private void executeGDriveBackup() {
    if(!IS_USER_RECOVERABLE_AUTH_ERROR) {
      showBacknameDialog();
    }else {
      new BackupFilesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Validates the typed name before starting the backup: empty text or a name containing the path
   * separator only shows a toast and leaves GDRIVE_BACKUP_EXECUTED false, so nothing starts.
   */
  private void showBacknameDialog() {
    View v = getLayoutInflater().inflate(R.layout.dialog_gdrive_backup_name, null);
    final EditText et_name = v.findViewById(R.id.editText_Folder_name);
    final MaterialDialog dialog = new MaterialDialog.Builder(this)
            .title(getResources().getString(R.string.gdrive_backup_name_etv))
            .customView(v, true)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .build();

    MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
    positiveAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (et_name.getText().length() > 0) {
          hideKeyboard(et_name);
          dialog.cancel();
          backupName = et_name.getText().toString();
          if (backupName.isEmpty()) {
            Toast toast = Toast.makeText(GDriveBackupActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
          } else {
            if (backupName.contains(File.separator)) {
              Toast toast = Toast.makeText(GDriveBackupActivity.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
              toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
              toast.show();
            } else {
              // Posted so the scroll happens after the dialog closes and layout settles, bringing
              // the progress panel at the top into view.
              driveContainerScrollView.post(new Runnable() {
                public void run() {
                  driveContainerScrollView.fullScroll(View.FOCUS_UP);
                }
              });
              // Set before the task starts so clicks made while zipping are already refused.
              GDRIVE_BACKUP_EXECUTED = true;
              new BackupFilesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

          }
        }else {
          Toast toast = Toast.makeText(GDriveBackupActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
          toast.show();
        }

      }
    });

    MDButton negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);
    negativeAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.cancel();
        }

        // Cancelling clears the flag and reloads the list, which leaves the screen as it was
        // before the button was pressed.
        GDRIVE_BACKUP_EXECUTED = false;
        showRecentBackups();

      }
    });
    // Opens the soft keyboard for the name field once the dialog is on screen, since the field
    // must be shown before the request takes effect.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    dialog.show();
  }

  /**
   * onPreExecute runs on the UI thread and shows the backup progress panel; doInBackground moves
   * zipping off the UI thread.
   */
  private class BackupFilesAsync extends AsyncTask<Void , Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressContainer.setVisibility(View.VISIBLE);
      String progress_msg = getResources().getString(R.string.backup_progress_label);
      backup_restore_label.setText(progress_msg);
      backup_restore_label.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      prepareBackupFiles();
      return null;
    }
  }

  /**
   * Builds PicLockBackup/PicLockBackup.zip under the app cache from mainDirectory, filtered by the
   * five include switches, then hands it to UploadingFileToGoogleDrive. A zipping IOException
   * resets the panel and the flag on the UI thread and returns without uploading.
   */
  private void prepareBackupFiles() {
    File cache_file_path = new File(getCacheDir().getAbsolutePath() + File.separator + "PicLockBackup");
    if (!cache_file_path.exists()) {
      cache_file_path.mkdirs();
    }
    File zipFile = new File(cache_file_path, "PicLockBackup.zip");
    // On a retry after a failed upload the existing zip is uploaded again
    if(!IS_USER_RECOVERABLE_AUTH_ERROR) {
      boolean includePhoto = includePhotoSwitch.isChecked();
      boolean includeVideo = includeVideoSwitch.isChecked();
      boolean includeAudio = includeAudioSwitch.isChecked();
      boolean includeNote = includeNoteSwitch.isChecked();
      boolean includeDoc = includeDocumentSwitch.isChecked();
      try {
        zipFile.createNewFile();
        System.out.println("path : " + mainDirectory.getAbsolutePath());
        Zipunzip.zipDirectory(mainDirectory, zipFile, includePhoto, includeVideo, includeAudio, includeNote, includeDoc);
      } catch (final IOException e) {
        e.printStackTrace();
        // This method runs on a background thread, so view changes and the toast are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progressContainer.setVisibility(View.GONE);
            backup_restore_label.setVisibility(View.GONE);
            GDRIVE_BACKUP_EXECUTED = false;
            Toast toast = Toast.makeText(GDriveBackupActivity.this , e.toString() , Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
          }
        });
        return;
      }
    }
    UploadingFileToGoogleDrive(zipFile);
  }

  /**
   * Uploads the zip under backupName. The result listeners take no executor, so Play services runs
   * them on the main thread and they can touch views directly.
   */
  private void UploadingFileToGoogleDrive(final File zipFile) {

    if (mDriveServiceHelper == null) {
      return;
    }

    mDriveServiceHelper.uploadFile(zipFile,
            DriveServiceHelper.EXPORT_TYPE_HTML_ZIPPED, null , backupName
    )
            .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
              @Override
              public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {

                final String json = new Gson().toJson(googleDriveFileHolder);
                System.out.println("onSuccess: "+json);

                // Clearing both flags returns the screen to its normal state: the next backup asks
                // for a new name and zips again.
                GDRIVE_BACKUP_EXECUTED = false;
                IS_USER_RECOVERABLE_AUTH_ERROR = false;

                Toast toast = Toast.makeText(GDriveBackupActivity.this , "Backup successfully uploaded to Google Drive." , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                try {
                  // The cache zip is removed only after a successful upload; after a failure it
                  // stays for the retry path.
                  FileUtils.forceDelete(zipFile);
                } catch (IOException e) {
                  e.printStackTrace();
                }
                // The progress panel is not hidden here; uploadProgress hides it once it receives
                // 100.
                displayRecentBackupIfAny();
              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                System.out.println("onFailure: "+e.toString());
                progressContainer.setVisibility(View.GONE);
                backup_restore_label.setVisibility(View.GONE);
                // Every upload failure is treated as retryable, so the next press of the backup
                // button re-sends the existing zip under the same name.
                IS_USER_RECOVERABLE_AUTH_ERROR = true;
                GDRIVE_BACKUP_EXECUTED = false;
                Toast toast = Toast.makeText(GDriveBackupActivity.this , e.toString() , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
              }
            });
  }

  /**
   * Same query as displayRecentBackupIfAny, except that a failure is shown to the user as a toast
   * instead of only printed.
   */
  private void showRecentBackups() {


    if (mDriveServiceHelper == null) {
      return;
    }

    mDriveServiceHelper.queryFiles()
            .addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {

              @Override
              public void onSuccess(List<GoogleDriveFileHolder> googleDriveFileHolders) {
                final String json = new Gson().toJson(googleDriveFileHolders);
                System.out.println("onSuccess: "+json);

                if (googleDriveFileHolders == null || googleDriveFileHolders.size() <= 0) {
                  noRecentBackupTV.setVisibility(View.VISIBLE);
                }else {
                  noRecentBackupTV.setVisibility(View.INVISIBLE);
                  recentBackupAdapter = new RecentBackupAdapter(googleDriveFileHolders);
                  recentBackupRecyclerView.setAdapter(recentBackupAdapter);
                }

              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                Toast toast = Toast.makeText(GDriveBackupActivity.this , e.toString() , Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
              }
            });

  }

  /**
   * Binds Drive backup entries to rows; it works on the list object passed in, so removeItem and
   * updateItem change that same list.
   */
  private class RecentBackupAdapter extends RecyclerView.Adapter<RecentBackupAdapter.ViewHolder>{

    List<GoogleDriveFileHolder> googleDriveFileHolders;

    public RecentBackupAdapter(List<GoogleDriveFileHolder> googleDriveFileHolderList) {
      this.googleDriveFileHolders = googleDriveFileHolderList;
    }

    /**
     * Removes the entry and notifies the RecyclerView; getItemCount then reports one fewer.
     */
    public void removeItem(int position) {
      System.out.println("removedItemPosition : "+position);
      googleDriveFileHolders.remove(position);
      // notify the item removed by position
      // to perform recycler view delete animations
      notifyItemRemoved(position);
      notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 so the new entry appears first in the list.
     */
    public void updateItem(GoogleDriveFileHolder item) {
      googleDriveFileHolders.add(0,item);
      notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(R.layout.recent_gdrive_row , parent , false);
      return new ViewHolder(view);
    }

    /**
     * Formats each row as time, weekday, day with its ordinal suffix, month and year, followed by
     * "name | size"; a null created time leaves the date view unchanged.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
      DateTime _createdTime = googleDriveFileHolders.get(position).getCreatedTime();
      if (_createdTime != null) {
        Date date = new Date();
        date.setTime(_createdTime.getValue());
        String day = (String) DateFormat.format("EEEE", date);
        String dayOfMonth = (String) DateFormat.format("dd", date);
        String mon = (String) DateFormat.format("MMM", date);
        String mon_num = (String) DateFormat.format("MM", date);
        String year = (String) DateFormat.format("yyyy", date);
        String hrs = (String) DateFormat.format("HH", date);
        String min = (String) DateFormat.format("mm", date);
        String am = (String) DateFormat.format("aa", date);
        String suff = "th";
        int dayVal = Integer.valueOf(dayOfMonth);

        // Ordinal suffix from the day number: 1, 21 and 31 give "st", 2 and 22 give "nd", 3 and 23
        // give "rd", and 11, 12 and 13 keep "th" because of the explicit exclusions.
        if (dayVal % 10 == 1 && dayVal != 11) {
          suff = "st";
        } else if (dayVal % 10 == 2 && dayVal != 12) {
          suff = "nd";
        } else if (dayVal % 10 == 3 && dayVal != 13) {
          suff = "rd";
        }
        // HH is the 24-hour hour, and the "aa" marker is appended after it.
        String _date = hrs + ":" + min + " " + am + " , " + day + " , " + dayOfMonth + suff + " " + mon + " , " + year;
        holder.backupDate.setText(_date);
      }
      String backupName = googleDriveFileHolders.get(position).getName();
      long size = googleDriveFileHolders.get(position).getSize();
      String _size = getFileSize(size);
      String desc = backupName +" | "+_size;
      holder.backupDescription.setText(desc);

      holder.recentBackupRowContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Restore is refused while any transfer runs, so two jobs never share the progress panel
          // or the cache folder.
          if(IS_DOWNLOADING_STARTED || GDRIVE_BACKUP_EXECUTED) {
            String m = getResources().getString(R.string.backup_in_progress);
            Toast backupInProgressToast = Toast.makeText(GDriveBackupActivity.this , m , Toast.LENGTH_SHORT);
            backupInProgressToast.setGravity(Gravity.BOTTOM , 0 ,0);
            backupInProgressToast.show();
            return;
          }

          if(myapp != null) {
            myapp.setgDriveDownloadProgressListener(GDriveBackupActivity.this);
          }
          // Reads the entry at the position captured when this row was bound.
          String fileID = googleDriveFileHolders.get(position).getId();
          DateTime backupTime = googleDriveFileHolders.get(position).getCreatedTime();
          String backupName = googleDriveFileHolders.get(position).getName();
          executeBackupDownload(fileID , backupTime , backupName);
        }
      });

      // Deleting is blocked by the same transfer flags and then confirmed through a dialog before
      // deleteBackup runs.
      holder.deleteBackup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(IS_DOWNLOADING_STARTED || GDRIVE_BACKUP_EXECUTED) {
            String m = getResources().getString(R.string.backup_in_progress);
            Toast backupInProgressToast = Toast.makeText(GDriveBackupActivity.this , m , Toast.LENGTH_SHORT);
            backupInProgressToast.setGravity(Gravity.BOTTOM , 0 ,0);
            backupInProgressToast.show();
            return;
          }
          final MaterialDialog dialog = new MaterialDialog.Builder(GDriveBackupActivity.this)
                  .title(R.string.gdrive_backup_delete_title)
                  .titleGravity(GravityEnum.CENTER)
                  .content(R.string.gdrive_backup_delete_msg)
                  .positiveText(R.string.gdrive_backup_delete_title)
                  .negativeText(R.string.cancel)
                  .build();
          MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
          positiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(dialog != null){
                dialog.cancel();
              }
              // The file id is read again when confirmed, using the position captured at bind
              // time, and that same position is later passed to removeItem.
              String _fileID = googleDriveFileHolders.get(position).getId();
              deleteBackup(_fileID , position);
            }
          });

          MDButton negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);
          negativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(dialog != null){
                dialog.cancel();
              }
            }
          });
          dialog.show();
        }
      });
    }

    @Override
    public int getItemCount() {
      return googleDriveFileHolders.size();
    }

    /**
     * Holds the four row views so binding does not look them up again on every scroll.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{

      TextView backupDate , backupDescription;
      LinearLayout recentBackupRowContainer;
      ImageView deleteBackup;

      public ViewHolder(@NonNull View itemView) {
        super(itemView);

        backupDate = itemView.findViewById(R.id.backupDate);
        backupDescription = itemView.findViewById(R.id.backupDescription);
        recentBackupRowContainer = itemView.findViewById(R.id.recentBackupRowContainer);
       deleteBackup = itemView.findViewById(R.id.deleteBackup);
      }
    }
  }

  /**
   * Picks the largest 1024-based unit not above the size and shows at most one decimal: 1536 bytes
   * gives digitGroups (int) 1.058 = 1 and 1536/1024 = "1.5 KB"; 500 gives 0 and "500 B". Zero or
   * negative sizes return "0" with no unit.
   */
  public String getFileSize(long size) {
    if(size <= 0) return "0";
    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
  }

  /**
   * Shows the spinner while Drive deletes the file; on success the row at the given position is
   * removed from the current adapter, and on failure only the spinner is hidden and the error
   * shown.
   */
  private void deleteBackup(String fileID , final int position) {

    if (mDriveServiceHelper == null) {
      return;
    }
    progress_bar.setVisibility(View.VISIBLE);

    mDriveServiceHelper.deleteFolderFile(fileID).addOnSuccessListener(new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void unused) {
        progress_bar.setVisibility(View.INVISIBLE);
        RecentBackupAdapter adapter = ((RecentBackupAdapter)recentBackupRecyclerView.getAdapter());
        adapter.removeItem(position);
      }
    }) .addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        progress_bar.setVisibility(View.INVISIBLE);
        Toast toast = Toast.makeText(GDriveBackupActivity.this , e.toString() , Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
      }
    });
  }

  /**
   * Shows a confirmation dialog with the backup's formatted date and name; confirming marks a
   * download as started, scrolls the progress panel into view and starts RestoreFilesAsync with
   * the file id.
   */
  private void executeBackupDownload(final String fileID , DateTime backupTime , String backupName) {
    View v = getLayoutInflater().inflate(R.layout.dialog_restore_gdrive_backup, null);
    TextView backupDate_TV = v.findViewById(R.id.backupDate);
    TextView backupDescriptionTV = v.findViewById(R.id.backupDescription);

    if(backupTime != null) {
      Date date = new Date();
      date.setTime(backupTime.getValue());
      String day = (String) DateFormat.format("EEEE", date);
      String dayOfMonth = (String) DateFormat.format("dd", date);
      String mon = (String) DateFormat.format("MMM", date);
      String mon_num = (String) DateFormat.format("MM", date);
      String year = (String) DateFormat.format("yyyy", date);
      String hrs = (String) DateFormat.format("HH", date);
      String min = (String) DateFormat.format("mm", date);
      String am = (String) DateFormat.format("aa", date);
      String suff = "th";
      int dayVal = Integer.valueOf(dayOfMonth);

      // Same ordinal rule as in onBindViewHolder: 21 becomes "21st" and 11 becomes "11th".
      if (dayVal % 10 == 1 && dayVal != 11) {
        suff = "st";
      } else if (dayVal % 10 == 2 && dayVal != 12) {
        suff = "nd";
      } else if (dayVal % 10 == 3 && dayVal != 13) {
        suff = "rd";
      }
      String _date = hrs + ":" + min + " " + am + " , " + day + " , " + dayOfMonth + suff + " " + mon + " , " + year;
      backupDate_TV.setText(_date);
    }
    backupDescriptionTV.setText(backupName);
    final MaterialDialog dialog = new MaterialDialog.Builder(this)
            .customView(v, true)
            .positiveText(R.string.gdrive_restore_backup)
            .negativeText(R.string.cancel)
            .build();

    MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
    positiveAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.cancel();
        }
        // Set before the task starts so rows and the backup button refuse new work immediately.
        IS_DOWNLOADING_STARTED = true;
        driveContainerScrollView.post(new Runnable() {
          public void run() {
            driveContainerScrollView.fullScroll(View.FOCUS_UP);
          }
        });
        new RestoreFilesAsync(fileID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    });

    MDButton negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);
    negativeAction.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.cancel();
        }
      }
    });

    dialog.show();
  }

  /**
   * onPreExecute shows the restore label on the UI thread, and doInBackground starts the download
   * off it.
   */
  private class RestoreFilesAsync extends AsyncTask<Void , Void, Void> {
    String fileId;
    public RestoreFilesAsync(String fileId) {
      this.fileId = fileId;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressContainer.setVisibility(View.VISIBLE);
      String progress_msg = getResources().getString(R.string.restore_progress_label);
      backup_restore_label.setText(progress_msg);
      backup_restore_label.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      downloadBackup(fileId);
      return null;
    }
  }

  /**
   * Downloads the backup into PicLockBackup/PicLockRestore.zip in the cache, extracts it into a
   * PicLockRestore folder beside it, copies that folder over mainDirectory and deletes both
   * temporary copies.
   */
  private void downloadBackup(String fileID) {

    if (mDriveServiceHelper == null) {
      return;
    }
    File cache_file_path = new File(getCacheDir().getAbsolutePath() + File.separator + "PicLockBackup");
    if (!cache_file_path.exists()) {
      cache_file_path.mkdirs();
    }
    File unZipFile = new File(cache_file_path, "PicLockRestore.zip");
    // Passing THREAD_POOL_EXECUTOR makes the success listener run on a background thread, so
    // unzipping and copying stay off the UI thread; for the same reason the toast below is posted
    // back with runOnUiThread.
    mDriveServiceHelper.downloadFile(unZipFile , fileID).addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<Void>() {
      @Override
      public void onSuccess(Void unused) {

        File unzip_file_path = new File(getCacheDir().getAbsolutePath() + File.separator + "PicLockBackup" + File.separator + "PicLockRestore");
        if (!unzip_file_path.exists()) {
          unzip_file_path.mkdirs();
        }

        String message = "Your backup is successfully restored.";
        try {
          unZipFile.createNewFile();
          Zipunzip.unzip(unZipFile , unzip_file_path);
          File appDir = mainDirectory;
          System.out.println("Download : "+appDir.getAbsolutePath());
          System.out.println("Download : "+unZipFile.getAbsolutePath());
          // copyDirectory merges the extracted files into mainDirectory: files with the same
          // relative path are overwritten, and files not in the backup stay.
          FileUtils.copyDirectory(unzip_file_path , appDir);
          FileUtils.forceDelete(unZipFile);
          FileUtils.deleteDirectory(unzip_file_path);
        } catch (IOException e) {
          e.printStackTrace();
          // Any IOException in unzip, copy or cleanup replaces the success text with the
          // exception, but the flag is still cleared below.
          message = e.toString();
        }
        IS_DOWNLOADING_STARTED = false;
        final String restoreMessage = message;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast toast = Toast.makeText(GDriveBackupActivity.this , restoreMessage , Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
          }
        });
      }
    }) .addOnFailureListener(new OnFailureListener() {
      // Without an executor this listener runs on the main thread, so it can hide the progress
      // panel directly and reset the download flag.
      @Override
      public void onFailure(@NonNull Exception e) {
       progressContainer.setVisibility(View.GONE);
        backup_restore_label.setVisibility(View.GONE);
        IS_DOWNLOADING_STARTED = false;
        System.out.println("Download : "+e.toString());
        System.out.println("Download : "+e.getMessage());
        Toast toast = Toast.makeText(GDriveBackupActivity.this , e.toString() , Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
      }
    });
  }

  /**
   * Hides the keyboard opened for the name field; it needs a view that is still attached, so it is
   * called before the dialog is cancelled.
   */
  private void hideKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(),
            0);
  }

  /**
   * Only a successful sign-in result with data is handled; a cancelled chooser leaves the
   * signed-out panel as it was.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_CODE_SIGN_IN:
        if (resultCode == Activity.RESULT_OK && data != null) {
          handleSignInResult(data);
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Called by the application object from whatever thread reports progress, so every view change
   * is posted to the UI thread. A value of 100 hides the panel; any other value shows the restore
   * label, sets the bar and prints it, for example 45 as "45 %".
   */
  @Override
  public void downloadProgress(final int progress) {
    System.out.println("Download : "+progress);

   runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progress == 100) {
          progressContainer.setVisibility(View.GONE);
          backup_restore_label.setVisibility(View.GONE);
        } else {
          progressContainer.setVisibility(View.VISIBLE);
          String progress_msg = getResources().getString(R.string.restore_progress_label);
          backup_restore_label.setText(progress_msg);
          backup_restore_label.setVisibility(View.VISIBLE);
          progressSeekBar.setProgress(progress);
          String progress_percentage = progress + " %";
          progressPercentageTV.setText(progress_percentage);
        }
      }
    });
  }

  /**
   * Same handling as downloadProgress for uploads, except 0 switches the bar to indeterminate
   * while no percentage is known yet; any value from 1 to 99 makes it determinate again and sets
   * it.
   */
  @Override
  public void uploadProgress(final int progress) {
    System.out.println("uploadProgress : "+progress);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (progress == 100) {
          progressContainer.setVisibility(View.GONE);
          backup_restore_label.setVisibility(View.GONE);
        } else {
          progressContainer.setVisibility(View.VISIBLE);
          String progress_msg = getResources().getString(R.string.backup_progress_label);
          backup_restore_label.setText(progress_msg);
          backup_restore_label.setVisibility(View.VISIBLE);
          if (progress == 0) {
            progressSeekBar.setIndeterminate(true);
          } else {
            progressSeekBar.setIndeterminate(false);
            progressSeekBar.setProgress(progress);
          }
          String progress_percentage = progress + " %";
          progressPercentageTV.setText(progress_percentage);
        }
      }
    });
  }

  /**
   * Back is a deliberate exit, so mode 1 keeps onStop from setting cleartasknew; apply writes
   * asynchronously, but the in-memory value is already updated when onStop reads it.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    SharedPreferences.Editor editor = getSharedPreferences("finish",MODE_PRIVATE).edit();
    editor.putInt("gdriveMode" , 1);
    editor.apply();
    finish();
  }
}
