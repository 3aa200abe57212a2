/*
 * Lists the audio files kept in one folder of a private vault directory, shown either as a list or
 * as a three-column grid, and lets the user play, record, import and manage them. onCreate reads
 * the folder name from the launching intent, sets up ads unless the application object reports an
 * in-app purchase, builds the views, then scans the folder into the shared data list that both
 * adapters read. A "finish" preference file holds the audioListNew and cleartasknew flags, which
 * each navigation path writes before leaving and which onStop reads to decide whether to mark the
 * task for clearing. The screen rescans when static update flags set by other screens are found in
 * onRestart, or when a launched screen returns OK to onActivityResult. A shake, or the screen
 * being off in onStop, ends this screen and opens the password screen in a fresh task.
 */
package com.fenletia.piclock.activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.CheckCamera;
import com.fenletia.piclock.VideosNew;
import com.fenletia.piclock.dataprovider.AudioDataProvider;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click and long-click listener for the list view; the grid view gets its
 * click handling from AudioGridAdapter instead.
 */
public class AudioListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    ListView listView;
    RecyclerView videoRecyclerView;
    AudioAdapter adapter;
    AudioGridAdapter gridAdapter;
    SharedPreferences gridListSwitchPref;
    File mainDirectory;
    TextView textView1, textView2, textView3;
    ExtendedFloatingActionButton recordAudioBtn;
    ImageView imageView;
    Toolbar toolbar;
    HomeWatcher mHomeWatcher;
    /**
     * Request code for the import screen; onActivityResult rescans the folder only when this code
     * comes back with RESULT_OK.
     */
    int ADD_AUDIO_FILE_CONSTANT = 2435;
    /**
     * Rows built by parseAudioList, ordered oldest file first. Both adapters index into this same
     * list, and it is passed to ManageAudioActivity through a cast to ArrayList, so it has to stay
     * an ArrayList.
     */
    List<AudioDataProvider> data;
    AudioDataProvider dataProvider;
    /**
     * fake_state equal to "true1", compared ignoring case, switches every path from the SafeBox1
     * tree to the SafeBoxfake tree and selects the other settings screen.
     */
    String folderName, fake_state;
    /**
     * Boxed flag that is set in onCreate before onResume and onPause unbox it; the sensor fields
     * are created only when it is true.
     */
    Boolean shake_state;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    /**
     * File count from the last scan; the manage menu entry refuses to open when it is zero.
     */
    int audioCount;
    YTD myApp;
    MenuItem swapViewMenu;
    /**
     * Kept in a field so that onRequestPermissionsResult and the retry dialog can run the same
     * recording action after the permission is granted.
     */
    private Runnable recordAudioRunnable;
    private String[] requiredPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    private RelativeLayout rlv;
    private com.google.android.gms.ads.AdView adView;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the microphone permission
     * reply.
     */
    private int RECORD_AUDIO_PERMISSION_FLAG = 789;
    /**
     * Set from the SWITCH_ADS intent extra. It decides whether native or banner ads are tried
     * first and is forwarded to ManageAudioActivity.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: getPreviousActivityIntent sets myApp and folderName, which initAds and
        // the toolbar subtitle read. initializeViews sets mainDirectory, fake_state, data and the
        // views that parseAudioList then uses.
        super.onCreate(savedInstanceState);
        getPreviousActivityIntent();
        Utils.langInit(this);
        setContentView(R.layout.activity_audio_list);

        // Runs after setContentView because the ad code looks up the ad_layout container in the
        // inflated layout.
        initAds();
        setUpToolbarConstants();
        initializeViews();
        checkAndInitializeShakeListener();
        parseAudioList();
        setUpHomeWatcher();
    }

    private void getPreviousActivityIntent()
    {
        myApp = (YTD) getApplicationContext();

        Intent intent = getIntent();
        // The folder name is the last path segment for both scanning and recording, and it is also
        // shown as the toolbar subtitle.
        folderName = intent.getStringExtra("foldr");
        System.out.println("folderName : " + folderName);

        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finish_editor = finish_pref.edit();
        // Resets audioListNew to 0, meaning no in-app navigation has been recorded yet; onStop
        // treats 0 as leaving the app. commit writes synchronously, so the value is stored before
        // the screen can stop.
        finish_editor.putInt("audioListNew", 0);
        finish_editor.commit();
    }

    private void initAds()
    {
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS" ,false);

        // Ads are set up only when isIn_app returns false; otherwise the container stays empty.
        if (!myApp.isIn_app())
        {
            setUpAdsNew();
        }
    }

    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);

        // Each format's failure listener falls back to the other format once. The flag never
        // changes, so a fallback's own failure does not bounce back.
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();

        } else {
            initBannerAds();
        }
    }

    private void initNativeAds() {
        String adUnit = getResources().getString(R.string.native_ads_unit_id);

        // On success the ad_app_install layout is inflated, filled from the ad and swapped into
        // the container.
        AdLoader.Builder adBuilder = new AdLoader.Builder(this,adUnit).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                View view = getLayoutInflater().inflate(R.layout.ad_app_install,null);
                NativeAdView ad = view.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(nativeAd,ad);
                // Clears whatever the container already holds, such as a banner added earlier, so
                // only the native ad is shown.
                rlv.removeAllViews();
                rlv.addView(view);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Native was the first choice here, so a failure switches to a banner. The
                // banner's failure listener checks the same flag and will not call back into
                // native loading.
                if (IS_NATIVE_ADS_ENABLED) {
                    initBannerAds();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        AdLoader adLoader = adBuilder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    private void initBannerAds() {
        // A new AdView is created on each call and added to the shared container.
        adView = new com.google.android.gms.ads.AdView(this);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Native is tried only when banners were the first choice; this stops a loop
                // between the two fallbacks.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });

        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        // Loading waits for the first global layout so that the container has a measured width for
        // getAdSize. The initialLayoutComplete guard makes later layout passes do nothing, even
        // though the listener stays registered.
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
     * Binds each asset view by ID, fills in or hides each one depending on what the ad supplies,
     * and then hands the ad to the view.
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

        if (adView.getHeadlineView() ==  null) {
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // These assets aren't guaranteed to be in every native ad, so check before displaying them.
        if (nativeAd.getBody() ==  null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() ==  null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            String callActionText = nativeAd.getCallToAction();
            System.out.println("callActionText : " + callActionText);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // A missing icon is set to GONE so it takes no space, while missing text assets are only
        // INVISIBLE and keep their space.
        if (nativeAd.getIcon() ==  null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Whatever the ad supplies, the price and store views end up GONE and the star rating
        // INVISIBLE.
        if (nativeAd.getPrice() ==  null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
        }

        if (nativeAd.getStore() ==  null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
        }

        if (nativeAd.getStarRating() ==  null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }

        // This call comes after every asset view has been assigned, so the ad view can link the ad
        // to the views it is showing.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Set by the first global layout callback so that the adaptive banner is requested only once
     * per activity.
     */
    private boolean initialLayoutComplete = false;
    /**
     * The ad unit ID and size are set on the AdView before loadAd sends the request.
     */
    private void loadAdaptiveBanner() {
        String adUnit = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(adUnit);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Turns a width in pixels into dp and asks for an anchored adaptive banner of that width. For
     * example, a container 1080 px wide at density 2.75 gives 392 dp, because the int cast
     * truncates 392.7.
     */
    private AdSize getAdSize() {
        AdSize adSize = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Determine the window width to use for the ad width.
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();

            // Get bounds
            Rect bounds = windowMetrics.getBounds();

            // The container width is 0 until layout has run, and in that case the full window
            // width is used instead.
            float widthPixels = rlv.getWidth();
            if (widthPixels == 0)
            {
                widthPixels = bounds.width();
            }

            // Get density
            float density = getResources().getDisplayMetrics().density;

            // Calculate the ad's width by taking the widthPixels and convert it to dp. The
            // density is used to convert between dp + pixels.
            int adWidth = (int) (widthPixels / density);

            // Get Adaptive ad size and return for Setting on the AdView.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
        else
        {
            // Before API 30 the width of the default display is used, not the container's width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            System.out.println("adWidth : " + adWidth);
             adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }

        return adSize;
    }

    private void setUpToolbarConstants()
    {
        toolbar = findViewById(R.id.toolbar);
        String screenTitle = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(screenTitle);
        toolbar.setSubtitle(folderName);
        // setSupportActionBar must run before getSupportActionBar, which returns the action bar
        // set here.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeViews()
    {
        // Item clicks and long clicks are handled by onItemClick and onItemLongClick in this
        // activity.
        listView = findViewById(R.id.listView_video);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        /** For grid Layout **/

        videoRecyclerView = findViewById(R.id.videoRecyclerView);
        // Three columns with 20 px gaps, including the outer edges; see GridSpacingItemDecoration
        // for how the gaps are split.
        videoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        videoRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 20, true));

        // Both the list and the grid are filled with data; only their visibility changes.
        // GRID_LIST defaults to false, which means the list is shown.
        gridListSwitchPref = getSharedPreferences("GRID_LIST_PREF", MODE_PRIVATE);
        boolean gridListState = gridListSwitchPref.getBoolean("GRID_LIST", false);

        if (gridListState)
        {
            videoRecyclerView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
        else
        {
            videoRecyclerView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        SharedPreferences prefs = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        String currentPath = prefs.getString("PATH", null);
        // Needs CURRENT_PATH to have been stored earlier, because new File(null) throws a
        // NullPointerException.
        mainDirectory = new File(currentPath);

        SharedPreferences fake_pref = getSharedPreferences("FakePassword", MODE_PRIVATE);
        // Defaults to "false1", which selects the normal SafeBox1 tree.
        fake_state = fake_pref.getString("checkfake", "false1");
        imageView = findViewById(R.id.imm);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView5);

        // Created here before parseAudioList fills it, and kept for the whole life of the
        // activity.
        data = new ArrayList<>();

        recordAudioBtn = findViewById(R.id.recordAudioBtn);
        recordAudioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target path is mainDirectory/(SafeBox1 or
                // SafeBoxfake)/Audios/folderName/<millis>_.wav. For example, 123456789 ms gives
                // 123456789_.wav, and using the time keeps names apart for recordings made at
                // different moments.
                recordAudioRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String fileDirPath;
                        if (fake_state.equalsIgnoreCase("true1")) {
                            fileDirPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + folderName;
                        } else {
                            fileDirPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + folderName;
                        }
                        long timeMillis = System.currentTimeMillis();
                        String filePath = fileDirPath + File.separator + timeMillis + "_.wav";
                        int color = getResources().getColor(R.color.colorPrimaryDark);
                        // Request code 0 is matched in onActivityResult, which rescans the folder
                        // when the recorder returns OK.
                        int requestCode = 0;
                        AndroidAudioRecorder.with(AudioListActivity.this)
                                // Required
                                .setFilePath(filePath)
                                .setColor(color)
                                .setRequestCode(requestCode)

                                // Optional
                                .setSource(AudioSource.MIC)
                                .setChannel(AudioChannel.STEREO)
                                .setSampleRate(AudioSampleRate.HZ_48000)
                                .setAutoStart(false)
                                .setKeepDisplayOn(true)

                                // Start recording
                                .record();
                    }
                };

                // Runtime permission requests exist only from API 23; on older versions the
                // permission is granted at install, so the recording starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionToExecute(requiredPermissions, RECORD_AUDIO_PERMISSION_FLAG, recordAudioRunnable);
                }
                else {
                    recordAudioRunnable.run();
                }
            }
        });
    }

    /**
     * Before playing, sets audioListNew to 1 and cleartasknew to true, so that onStop does not
     * treat the hand-off to the player as leaving the app.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finish_editor = finish_pref.edit();
        finish_editor.putInt("audioListNew", 1);
        finish_editor.putBoolean("cleartasknew", true);
        finish_editor.commit();

        // The list position indexes data directly, because AudioAdapter shows rows in the same
        // order. If the file no longer exists, the click does nothing.
        File audioFile = new File(data.get(position).getAudioPath());
        if (audioFile.exists())
        {
            String filePath = audioFile.getAbsolutePath();
            int color = getResources().getColor(R.color.primaryDark);
            // The player is opened through the recorder library's play() with request code 0, so
            // an OK result also leads to a rescan.
            int requestCode = 0;
            AndroidAudioRecorder.with(this)
                    // Required
                    .setFilePath(filePath)
                    .setColor(color)
                    .setRequestCode(requestCode)

                    // Optional
                    .setSource(AudioSource.MIC)
                    .setChannel(AudioChannel.STEREO)
                    .setSampleRate(AudioSampleRate.HZ_48000)
                    .setAutoStart(false)
                    .setKeepDisplayOn(true)

                    .play();
        }
    }

    /**
     * Opens the manage screen with the whole list whatever row was pressed. Returning true
     * consumes the press, so onItemClick does not fire as well.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finish_editor = finish_pref.edit();
        finish_editor.putInt("audioListNew", 1);
        finish_editor.commit();

        Intent manageIntent = new Intent(this, ManageAudioActivity.class);
        manageIntent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
        manageIntent.putParcelableArrayListExtra("AUDIO_LIST", (ArrayList<? extends Parcelable>) data);
        startActivity(manageIntent);

        return true;

    }

    /** If user has enabled shake feature **/
    private void checkAndInitializeShakeListener()
    {
        // The sensor manager and listener are created only when shaking is enabled. onResume and
        // onPause check the same flag before they touch them.
        shake_state = myApp.isShake_state();
        if (shake_state)
        {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    // Finishes this screen and starts the password entry in a new, cleared task,
                    // with NEED_TO_CLOSE_APP set.
                    Intent lockIntent = new Intent(AudioListActivity.this, PassWordEntry.class);
                    lockIntent.putExtra("NEED_TO_CLOSE_APP", true);
                    lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(lockIntent);
                }
            });
        }
    }

    /**
     * Builds the folder path the same way the recording runnable does, lists only regular files,
     * sorts them by modification time, switches between the empty and filled views, rebuilds data
     * and attaches fresh adapters.
     */
    private void parseAudioList()
    {
        String mDirPath = null;
        if (fake_state.equalsIgnoreCase("true1")) {
            mDirPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + folderName;
        } else {
            mDirPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + folderName;
        }
        File audioFolder = new File(mDirPath);
        // listFiles returns null when the folder is missing or cannot be read. The null case
        // becomes an empty array, so the empty-state views are shown instead of the scan failing.
        File[] audioFileArray = audioFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        if (audioFileArray == null)
        {
            audioFileArray = new File[0];
        }

        // Ascending order: a file modified at time 100 comes before one modified at time 200, so
        // the oldest file is the first row.
        Arrays.sort(audioFileArray, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });

        audioCount = audioFileArray.length;
        // When files exist, the placeholder image and texts are hidden and textView2 is set to
        // GONE. When there are none, the placeholders are shown and textView2 is only INVISIBLE.
        if ((audioFileArray.length) > 0)
        {
            imageView.setVisibility(View.INVISIBLE);
            textView1.setVisibility(View.INVISIBLE);
            textView3.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.INVISIBLE);
        }

        if (data != null)
        {
            // The list is cleared in place, so the same object keeps being the one both adapters
            // and the manage screen receive.
            data.clear();
        }

        for (int i=0; i<audioFileArray.length; i++)
        {
            String audioPath = audioFileArray[i].getAbsolutePath();
            String audioName = audioFileArray[i].getName();
            long fileSize = audioFileArray[i].length();

            // The dataProvider field is replaced for each file, so every row in data is its own
            // object.
            dataProvider = new AudioDataProvider();
            dataProvider.setAudioPath(audioPath);
            dataProvider.setAudioName(audioName);
            dataProvider.setAudioSize(fileSize);
            data.add(dataProvider);
        }
        System.out.println("data size : " + data.size());
        displayAudioList();
    }

    private void displayAudioList()
    {
        // New adapters are created instead of notifying the old ones, so both views redraw from
        // the rebuilt list.
        adapter = new AudioAdapter();
        listView.setAdapter(adapter);

        gridAdapter = new AudioGridAdapter();
        videoRecyclerView.setAdapter(gridAdapter);
    }

    /**
     * Adapter for the list rows. Each getView reuses the holder stored in the view's tag and
     * starts two background tasks, one for the duration and one for the album art.
     */
    private class AudioAdapter extends BaseAdapter
    {
        /**
         * Reassigned on every getView call. The art task is given the holder as an argument, so it
         * does not read this field later.
         */
        ViewHolder holder;
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row IDs are simply positions, so they change when the list is rebuilt.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            if (view == null)
            {
                holder = new ViewHolder();
                holder.position = i;
                view = getLayoutInflater().inflate(R.layout.video_preview_without_checkbox, viewGroup, false);

                holder.audioAlbumArt = view.findViewById(R.id.image_preview1);
                holder.audioTitle = view.findViewById(R.id.file_name1);
                holder.audioSize = view.findViewById(R.id.added_size1);
                holder.audioDuration = view.findViewById(R.id.duration1);
                holder.checkBox = view.findViewById(R.id.checkBox_video);

                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }
            // Set again when a view is reused, so that an art task started for an earlier position
            // can see the row now shows another item.
            holder.position = i;

            // The shared row layout has a checkbox, which this screen hides.
            holder.checkBox.setVisibility(View.GONE);
            final String audioFileName = data.get(i).getAudioName();
            holder.audioTitle.setText(audioFileName);

            String audioSize = formatFileSize(data.get(i).getAudioSize());
            // The extension is the text after the last dot in the full path: "/a/1_.wav" gives
            // "wav". A path with no dot gives back the whole path.
            String[] part = data.get(i).getAudioPath().split("\\.");
            String extension = part[part.length - 1];

            String audioFileDetails = getResources().getString(R.string.size_type) + " " + audioSize + " | " + extension;
            holder.audioSize.setText(audioFileDetails);

            // Reads the duration off the UI thread and then writes the text into the TextView it
            // was given.
            new getDurationAsync(holder.audioDuration, data.get(i).getAudioPath()).execute();

            final String audioPath = data.get(i).getAudioPath();
            AsyncTask<ViewHolder, Void, Bitmap> task = new AsyncTask<ViewHolder, Void, Bitmap>() {

                private ViewHolder v;
                @Override
                protected Bitmap doInBackground(ViewHolder... params) {
                    v = params[0];
                    return getAlbumImage(audioPath);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // Sets the image only when the holder still shows position i. When the file
                    // has no embedded art, the type_music drawable is used instead.
                    if (v.position == i)
                    {
                        // If this item hasn't been recycled already, show the image
                        if (result != null)
                        {
                            System.out.println("Result was not null");
                            v.audioAlbumArt.setImageBitmap(result);
                        }
                        else
                        {
                            v.audioAlbumArt.setImageResource(R.drawable.type_music);
                        }
                    }
                }
            };
            task.execute(holder);

            return view;
        }

        private class ViewHolder
        {
            ImageView audioAlbumArt;
            TextView audioTitle;
            TextView audioSize;
            TextView audioDuration;
            CheckBox checkBox;
            int position;
        }

    }

    /**
     * Divides by 1024 at each step and uses the largest unit whose value is above 1, with two
     * decimals. For example, 1536 gives "1.50 KB". Exactly 1024 gives 1.0 KB, which is not above
     * 1, so the result is "1024.00 Bytes"; 0 gives "0.00 Bytes".
     */
    private String formatFileSize(long size) {
        double bytes = size;
        double kiloBytes = bytes / 1024;
        double megaBytes = kiloBytes / 1024;
        double gigaBytes = megaBytes / 1024;
        double teraBytes = gigaBytes / 1024;
        DecimalFormat format = new DecimalFormat("0.00");

        if (teraBytes > 1) {
            return format.format(teraBytes).concat(" TB");
        } else if (gigaBytes > 1) {
            return format.format(gigaBytes).concat(" GB");
        } else if (megaBytes > 1) {
            return format.format(megaBytes).concat(" MB");
        } else if (kiloBytes > 1) {
            return format.format(kiloBytes).concat(" KB");
        } else {
            return format.format(bytes).concat(" Bytes");
        }
    }

    /**
     * Opens each file with a MediaPlayer in the background to read its length in milliseconds. If
     * creation fails or throws, duration stays 0 and the row shows 00:00:00.
     */
    private class getDurationAsync extends AsyncTask<Void, Void, Void>
    {
        int duration;
        TextView audioDuration;
        String audioPath;

        public getDurationAsync(TextView audioDuration, String audioPath)
        {
            this.audioDuration = audioDuration;
            this.audioPath = audioPath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // The path is turned into a Uri; MediaPlayer.create returns null when it cannot
                // prepare the file, so the result is checked before use, and the player is
                // released after reading.
                MediaPlayer mp = MediaPlayer.create(AudioListActivity.this, Uri.parse(audioPath));
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
            }
            catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            String durationString = getResources().getString(R.string.duration) + " " + getFileDuration(duration);
            audioDuration.setText(durationString);
        }

        /**
         * Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives 1
         * hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "01:02:05".
         */
        private String getFileDuration(int millis) {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        }
    }

    /** For Grid Layout **/

    private class AudioGridAdapter extends RecyclerView.Adapter<AudioGridAdapter.ViewHolder>
    {
        @Override
        public AudioGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.video_grid_row, viewGroup, false);
            return new AudioGridAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            // Records the position so that the art task can ignore its result if this holder is
            // rebound before the task ends.
            viewHolder.position = i;
            System.out.println("grid position : " + i);
            final String audioPath = data.get(i).getAudioPath();
            AsyncTask<ViewHolder, Void, Bitmap> task = new AsyncTask<ViewHolder, Void, Bitmap>() {

                private ViewHolder v;
                @Override
                protected Bitmap doInBackground(ViewHolder... params) {
                    v = params[0];
                    return getAlbumImage(audioPath);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // Same recycling check as the list: the art is applied only if the holder
                    // still shows position i.
                    if (v.position == i)
                    {
                        // If this item hasn't been recycled already, show the image
                        if (result != null)
                        {
                            System.out.println("Result was not null");
                            v.audioAlbumArt.setImageBitmap(result);
                        }
                        else
                        {
                            v.audioAlbumArt.setImageResource(R.drawable.type_music);
                        }
                    }
                }
            };
            task.execute(viewHolder);

            String audioFileName = data.get(i).getAudioName();
            viewHolder.audioFileName.setText(audioFileName);

            // The click captures i from this bind and reads data at click time, so it relies on
            // the list not having changed since the bind.
            viewHolder.audioGridContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
                    SharedPreferences.Editor finish_editor = finish_pref.edit();
                    finish_editor.putInt("audioListNew", 1);
                    finish_editor.putBoolean("cleartasknew", true);
                    finish_editor.commit();

                    File audioFile = new File(data.get(i).getAudioPath());
                    if (audioFile.exists())
                    {
                        String audioPath = audioFile.getAbsolutePath();
                        System.out.println("audioPath : " + audioPath);
                        // The authority, the package name plus ".provider", must match the
                        // FileProvider declared for the app. It exposes the private file as a
                        // content URI that another app can read once the read grant below is
                        // added.
                        Uri path = FileProvider.getUriForFile(AudioListActivity.this, getApplicationContext().getPackageName() + ".provider", audioFile);
                        System.out.println("path uri : " + path.toString());
                        Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        viewIntent.setDataAndType(path, "audio/*");
                        startActivity(viewIntent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView audioAlbumArt;
            TextView audioFileName;
            RelativeLayout audioGridContainer;
            int position;

            public ViewHolder(View itemView) {
                super(itemView);
                audioAlbumArt = itemView.findViewById(R.id.videoThumbnail);
                audioFileName = itemView.findViewById(R.id.videoFileName);
                audioGridContainer = itemView.findViewById(R.id.videoGridContainer);
            }
        }
    }

    /**
     * Splits the spacing between neighbours so that every column ends up with the same width. With
     * 3 columns, 20 px and edges included: column 0 gets left 20 and right 6, column 1 gets 14 and
     * 13, column 2 gets 7 and 20. Each inner gap is then 20 (6+14 and 13+7), and so are the outer
     * edges.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing. Every item gets bottom spacing, so each
                // vertical gap is one spacing wide.
                if (position < spanCount) {
                    outRect.top = spacing;
                }

                outRect.bottom = spacing;
            } else {
                // Without edges, the outer sides get 0. With 3 columns and 20 px: column 0 gets 0
                // and 14, column 1 gets 6 and 7, column 2 gets 13 and 0, so the inner gaps are
                // still 20.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /** Getting Album Art Image **/
    private Bitmap getAlbumImage(String audioPath)
    {
        // Called from background tasks in both adapters. It reads the embedded picture bytes and
        // decodes them; a RuntimeException from setDataSource or decoding gives null, and the
        // retriever is released in finally either way.
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        Bitmap songImage = null;
        try
        {
            metadata.setDataSource(audioPath);

            byte[] raw = metadata.getEmbeddedPicture();
            if (raw != null)
            {
                // decodeByteArray returns null for bytes it cannot decode, which the adapters turn
                // into the type_music drawable.
                songImage = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            }
        }
        catch (RuntimeException ex)
        {
            ex.printStackTrace();
            songImage = null;
        }
        finally
        {
            // release is wrapped in its own try because it declares IOException.
            try { metadata.release(); } catch (IOException e) { e.printStackTrace(); }
        }
        return songImage;

    }

    private Uri getAlbumArt(long album_id, Context context)
    {
        Uri artwork = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
        if (artwork == null)
        {
            artwork = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.audio_cover);
        }
        return artwork;
    }

    private void setUpHomeWatcher()
    {
        // Started in onCreate and stopped in onDestroy. Both callbacks are empty, so home presses
        // cause no action here.
        mHomeWatcher = new HomeWatcher(this);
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
    protected void onResume() {
        super.onResume();
        if (shake_state)
        {
            // The accelerometer is registered at UI rate while the screen is in front and
            // unregistered in onPause, so the listener runs only while the screen is visible.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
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
    protected void onPause() {
        if (shake_state)
        {
            // Unregisters before super.onPause, matching the registration in onResume.
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // If the screen is off when the activity stops, it finishes and opens the password entry
        // in a new task. Then, if audioListNew is still 0, meaning no in-app navigation was
        // recorded since the screen was opened or restarted, cleartasknew is set to true. A
        // missing key reads as 2.
        super.onStop();
        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        int exitRequested = finish_pref.getInt("audioListNew", 2);
        PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!mPowerManager.isScreenOn())
        {
            Intent lockIntent = new Intent(AudioListActivity.this, PassWordEntry.class);
            lockIntent.putExtra("NEED_TO_CLOSE_APP", true);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(lockIntent);
        }

        if (exitRequested == 0)
        {
            SharedPreferences.Editor finish_editor = finish_pref.edit();
            finish_editor.putBoolean("cleartasknew", true);
            finish_editor.commit();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Coming back resets both flags to a fresh state. A rescan happens only when the import,
        // manage or move screens have set their static update flags.
        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finish_editor = finish_pref.edit();
        finish_editor.putInt("audioListNew", 0);
        finish_editor.putBoolean("cleartasknew", false);
        finish_editor.commit();

        if (VideosNew.import_update_list || ManageAudioActivity.restore_delete_update_list
                || com.fenletia.piclock.activities.MoveAudioActivity.move_audio_update_list)
        {
            // The flags are cleared before rescanning, so the next restart does not rescan again
            // unless a screen sets them once more.
            VideosNew.import_update_list = false;
            ManageAudioActivity.restore_delete_update_list = false;
            MoveAudioActivity.move_audio_update_list = false;
            if (data != null)
            {
                data.clear();
            }
            adapter = null;
            parseAudioList();
        }
    }

    /********** Options Menu ************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.audio_list, menu);

        // Kept so that the swap action can change its icon. The icon shows the mode a tap will
        // switch to: in grid mode it shows switch_list.
        swapViewMenu = menu.findItem(R.id.swapView);

        gridListSwitchPref = getSharedPreferences("GRID_LIST_PREF", MODE_PRIVATE);
        boolean gridListState = gridListSwitchPref.getBoolean("GRID_LIST", false);

        if (gridListState)
        {
            swapViewMenu.setIcon(R.drawable.switch_list);
        }
        else
        {
            swapViewMenu.setIcon(R.drawable.switch_grid);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finish_editor = finish_pref.edit();
        // Every branch that opens another screen first sets audioListNew to 1, so that onStop does
        // not take the hand-off as leaving the app. All branches end in the call to super.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish_editor.putInt("audioListNew", 1);
                finish_editor.commit();
                finish();
                break;
            case R.id.swapView:
                // Reads the preference again at tap time and flips it, then swaps visibility and
                // icon to match the new state.
                boolean gridListState = gridListSwitchPref.getBoolean("GRID_LIST", false);
                SharedPreferences.Editor editor = gridListSwitchPref.edit();

                if (gridListState)
                {
                    editor.putBoolean("GRID_LIST", false);
                    editor.commit();

                    videoRecyclerView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    swapViewMenu.setIcon(R.drawable.switch_grid);
                }
                else
                {
                    editor.putBoolean("GRID_LIST", true);
                    editor.commit();

                    videoRecyclerView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    swapViewMenu.setIcon(R.drawable.switch_list);
                }
                break;
            case R.id.intrudor:
                CheckCamera checkCamera = new CheckCamera();
                // A negative camera ID means there is no front camera, so a toast is shown and the
                // intruder screen is not opened.
                int cameraId = checkCamera.findFrontFacingCamera();

                if (cameraId < 0) {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.intruder_feature), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    finish_editor.putInt("audioListNew", 1);
                    finish_editor.commit();
                    Intent intruderIntent = new Intent(AudioListActivity.this, IntruderActivity.class);
                    startActivity(intruderIntent);
                }
                break;
            case R.id.item_audio_import:
                finish_editor.putInt("audioListNew", 1);
                finish_editor.commit();

                Intent addAudioVaultIntent = new Intent(this, AddAudioToVault.class);
                addAudioVaultIntent.putExtra("foldr", folderName);
                addAudioVaultIntent.putExtra("IS_MULTIPLE_MODE", true);
                addAudioVaultIntent.putExtra("COMING_MODE", 1);
                // Started for a result with ADD_AUDIO_FILE_CONSTANT, so that a successful import
                // triggers a rescan in onActivityResult.
                startActivityForResult(addAudioVaultIntent, ADD_AUDIO_FILE_CONSTANT);
                break;
            case R.id.manageAudio:
                // Uses the count from the last scan; an empty folder shows a toast instead of
                // opening the manage screen.
                if (audioCount != 0)
                {
                    finish_editor.putInt("audioListNew", 1);
                    finish_editor.commit();

                    Intent manageIntent = new Intent(this, ManageAudioActivity.class);
                    manageIntent.putExtra("foldr", folderName);
                    manageIntent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                    manageIntent.putParcelableArrayListExtra("AUDIO_LIST", (ArrayList<? extends Parcelable>) data);
                    startActivity(manageIntent);
                }
                else
                {
                    Toast toast = Toast.makeText(this, this.getResources().getString(R.string.select_one_audio_at_least), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

                break;
            case R.id.settings:
                finish_editor.putInt("audioListNew", 1);
                finish_editor.commit();
                // The settings screen depends on which vault tree fake_state selects.
                if (fake_state.equalsIgnoreCase("true1")) {
                    Intent fakeSettingsIntent = new Intent(AudioListActivity.this, PicLockSettingsFakeLowerApi.class);
                    startActivity(fakeSettingsIntent);
                } else {
                    Intent setting_intent = new Intent(AudioListActivity.this, PicLockSettings.class);
                    startActivity(setting_intent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only the first permission in the array. If it is granted, the runnable runs at once;
     * otherwise a request is made, and onRequestPermissionsResult runs the stored runnable later.
     */
    private void checkPermissionToExecute(String[] requiredPermissions, int PERMISSION_FLAG, Runnable runnableFunction)
    {
        boolean permissionRequired = (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED);

        if (permissionRequired)
        {
            // Activity.requestPermissions exists from API 23. The record button checks the SDK
            // version first, and the retry dialog appears only after a permission reply.
            requestPermissions(requiredPermissions, PERMISSION_FLAG);
        }
        else
        {
            runnableFunction.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only the microphone request, matching both the request code and the first
        // permission name.
        if (requestCode == RECORD_AUDIO_PERMISSION_FLAG && permissions[0].equals(Manifest.permission.RECORD_AUDIO))
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                recordAudioRunnable.run();
            }
            else
            {
                String dialogTitle = getResources().getString(R.string.displayNotes_dialogTitle);
                String dialogMessage = getResources().getString(R.string.displayNotes_dialogMessage);
                String dialogRetry = getResources().getString(R.string.displayNotes_dialogRetryButton);
                String dialogExit = getResources().getString(R.string.displayNotes_dialogExitButton);

                // On denial, a dialog that cannot be cancelled offers to retry the request or to
                // dismiss. Dismissing leaves the screen as it was, with no recording.
                AlertDialog.Builder builder = new AlertDialog.Builder(AudioListActivity.this);
                builder.setMessage(dialogMessage)
                        .setTitle(dialogTitle)
                        .setCancelable(false)
                        .setPositiveButton(dialogRetry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                checkPermissionToExecute(requiredPermissions, RECORD_AUDIO_PERMISSION_FLAG, recordAudioRunnable);
                            }
                        })
                        .setNegativeButton(dialogExit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.show();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Sets audioListNew to 1 and cleartasknew to false, so that the onStop that follows does
        // not mark the task for clearing.
        super.onBackPressed();
        SharedPreferences finish_pref = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor finish_editor = finish_pref.edit();
        finish_editor.putInt("audioListNew", 1);
        finish_editor.putBoolean("cleartasknew", false);
        finish_editor.commit();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rescan happens after an import returns OK, and also for request code 0, used by both
        // the recorder and the player.
        if ((requestCode == ADD_AUDIO_FILE_CONSTANT) && (resultCode == RESULT_OK))
        {
            parseAudioList();
        }

        if ((requestCode == 0) && (resultCode == RESULT_OK))
        {
            parseAudioList();
        }
    }
}
