/*
 * Lists the audio folders kept under the app's private storage tree and lets the user open,
 * create, rename, delete and sort them. onCreate reads the storage root and the saved sort choice
 * from shared preferences. Once the media permission is granted, parseAudioFolderInfo scans the
 * subfolders into the shared data list, sorts it and binds AudioFolderAdapter, which draws each
 * row and decodes embedded album art in the background. Menu and context-menu actions change the
 * disk and that same list, then notify the adapter. A counter in the "finish" preferences, read in
 * onStop, sends the user back to a splash or password screen when the app is left other than
 * through its own navigation.
 */
package com.fenletia.piclock.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.CheckCamera;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.dataprovider.AudioFolderDataProvider;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Long presses on the list reach the context menu registered in initializeViews; only the item
 * click listener is set on the list itself.
 */
public class AudioFolderActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ActivityCompat.OnRequestPermissionsResultCallback{
    Toolbar toolbar;
    ListView listView;
    HomeWatcher mHomeWatcher;
    /**
     * sortingAudioPref stores the sort choice under IS_FILE_NAME_SELECTED and IS_ASCENDING.
     * defaultFolderRenamedPref records, for each storage tree, whether the default "Private
     * audios" folder was renamed or deleted. defaultFolderRenamedPref is only assigned inside
     * parseAudioFolderInfo.
     */
    SharedPreferences sortingAudioPref, defaultFolderRenamedPref;
    RelativeLayout alphaLayer;
    LinearLayout filerView;
    RadioGroup radioGroupCriteria, radioGroupOrder;
    RadioButton folderNameRB, audioCountRB, ascendingRB, descendingRB;
    Button applySorting;
    /**
     * True while the sorting panel is shown; back and up close the panel first instead of leaving
     * the screen.
     */
    boolean isSortingViewVisible = false;
    /**
     * Radio choices wait here until Apply is pressed. Only isFolderNameRBSelected and
     * isAscendingSelected are saved and read back; the other two only mirror them when a radio
     * changes.
     */
    boolean isFolderNameRBSelected = true;
    boolean isAudioCountRBSelected = false;
    boolean isAscendingSelected = true;
    boolean isDescendingSelected = false;
    /**
     * Scratch reference that is pointed at each new row object just before the row is added to
     * data.
     */
    AudioFolderDataProvider dataProvider;
    /**
     * Backing list read directly by the adapter. Actions edit it in place and then call
     * notifyDataSetChanged, and it is only emptied in onRestart before a rescan.
     */
    List<AudioFolderDataProvider> data;
    AudioFolderAdapter adapter;
    /**
     * Read from the launching intent's SWITCH_ADS extra. It chooses native ads over banner ads and
     * is passed on to AudioListActivity.
     */
    private boolean IS_NATIVE_ADS_ENABLED;

    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Root read from the CURRENT_PATH preferences. Every folder path is built beneath it as
     * SafeBox1/Audios or SafeBoxfake/Audios.
     */
    File mainDirectory;
    /**
     * The value "true1" selects the SafeBoxfake tree and the fake settings screen. Any other
     * value, including the default "false1", uses SafeBox1.
     */
    String fake_state;
    YTD myApp;
    /**
     * Boxed flag assigned in checkAndInitializeShakeListener. onResume and onPause unbox it, so
     * they depend on that method having run in onCreate.
     */
    Boolean shake_state;
    /**
     * Request code checked in onRequestPermissionsResult. It is used for both the READ_MEDIA_AUDIO
     * request and the WRITE_EXTERNAL_STORAGE request.
     */
    private final int WRITE_EXTERNAL_STORAGE_PERMISSION = 82;
    /**
     * Item ids for the two folder context-menu entries, matched in onContextItemSelected.
     */
    private final int MENU_RENAME=1;
    private final int MENU_DELETE=2;
    /**
     * Container that holds whichever ad is shown. Both ad paths look up the same R.id.ad_layout
     * view into it.
     */
    private RelativeLayout rlv;
    /*banner ads*/
    private AdView adView;
    /**
     * Guards the global layout listener so loadAdaptiveBanner runs once, after the container has a
     * measured width.
     */
    private boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set so that a pending restart is handled first. The method
        // does not stop onCreate, so the remaining setup still runs after it calls finish().
        checkClearTask();
        Utils.langInit(this);
        setContentView(R.layout.main1);
        // initAds must run before checkAndInitializeShakeListener, because it assigns myApp, which
        // that method reads.
        initAds();
        setUpToolbar();
        initializeViews();
        checkAndInitializeShakeListener();
        // The list is filled here only if the permission is already held; otherwise it is filled
        // later from onRequestPermissionsResult.
        checkRuntimePermissionAndShowList();
        setUpHomeWatcher();
    }

    /**
     * Consumes the cleartasknew flag that onStop sets when the app was left while this screen was
     * in front: it clears the flag, finishes this screen and starts Splash1. In every case it then
     * writes 0 to audioFolderActivity.
     */
    private void checkClearTask() {
        SharedPreferences p = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        if (p.getBoolean("cleartasknew", false) == true) {
            Intent intent = new Intent(AudioFolderActivity.this, Splash1.class);
            ed.putBoolean("cleartasknew", false);
            ed.commit();
            finish();
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A value of 0 means that leaving now is not in-app navigation. Screens opened from here
        // first store 1, and onStop treats 0 as a reason to finish and flag a restart.
        ed.putInt("audioFolderActivity", 0);
        ed.commit();
    }

    private void initAds() {
        // The extra defaults to false, so banner ads are the first choice unless the caller asks
        // for native ads.
        IS_NATIVE_ADS_ENABLED=getIntent().getBooleanExtra("SWITCH_ADS",false);
        myApp = (YTD) AudioFolderActivity.this.getApplicationContext();
        // Ads are set up only when the application object's isIn_app() returns false.
        if (!myApp.isIn_app()) {
            setUpAdsNew();
        }
    }

    /**
     * Picks the first ad format from IS_NATIVE_ADS_ENABLED. Each format's failure listener can
     * then fall back to the other format.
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
     * Loads one native ad with the unit id taken from resources. On success, a freshly inflated
     * ad_app_install layout is filled and replaces whatever the container held.
     */
    private void initNativeAds() {
        String string=getResources().getString(R.string.native_ads_unit_id);
        AdLoader.Builder builder = new AdLoader.Builder(this, string);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                LayoutInflater inflater = getLayoutInflater();
                View v=inflater.inflate(R.layout.ad_app_install,null);
                NativeAdView adView = v.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(nativeAd, adView);
                // removeAllViews leaves a single ad in the container, which also removes a banner
                // added there earlier by the fallback path.
                rlv.removeAllViews();
                rlv.addView(v);
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // When native was the first choice, a failed native load falls back to a banner.
                // When native is itself the fallback, this guard is false, so each path falls back
                // at most once and the two cannot call each other in a loop.
                if (IS_NATIVE_ADS_ENABLED) {
                    initBannerAds();
                }
            }

            @Override
            public void onAdClicked() {
            }
        }).build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }


    /**
     * Creates the banner view and adds it to the container at once. Choosing a size and loading
     * are deferred to the first global layout, because getAdSize reads the container's width.
     */
    private void initBannerAds() {
        adView = new AdView(AudioFolderActivity.this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Falls back to native only when banner was the first choice; the matching guard
                // in initNativeAds stops a second fallback.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        // The listener stays attached, so initialLayoutComplete is what makes later layout passes
        // do nothing.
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
     * Registers each asset view with the NativeAdView, fills or hides each one, and finally hands
     * the ad to the view with setNativeAd after all views are registered.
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

        // Missing text assets are set to INVISIBLE, which keeps their space in the layout. The
        // icon instead uses GONE, which collapses it.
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
            String callActionText=nativeAd.getCallToAction();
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

        // The price and store views end up GONE in both branches, and the star rating ends up
        // INVISIBLE in both, so these three assets are never shown.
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
     * Called once, from the layout listener. The unit id comes from resources, and the size is set
     * on the view before loadAd is called.
     */
    private void loadAdaptiveBanner() {
        String string=getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(string);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns the available width in dp, the unit the adaptive banner size takes. On API 30 and
     * above it uses the container's laid-out width, or the window width if that is still 0. Older
     * APIs use the display width. Example: 1080 px at density 2.75 gives (int) 392.7, which is 392
     * dp.
     */
    private AdSize getAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            float adWidthPixels = rlv.getWidth();
            // If the ad hasn't been laid out, default to the full window width
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            // Before API 30 the deprecated Display metrics give the full screen width, not the
            // container's.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    /**
     * The subtitle uses the videoFolderToolbarSubtitle string. The up arrow enabled here is
     * handled as android.R.id.home in onOptionsItemSelected.
     */
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        String appTitle = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(appTitle);
        String appSubtitle = getResources().getString(R.string.videoFolderToolbarSubtitle);
        toolbar.setSubtitle(appSubtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Wires up the list, reads the storage root and the fake flag, and restores the sort panel
     * from preferences. No folder data is loaded here.
     */
    private void initializeViews() {
        listView = findViewById(R.id.Folder_list);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        SharedPreferences prefs = getSharedPreferences("CURRENT_PATH", Context.MODE_PRIVATE);
        String path = prefs.getString("PATH", null);
        // PATH must already be stored, because new File(null) throws NullPointerException.
        mainDirectory = new File(path);
        SharedPreferences sharedPreferences = getSharedPreferences("FakePassword", Context.MODE_PRIVATE);
        fake_state = sharedPreferences.getString("checkfake", "false1");
        // data starts empty here and is filled by parseAudioFolderInfo.
        data = new ArrayList<AudioFolderDataProvider>();
        sortingAudioPref = getSharedPreferences("SHORTING_AUDIO_PREF", Context.MODE_PRIVATE);
        alphaLayer = findViewById(R.id.alphaLayer);
        alphaLayer.setVisibility(View.INVISIBLE);
        filerView = findViewById(R.id.filerView);
        filerView.setVisibility(View.INVISIBLE);
        // Tapping the dimmed layer outside the panel closes it without applying or saving the
        // radio choices.
        alphaLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSortingViewVisible = false;
                alphaLayer.setVisibility(View.INVISIBLE);
                filerView.setVisibility(View.INVISIBLE);
            }
        });
        radioGroupCriteria = findViewById(R.id.radioGroupCriteria);
        folderNameRB = findViewById(R.id.folderNameRB);
        audioCountRB = findViewById(R.id.videoCountRB);
        radioGroupOrder = findViewById(R.id.radioGroupOrder);
        ascendingRB = findViewById(R.id.ascendingRB);
        descendingRB = findViewById(R.id.descendingRB);
        // Both keys default to false, so with nothing saved the list is sorted by audio count,
        // descending.
        boolean isFileNameSelected = sortingAudioPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAsc = sortingAudioPref.getBoolean("IS_ASCENDING", false);
        System.out.println("isFileNameSelected : " + isFileNameSelected);
        System.out.println("isAsc : " + isAsc);
        // Only these two fields are seeded from preferences. The radios are checked before their
        // listeners are attached, so the mirror fields keep their initial values.
        isFolderNameRBSelected = isFileNameSelected;
        isAscendingSelected = isAsc;
        if (isFileNameSelected) {
            radioGroupCriteria.check(R.id.folderNameRB);
        } else {
            radioGroupCriteria.check(R.id.videoCountRB);
        }
        if (isAsc) {
            radioGroupOrder.check(R.id.ascendingRB);
        } else {
            radioGroupOrder.check(R.id.descendingRB);
        }
        // The listeners only record the choice; nothing is saved or sorted until Apply is pressed.
        radioGroupCriteria.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.folderNameRB:
                        isFolderNameRBSelected = true;
                        isAudioCountRBSelected = false;
                        break;
                    case R.id.videoCountRB:
                        isFolderNameRBSelected = false;
                        isAudioCountRBSelected = true;
                        break;
                }
            }
        });
        radioGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.ascendingRB:
                        isAscendingSelected = true;
                        isDescendingSelected = false;
                        break;
                    case R.id.descendingRB:
                        isAscendingSelected = false;
                        isDescendingSelected = true;
                        break;
                }
            }
        });
        // Apply hides the panel, saves the two choices and re-sorts data in place. It uses the
        // same four orders that parseAudioFolderInfo applies on load.
        applySorting = findViewById(R.id.applySorting);
        applySorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSortingViewVisible = false;
                alphaLayer.setVisibility(View.INVISIBLE);
                filerView.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = sortingAudioPref.edit();
                editor.putBoolean("IS_FILE_NAME_SELECTED", isFolderNameRBSelected);
                editor.putBoolean("IS_ASCENDING", isAscendingSelected);
                editor.commit();
                System.out.println("isFileNameSelected : " + isFolderNameRBSelected);
                if (isFolderNameRBSelected) {
                    if (isAscendingSelected) {
                        // Name order ignores case, so "beta" sorts between "Alpha" and "Gamma".
                        Comparator<AudioFolderDataProvider> compareByName = Comparator.comparing(AudioFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                        Collections.sort(data, compareByName);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Comparator<AudioFolderDataProvider> compareByName = Comparator.comparing(AudioFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                        // reversed() flips the case-insensitive name order for descending.
                        Collections.sort(data, compareByName.reversed());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (isAscendingSelected) {
                        System.out.println("ascending selected...");
                        Collections.sort(data, new Comparator<AudioFolderDataProvider>() {
                            @Override
                            public int compare(AudioFolderDataProvider audioFolderDataProvider, AudioFolderDataProvider audioFolderDataProvider1) {
                                // Counts are stored as strings, so both are parsed before
                                // comparing. This puts "3" before "10", whereas string order would
                                // put "10" first.
                                int count1=Integer.valueOf(audioFolderDataProvider.getNoOfAudio());
                                int count2=Integer.valueOf(audioFolderDataProvider1.getNoOfAudio());
                                if (count1> count2){
                                    return 1;
                                }else if(count1< count2){
                                    return -1;
                                }else{
                                    return 0;
                                }
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        System.out.println("desending selected...");
                        // The signs are swapped compared with the ascending comparator, so larger
                        // counts come first. Example: counts 2, 7 and 0 become 7, 2, 0.
                        Collections.sort(data, new Comparator<AudioFolderDataProvider>() {
                            @Override
                            public int compare(AudioFolderDataProvider audioFolderDataProvider, AudioFolderDataProvider audioFolderDataProvider1) {
                                int count1=Integer.valueOf(audioFolderDataProvider.getNoOfAudio());
                                int count2=Integer.valueOf(audioFolderDataProvider1.getNoOfAudio());
                                if (count1> count2){
                                    return -1;
                                }else if(count1< count2){
                                    return 1;
                                }else{
                                    return 0;
                                }

                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores 1 before starting AudioListActivity, so onStop treats the move as in-app
        // navigation and does not finish this screen.
        SharedPreferences p = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putInt("audioFolderActivity", 1);
        ed.commit();

        // i is the row position, which equals the index in data, because getView reads data by
        // that same position.
        String folderName = data.get(i).getFolderName();
        Intent listScreen = new Intent(AudioFolderActivity.this, AudioListActivity.class);
        listScreen.putExtra("SWITCH_ADS",IS_NATIVE_ADS_ENABLED);
        // The folder name goes in the "foldr" extra, and the ad choice is passed on so the next
        // screen uses the same format.
        listScreen.putExtra("foldr", folderName);
        startActivity(listScreen);
    }

    private void checkAndInitializeShakeListener() {
        // A ShakeEventListener is built only when the application's shake setting is on. It is
        // registered in onResume and removed in onPause.
        shake_state = myApp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                        @Override
                        public void onShake() {
                            Intent i = new Intent(AudioFolderActivity.this, PassWordEntry.class);
                            i.putExtra("NEED_TO_CLOSE_APP", true);
                            // NEW_TASK together with CLEAR_TASK starts PassWordEntry in a cleared
                            // task, so back cannot return to this folder list.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(i);
                        }
                    });
        }
    }

    private void checkRuntimePermissionAndShowList() {
        // Chooses the permission by API level: READ_MEDIA_AUDIO from API 33,
        // WRITE_EXTERNAL_STORAGE from 23 to 32, and no runtime check below 23. If the permission
        // is already held, the folders are scanned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasNotPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasNotPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED;
            } else {
                hasNotPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            }
            System.out.println("hasNotPermission : " + hasNotPermission);
            if (hasNotPermission) {
                requestReadWritePermission();
            } else {
                parseAudioFolderInfo();
            }
        } else {
            parseAudioFolderInfo();
        }
    }

    /**
     * Shows an explanation dialog first when the system says a rationale should be shown, and
     * otherwise requests the permission straight away. Both routes use the same request code, so
     * the result always arrives in onRequestPermissionsResult.
     */
    private void requestReadWritePermission() {
        boolean show;
        final String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            show = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            show = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (show) {
            String title = getResources().getString(R.string.need_permission_title);
            String message = getResources().getString(R.string.need_permission_message_audio);
            String ok = getResources().getString(R.string.ok);
            String cancel = getResources().getString(R.string.cancel);
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String permission;
                            // The permission is chosen again inside the click handler by the same
                            // API-level rule as the outer branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                permission = Manifest.permission.READ_MEDIA_AUDIO;
                            } else {
                                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            }
                            ActivityCompat.requestPermissions(
                                    AudioFolderActivity.this,
                                    new String[]{permission},
                                    WRITE_EXTERNAL_STORAGE_PERMISSION);
                        }
                    });

            alertDialog.setCancelable(true);
            // Cancelling closes the dialog without requesting anything, so no scan runs and the
            // list stays empty.
            alertDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ContextCompat.checkSelfPermission(AudioFolderActivity.this, Manifest.permission.CAMERA);
                    }
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = Manifest.permission.READ_MEDIA_AUDIO;
            } else {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            ActivityCompat
                    .requestPermissions(
                            this,
                            new String[]{permission},
                            WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    /**
     * Builds one row per subfolder of the active Audios directory and appends it to data. Because
     * it only appends, callers must clear data first, as onRestart does. It then sorts by the
     * saved choice and binds a new adapter.
     */
    private void parseAudioFolderInfo() {
        File[] allFolders;
        String parentFolderPath;
        // Assigned here, so the rename and delete handlers, which read this field, rely on at
        // least one scan having run.
        defaultFolderRenamedPref = getSharedPreferences("DEFAULT_FOLDER_AUDIO", Context.MODE_PRIVATE);
        // The default "Private audios" folder is recreated on every scan unless this tree's flag
        // records that the user renamed or deleted it.
        if (fake_state.equalsIgnoreCase("true1")) {
            parentFolderPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios";
            File privateSafeFolder = new File(parentFolderPath + File.separator + "Private audios");
            boolean isFolderRenamedDeleted = defaultFolderRenamedPref.getBoolean("RENAMED_DELETED_FAKE", false);
            if ((!privateSafeFolder.exists()) && (!isFolderRenamedDeleted)) {
                privateSafeFolder.mkdirs();
            }
        } else {
            parentFolderPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios";
            File privateSafeFolder = new File(parentFolderPath + File.separator + "Private audios");
            boolean isFolderRenamedDeleted = defaultFolderRenamedPref.getBoolean("RENAMED_DELETED_MAIN", false);
            if ((!privateSafeFolder.exists()) && (!isFolderRenamedDeleted)) {
                privateSafeFolder.mkdirs();
            }
        }
        // Only directories count as folders, so files lying directly in Audios are ignored.
        // listFiles returns null when the directory is missing or unreadable, and that becomes an
        // empty array.
        allFolders = new File(parentFolderPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (allFolders == null) {
            allFolders = new File[0];
        }
        for (int allFolderIndex = 0; allFolderIndex < allFolders.length; allFolderIndex++) {
            String folderName = allFolders[allFolderIndex].getName();
            // Counts only plain files directly inside the folder; nested folders are neither
            // counted nor searched.
            File[] allAudiosInFolder = allFolders[allFolderIndex].listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });
            // "xcs" is the marker for a folder with no file to take album art from. The adapter
            // checks for this exact value.
            String recentAlbumArtAudioPath = "xcs";
            if (allAudiosInFolder != null) {
                // Files are ordered by lastModified ascending, so index 0 holds the
                // earliest-modified file, and that file supplies the row's art. Example:
                // modification times 300, 100 and 200 select the file at 100.
                Arrays.sort(allAudiosInFolder, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                });
                if (allAudiosInFolder.length > 0) {
                    recentAlbumArtAudioPath = allAudiosInFolder[0].getAbsolutePath();
                }
                System.out.println("Folder Name : " + folderName);
                System.out.println("Folder Recent ThumbNail : " + recentAlbumArtAudioPath);
                dataProvider = new AudioFolderDataProvider();
                dataProvider.setFolderName(folderName);
                dataProvider.setFolderAlbumArt(recentAlbumArtAudioPath);
                dataProvider.setNoOfAudio(String.valueOf(allAudiosInFolder.length));
                data.add(dataProvider);
            } else {
                dataProvider = new AudioFolderDataProvider();
                dataProvider.setFolderName(folderName);
                dataProvider.setFolderAlbumArt(recentAlbumArtAudioPath);
                dataProvider.setNoOfAudio(String.valueOf(0));
                data.add(dataProvider);
            }
        }
        // Re-reads the saved choice and applies the same four orders as the Apply button, so a
        // reload keeps the user's sorting.
        boolean isFileNameSelected = sortingAudioPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAsc = sortingAudioPref.getBoolean("IS_ASCENDING", false);
        if (isFileNameSelected) {
            if (isAsc) {
                Comparator<AudioFolderDataProvider> compareByName = Comparator.comparing(AudioFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(data, compareByName);
            } else {
                Comparator<AudioFolderDataProvider> compareByName = Comparator.comparing(AudioFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(data, compareByName.reversed());
            }
        } else {
            if (isAsc) {
                Collections.sort(data, new Comparator<AudioFolderDataProvider>() {
                    @Override
                    public int compare(AudioFolderDataProvider audioFolderDataProvider, AudioFolderDataProvider audioFolderDataProvider1) {
                        int count1=Integer.valueOf(audioFolderDataProvider.getNoOfAudio());
                        int count2=Integer.valueOf(audioFolderDataProvider1.getNoOfAudio());
                        if (count1> count2){
                            return 1;
                        }else if(count1< count2){
                            return -1;
                        }else{
                            return 0;
                        }                    }
                });
            } else {
                Collections.sort(data, new Comparator<AudioFolderDataProvider>() {
                    @Override
                    public int compare(AudioFolderDataProvider audioFolderDataProvider, AudioFolderDataProvider audioFolderDataProvider1) {
                        int count1=Integer.valueOf(audioFolderDataProvider.getNoOfAudio());
                        int count2=Integer.valueOf(audioFolderDataProvider1.getNoOfAudio());
                        if (count1> count2){
                            return -1;
                        }else if(count1< count2){
                            return 1;
                        }else{
                            return 0;
                        }

                    }
                });
            }
        }
        // A new adapter is bound after every scan. Handlers null-check the stored adapter before
        // notifying it.
        displayAudioFolderList();
    }

    private void displayAudioFolderList() {
        adapter = new AudioFolderAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Reads data directly by position and keeps no copy, so edits to data appear after
     * notifyDataSetChanged.
     */
    private class AudioFolderAdapter extends BaseAdapter {
        /**
         * Scratch field overwritten on each getView call. Each album-art task keeps its own
         * reference in v, so a later overwrite does not affect a running task.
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
            // The position itself serves as the id, so ids change whenever data is re-sorted.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                holder.position = position;
                convertView = getLayoutInflater().inflate(R.layout.list_row1, parent, false);
                holder.thumbNail = convertView.findViewById(R.id.folder_image);
                holder.folderName = convertView.findViewById(R.id.folder_name);
                holder.sizeLabel = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            holder.folderName.setText(data.get(position).getFolderName());
            // The singular label is used only for a count of exactly 1; counts of 0 and 2 or more
            // use the plural string.
            String sizeLabel = ((Integer.parseInt(data.get(position).getNoOfAudio())) == 1) ? getResources().getString(R.string.audio) : getResources().getString(R.string.audios);
            holder.sizeLabel.setText(data.get(position).getNoOfAudio() + " " + sizeLabel);

            String audioPath = data.get(position).getFolderAlbumArt();
            // Rows carrying the marker are loaded through Glide, with the type_music drawable as
            // placeholder, error and fallback image. Rows with a file path get their embedded art
            // from getAlbumImage on a background thread.
            if (audioPath.equalsIgnoreCase("xcs")) {
                Glide.with(AudioFolderActivity.this)
                        .load(Uri.fromFile(new File(data.get(position).getFolderAlbumArt())))
                        .error(R.drawable.type_music)
                        .placeholder(R.drawable.type_music)
                        .fallback(R.drawable.type_music)
                        .into(holder.thumbNail);
            } else {
                // Embedded album art is decoded off the UI thread
                AsyncTask<ViewHolder, Void, Bitmap> task = new AsyncTask<ViewHolder, Void, Bitmap>() {
                    // Holds the holder passed to execute, so onPostExecute can read it back on the
                    // UI thread.
                    private ViewHolder v;

                    @Override
                    protected Bitmap doInBackground(ViewHolder... params) {
                        v = params[0];
                        return getAlbumImage(audioPath);
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // If the row view was recycled for another position while decoding ran,
                        // holder.position has changed and the bitmap is discarded. Example: a task
                        // started for position 2 finishes after the view now shows position 14,
                        // and it does nothing.
                        if (v.position == position) {
                            if (result != null) {
                                System.out.println("Result was not null");
                                v.thumbNail.setImageBitmap(result);
                            } else {
                                // No embedded picture, or a read error, falls back to the generic
                                // music icon.
                                v.thumbNail.setImageResource(R.drawable.type_music);
                            }
                        }
                    }
                };
                task.execute(holder);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView thumbNail;
            TextView folderName, sizeLabel;
            int position;
        }
    }

    /**
     * Reads the picture embedded in the audio file's metadata and decodes it into a Bitmap. It
     * returns null when there is no picture or when the retriever throws a runtime exception for
     * an unreadable path. It runs on the AsyncTask's background thread.
     */
    private Bitmap getAlbumImage(String audioPath) {
        MediaMetadataRetriever myRetriever = new MediaMetadataRetriever();
        try {
            myRetriever.setDataSource(audioPath);
            byte[] byteAudioAlbumArt = myRetriever.getEmbeddedPicture();
            if (byteAudioAlbumArt != null) {
                return BitmapFactory.decodeByteArray(byteAudioAlbumArt, 0, byteAudioAlbumArt.length);
            }
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The retriever is released on every path through finally. release() declares
            // IOException, which is why this try is nested.
            try { myRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    private void setUpHomeWatcher() {
        // Starts a HomeWatcher whose callbacks are empty; it is stopped in onDestroy.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // Scans only when exactly one result came back and it is granted. A denial, or an
                // empty result from an interrupted request, leaves the list empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    parseAudioFolderInfo();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the sorting panel. Otherwise it stores 1, so onStop does not
        // flag a restart, and then finishes.
        if (isSortingViewVisible) {
            isSortingViewVisible = false;
            alphaLayer.setVisibility(View.INVISIBLE);
            filerView.setVisibility(View.INVISIBLE);
        } else {
            SharedPreferences p = getSharedPreferences("finish", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = p.edit();
            ed.putInt("audioFolderActivity", 1);
            ed.commit();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer listener is registered only while the screen is resumed, at the UI
        // sampling rate.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because the watcher is created late in onCreate, after steps that can
        // finish the activity early.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences p = getSharedPreferences("finish", Context.MODE_PRIVATE);
        int exitRequested = p.getInt("audioFolderActivity", 2);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // This case is reached when the device screen is turned off while this activity is open.
        if (!isScreenOn) {
            Intent i = new Intent(AudioFolderActivity.this, PassWordEntry.class);
            i.putExtra("NEED_TO_CLOSE_APP", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(i);

        }
        if (exitRequested == 0) {
            SharedPreferences.Editor ed = p.edit();
            ed.putBoolean("cleartasknew", true);
            ed.commit();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering mirrors the registration in onResume, so the sensor is not read while the
        // screen is hidden.
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences p = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = p.edit();
        ed.putInt("audioFolderActivity", 0);
        ed.commit();
        // data is cleared first because parseAudioFolderInfo only appends. adapter is nulled here
        // and set again when the scan binds a new adapter.
        if (data != null) {
            data.clear();
        }
        adapter = null;
        parseAudioFolderInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainclass, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every branch falls through to super.onOptionsItemSelected, and its result is returned.
        SharedPreferences p = getSharedPreferences("finish", Context.MODE_PRIVATE);
        final SharedPreferences.Editor ed = p.edit();
        switch (item.getItemId()) {
            case R.id.settings:
                // Stores 1 before opening settings, so onStop treats the move as in-app
                // navigation.
                ed.putInt("audioFolderActivity", 1);
                ed.commit();
                // The fake tree opens PicLockSettingsFakeLowerApi instead of PicLockSettings.
                if (fake_state.equalsIgnoreCase("true1")) {
                    startActivity(new Intent(AudioFolderActivity.this, PicLockSettingsFakeLowerApi.class));
                } else {
                    startActivity(new Intent(AudioFolderActivity.this, PicLockSettings.class));
                }
                break;
            case android.R.id.home:
                // Up behaves like back: it closes the sorting panel if it is open, and otherwise
                // stores 1 and finishes.
                if (isSortingViewVisible) {
                    isSortingViewVisible = false;
                    alphaLayer.setVisibility(View.INVISIBLE);
                    filerView.setVisibility(View.INVISIBLE);
                } else {
                    ed.putInt("audioFolderActivity", 1);
                    ed.commit();
                    finish();
                }
                break;
            case R.id.item_sort:
                // Shows the dimmed layer and the sort panel; the radios still hold the last
                // restored or changed choice.
                isSortingViewVisible = true;
                alphaLayer.setVisibility(View.VISIBLE);
                filerView.setVisibility(View.VISIBLE);
                break;
            case R.id.newfolder:
                // Its custom layout holds the name field. The positive button gets its own
                // listener, so the dialog stays open when input is rejected.
                final MaterialDialog dialog = new MaterialDialog.Builder(AudioFolderActivity.this)
                        .title(getResources().getString(R.string.create_new_folder))
                        .customView(R.layout.alert_dialog_layout, true)
                        .positiveText(R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();
                final EditText et_name = dialog.getCustomView().findViewById(R.id.editText_Folder_name);
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rejects empty names and names that contain the path separator, which
                        // would point into a nested path.
                        if (et_name.getText().length() > 0) {
                            String folderName = et_name.getText().toString();
                            if (folderName.isEmpty()) {
                                Toast toast = Toast.makeText(AudioFolderActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                                return;
                            }
                            if (folderName.contains(File.separator)) {
                                Toast toast = Toast.makeText(AudioFolderActivity.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                                return;
                            }
                            File newDirectory1;
                            // The new folder is created under the active tree's Audios directory.
                            if (fake_state.equalsIgnoreCase("true1")) {
                                newDirectory1 = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + folderName);
                                // An existing folder is left as it is, but a row is still
                                // appended, so the same name can appear twice until the next
                                // rescan.
                                if (!newDirectory1.exists()) {
                                    newDirectory1.mkdirs();
                                }
                            } else {
                                newDirectory1 = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + folderName);
                                if (!newDirectory1.exists()) {
                                    newDirectory1.mkdirs();
                                }
                            }
                            // The new row gets a count of 0 and the marker. It is appended at the
                            // end and not re-sorted.
                            dataProvider = new AudioFolderDataProvider();
                            dataProvider.setFolderName(folderName);
                            dataProvider.setFolderAlbumArt("xcs");
                            dataProvider.setNoOfAudio(String.valueOf(0));
                            data.add(dataProvider);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            dialog.cancel();
                        } else {
                            Toast toast = Toast.makeText(AudioFolderActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                });
                dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                // Requests the soft keyboard once the dialog is showing, so the user can type a
                // name at once.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager ipm = (InputMethodManager) AudioFolderActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        ipm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                dialog.show();
                break;
            case R.id.intrudor:
                CheckCamera checkCamera = new CheckCamera();
                // A negative index from findFrontFacingCamera means no front camera was found, so
                // a toast is shown instead of opening IntruderActivity.
                if (checkCamera.findFrontFacingCamera() < 0) {
                    Toast toast = Toast.makeText(AudioFolderActivity.this, R.string.intruder_feature, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // Stores 1 before opening the intruder screen, again so onStop does not finish
                    // this one.
                    ed.putInt("audioFolderActivity", 1);
                    ed.commit();
                    Intent i = new Intent(AudioFolderActivity.this, IntruderActivity.class);
                    startActivity(i);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds the rename and delete entries for a long-pressed folder. The pressed row's position
        // arrives later through item.getMenuInfo().
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(getResources().getString(R.string.Menu));
        menu.add(0, MENU_RENAME, 0, getResources().getString(R.string.Rename));
        menu.add(0, MENU_DELETE, 0, getResources().getString(R.string.Delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes data, which is in the same order the list shows.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case MENU_DELETE:
                final MaterialDialog dialog_delete;
                // Confirmation dialog; the folder is deleted only when the positive button is
                // pressed.
                dialog_delete = new MaterialDialog.Builder(AudioFolderActivity.this)
                        .title(getResources().getString(R.string.Conform))
                        .content(R.string.Are_u_sure, true)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .build();
                dialog_delete.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The path is rebuilt from the row's name under the active tree.
                        String folderName = data.get(info.position).getFolderName();
                        File newDirectory1;
                        if (fake_state.equalsIgnoreCase("true1")) {
                            newDirectory1 = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + folderName);
                        } else {
                            newDirectory1 = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + folderName);
                        }
                        try {
                            // Commons IO deletes the folder together with its contents. On
                            // IOException the row stays and a toast shows the exception message.
                            FileUtils.deleteDirectory(newDirectory1);
                            // Deleting the default folder sets this tree's flag, so the next scan
                            // does not recreate it. The name comparison ignores case.
                            if (folderName.equalsIgnoreCase("Private audios")) {
                                SharedPreferences.Editor editor = defaultFolderRenamedPref.edit();
                                if (fake_state.equalsIgnoreCase("true1")) {
                                    editor.putBoolean("RENAMED_DELETED_FAKE", true);
                                } else {
                                    editor.putBoolean("RENAMED_DELETED_MAIN", true);
                                }
                                editor.commit();
                            }
                            // Removes the row at the position captured when the menu opened.
                            data.remove(info.position);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (IOException excep) {
                            excep.printStackTrace();
                            Toast toast = Toast.makeText(AudioFolderActivity.this, excep.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        // The dialog is closed whether or not the deletion succeeded.
                        dialog_delete.cancel();
                    }
                });
                dialog_delete.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog_delete.cancel();
                    }
                });
                dialog_delete.show();
                break;
            case MENU_RENAME:
                // The original name is captured before the dialog, so the handler can later tell
                // whether the default folder is the one renamed.
                final String folderNameRename = data.get(info.position).getFolderName();
                final MaterialDialog dialog = new MaterialDialog.Builder(AudioFolderActivity.this)
                        .title(getResources().getString(R.string.Rename))
                        .customView(R.layout.rename_dialog, true)
                        .positiveText(R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();
                String oldName = data.get(info.position).getFolderName();
                final EditText et_name = dialog.getCustomView().findViewById(R.id.editText_Folder_name1);
                // The current name is shown as the hint, and the field starts empty.
                et_name.setHint(oldName);
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String rename = et_name.getText().toString();
                        // Empty input shows a toast and keeps the dialog open.
                        if (rename.length() > 0) {
                            String folderName = data.get(info.position).getFolderName();
                            File existingDirectory;
                            File newName;
                            if (fake_state.equalsIgnoreCase("true1")) {
                                existingDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + folderName);
                                newName = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + rename);
                            } else {
                                existingDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + folderName);
                                newName = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + rename);
                            }
                            // When renameTo returns false, the dialog stays open and the row is
                            // left unchanged.
                            boolean isRenameSuccessful = existingDirectory.renameTo(newName);
                            System.out.println("Is Rename Directory Successful : " + isRenameSuccessful);
                            if (isRenameSuccessful) {
                                dialog.cancel();
                                // Renaming the default folder sets this tree's flag, so the next
                                // scan does not recreate "Private audios".
                                if (folderNameRename.equalsIgnoreCase("Private audios")) {
                                    SharedPreferences.Editor editor = defaultFolderRenamedPref.edit();
                                    if (fake_state.equalsIgnoreCase("true1")) {
                                        editor.putBoolean("RENAMED_DELETED_FAKE", true);
                                    } else {
                                        editor.putBoolean("RENAMED_DELETED_MAIN", true);
                                    }
                                    editor.commit();
                                }
                                // Recounts the files and picks the earliest-modified one for the
                                // art, as the scan does, then updates the row in place without
                                // re-sorting.
                                String updatedFolderName = newName.getName();
                                File[] allAudiosInFolderUpdate = newName.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        return pathname.isFile();
                                    }
                                });
                                String updatedRecentAlbumArtAudioPath = "xcs";
                                Arrays.sort(allAudiosInFolderUpdate, new Comparator<File>() {
                                    @Override
                                    public int compare(File o1, File o2) {
                                        return Long.compare(o1.lastModified(), o2.lastModified());
                                    }
                                });
                                if (allAudiosInFolderUpdate.length > 0) {
                                    updatedRecentAlbumArtAudioPath = allAudiosInFolderUpdate[0].getAbsolutePath();
                                }
                                data.get(info.position).setFolderName(updatedFolderName);
                                data.get(info.position).setFolderAlbumArt(updatedRecentAlbumArtAudioPath);
                                data.get(info.position).setNoOfAudio(String.valueOf(allAudiosInFolderUpdate.length));
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            Toast toast = Toast.makeText(AudioFolderActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                });
                dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });


                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager ipm = (InputMethodManager) AudioFolderActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        ipm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

}
