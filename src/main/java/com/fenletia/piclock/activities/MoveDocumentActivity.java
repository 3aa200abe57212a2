/*
 * Lets the user pick a destination folder for documents passed in the launching intent, then moves
 * them there. onCreate reads the intent extras and preferences, scans the Documents directory
 * under a root chosen by a stored flag, and shows the folders through an inner BaseAdapter. Row 0
 * is a synthetic Create Folder entry that opens a dialog to make a new directory. Any other row
 * moves every selected file into that folder, sets the static update flag and finishes. Unless the
 * application object reports in-app, an ad loads into a container, and the native and banner
 * loaders each fall back to the other once on failure.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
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

import androidx.annotation.NonNull;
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
import com.fenletia.piclock.dataprovider.DocumentFolderDataProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MoveDocumentActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity. It is set to true after any move attempt, even when
     * some files failed, and is never reset here.
     */
    public static boolean move_document_update_list = false;
    Toolbar toolbar;
    ListView listView_folder;
    ImageView folderImage;
    /**
     * Read from the "FakePassword" preferences under "checkfake", defaulting to "false1". Only a
     * case-insensitive match with "true1" switches every path in this class from SafeBox1 to
     * SafeBoxfake.
     */
    String fake_state;
    TextView move_document_count, move_from_folder_name;

    /**
     * Root from the CURRENT_PATH preferences. Every folder path built below, for scanning,
     * creating and moving, starts from its absolute path.
     */
    File mainDirectory;

    /**
     * Paths of the selected documents. Each file keeps the part of its path after the last "/" as
     * its name in the target folder.
     */
    List<String> documentData;
    /**
     * After parseDocumentFolderInfo, index 0 always holds the Create Folder entry. Scanned folders
     * follow it, and folders made through the dialog are appended at the end.
     */
    List<DocumentFolderDataProvider> documentFolderList;
    DocumentFolderAdapter documentFolderAdapter;
    /**
     * The folder the documents come from. It is left out of the target list by exact,
     * case-sensitive comparison.
     */
    String comingFolderName;

    /**
     * Container that receives whichever ad view loads. initBannerAds looks it up again, so it is
     * set on either path.
     */
    private RelativeLayout rlv;
//  code for ad
    private AdView adView;
    /**
     * Taken from the SWITCH_ADS extra. True tries native first and false tries banner first. The
     * failure listeners also read it to decide whether a fallback is still allowed.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * The global layout listener fires on every layout pass. This flag limits the adaptive banner
     * load to the first pass only.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Assumes the application context is a YTD instance. If it is not, the cast throws
     * ClassCastException.
     */
    YTD myApp;
    // code for ad ends

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initAds needs the content view for ad_layout. parseActivityIntent and
        // initPreferences fill the fields that setupDocumentMoveInfo and parseDocumentFolderInfo
        // read, and initViews must run before setupDocumentMoveInfo writes into the views.
        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        setContentView(R.layout.activity_move_documents);

        initAds();
        parseActivityIntent();
        initPreferences();
        setUpToolbarConstants();
        initViews();
        setupDocumentMoveInfo();

        parseDocumentFolderInfo();
        showDocumentFolderList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow closes the screen without moving anything. Other items fall through
        // to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAds() {
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);
        myApp = (YTD) getApplicationContext();

        // Ads are set up only when isIn_app() returns false. Otherwise rlv stays null and no ad
        // code runs.
        if (!myApp.isIn_app()) {
            setUpAdsNew();
        }
    }

    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);
        // The first loader is chosen by the intent flag. The other loader is reached only through
        // the failure listeners.
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
        } else {
            initBannerAds();
        }
    }

    private void initNativeAds() {
        String admobNativeId = getResources().getString(R.string.native_ads_unit_id);
        // The loaded-ad callback inflates ad_app_install, fills it through
        // populateNativeBannerAdView, and puts it into the container in place of whatever is
        // there.
        AdLoader adLoader = new AdLoader.Builder(this, admobNativeId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            // OnLoadedListener implementation.
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                View view = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAdView adView = view.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(unifiedNativeAd, adView);

                // Clearing first removes a banner added earlier, for when native runs as the
                // fallback after a failed banner.
                rlv.removeAllViews();
                rlv.addView(view);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                // Falls back only when native was the first choice. When native is itself the
                // fallback, the flag is false, so the banner-to-native chain ends after one retry
                // each way.
                if (IS_NATIVE_ADS_ENABLED) {
                    initBannerAds();
                }
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
        }).build();


        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The AdView is added now, but loading waits for the container's first layout, so getAdSize
     * can read its real width.
     */
    private void initBannerAds() {
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Mirrors the native listener: banner failure tries native only when banner was
                // the first choice.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);

        // The listener is never removed. initialLayoutComplete makes only the first callback
        // trigger a load.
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
     * Each asset view is first registered on the NativeAdView by id. Then each asset sets its
     * view's text or image and visibility, based on whether the ad supplies that asset.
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
        // A missing body is made INVISIBLE rather than GONE, so the row keeps its space.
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
        // A missing icon is made GONE, so the layout collapses around it. Otherwise the icon
        // drawable is shown.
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
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }
        // Runs after all asset views are registered and filled, so the ad is bound to the finished
        // layout.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Runs only from the first layout callback, when rlv has a measured width. The unit id and
     * size are set before loadAd because an AdView needs both before it can load.
     */
    private void loadAdaptiveBanner() {
        String admobBannerId = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(admobBannerId);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts a pixel width to dp for the anchored adaptive size. Example on API 30 or above: rlv
     * width 1080 px at density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392 dp. Below API 30
     * the full display width is always used instead of the container width.
     */
    private AdSize getAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();

            Rect bounds = windowMetrics.getBounds();

            // Width of the ad container in pixels, which can be 0 before it is laid out.
            float widthPixels = rlv.getWidth();

            // If the ad hasn't been laid out, default to the full screen width.
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }

            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (widthPixels / density);

            // Get Adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    this, adWidth);
        } else {

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    this, adWidth);
        }
    }
    //  code for ad ends

    private void parseActivityIntent() {
        // SELECTED_DOCUMENT_LIST must be present and non-empty, because setupDocumentMoveInfo
        // reads element 0.
        documentData = getIntent().getStringArrayListExtra("SELECTED_DOCUMENT_LIST");
        comingFolderName = getIntent().getStringExtra("FROM_FOLDER_NAME");
    }

    private void initPreferences() {
        SharedPreferences currentpath = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        // PATH must be stored. With no saved value the default is null, and new File(null) throws
        // NullPointerException.
        String sdcard_file = currentpath.getString("PATH", null);
        mainDirectory = new File(sdcard_file);
        SharedPreferences checkfake = getSharedPreferences("FakePassword", MODE_PRIVATE);
        fake_state = checkfake.getString("checkfake", "false1");
    }

    private void setUpToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        String toolbar_title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(toolbar_title);

        String toolbar_subtitle = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(toolbar_subtitle);

        /** Setting toolbar as the ActionBar with setSupportActionBar() call */
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        listView_folder = findViewById(R.id.listView_folder);
        folderImage = findViewById(R.id.folderImage);
        move_document_count = findViewById(R.id.move_document_count);
        move_from_folder_name = findViewById(R.id.move_from_folder_name);
    }

    private void setupDocumentMoveInfo() {
        // The header icon is chosen only from the first document's extension, even when several
        // are moved.
        String image_path = documentData.get(0);
        folderImage.setImageResource(getDocumentThumbnail(image_path));
        // Exactly one document uses the singular string, and more than one uses the plural. For
        // example, 3 files show R.string.moving + " 3 " + R.string.documents.
        if (documentData.size() > 1) {
            move_document_count.setText(getResources().getString(R.string.moving) + " " + documentData.size()
                    + " " + getResources().getString(R.string.documents));
        } else {
            move_document_count.setText(getResources().getString(R.string.moving) + " " + documentData.size()
                    + " " + getResources().getString(R.string.document));
        }

        move_from_folder_name.setText("' " + comingFolderName + " ' " + getResources().getString(R.string.Folder));

    }

    /**
     * Clearing an existing list instead of replacing it means a rerun keeps the list object the
     * adapter already reads.
     */
    private void parseDocumentFolderInfo() {
        if (documentFolderList != null) {
            documentFolderList.clear();
        } else {
            documentFolderList = new ArrayList<>();
        }

        File fileDirectory;
        if (fake_state.equalsIgnoreCase("true1")) {
            fileDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake"
                    + File.separator + "Documents");
        } else {
            fileDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1"
                    + File.separator + "Documents");
        }

        // Only subdirectories count as folders. listFiles returns null when the directory is
        // missing or unreadable, which leaves only the Create Folder entry.
        File[] childFile = fileDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        if (childFile != null) {
            for (int i = 0; i < childFile.length; i++) {

                final String folderName = childFile[i].getName();
                // Only regular files are counted. Nested directories inside a folder are ignored.
                File fileFolderList[] = childFile[i].listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isFile();
                    }
                });


                // "xcs" is the marker name that getDocumentThumbnail maps to the generic doc_file
                // icon.
                String thumbnail = "xcs";
                if (fileFolderList != null) {
                    // Sorts ascending by lastModified, so index 0 is the oldest file. For example,
                    // times 300, 100 and 200 put the file with time 100 first.
                    Arrays.sort(fileFolderList, new Comparator<File>() {
                        public int compare(File file1, File file2) {
                            return Long.compare(file1.lastModified(), file2.lastModified());
                        }
                    });

                    if (fileFolderList.length > 0) {
                        thumbnail = fileFolderList[0].getAbsolutePath();
                    } else {
                        thumbnail = "xcs";
                    }

                    System.out.println("Folder Name : " + folderName);
                    System.out.println("Folder Recent ThumbNail : " + thumbnail);

                    // Code to check if Coming folder is same or not
                    if (!folderName.contentEquals(comingFolderName)) {
                        DocumentFolderDataProvider folder = new DocumentFolderDataProvider();
                        folder.setFolderName(folderName);
                        folder.setFolderImage(thumbnail);
                        // The document count is the number of regular files in the folder.
                        folder.setNumberOfDocument(String.valueOf(fileFolderList.length));
                        documentFolderList.add(folder);
                    }
                    // Code ends

                } else {

                    // When listing the folder returns null, it is still offered as a target, with
                    // count 0 and the marker thumbnail.
                    if (!folderName.contentEquals(comingFolderName)) {
                        DocumentFolderDataProvider folder = new DocumentFolderDataProvider();
                        folder.setFolderName(folderName);
                        folder.setFolderImage("xcs");
                        folder.setNumberOfDocument(String.valueOf(0));
                        documentFolderList.add(folder);
                    }
                }
            }
        }

        // Inserted at index 0 after the scan. The row click handler treats position 0 as this
        // entry.
        DocumentFolderDataProvider createFolder = new DocumentFolderDataProvider();
        createFolder.setFolderName("Create Folder");
        createFolder.setFolderImage("xcs");
        createFolder.setNumberOfDocument("0");
        documentFolderList.add(0, createFolder);

    }

    private void showDocumentFolderList() {
        documentFolderAdapter = new DocumentFolderAdapter();
        listView_folder.setAdapter(documentFolderAdapter);
    }

    /**
     * Reads documentFolderList directly, so any change to the list must be followed by
     * notifyDataSetChanged.
     */
    private class DocumentFolderAdapter extends BaseAdapter {
        /**
         * A single holder shared by all rows and overwritten on each getView. It is only valid
         * within the call that set it.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return documentFolderList.size();
        }

        @Override
        public Object getItem(int i) {
            return documentFolderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Rows are inflated only when no recycled view is offered. A recycled view carries its
            // holder in its tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.list_row, viewGroup, false);
                viewHolder = new ViewHolder();
                // Recorded only when the row is inflated and not updated on reuse. The click
                // handler uses the final position parameter instead.
                viewHolder.position = position;
                viewHolder.folder_image = view.findViewById(R.id.folder_image);
                viewHolder.folder_name = view.findViewById(R.id.folder_name);
                viewHolder.folder_image_count = view.findViewById(R.id.folder_image_count);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String thumbnail = documentFolderList.get(position).getFolderImage();
            // getDocumentThumbnail returns a drawable resource id, which Glide loads. doc_file is
            // shown while loading, on error and for a null model.
            Glide.with(MoveDocumentActivity.this)
                    .load(getDocumentThumbnail(thumbnail))
                    .error(R.drawable.doc_file)
                    .placeholder(R.drawable.doc_file)
                    .fallback(R.drawable.doc_file)
                    .into(viewHolder.folder_image);

            viewHolder.folder_name.setText(documentFolderList.get(position).getFolderName());
            // Only a count of exactly 1 uses the singular string, so 0 uses the plural. Every
            // count stored in the list is numeric text from String.valueOf or "0", so parseInt
            // succeeds.
            String document_text = (Integer.parseInt(documentFolderList.get(position).getNumberOfDocument()) == 1) ? getResources().getString(R.string.document) : getResources().getString(R.string.documents);
            viewHolder.folder_image_count.setText(documentFolderList.get(position).getNumberOfDocument() + " " + document_text);

            // The listener is replaced on every bind, so a recycled row acts on its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Code for creating new folder
                    if (position == 0) {
                        final MaterialDialog dialogs = new MaterialDialog.Builder(MoveDocumentActivity.this)
                                .title(getResources().getString(R.string.create_new_folder))
                                .customView(R.layout.alert_dialog_layout, true)
                                .positiveText(R.string.ok)
                                .negativeText(android.R.string.cancel)
                                .build();


                        // The custom layout alert_dialog_layout must contain editText_Folder_name,
                        // or this lookup returns null.
                        final EditText et_name = dialogs.getCustomView().findViewById(R.id.editText_Folder_name);

                        // The positive button gets its own listener. It calls cancel only after a
                        // folder is created; invalid input shows a toast and does not cancel.
                        dialogs.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (et_name.getText().length() > 0) {
                                    String newFolderName = et_name.getText().toString();

                                    // Code for checking blank folder
                                    if (newFolderName.isEmpty()) {
                                        Toast toast = Toast.makeText(MoveDocumentActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    // Code ends

                                    // code for creating folder
                                    if (newFolderName.contains(File.separator)) {
                                        Toast toast = Toast.makeText(MoveDocumentActivity.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                        return;
                                    }
                                    // Uses the same root selection as parseDocumentFolderInfo, so
                                    // the new directory lands where the scan looks.
                                    if (fake_state.equalsIgnoreCase("true1")) {
                                        File file = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake"
                                                + File.separator + "Documents" + File.separator + newFolderName);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                    } else {
                                        File file = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1"
                                                + File.separator + "Documents" + File.separator + newFolderName);
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                    }
                                    // Code ends for creating folder

                                    // Code for folder adding in list

                                    DocumentFolderDataProvider folder = new DocumentFolderDataProvider();
                                    folder.setFolderName(newFolderName);
                                    folder.setFolderImage("xcs");
                                    folder.setNumberOfDocument(String.valueOf(0));
                                    // Appended after the existing entries with count 0 and the
                                    // marker thumbnail. The adapter is then notified so the new
                                    // row appears.
                                    documentFolderList.add(folder);
                                    documentFolderAdapter.notifyDataSetChanged();

                                    // Code ends for adding folder in list

                                    dialogs.cancel();

                                } else {
                                    Toast toast = Toast.makeText(MoveDocumentActivity.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            }
                        });

                        dialogs.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogs.cancel();
                            }
                        });

                        dialogs.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // When the dialog appears, the keyboard is requested for the name
                                // field, so the user can type at once.
                                InputMethodManager inputManager = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);

                                inputManager.showSoftInput(et_name,
                                        InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        dialogs.show();
                        // Code for creating folder ends
                    } else {
                        // Move every selected document into the chosen folder
                        String copy_folder_name = documentFolderList.get(position).getFolderName();
                        boolean allMoved = true;
                        for (int i = 0; i < documentData.size(); i++) {
                            String doc_path = documentData.get(i);
                            File fromFile = new File(doc_path);
                            // The name is the text after the last "/". If there is no "/",
                            // lastIndexOf gives -1 and the whole path is used. For example,
                            // ".../Documents/A/report.pdf" gives "report.pdf".
                            int document_file_position = doc_path.lastIndexOf("/");
                            String doc_name = doc_path.substring(document_file_position + 1, doc_path.length());

                            if (fake_state.equalsIgnoreCase("true1")) {
                                File file = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake"
                                        + File.separator + "Documents" + File.separator + copy_folder_name);
                                File toFile = new File(file.getAbsolutePath() + File.separator + doc_name);
                                try {
                                    // Commons IO moveFile throws an IOException when the move
                                    // fails, including when the destination already exists. The
                                    // failure is recorded and the loop continues with the
                                    // remaining files.
                                    FileUtils.moveFile(fromFile, toFile);
                                } catch (IOException e) {
                                    allMoved = false;
                                    e.printStackTrace();
                                }
                            } else {
                                File file = new File(mainDirectory.getAbsolutePath() + File.separator + "SafeBox1"
                                        + File.separator + "Documents" + File.separator + copy_folder_name);
                                File toFile = new File(file.getAbsolutePath() + File.separator + doc_name);
                                try {
                                    FileUtils.moveFile(fromFile, toFile);
                                } catch (IOException e) {
                                    allMoved = false;
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Finishing Activity
                        move_document_update_list = true;
                        // The success toast appears only when every file moved. The activity
                        // finishes either way.
                        if (allMoved) {
                            String toast_msg = getResources().getString(R.string.document_move_toast_msg);
                            Toast toast = Toast.makeText(MoveDocumentActivity.this, toast_msg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        finish();
                    }
                }
            });
            return view;
        }

        // This is View Holder Pattern
        private class ViewHolder {
            int position;
            ImageView folder_image;
            TextView folder_name, folder_image_count;
        }

    }

    /**
     * Maps a path to a document icon by its extension, ignoring case. The name "xcs" and unknown
     * extensions give doc_file. For example, "Report.PDF" gives ".PDF" and doc_pdf, "notes" has no
     * dot and gives doc_file, and "a.tar.gz" gives ".gz" and doc_file.
     */
    private int getDocumentThumbnail(String documentPath) {
        File file = new File(documentPath);
        String fileName = file.getName();
        System.out.println("fileName : " + fileName);
        if (fileName.equalsIgnoreCase("xcs")) {
            return R.drawable.doc_file;
        } else {
            int pos = fileName.lastIndexOf(".");
            // The extension keeps its leading dot, so the comparisons below include it. A name
            // with no dot leaves it null.
            String ext = pos >= 0 ? fileName.substring(pos) : null;
            System.out.println("fileName : " + ext);
            if (ext != null && ext.equalsIgnoreCase(".pdf")) {
                return R.drawable.doc_pdf;
            } else if (ext != null && ext.equalsIgnoreCase(".txt")) {
                return R.drawable.doc_txt;
            } else if (ext != null && (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx"))) {
                return R.drawable.doc_doc;
            } else if (ext != null && (ext.equalsIgnoreCase(".csv"))) {
                return R.drawable.doc_csv;
            } else if (ext != null && (ext.equalsIgnoreCase(".xlsx") || ext.equalsIgnoreCase(".xls"))) {
                return R.drawable.doc_xls;
            } else {
                return R.drawable.doc_file;
            }
        }

    }
}
