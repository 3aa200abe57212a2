/*
 * Takes videos shared from another app through a send or send-multiple intent, previews them in a
 * horizontal paged list, lists the existing subfolders under the Videos directory below a stored
 * base path, and copies the shared videos into the folder the user ticks. onCreate runs fixed
 * steps in order: ads, toolbar, reading the intent into galleryVideoUriData, building the lists,
 * scanning folders into videoFolderList, then attaching the folder adapter. Both adapters read
 * those two lists directly, so the lists are filled before the adapters bind. The import button
 * starts a background copy that reads the ticked folder from videoFolderList, then on the UI
 * thread shows the result and opens PassWordEntry in a new task.
 */
package com.fenletia.piclock.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.dataprovider.VideoFolderDataProvider;
import com.fenletia.utilities.LinePagerIndicatorDecoration;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class VideoGalleryImportActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    /**
     * Base path from the CURRENT_PATH preferences, or the app's internal files directory; the
     * folder scan and the copy destination are both built from it, so it is set before either
     * runs.
     */
    File mainDirectory;
    RecyclerView directoryRV, galleryRV;

    /**
     * Shared item Uris whose MIME type contains "video"; filled by getPreviousIntent, previewed by
     * PhotoGalleryAdapter and copied by MoveMediaAsync.
     */
    List<Uri> galleryVideoUriData;
    /**
     * One entry per subfolder of Videos; the selection flag lives in each entry, and
     * MoveMediaAsync reads that flag rather than the checkbox views.
     */
    List<VideoFolderDataProvider> videoFolderList;
    MaterialCardView importBtn;

    private RelativeLayout rlv;
    private com.google.android.gms.ads.AdView adView;
    YTD myApp;
    /**
     * The layout listener is never removed and fires on every layout pass, so this flag lets the
     * banner load only on the first pass.
     */
    private boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        setContentView(R.layout.activity_photo_gallery_import);

        initAds();
        setUpToolbarConstants();
        // Must run before parseVideoFolderInfo, which builds its path from mainDirectory.
        getPreviousIntent();
        initializeViews();
        parseVideoFolderInfo();
        // Attaches the folder adapter only after parseVideoFolderInfo has filled videoFolderList
        // and initializeViews has looked up directoryRV.
        displayFolderList();
    }

    //............Ads Methods.............

    private void initAds(){
        // Ads are requested only when isIn_app() on the application object returns false;
        // otherwise the ad container is left as laid out.
        myApp = (YTD) getApplicationContext();
        if (!myApp.isIn_app()) {
            setUpAdsNew();
        }
    }
    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);
        String ad_store_id = getResources().getString(R.string.native_ads_unit_id);
        // Asks for a native ad first; the listener below switches to a banner in the same
        // container if that request fails.
        AdLoader adLoader = new AdLoader
                .Builder(this,ad_store_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        LayoutInflater inflater = getLayoutInflater();
                        // Inflated with no parent, so the view takes its layout params from rlv
                        // when it is added.
                        View view = inflater.inflate(R.layout.ad_app_install, null);
                        NativeAdView nativeAdView = view.findViewById(R.id.nativeAdView);

                        populateNativeBannerAdView(nativeAd,nativeAdView);

                        // Clears earlier children so the container holds only the newly loaded ad.
                        rlv.removeAllViews();
                        rlv.addView(view);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // Fall back to an adaptive banner when the native ad fails
                        adView = new com.google.android.gms.ads.AdView(VideoGalleryImportActivity.this);
                        rlv = findViewById(R.id.ad_layout);
                        rlv.addView(adView);
                        // Loading waits for a layout pass so rlv has a measured width when
                        // getAdSize reads it.
                        rlv.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (initialLayoutComplete) {
                                        } else {
                                            initialLayoutComplete = true;
                                            loadAdaptiveBanner();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onAdClicked() {
                    }

                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Registers each asset view with the NativeAdView, then fills it or hides it depending on
     * whether the ad supplies that asset. Headline, body and call to action are hidden with
     * INVISIBLE, which keeps their space, while a missing icon uses GONE. The price and store
     * views end up GONE and the star rating INVISIBLE whichever branch runs.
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

        if(nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        }
        else {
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

        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
    /**
     * Unit id and size must be set on adView before loadAd; this runs once, from the first global
     * layout callback.
     */
    private void loadAdaptiveBanner(){

        String banner_ad_id = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(banner_ad_id);
        AdSize customAdSize = getAdSize();
        adView.setAdSize(customAdSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Converts a pixel width to dp by dividing by density, e.g. 1080 px at density 2.75 gives 392
     * dp. On API R and later it uses the container width, or the window bounds width when the
     * container is still 0 wide; older versions use the full display width.
     */
    private AdSize getAdSize() {
        // Determine the width to use for the ad width.

        int adWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();

            Rect bounds = windowMetrics.getBounds();
            float density = getResources().getDisplayMetrics().density;
            float adWidthPixels = rlv.getWidth();

            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }

            adWidth = (int) (adWidthPixels / density);

        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            adWidth =  (int)(displayMetrics.widthPixels/displayMetrics.density);
            System.out.println("adWidth : " + adWidth);

        }


        // Returns an anchored adaptive banner size for the current orientation at that dp width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    private void setUpToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subTitle = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        // Hides the up arrow, so this screen offers no back navigation in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    /**
     * Reads the base directory from the PATH key, falling back to the internal files directory,
     * then rebuilds galleryVideoUriData from the launching intent. The list is cleared or created
     * first, so a repeat call starts empty.
     */
    private void getPreviousIntent() {
        SharedPreferences pathSettings = getSharedPreferences("CURRENT_PATH", Context.MODE_PRIVATE);
        String path = pathSettings.getString("PATH", null);
        if(path != null) {
            mainDirectory = new File(path);
        } else {
            mainDirectory = new File(getFilesDir().getAbsolutePath());
        }
        Intent i = getIntent();
        String action = i.getAction();
        if(galleryVideoUriData != null) {
            galleryVideoUriData.clear();
        } else {
            galleryVideoUriData = new ArrayList<>();
        }

        // Only SEND and SEND_MULTIPLE add items; any other action leaves the list empty and the
        // gallery shows nothing.
        if(action.equalsIgnoreCase(Intent.ACTION_SEND)) {
            Uri galleryVideoUri = i.getParcelableExtra(Intent.EXTRA_STREAM);
            System.out.println("galleryVideoUri : " + galleryVideoUri);
            String mimeType = getMimeType(this,galleryVideoUri);
            System.out.println("mimeType : " + mimeType);

            // Keeps the Uri when its type contains "video", so "video/mp4" passes while
            // "image/jpeg" or an unknown null type is dropped.
            if(mimeType != null && mimeType.contains("video")) {
                galleryVideoUriData.add(galleryVideoUri);
            }

        } else if(action.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> galleryVideoUris = i.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Each Uri in the multiple-send list goes through the same type check as a single
            // send.
            for(Uri galleryVideoUri:galleryVideoUris) {
                System.out.println("galleryVideoUri : " + galleryVideoUri);
                String mimeType = getMimeType(this,galleryVideoUri);
                System.out.println("mimeType : " + mimeType);
                if(mimeType != null && mimeType.contains("video")) {
                    galleryVideoUriData.add(galleryVideoUri);
                }
            }
        }

    }

    /**
     * For content Uris the ContentResolver reports the type. For other schemes the extension is
     * taken from the Uri text and lowercased before lookup, so "clip.MP4" maps the same as
     * "clip.mp4". The result can be null when neither lookup knows the type.
     */
    public String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Sets up both lists. The gallery list is horizontal with a PagerSnapHelper, so scrolling
     * settles on one preview at a time. The directory list is vertical with dividers drawn in the
     * same orientation, and its adapter is attached later in displayFolderList.
     */
    private void initializeViews() {

        //............For Gallery RecyclerView......
        galleryRV = findViewById(R.id.galleryRV);
        PhotoGalleryAdapter photoGalleryAdapter = new PhotoGalleryAdapter();
        galleryRV.setAdapter(photoGalleryAdapter);
        galleryRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(galleryRV);
        galleryRV.addItemDecoration(new LinePagerIndicatorDecoration());

        //...........Directory RecyclerView........
        directoryRV = findViewById(R.id.directoryRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        directoryRV.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(directoryRV.getContext(),
                layoutManager.getOrientation());
        directoryRV.addItemDecoration(dividerItemDecoration);
        importBtn = findViewById(R.id.importBtn);
        importBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each click starts a new copy task on the shared thread pool.
        if( view.getId() == R.id.importBtn) {
            MoveMediaAsync moveMedia = new MoveMediaAsync();
            moveMedia.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Scans mainDirectory/.SafeBox1/Videos for subdirectories and adds one unselected entry per
     * folder with its name, a thumbnail path and a file count stored as a string. listFiles
     * returns null when the directory is missing or unreadable, which leaves the list empty.
     */
    private void parseVideoFolderInfo() {

        if(videoFolderList != null) {
            videoFolderList.clear();
        } else {
            videoFolderList = new ArrayList<>();
        }


        String sdCardPath = mainDirectory.getAbsolutePath();
        String extraName = ".SafeBox1";
        String url = sdCardPath + File.separator + extraName +  File.separator + "Videos";
        File file_dir = new File(url);

        File[] videoFolder = file_dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        if(videoFolder != null) {

            System.out.println("videoFolder Count : " + videoFolder.length);
            for(int i = 0 ; i < videoFolder.length ; i++) {

                File currentFile = videoFolder[i];

                String foldrName = currentFile.getName();
                // Kept as the thumbnail path when the folder yields no files; the row then depends
                // on the error and fallback drawables set in onBindViewHolder.
                String mostRecentFile = "xcs";
                //...................to get File List........
                File[] files = currentFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile();
                    }
                });


                if (files != null) {
                    // Sorts ascending by modification time, so files[0] is the earliest-modified
                    // file in the folder.
                    Arrays.sort(files, new Comparator<File>(){
                        public int compare(File f1, File f2)
                        {
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        } });

                    //.........thumbnail from the first file after sorting........
                    if (files.length > 0) {
                        mostRecentFile = files[0].getAbsolutePath();
                    }

                    System.out.println("Folder Name : " + foldrName);
                    System.out.println("Folder Recent ThumbNail : " + mostRecentFile);

                    VideoFolderDataProvider videoFolderDataProvider = new VideoFolderDataProvider();
                    videoFolderDataProvider.setFolderName(foldrName);
                    videoFolderDataProvider.setFolderThumbnail(mostRecentFile);
                    // Counts every regular file in the folder, whatever its type.
                    videoFolderDataProvider.setNoOfVideo(String.valueOf(files.length));
                    videoFolderDataProvider.setSelected(false);
                    videoFolderList.add(videoFolderDataProvider);

                } else {
                    // listFiles on the folder returned null, so the entry is added with a count of
                    // "0".
                    VideoFolderDataProvider videoFolderDataProvider = new VideoFolderDataProvider();
                    videoFolderDataProvider.setFolderName(foldrName);
                    videoFolderDataProvider.setFolderThumbnail(mostRecentFile);
                    videoFolderDataProvider.setNoOfVideo(String.valueOf(0));
                    videoFolderDataProvider.setSelected(false);
                    videoFolderList.add(videoFolderDataProvider);
                }

            }
        } else {
            System.out.println("videoFolder Count : " + String.valueOf(0));
        }
    }

    private void displayFolderList() {
        DirectoryListAdapter directoryListAdapter = new DirectoryListAdapter();
        directoryRV.setAdapter(directoryListAdapter);
    }

    /**
     * One page per shared Uri; Glide loads each preview straight from the Uri.
     */
    private class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.ViewHolder> {

        private class ViewHolder extends RecyclerView.ViewHolder {

            ImageView preview;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                preview = itemView.findViewById(R.id.preview);
            }
        }

        @NonNull
        @Override
        public PhotoGalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.import_gallery_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(@NonNull PhotoGalleryAdapter.ViewHolder holder, int position) {

            Glide
                    .with(VideoGalleryImportActivity.this)
                    .load(galleryVideoUriData.get(position))
                    .into(holder.preview);

        }

        @Override
        public int getItemCount() {
            return galleryVideoUriData.size();
        }


    }

    /**
     * Keeps at most one folder ticked through lastChecked and lastCheckedPos, and mirrors every
     * change into the selection flags of videoFolderList.
     */
    private class DirectoryListAdapter extends RecyclerView.Adapter<DirectoryListAdapter.ViewHolder> {

        /**
         * The checkbox view currently ticked and its row position; null when the last click
         * cleared a tick.
         */
        CheckBox lastChecked = null;
        int lastCheckedPos = 0;

        private class ViewHolder extends RecyclerView.ViewHolder {

            //................directory_list_row ui ids.........
            ImageView preview;
            TextView folderName;
            TextView mediaCount;
            CheckBox checkBox;

            public ViewHolder(View view) {
                super(view);

                preview = itemView.findViewById(R.id.preview);
                folderName =  itemView.findViewById(R.id.folderName);
                mediaCount =  itemView.findViewById(R.id.mediaCount);
                checkBox =  itemView.findViewById(R.id.checkBox);
            }
        }

        @Override
        public DirectoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.directory_list_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DirectoryListAdapter.ViewHolder holder, final int position) {

            //.....set folder Thumnail.............
            Glide
                    .with(VideoGalleryImportActivity.this)
                    .load(Uri.fromFile(new File(videoFolderList.get(position).getFolderThumbnail())))
                    .error(R.drawable.default_logo)
                    .placeholder(R.drawable.default_logo)
                    .fallback(R.drawable.default_logo)
                    .into(holder.preview);

            //.........set folder Name............
            holder.folderName.setText(videoFolderList.get(position).getFolderName());

            //.........set folder video count.....
            String countName = "";
            // The plural label is used only above 1, so counts of 0 and 1 both use the singular
            // string.
            if(Integer.parseInt(videoFolderList.get(position).getNoOfVideo()) > 1) {
                countName = getResources().getString(R.string.videos);
            } else {
                countName = getResources().getString(R.string.video);
            }

            holder.mediaCount.setText(videoFolderList.get(position).getNoOfVideo() + " " + countName);

            // Rows are recycled, so the tick is restored from the model on every bind, not kept in
            // the view.
            holder.checkBox.setChecked(videoFolderList.get(position).isSelected());
            // The row position is stored as the tag so the shared click handler can find the
            // matching entry.
            holder.checkBox.setTag(new Integer(position));

            // Seeds the single-selection state when the first row binds already selected.
            if (position==0 && videoFolderList.get(0).isSelected() && holder.checkBox.isChecked()) {
                lastChecked = holder.checkBox;
                lastCheckedPos = 0;
            }

            // Only one folder can be selected at a time
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int clickedPos = ((Integer)cb.getTag()).intValue();

                    // Ticking a box unticks the previous box and clears its model flag before
                    // recording the new one. For example, ticking row 0 and then row 2 leaves row
                    // 0 unticked with entry 0 false, entry 2 true and lastCheckedPos 2. Unticking
                    // only drops lastChecked.
                    if(cb.isChecked()) {
                        if (lastChecked != null) {
                            lastChecked.setChecked(false);
                            videoFolderList.get(lastCheckedPos).setSelected(false);
                        }

                        lastChecked = cb;
                        lastCheckedPos = clickedPos;
                    }
                    else
                        lastChecked = null;


                    // The clicked entry's flag always follows its checkbox, for ticks and unticks
                    // alike.
                    videoFolderList.get(clickedPos).setSelected(cb.isChecked());

                }
            });
        }

        @Override
        public int getItemCount() {
            return videoFolderList.size();
        }
    }


    /**
     * Copies the shared videos on a background thread; every UI change is posted back with
     * runOnUiThread.
     */
    private class MoveMediaAsync extends AsyncTask<Void , Void, Void> {
        /**
         * Set when any Uri fails to open or copy; the loop still tries the remaining Uris.
         */
        boolean copyFailed = false;

        @Override
        protected Void doInBackground(Void... voids) {

            // With no folder list nothing runs and no message is shown.
            if(videoFolderList != null) {
                boolean isFolderSelected = false;
                String selectedFolderName = null;
                // Takes the first selected entry in list order and stops searching.
                for(int i = 0 ; i < videoFolderList.size() ; i++) {
                    isFolderSelected = videoFolderList.get(i).isSelected();
                    if(isFolderSelected){
                        selectedFolderName = videoFolderList.get(i).getFolderName();
                        break;
                    }
                }

                if(isFolderSelected) {

                    System.out.println("selectedFolderName : " + selectedFolderName);

                    //.....Destination directory.................

                    String sdCardPath = mainDirectory.getAbsolutePath();
                    String extraName = ".SafeBox1";
                    // Destination is base/.SafeBox1/Videos/<selected folder>, the same tree
                    // parseVideoFolderInfo scanned.
                    String url = sdCardPath + File.separator + extraName + File.separator + "Videos" + File.separator + selectedFolderName;

                    for(int i = 0 ; i < galleryVideoUriData.size() ; i++) {

                        Uri galleryVideoUri = galleryVideoUriData.get(i);
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = getContentResolver().openInputStream(galleryVideoUri);
                            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType(VideoGalleryImportActivity.this, galleryVideoUri));
                            // The name is the current milliseconds plus the loop index, then "_."
                            // and the extension for the MIME type, or "mp4" when none is found.
                            // Adding i separates names when iterations read the same millisecond:
                            // two reads of 5000 give "5000_.mp4" and "5001_.mp4".
                            String destFileName = String.valueOf(System.currentTimeMillis() + i) + "_." + (ext != null ? ext : "mp4");
                            File destFile =  new File(url + File.separator + destFileName);
                            System.out.println("destFile : " + destFile.getAbsolutePath());
                            out = new FileOutputStream(destFile);

                            //copy file as 8k bytes
                            byte[] buf = new byte[8*1024];
                            int len;
                            while((len = in.read(buf)) != -1) {

                                out.write(buf, 0, len);

                            }
                            // Closing inside the try lets a close error count as a failure; the
                            // finally block releases any stream that an exception left open.
                            out.close();
                            in.close();

                        } catch (FileNotFoundException e) {
                            copyFailed = true;
                            e.printStackTrace();
                        } catch (IOException e) {
                            copyFailed = true;
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(out);
                        }
                    }

                    // Shows the success toast only when every copy worked, but either way finishes
                    // this screen and starts PassWordEntry in a cleared new task, so the import
                    // screen is not left behind it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!copyFailed) {
                                Toast toast = Toast.makeText(VideoGalleryImportActivity.this, getResources().getString(R.string.video_move_toast_msg), Toast.LENGTH_SHORT );
                                toast.setGravity(Gravity.CENTER_VERTICAL , 0 , 0);
                                toast.show();
                            }

                            Intent i = new Intent(VideoGalleryImportActivity.this, PassWordEntry.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |  Intent.FLAG_ACTIVITY_NEW_TASK);
                            finish();
                            startActivity(i);
                        }
                    });

                } else {
                    // No folder is ticked, so only a toast is shown and the screen stays open for
                    // the user to pick one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(VideoGalleryImportActivity.this, getResources().getString(R.string.no_directory_selected), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    });
                }
            }


            return null;
        }
    }
}
