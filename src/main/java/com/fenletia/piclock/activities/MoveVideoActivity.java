/*
 * Lets the user choose a destination folder for a set of selected videos and moves those files
 * into it, while also filling an ad container. onCreate runs a fixed chain of steps: it reads the
 * intent extras (video paths and source folder name) and two preferences (root directory and a
 * mode flag), then builds a folder list from the subdirectories of a Videos directory. The mode
 * flag picks either the .SafeBoxfake or the .SafeBox1 tree, and the same choice is repeated when
 * folders are created and when files are moved. Row 0 of the list is a synthetic "Create Folder"
 * entry that opens a naming dialog. Every other row moves all selected files into that folder,
 * sets the static update flag and closes the screen. Ads load only when YTD reports isIn_app()
 * false; a banner or native ad is chosen by an intent extra, and each can fall back once to the
 * other when it fails.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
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
import com.fenletia.piclock.dataprovider.VideoFolderDataProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MoveVideoActivity extends AppCompatActivity {
    VideoFolderAdapter videoFolderAdapter;
    ListView listView_folder;
    /**
     * Set to true after any move attempt, even a partly failed one, and never reset here; being
     * static, it outlives this activity instance.
     */
    public static boolean move_video_update_list = false;
    List<String> videoData = null;
    /**
     * fake_state holds the "checkfake" preference; only the value "true1" (ignoring case) selects
     * the .SafeBoxfake tree, and anything else, including the default "false1", selects .SafeBox1.
     */
    String commingFolderName = null,fake_state;
    File mainDirectory;

    /**
     * After parseVideoFolderInfo runs, index 0 is always the "Create Folder" entry, and the click
     * handler in the adapter depends on that position.
     */
    List<VideoFolderDataProvider> videoFolderList = null;


    Toolbar toolbar;
    ImageView videoThumbnail;
    TextView move_video_count,move_from_folder_name;

    YTD myapp;
    private AdView adView;
    private RelativeLayout rlv;
    /**
     * Guards the global-layout callback so the adaptive banner is requested once, on the first
     * layout pass, not on every later one.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Read from the "SWITCH_ADS" extra; true means native first with banner as fallback, false
     * means banner first with native as fallback.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_video);

        // The order matters: the intent must be parsed before setupVideoMoveInfo reads videoData,
        // and preferences must be loaded before parseVideoFolderInfo uses mainDirectory and
        // fake_state.
        Utils.langInit(this);
        initAds();
        parseActivityIntent();
        initPreferences();
        setUpToolbarConstants();
        initViews();
        setupVideoMoveInfo();
        parseVideoFolderInfo();
        showVideoFolderList();
    }

    private void initAds() {
        Intent intent = getIntent();
        IS_NATIVE_ADS_ENABLED = intent.getBooleanExtra("SWITCH_ADS", false);
        myapp = (YTD) getApplicationContext();
        // Ads are skipped entirely when the application object reports isIn_app() true, so rlv and
        // adView stay null in that case.
        if (!myapp.isIn_app()) {
            setUpAdsNew();
        }
    }

    /**
     * Runs from the first global layout of the container, so getAdSize can measure a laid-out rlv
     * on newer API levels.
     */
    private void loadAdaptiveBanner() {
        String bannerId = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(bannerId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts a pixel width to density-independent units, as the adaptive banner size expects;
     * for example 1080 px at density 2.75 gives (int) 392.7 = 392.
     */
    private AdSize getAdSize() {
        int adWidth;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            // Below API 30 the width is always the full display width in pixels, and the container
            // width is never consulted.
            adWidth = (int) (adWidthPixels / density);
            System.out.println("adWidth : "+adWidth);
        } else {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();

            // From API 30 the container's own width is preferred, which allows for padding or a
            // narrower parent.
            float adWidthPixels = rlv.getWidth();

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }

            float density = getResources().getDisplayMetrics().density;
            adWidth = (int) (adWidthPixels / density);
        }
        // The library picks a height suited to the current orientation for the given width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }
    /**
     * Called only when ads are enabled; rlv is looked up here so both the native and the banner
     * path can write into the same container.
     */
    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);
        if (IS_NATIVE_ADS_ENABLED){
            initNativeAds();
        }else {
            initBannerAds();
        }
    }

    /**
     * On success the inflated native layout replaces whatever the container held; on failure
     * control may pass to the banner path.
     */
    private void initNativeAds() {
        String adUnitId = getResources().getString(R.string.native_ads_unit_id);
        AdLoader adLoader = new AdLoader.Builder(this, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        View view = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                        NativeAdView adView = view.findViewById(R.id.nativeAdView);
                        populateNativeBannerAdView(ad, adView);
                        // Clearing first keeps a single ad in the container, including the case
                        // where a banner was added before this native ad arrived.
                        rlv.removeAllViews();
                        rlv.addView(view);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The fallback runs only when native was the first choice; if native was
                        // itself the fallback from a failed banner, nothing further loads, so each
                        // ad type is tried at most once.
                        if (IS_NATIVE_ADS_ENABLED){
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
     * Creates a fresh AdView and adds it to the container at once, but the request is deferred
     * until layout so the width can be measured.
     */
    private void initBannerAds() {
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(loadAdError);
                // Mirrors the native listener: a failed banner falls back to native only when
                // banner was the first choice, which prevents a retry loop.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);

        // Since we're loading the banner based on the ad container size, we need to wait until this
        // view is laid out before we can get the width.
        rlv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is never removed, so this flag is the only thing keeping
                        // later layout passes from loading more banners.
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadAdaptiveBanner();

                        }
                    }
                });
    }

    /**
     * Binds each asset view of the native layout to the NativeAdView, then fills the text and icon
     * views when the ad supplies them; a missing headline, body or call to action hides its view
     * but keeps its space (INVISIBLE), and a missing icon removes its space (GONE).
     */
    private void populateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {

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
            System.out.println("callActionText : "+callActionText);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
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
            adView.getStarRatingView()
                    .setVisibility(View.INVISIBLE);
        }

        // Registering the ad after the asset views are bound lets the SDK attach impression and
        // click tracking to them.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * SELECTED_VIDEO_LIST holds absolute file paths; setupVideoMoveInfo later expects it to
     * contain at least one entry.
     */
    private void parseActivityIntent() {
        videoData  = getIntent().getStringArrayListExtra("SELECTED_VIDEO_LIST");
        commingFolderName  = getIntent().getStringExtra("FROM_FOLDER_NAME");
    }

    /**
     * The "PATH" preference must already exist, because a null root path cannot be turned into a
     * File.
     */
    private void initPreferences() {
        SharedPreferences path = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        String rootPath = path.getString("PATH", null);
        mainDirectory = new File(rootPath);

        SharedPreferences pref_fake = getSharedPreferences("FakePassword", MODE_PRIVATE);
        // A missing preference gives "false1", which selects the normal .SafeBox1 tree.
        fake_state = pref_fake.getString("checkfake", "false1");
    }

    private void setUpToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subtitle = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(subtitle);
        setSupportActionBar(toolbar);
        // Enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        listView_folder = findViewById(R.id.listView_folder);
        videoThumbnail = findViewById(R.id.videoThumbnail);
        move_video_count = findViewById(R.id.move_video_count);
        move_from_folder_name  = findViewById(R.id.move_from_folder_name);
    }

    /**
     * Shows the first selected video as a thumbnail and a summary such as "Moving 3 videos" with
     * the source folder name; the singular string is used only when exactly one video is selected.
     */
    private void setupVideoMoveInfo() {
        Glide.with(MoveVideoActivity.this)
                .load(Uri.fromFile(new File(videoData.get(0)))) // Uri of the first video
                .into(videoThumbnail);


        if (videoData.size() > 1) {
            move_video_count.setText(getResources().getString(R.string.moving) + " " + videoData.size() + " " + getResources().getString(R.string.videos));
        } else {
            move_video_count.setText(getResources().getString(R.string.moving) + " " + videoData.size() + " " + getResources().getString(R.string.video));
        }
        move_from_folder_name.setText("' "+commingFolderName + " ' "+getResources().getString(R.string.Folder));
    }

    /**
     * Rebuilds videoFolderList from disk: it clears an existing list or creates a new one, so
     * calling it again does not duplicate rows.
     */
    private void parseVideoFolderInfo() {
        if (videoFolderList != null) {
            videoFolderList.clear();
        } else {
            videoFolderList = new ArrayList<>();
        }
        String dir_name;
        // Must match the same choice made when creating folders and moving files; otherwise the
        // list would show one tree while files went to the other.
        if(fake_state.equalsIgnoreCase("true1")) {
             dir_name =  mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Videos";
        }else {
            dir_name =  mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Videos";
        }

        FileFilter directoryFilter = new FileFilter()
        {
            public boolean accept(File file)
            {
                return file.isDirectory();
            }
        };
        File presentDir = new File(dir_name);
        // listFiles returns null when the directory is missing or unreadable, and in that case the
        // list ends up holding only the "Create Folder" row.
        File[] folderArray = presentDir.listFiles(directoryFilter);
        if (folderArray != null) {
            for (int i = 0; i < folderArray.length; i++) {
                String folder_name = folderArray[i].getName();
                FileFilter fileFilter = new FileFilter()
                {
                    public boolean accept(File file)
                    {
                        return file.isFile();
                    }
                };
                // Only regular files are counted, so nested subdirectories don't add to a folder's
                // video count.
                File[] videoArray = folderArray[i].listFiles(fileFilter);

                if (videoArray != null) {
                    // Ascending by lastModified, so index 0, which becomes the thumbnail, is the
                    // least recently modified file.
                    Arrays.sort(videoArray, new Comparator<File>(){
                        public int compare(File o1, File o2) {
                            return Long.compare(o1.lastModified(), o2.lastModified());
                        }});
                    String folder_thumbnail;
                    // Empty folders get "xcs" as their thumbnail value, the same value used for
                    // the "Create Folder" row and for newly created folders.
                    if(videoArray.length>0){
                        folder_thumbnail = videoArray[0].getAbsolutePath();
                    }else{
                        folder_thumbnail = "xcs";
                    }
                    System.out.println("Folder Name : " + folder_name);
                    System.out.println("Folder Recent ThumbNail : " + folder_thumbnail);
                    // The source folder is left out, compared ignoring case; if FROM_FOLDER_NAME
                    // was absent, equalsIgnoreCase(null) is false and every folder is listed.
                    if (!folder_name.equalsIgnoreCase(commingFolderName)) {
                        VideoFolderDataProvider videoFolderDataProvider = new VideoFolderDataProvider();
                        videoFolderDataProvider.setFolderName(folder_name);
                        videoFolderDataProvider.setFolderThumbnail(folder_thumbnail);
                        videoFolderDataProvider.setNoOfVideo(String.valueOf(videoArray.length));
                        videoFolderList.add(videoFolderDataProvider);
                    }
                } else {
                    // Reached when listing a folder's files returns null; the folder is still
                    // offered, with a count of 0.
                    if (!folder_name.equalsIgnoreCase(commingFolderName)) {
                        VideoFolderDataProvider videoFolderDataProvider = new VideoFolderDataProvider();
                        videoFolderDataProvider.setFolderName(folder_name);
                        videoFolderDataProvider.setFolderThumbnail("xcs");
                        videoFolderDataProvider.setNoOfVideo(String.valueOf(0));
                        videoFolderList.add(videoFolderDataProvider);
                    }

                }

            }
        }
        // The synthetic entry is inserted at index 0 after the scan, so real folders start at
        // position 1 in directory-listing order.
        VideoFolderDataProvider videoFolderDataProvider = new VideoFolderDataProvider();
        videoFolderDataProvider.setFolderName("Create Folder");
        videoFolderDataProvider.setFolderThumbnail("xcs");
        videoFolderDataProvider.setNoOfVideo("0");
        videoFolderList.add(0,videoFolderDataProvider);

    }

    private void showVideoFolderList() {
        videoFolderAdapter = new VideoFolderAdapter();
        listView_folder.setAdapter(videoFolderAdapter);
    }


    /**
     * Reads videoFolderList directly, so notifyDataSetChanged must follow any change to that list.
     */
    private class VideoFolderAdapter extends BaseAdapter {
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return videoFolderList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoFolderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse their cached ViewHolder from the tag, and only new rows inflate
            // the layout and look up child views.
            if (convertView != null)
                viewHolder = (ViewHolder) convertView.getTag();
            else {
                convertView = getLayoutInflater().inflate(R.layout.list_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.folder_image = convertView.findViewById(R.id.folder_image);
                viewHolder.folder_name = convertView.findViewById(R.id.folder_name);
                viewHolder.folder_image_count = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(viewHolder);
            }
            // Glide falls back to the default video drawable when the thumbnail path cannot be
            // loaded.
            Glide.with(MoveVideoActivity.this)
                    .load(Uri.fromFile(new File(videoFolderList.get(position).getFolderThumbnail()))) // Uri of the folder thumbnail
                    .error(R.drawable.video_default)
                    .placeholder(R.drawable.video_default)
                    .fallback(R.drawable.video_default)
                    .into(viewHolder.folder_image);
            viewHolder.folder_name.setText(videoFolderList.get(position).getFolderName());
            String count_name = "";
            // The count is kept as a string and parsed here; exactly 1 uses the singular word,
            // while 0 and larger counts use the plural.
            if (Integer.parseInt(videoFolderList.get(position).getNoOfVideo()) == 1) {
                count_name = getResources().getString(R.string.video);

            } else {
                count_name = getResources().getString(R.string.videos);
            }
            viewHolder.folder_image_count.setText(videoFolderList.get(position).getNoOfVideo() + " " + count_name);

            // The listener is set again on every bind so a recycled row always captures its
            // current position, not the one it had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 is always the "Create Folder" row inserted by
                    // parseVideoFolderInfo.
                    if(position == 0){
                        final MaterialDialog dialog = new MaterialDialog.Builder(MoveVideoActivity.this)
                                .title(getResources().getString(R.string.create_new_folder))
                                .customView(R.layout.alert_dialog_layout, true)
                                .positiveText(R.string.ok)
                                .negativeText(android.R.string.cancel)
                                .build();

                        // The custom layout must contain editText_Folder_name, and the
                        // positive-button handler reads the name from it.
                        final EditText et_name = dialog.getCustomView().findViewById(R.id.editText_Folder_name);

                        MDButton mdButton = dialog.getActionButton(DialogAction.POSITIVE);
                        mdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Replacing the buttons' click listeners means the dialog stays
                                // open on invalid input and is closed only by the explicit
                                // cancel() calls.
                                if (et_name.getText().length() > 0) {
                                    String folderName = et_name.getText().toString();
                                    if (folderName.isEmpty()) {
                                        Toast toast = Toast.makeText(MoveVideoActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    }
                                    else if (folderName.contains(File.separator)) {
                                        // A name containing the path separator is rejected so the
                                        // new folder is always a direct child of the Videos
                                        // directory.
                                        Toast toast = Toast.makeText(MoveVideoActivity.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    } else {
                                        // mkdirs also creates any missing parent directories; an
                                        // existing folder is left as it is.
                                        if(fake_state.equalsIgnoreCase("true1")) {
                                            File newFolder = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Videos" + File.separator + folderName);
                                            if (!newFolder.exists()) {
                                                newFolder.mkdirs();
                                            }
                                        }else{
                                            File newFolder = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Videos" + File.separator + folderName);
                                            if (!newFolder.exists()) {
                                                newFolder.mkdirs();
                                            }
                                        }
                                        // The new row is appended at the end rather than
                                        // re-sorted, and with no videos it gets a count of 0.
                                        VideoFolderDataProvider videoFolderDataProvider = new VideoFolderDataProvider();
                                        videoFolderDataProvider.setFolderName(folderName);
                                        videoFolderDataProvider.setFolderThumbnail("xcs");
                                        videoFolderDataProvider.setNoOfVideo(String.valueOf(0));
                                        videoFolderList.add(videoFolderDataProvider);
                                        videoFolderAdapter.notifyDataSetChanged();
                                        // The selected videos are not moved yet; the user still
                                        // has to tap the new row.
                                        dialog.cancel();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(MoveVideoActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                        MDButton cancelButton = dialog.getActionButton(DialogAction.NEGATIVE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        // Asks for the soft keyboard once the dialog is visible so the user can
                        // type the folder name at once.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);

                            }
                        });
                        dialog.show();
                    }else{
                        // Each selected file keeps its name and is placed in the chosen folder
                        // under the same tree selected by fake_state.
                        String moveFolderName = videoFolderList.get(position).getFolderName();
                        boolean allMoved = true;
                        // A failure on one file does not stop the loop; the remaining files are
                        // still attempted.
                        for (int ii = 0; ii < videoData.size(); ii++) {
                            String videoPath = videoData.get(ii);
                            File oldlocation = new File(videoPath);
                            // Takes everything after the last "/", for example
                            // "/root/Videos/Trip/clip.mp4" gives "clip.mp4", or the whole string
                            // if it has no "/".
                            String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                            if (fake_state.equalsIgnoreCase("true1")) {
                                File new_location_dir = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Videos" + File.separator + moveFolderName);
                                File new_location = new File(new_location_dir.getAbsolutePath() + File.separator + fileName);
                                try {
                                    // Commons IO moveFile throws an IOException subclass when the
                                    // destination already exists, and otherwise tries a rename
                                    // before falling back to copy and delete.
                                    FileUtils.moveFile(oldlocation, new_location);
                                } catch (IOException e) {
                                    // Clearing allMoved only suppresses the success toast; the
                                    // files already moved stay in their new place.
                                    allMoved = false;
                                    e.printStackTrace();
                                }
                            } else {
                                File new_location_dir = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Videos" + File.separator + moveFolderName);
                                File new_location = new File(new_location_dir.getAbsolutePath() + File.separator + fileName);
                                try {
                                    FileUtils.moveFile(oldlocation, new_location);
                                } catch (IOException e) {
                                    allMoved = false;
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Set whether or not every move succeeded, since some files may have
                        // moved.
                        move_video_update_list = true;
                        // The success toast appears only when no move threw; partial failures
                        // close the screen silently.
                        if (allMoved) {
                            String toast_msg = getResources().getString(R.string.video_move_toast_msg);
                            Toast toast = Toast.makeText(MoveVideoActivity.this, toast_msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        // The activity closes after any move attempt, so the folder list is never
                        // refreshed here after a move.
                        finish();
                    }
                }
            });

            return convertView;

        }

        /**
         * Caches the three child views of a list_row so recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView folder_image;
            TextView folder_name, folder_image_count;

        }
    }

}
