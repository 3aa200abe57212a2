/*
 * Lets the user move a chosen set of audio files from one folder of a vault's Audios directory
 * into another folder there, or into a folder created on the spot. onCreate runs fixed steps: set
 * up ads, read the intent extras (file paths and source folder name), read preferences (base
 * directory and the flag that picks the SafeBoxfake or SafeBox1 tree), build the toolbar and
 * views, fill the header, scan the sibling folders, then attach the list adapter. In the adapter,
 * row 0 opens a create-folder dialog and any other row moves every selected file there. After a
 * move it sets the static move_audio_update_list flag and finishes. Ads are native or adaptive
 * banner, and each format falls back to the other at most once.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.fenletia.piclock.dataprovider.AudioFolderDataProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MoveAudioActivity extends AppCompatActivity {

    /**
     * Set to true only after a move in the row click handler; nothing in this class ever resets it
     * to false.
     */
    public static boolean move_audio_update_list = false;
    ListView listView_folder;
    /**
     * Absolute paths of the files to move, taken from the intent. The list must hold at least one
     * path, because setupAudioMoveInfo reads element 0 for the header art.
     */
    List<String> audioData;
    /**
     * Rows of the target list. After parseAudioFolderInfo, index 0 is always the "Create Folder"
     * entry, and the click handler relies on that.
     */
    List<AudioFolderDataProvider> audioFolderList;
    /**
     * Base directory from preferences. Every vault path here is built as
     * mainDirectory/<SafeBoxfake or SafeBox1>/Audios/<folder>.
     */
    File mainDirectory;
    /**
     * Only the value "true1" (case-insensitive) selects the SafeBoxfake tree; any other value,
     * including the default "false1", selects SafeBox1.
     */
    String fake_state;
    TextView move_audio_count,move_from_folder_name;
    Toolbar toolbar;
    ImageView audioAlbumArt;
    /**
     * Name of the folder the files come from; parseAudioFolderInfo leaves it out so files cannot
     * be moved onto themselves.
     */
    String comingFolderName;
    AudioFolderAdapter audioFolderAdapter;

    YTD myApp;
    /**
     * Chooses the first ad format tried. The two failure listeners also read it, so that only the
     * first-choice format may fall back to the other.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * onGlobalLayout fires on every layout pass; this flag makes the banner load happen only on
     * the first one.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Container for whichever ad is shown. Its measured width sets the adaptive banner width.
     */
    private RelativeLayout rlv;
    private AdView adView;


    /**
     * Call order matters. The intent and preferences must be read before the header and folder
     * scan use audioData, comingFolderName, mainDirectory and fake_state. The views must exist
     * before setupAudioMoveInfo writes to them, and the list must be filled before the adapter
     * reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated only after it.
        Utils.langInit(this);
        setContentView(R.layout.activity_move_audio);
        initAds();
        parseActivityIntent();
        initPreferences();
        setUpToolbarConstants();
        initViews();
        setupAudioMoveInfo();
        parseAudioFolderInfo();
        showAudioFolderList();
    }

    private void initAds() {
        // The extra defaults to false when absent, so the banner is the default first choice.
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);
        myApp = (YTD) getApplicationContext();
        // Ads are set up only when isIn_app() returns false; otherwise ad_layout stays empty.
        if (!myApp.isIn_app()) {
            setUpAdsNew();
        }
    }

    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
        } else {
            initBannerAds();
        }
    }

    /**
     * Requests one native ad asynchronously. On success it inflates ad_app_install, binds the ad
     * into it and puts it in the container; on failure it may hand over to the banner.
     */
    private void initNativeAds() {
        String adUnitId = getResources().getString(R.string.native_ads_unit_id);
        AdLoader adLoader = new AdLoader.Builder(this, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Show the ad.
                View adLayoutView = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAdView adView = adLayoutView.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(ad, adView);
                // Clearing first removes any banner added earlier, so the container never holds
                // both ads.
                rlv.removeAllViews();
                rlv.addView(adLayoutView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only a native attempt made as first choice falls back to the banner. A native
                // attempt started by the banner's fallback sees false here and stops, so there are
                // at most two requests.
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
     * Creates the banner view without loading it. The size depends on the container width, which
     * is known only after layout, so loading waits for the first global layout pass.
     */
    private void initBannerAds() {
        adView = new AdView(
                MoveAudioActivity.this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Mirror of the native fallback: only a banner that was the first choice falls
                // back to native.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }

            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        // The listener stays registered; after the first pass the initialLayoutComplete check
        // turns each later call into a no-op.
        rlv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (initialLayoutComplete) {
                            return;
                        }
                        initialLayoutComplete = true;
                        loadAdaptiveBanner();
                    }
                });
    }

    /**
     * Registers each asset view with the NativeAdView, then shows each asset or hides it when the
     * ad lacks it. INVISIBLE keeps the view's space in the layout; GONE removes it. setNativeAd
     * must come after the views are registered and filled.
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

        // Headline, body and call-to-action are optional assets; a missing one is hidden but keeps
        // its space, so the layout does not shift.
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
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

        // A missing icon is removed from the layout entirely rather than left as blank space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store end up GONE, and star rating INVISIBLE, whichever branch runs, so these
        // three assets are never shown.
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
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Called once from the layout listener. The unit id and size are set before loadAd, which
     * needs both.
     */
    private void loadAdaptiveBanner() {
        String adUnitId = getResources().getString(R.string.adaptive_banner_ads_id);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adView.setAdUnitId(adUnitId);
        // The size is computed only now, so rlv.getWidth() reflects the measured container.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive size for a width in dp. Example: a 1080 px container at density
     * 2.75 gives (int)(1080 / 2.75) = 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        int adWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // On API 30 and above the container's own width is used. It falls back to the full
            // window bounds width while the container still measures 0. Older APIs always use the
            // display width.
            float widthPixels = rlv.getWidth();
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            adWidth = (int) (widthPixels / density);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
            System.out.println("adWidth" + " : " + adWidth);
        }
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Both extras are read as-is. SELECTED_AUDIO_LIST must be present and non-empty, and
     * FROM_FOLDER_NAME must be present, for the header and the folder scan.
     */
    private void parseActivityIntent(){
        audioData = getIntent().getStringArrayListExtra("SELECTED_AUDIO_LIST");
        comingFolderName = getIntent().getStringExtra("FROM_FOLDER_NAME");
    }

    /**
     * "PATH" in CURRENT_PATH must already be stored; it has no usable default, and new File(null)
     * throws.
     */
    private void initPreferences(){
        SharedPreferences prf_path = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        String path = prf_path.getString("PATH", null);
        mainDirectory = new File(path);
        SharedPreferences preferences_fakepass = getSharedPreferences("FakePassword", MODE_PRIVATE);
        fake_state = preferences_fakepass.getString("checkfake", "false1");
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void setUpToolbarConstants(){
        toolbar = findViewById(R.id.toolbar);
        String appName = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(appName);
        String appDescription = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(appDescription);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews(){
        listView_folder = findViewById(R.id.listView_folder);
        audioAlbumArt = findViewById(R.id.audioAlbumArt);
        move_audio_count = findViewById(R.id.move_audio_count);
        move_from_folder_name = findViewById(R.id.move_from_folder_name);
    }

    /**
     * Starts album-art extraction for the first selected file on a background thread and fills the
     * text views at once. Example: three paths give "<moving> 3 <audios>", while one path uses the
     * singular audio string.
     */
    private void setupAudioMoveInfo(){
        String audioPath = audioData.get(0);
        AsyncTask<Void, Void, Bitmap> albumArtTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return getAlbumImage(audioPath);
            }
            @Override
            protected void onPostExecute(@Nullable Bitmap result) {
                super.onPostExecute(result);
                if(result != null){
                    System.out.println("Result was not null");
                    audioAlbumArt.setImageBitmap(result);
                }else{
                    audioAlbumArt.setImageResource(R.drawable.type_music);
                }
            }
        };
        // The task result is applied in onPostExecute on the UI thread. Until then audioAlbumArt
        // keeps whatever the layout gives it.
        albumArtTask.execute();
        if(audioData.size()>1){
            move_audio_count.setText(getResources().getString(R.string.moving) + " " + audioData.size()+ " " + getResources().getString(R.string.audios));
        }else{
            move_audio_count.setText(getResources().getString(R.string.moving) + " " + audioData.size()+ " " + getResources().getString(R.string.audio));
        }
        // The source folder name is wrapped in quotes with spaces, followed by the localized
        // Folder word.
        move_from_folder_name.setText("' " + comingFolderName + " ' " + getResources().getString(R.string.Folder));
    }

    /**
     * Reads the embedded picture of the file at url and decodes it into a bitmap. It returns null
     * when there is no picture, when the bytes cannot be decoded, or when setDataSource throws for
     * a bad or unreadable path.
     */
    private Bitmap getAlbumImage(String url){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(url);
            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
            if (art != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                return bitmap;
            } else {
                return null;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Rebuilds audioFolderList from disk. Each subdirectory of Audios except the source folder
     * becomes a row with its file count and an art path, and a "Create Folder" row is inserted
     * first. Example: folders A (2 files), B (empty) and source C give [Create Folder, A 2, B 0].
     * Order after row 0 follows listFiles, which is unspecified.
     */
    private void parseAudioFolderInfo(){
        // Reuses the existing list object so any adapter already holding it sees the new contents.
        if (audioFolderList != null) {
            audioFolderList.clear();
        } else {
            audioFolderList = new ArrayList<>();
        }
        String audioFolderPath;
        if (fake_state.equalsIgnoreCase("true1")) {
            audioFolderPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios";
        } else {
            audioFolderPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios";
        }
        File root = new File(audioFolderPath);
        // Returns null when Audios is missing or unreadable; then the list holds only the "Create
        // Folder" row.
        File[] list_files = root.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (list_files != null) {
            for (int i = 0; i < list_files.length; i++) {
                String folderName = list_files[i].getName();
                File[] list_hidden_files = list_files[i].listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return pathname.isFile();
                    }
                });
                if (list_hidden_files != null) {
                    // Sorts ascending by lastModified, so index 0 is the least recently modified
                    // file; that file supplies the folder's art. Long.compare avoids the overflow
                    // that subtracting two long timestamps and narrowing to int could cause.
                    Arrays.sort(list_hidden_files, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            File f1 = (File) lhs;
                            File f2 = (File) rhs;
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        }
                    });
                    String recentThumbNail;
                    if (list_hidden_files.length > 0) {
                        recentThumbNail = list_hidden_files[0].getAbsolutePath();
                    } else {
                        // "xcs" is the marker for "no file to take art from"; the adapter checks
                        // for this exact string.
                        recentThumbNail = "xcs";
                    }
                    System.out.println("Folder Name : " + folderName);
                    System.out.println("Folder Recent ThumbNail : " + recentThumbNail);
                    // contentEquals is an exact, case-sensitive match, so only a folder with
                    // exactly the source name is skipped.
                    if(!folderName.contentEquals(comingFolderName)){
                        AudioFolderDataProvider folderDataProvider = new AudioFolderDataProvider();
                        folderDataProvider.setFolderName(folderName);
                        folderDataProvider.setFolderAlbumArt(recentThumbNail);
                        folderDataProvider.setNoOfAudio(String.valueOf(list_hidden_files.length));
                        audioFolderList.add(folderDataProvider);
                    }
                }else{
                    // listFiles returned null for this subdirectory (an I/O error), so the folder
                    // is still listed, with a count of 0 and the marker art.
                    if(!folderName.contentEquals(comingFolderName)){
                        AudioFolderDataProvider folderDataProvider = new AudioFolderDataProvider();
                        folderDataProvider.setFolderName(folderName);
                        folderDataProvider.setFolderAlbumArt("xcs");
                        folderDataProvider.setNoOfAudio(String.valueOf(0));
                        audioFolderList.add(folderDataProvider);
                    }
                }
            }
        }
        AudioFolderDataProvider folderDataProvider = new AudioFolderDataProvider();
        folderDataProvider.setFolderName("Create Folder");
        folderDataProvider.setFolderAlbumArt("xcs");
        folderDataProvider.setNoOfAudio("0");
        // Inserting at 0 shifts every real folder down by one; the click handler treats position 0
        // as the create action.
        audioFolderList.add(0,folderDataProvider);
    }

    /**
     * The adapter reads audioFolderList directly, so later changes need notifyDataSetChanged to
     * appear.
     */
    private void showAudioFolderList(){
        audioFolderAdapter = new AudioFolderAdapter();
        listView_folder.setAdapter(audioFolderAdapter);
    }

    private class AudioFolderAdapter extends BaseAdapter {
        /**
         * Shared field, reassigned on every getView call. Background tasks get the holder through
         * execute() and keep their own copy, so this reassignment does not affect them.
         */
        AudioFolderAdapter.ViewHolder viewHolder;

        private class ViewHolder {
            TextView folder_name, folder_image_count;
            ImageView folder_image;
            /**
             * The row index this holder currently displays. Album-art tasks compare it on
             * completion to detect reuse.
             */
            int position;
        }

        @Override
        public int getCount() {
            return audioFolderList.size();
        }

        @Override
        public Object getItem(int position) {
            return audioFolderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row caches its child views in a holder stored as the view tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_row, parent, false);
                viewHolder = new AudioFolderAdapter.ViewHolder();
                viewHolder.position = position;
                viewHolder.folder_image = convertView.findViewById(R.id.folder_image);
                viewHolder.folder_name = convertView.findViewById(R.id.folder_name);
                viewHolder.folder_image_count = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AudioFolderAdapter.ViewHolder) convertView.getTag();
                // A recycled row now shows this position
                viewHolder.position = position;
            }
            // The art path is either the marker "xcs" or the absolute path of one audio file in
            // that folder.
            final String audioPath = audioFolderList.get(position).getFolderAlbumArt();
            // For marker rows, Glide receives a File named by the marker itself. The type_music
            // drawable is set as placeholder, error and fallback image.
            if(audioPath.equalsIgnoreCase("xcs")){
                Glide.with(MoveAudioActivity.this)
                        .load(Uri.fromFile(new File(audioFolderList.get(position).getFolderAlbumArt())))
                        .error(R.drawable.type_music)
                        .placeholder(R.drawable.type_music)
                        .fallback(R.drawable.type_music)
                        .into(viewHolder.folder_image);
            }else{
                // Other rows decode the embedded art of the folder's chosen file off the UI
                // thread. A new task starts on every bind, including rebinds of the same row.
                AsyncTask<AudioFolderAdapter.ViewHolder, Void, Bitmap> albumArtTask = new AsyncTask<AudioFolderAdapter.ViewHolder, Void, Bitmap>() {
                    AudioFolderAdapter.ViewHolder v;
                    @Override
                    protected Bitmap doInBackground(AudioFolderAdapter.ViewHolder... params) {
                        v = params[0];
                        return getAlbumImage(audioPath);
                    }
                    @Override
                    protected void onPostExecute(@Nullable Bitmap result) {
                        super.onPostExecute(result);
                        // Skip if the row has been recycled for another position meanwhile
                        if (v.position == position) {
                            if(result != null){
                                System.out.println("Result was not null");
                                v.folder_image.setImageBitmap(result);
                            }else{
                                v.folder_image.setImageResource(R.drawable.type_music);
                            }
                        }
                    }
                };
                albumArtTask.execute(viewHolder);
            }
            viewHolder.folder_name.setText(audioFolderList.get(position).getFolderName());
            String noOfAudio;
            // A count of "1" selects the singular audio string and every other count the plural.
            // A non-numeric count would make parseInt throw.
            if(Integer.parseInt(audioFolderList.get(position).getNoOfAudio())==1){
                noOfAudio = getResources().getString(R.string.audio);
            }else{
                noOfAudio = getResources().getString(R.string.audios);
            }
            viewHolder.folder_image_count.setText(audioFolderList.get(position).getNoOfAudio() + " " + noOfAudio);
            // The listener is replaced on each bind, so a recycled row acts on its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 is the "Create Folder" entry added last in parseAudioFolderInfo.
                    if (position == 0) {
                        // The dialog is built first so its custom view and action buttons can be
                        // fetched and wired before show().
                        MaterialDialog folderDialog = new MaterialDialog.Builder(MoveAudioActivity.this)
                                .title(getResources().getString(R.string.create_new_folder))
                                .customView(R.layout.alert_dialog_layout, true)
                                .positiveText(R.string.ok)
                                .negativeText(android.R.string.cancel)
                                .build();

                        final EditText et_name = folderDialog.getCustomView().findViewById(R.id.editText_Folder_name);

                        // Because this handler calls cancel() only after a name is accepted, an
                        // empty name or one containing a separator leaves the dialog open with a
                        // toast.
                        folderDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The length check already rules out an empty string, so the
                                // isEmpty branch below it does not run for an empty field.
                                if (et_name.getText().length() > 0) {
                                    String newFolderName = et_name.getText().toString();
                                    if (newFolderName.isEmpty()) {
                                        Toast toast = Toast.makeText(MoveAudioActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    } else if (newFolderName.contains(File.separator)) {
                                        Toast toast = Toast.makeText(MoveAudioActivity.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    } else {
                                        // The folder is created under the same tree the list was
                                        // built from. mkdirs' result is not checked, so the row is
                                        // added even if creation fails.
                                        if (fake_state.equalsIgnoreCase("true1")) {
                                            File newFolder = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + newFolderName);
                                            if (!newFolder.exists())
                                                newFolder.mkdirs();
                                        }else{
                                            File newFolder = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + newFolderName);
                                            if (!newFolder.exists())
                                                newFolder.mkdirs();
                                        }
                                        AudioFolderDataProvider folderDataProvider = new AudioFolderDataProvider();
                                        folderDataProvider.setFolderName(newFolderName);
                                        folderDataProvider.setFolderAlbumArt("xcs");
                                        folderDataProvider.setNoOfAudio(String.valueOf(0));
                                        // The new row is appended at the end without a rescan or
                                        // sort, and notifyDataSetChanged shows it right away.
                                        audioFolderList.add(folderDataProvider);
                                        audioFolderAdapter.notifyDataSetChanged();
                                        folderDialog.cancel();
                                    }
                                }else{
                                    Toast toast = Toast.makeText(MoveAudioActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            }
                        });

                        // The cancel button just closes the dialog
                        folderDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                folderDialog.cancel();
                            }
                        });
                        // Show keyboard
                        folderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                        folderDialog.show();
                    } else {
                        String targetFolderName = audioFolderList.get(position).getFolderName();
                        int moved = 0;
                        for(int i=0;i<audioData.size();i++){
                            String path = audioData.get(i);
                            File audioFile = new File(path);
                            // The file keeps its name after the last '/'. Example:
                            // ".../Audios/Old/song.mp3" gives "song.mp3", which moves to
                            // ".../Audios/<target>/song.mp3".
                            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                            if (fake_state.equalsIgnoreCase("true1")) {
                                File targetFolder = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios" + File.separator + targetFolderName);
                                final File target = new File(targetFolder.getAbsolutePath() + File.separator + fileName);
                                try {
                                    // FileUtils.moveFile throws an IOException when the move
                                    // fails, including when the destination file already exists.
                                    // The error is only logged and the loop continues with the
                                    // next file.
                                    FileUtils.moveFile(audioFile, target);
                                    moved++;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                File targetFolder = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios" + File.separator + targetFolderName);
                                final File target = new File(targetFolder.getAbsolutePath() + File.separator + fileName);
                                try {
                                    FileUtils.moveFile(audioFile, target);
                                    moved++;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // When no file moved, the screen stays with an error toast. Otherwise the
                        // flag and finish follow, and the success toast only when every file moved.
                        if (moved == 0) {
                            Toast.makeText(MoveAudioActivity.this, getResources().getString(R.string.audio_move_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        move_audio_update_list = true;
                        if (moved == audioData.size()) {
                            String message = getResources().getString(R.string.audio_move_toast_msg);
                            Toast toast = Toast.makeText(MoveAudioActivity.this, message, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        finish();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * The toolbar's up arrow closes the screen without moving anything; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
