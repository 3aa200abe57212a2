/*
 * Moves the photos listed in ManagePic.item_click_move into another folder of the hidden photo
 * tree and lets the user create a new folder there first. onCreate reads the storage root and the
 * fake-password flag, previews the first selected photo, and has listEntry1 fill three parallel
 * lists (folder names, thumbnail paths, file counts) that ListAdapter2 renders, with one extra
 * "Create Folder" row at the end. Tapping a folder row copies each selected file into that folder,
 * deletes the original and finishes. Shake detection, a screen-off check in onStop and the
 * leftOnPurpose flag send the user back to PassWordEntry or record an unplanned exit, while banner
 * or native ads fill the ad_layout container.
 */
package com.fenletia.piclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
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
import com.fenletia.piclock.ManagePic;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Needs ManagePic.item_click_move to hold at least one file path before it starts, because
 * onCreate reads element 0 for the preview.
 */
public class ImageMove extends AppCompatActivity {

    /**
     * Folder last scanned by listEntry1; it is reassigned for every listed folder and only used
     * there.
     */
    File main_folder_image1;
    ImageView image_moving;
    TextView image_folder_name, photo_count;
    ListView folder_list;
    /**
     * Folder names shown in the list, excluding the folder the photos come from; each index lines
     * up with folder_image1 and no_of_image_folder1.
     */
    ArrayList<String> folder_name1 = new ArrayList<>();
    /**
     * First file path of each folder, or null when the folder is empty or cannot be listed.
     */
    ArrayList<String> folder_image1 = new ArrayList<>();
    File mainDirectory;
    /**
     * File count of each folder as a decimal string, "0" for empty folders; getView parses it back
     * to pick singular or plural text.
     */
    ArrayList<String> no_of_image_folder1 = new ArrayList<>();
    ListAdapter2 adapter2;
    EditText et_name1;
    String folder_name;
    /**
     * Number of real folder rows; the list has count1 + 1 rows, and position count1 is the "Create
     * Folder" row.
     */
    int count1;
    /**
     * nameIndex and sourceFolderSkipped are scan counters for listEntry1 and must be 0 before each
     * scan. leftOnPurpose becomes 1 on every deliberate exit so that onStop does not record an
     * unplanned leave.
     */
    int nameIndex = 0, sourceFolderSkipped = 0, leftOnPurpose = 0;
    Toolbar toolbar;
    /**
     * Value "true1" selects the .SafeBoxfake tree for listing, creating and moving; any other
     * value selects .SafeBox1.
     */
    String fake_state;
    boolean shake_state;
    YTD myapp;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    private AdView adView;
    HomeWatcher mHomeWatcher;
    private RelativeLayout rlv;
    /**
     * Set from the "SWITCH_ADS" intent extra. It picks which ad type is tried first and also stops
     * the fallback from running more than once.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * Guards loadAdaptiveBanner so the global layout listener loads the banner only on the first
     * layout pass.
     */
    private boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_move);

        // Applies the stored language before any resource strings are read below.
        Utils.langInit(ImageMove.this);

        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);
        // Casts the application object to YTD. Its in-app flag decides whether any ads are set up,
        // and its shake flag decides whether the sensor is used.
        myapp = (YTD)getApplicationContext();
        // Ads are skipped entirely when isIn_app() reports true.
        if (!myapp.isIn_app()) {
            setUpAdsNew();
        }

        toolbar = findViewById(R.id.toolbar);
        String titel = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(titel);
        String subtitel = getResources().getString(R.string.hide_photos_videos);
        toolbar.setSubtitle(subtitel);
        setSupportActionBar(toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        //name of the folder the photos are moved from

        folder_name = getIntent().getStringExtra("foldr_name");

            //getting phone memory default path

            SharedPreferences sharedPreferences = getSharedPreferences("CURRENT_PATH",MODE_PRIVATE);
            // Root directory saved elsewhere under "CURRENT_PATH"/"PATH". Every folder path in
            // this screen is built beneath it.
            String dir_path = sharedPreferences.getString("PATH",null);
            mainDirectory = new File(dir_path);

        shake_state = myapp.isShake_state();
            //getting fake password state from sharedpreference

            fake_state = getSharedPreferences("FakePassword", MODE_PRIVATE).getString("checkfake", "false1");

            // The sensor manager and listener exist only when shake is enabled, so onResume and
            // onPause check the same flag before touching them.
            if(shake_state)
            {

                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                mSensorListener = new ShakeEventListener();

                mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                    // A shake finishes this screen and opens PassWordEntry in a fresh task with
                    // NEED_TO_CLOSE_APP set, which clears the back stack.
                    public void onShake() {
                        Intent pas = new Intent(ImageMove.this, PassWordEntry.class);
                        pas.putExtra("NEED_TO_CLOSE_APP",true);
                        pas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(pas);

                    }
                });
            }

        image_moving = findViewById(R.id.imageview_folder_image);
        photo_count = findViewById(R.id.Textview_photocount);
        image_folder_name = findViewById(R.id.textView_folder_name);
        folder_list = findViewById(R.id.listView_folder);


        // Previews only the first selected photo, whatever the size of the selection.
        Glide.with(this).load(Uri.fromFile(new File(ManagePic.item_click_move.get(0)))).into(image_moving);

            // More than one photo shows "moving N photos". Exactly one shows "1 photo".
            if(ManagePic.item_click_move.size()>1)
           {
               photo_count.setText(getResources().getString(R.string.moving)+" "+ManagePic.item_click_move.size()+" "+ getResources().getString(R.string.photos));
           }

           else
           {

                photo_count.setText(ManagePic.item_click_move.size() + " " + getResources().getString(R.string.photo));
           }

            String folders="' "+folder_name+" ' "+ getResources().getString(R.string.Folder);

            image_folder_name.setText(folders);
            // listEntry1 must run before the adapter is built, because the adapter size is taken
            // from count1, which listEntry1 sets.
            listEntry1();
            adapter2 = new ListAdapter2(count1 + 1);
            folder_list.setAdapter(adapter2);
            folder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row just past the last folder is the create-folder entry, so this branch
                    // shows a name dialog instead of moving anything.
                    if (position == count1) {
                        final MaterialDialog dialog = new MaterialDialog.Builder(ImageMove.this)
                                .title(R.string.Create_Folder)
                                .titleGravity(GravityEnum.CENTER)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input(R.string.Enter_Folder_Name, 0, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        String input_folder1=input.toString();
                                        // Empty names and names containing the path separator are
                                        // rejected with a toast. The separator check keeps the new
                                        // folder one level below Photos.
                                        if (input_folder1.isEmpty())
                                        {
                                            Toast toast = Toast.makeText(ImageMove.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                            toast.show();
                                        }

                                        else {
                                            if (input_folder1.contains(File.separator)) {
                                                Toast toast = Toast.makeText(ImageMove.this, getResources().getString(R.string.folder_not)+ File.separator, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                toast.show();
                                            } else {
                                                // mkdirs runs only when the folder is missing, so an
                                                // existing name creates nothing but still triggers
                                                // the list rebuild below.
                                                if (fake_state.equals("true1")) {
                                                    File f = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Photos" + File.separator + input_folder1);
                                                    if (!f.exists()) {
                                                        f.mkdirs();
                                                    }
                                                } else {
                                                    File f = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Photos" + File.separator + input_folder1);
                                                    if (!f.exists()) {
                                                        f.mkdirs();
                                                    }
                                                }
                                                dialog.dismiss();
                                                // listEntry1 only appends and relies on its counters
                                                // starting at 0, so the lists and counters are reset
                                                // before the rescan. A new adapter then picks up the
                                                // new count1.
                                                folder_name1.clear();
                                                folder_image1.clear();
                                                no_of_image_folder1.clear();
                                                nameIndex = 0;
                                                sourceFolderSkipped = 0;
                                                listEntry1();
                                                adapter2 = null;
                                                adapter2 = new ListAdapter2(count1 + 1);
                                                folder_list.setAdapter(adapter2);
                                            }
                                        }
                                    }
                                }).
                                        positiveText(R.string.ok).
                                        negativeText(android.R.string.cancel).build();


                        // The cancel button gets its own handler that cancels the dialog without
                        // running the input callback.
                        final View negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);

                        //noinspection ConstantConditions
                        negativeAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.cancel();
                            }
                        });

                        dialog.show();
                    } else {


                        // Any other position is a real folder, and its name comes from the same
                        // index of folder_name1 that getView used for the row.
                        String targetFolder = folder_name1.get(position);
                        boolean moveFailed = false;
                        // Each file is handled independently. A failure sets moveFailed and the
                        // loop goes on with the next file, so the earlier and later moves still
                        // happen.
                        for (int i = 0; i < ManagePic.item_click_move.size(); i++) {

                            try {
                                File in_f = new File(ManagePic.item_click_move.get(i));
                                File out_f;
                                if (fake_state.equals("true1")) {
                                    // The new file name joins the current time in milliseconds
                                    // with the loop index, for example time 1000 and i 3 give
                                    // "10003hjhj.jpg". Within one millisecond the index keeps
                                    // names apart.
                                    out_f = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake/" + File.separator + "Photos" + File.separator + targetFolder + File.separator + System.currentTimeMillis() + i + "hjhj.jpg");
                                } else {
                                    out_f = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Photos" + File.separator + targetFolder + File.separator + System.currentTimeMillis() + i + "hjhj.jpg");
                                }

                                // Copies in 1024-byte chunks until read returns -1. On any copy
                                // error the partial target is deleted and the exception is
                                // rethrown to the outer catch, so the source is not deleted.
                                try (InputStream in = new FileInputStream(in_f);
                                     OutputStream out = new FileOutputStream(out_f)) {

                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    in.close();
                                    out.close();
                                } catch (Exception e) {
                                    out_f.delete();
                                    throw e;
                                }

                                // The source is deleted only after a complete copy, which makes
                                // each move a copy followed by a delete.
                                in_f.delete();

                            } catch (Exception e) {
                                System.out.println(e);
                                moveFailed = true;
                            }
                        }

                        // The success toast appears only if every file moved. Either way the
                        // selection is cleared and the screen closes.
                        if (!moveFailed)
                            Toast.makeText(ImageMove.this, getResources().getString(R.string.Photos_Moved_Successfully), Toast.LENGTH_LONG).show();
                        ManagePic.item_click_move.clear();
                        leftOnPurpose = 1;
                        ImageMove.this.finish();
                    }
                }
            });
        setUpHomeWatcher();
    }

    /**
     * Starts the home-button watcher, whose callbacks do nothing here. onDestroy stops it.
     */
    private void setUpHomeWatcher() {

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
    protected void onDestroy() {
        super.onDestroy();
        if(mHomeWatcher!=null)
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registers the accelerometer listener at UI rate only while the activity is resumed;
        // onPause unregisters it.
        if(shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if(shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }
    /**
     * Back marks the exit as intended and drops the pending selection before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftOnPurpose = 1;
        ManagePic.item_click_move.clear();
        finish();

    }

    /**
     * Back is handled here too. The method returns false for every key, including back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftOnPurpose = 1;
            ManagePic.item_click_move.clear();
            finish();
          }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow also counts as an intended exit, but unlike back it leaves
        // ManagePic.item_click_move untouched.
        if(item.getItemId()==android.R.id.home) {

            leftOnPurpose=1;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows count rows: real folders come from the three parallel lists, and the final row is the
     * create-folder entry. Row views are recycled through the ViewHolder tag.
     */
    public class ListAdapter2 extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int count;
        int count_new;


        /**
         * The count passed in is the folder count plus one for the create-folder row.
         */
        public ListAdapter2(int count) {
            this.count = count;
            count_new = count - 1;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // Inflates a new row only when no recycled view is offered, and caches its three child
            // views in the tag so they are not looked up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_row, null);
                holder.imageview = convertView.findViewById(R.id.folder_image);
                holder.Folder_Name = convertView.findViewById(R.id.folder_name);
                holder.Folder_count = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                System.out.println(folder_image1.size()+"=="+position);
                // Positions below the folder count are folder rows; the one position past them
                // falls through to the create-folder branch.
                if(folder_name1.size()>position) {
                    if (folder_image1.get(position)!=null) {
                        System.out.println("image path is>>>>>>>>>>>"+folder_image1.get(position));

                        Glide.with(ImageMove.this).load(Uri.fromFile(new File(folder_image1.get(position)))).into(holder.imageview);

                        holder.Folder_Name.setText(folder_name1.get(position));

                        // A count above 1 takes the plural string, and both 0 and 1 take the
                        // singular.
                        if(Integer.parseInt(no_of_image_folder1.get(position))>1)
                        {
                            String count_val= no_of_image_folder1.get(position)+" "+ getResources().getString(R.string.photos);
                            holder.Folder_count.setText(count_val);
                        }
                        else
                        {
                            String count_val= no_of_image_folder1.get(position)+" "+ getResources().getString(R.string.photo);
                            holder.Folder_count.setText(count_val);
                        }

                    } else {
                        // Empty folders get the default logo, set as placeholder, error and
                        // fallback image, with a fixed count of "0".
                        Glide.with(ImageMove.this).
                                load(Uri.fromFile(new File("xcs"))).
                                error(R.drawable.default_logo).
                                placeholder(R.drawable.default_logo).
                                fallback(R.drawable.default_logo).
                                into(holder.imageview);

                        holder.Folder_Name.setText(folder_name1.get(position));
                        String count_val="0"+" "+ getResources().getString(R.string.photo);
                        holder.Folder_count.setText(count_val);
                    }
                }
                else
                {
                    // last row: entry for creating a new folder
                    Glide.with(ImageMove.this).
                            load(Uri.fromFile(new File("xcs"))).
                            error(R.drawable.default_logo).
                            placeholder(R.drawable.default_logo).
                            fallback(R.drawable.default_logo).
                            into(holder.imageview);

                   holder.Folder_Name.setText(getResources().getString(R.string.Create_Folder));
                   holder.Folder_count.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Reports the row count fixed at construction, so the adapter must be rebuilt whenever
            // the folder lists change.
            return count;

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

        // If the screen is off when the activity stops, this screen finishes and PassWordEntry
        // opens in a new cleared task.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(!powerManager.isScreenOn()) {
            Intent pas = new Intent(ImageMove.this, PassWordEntry.class);
            pas.putExtra("NEED_TO_CLOSE_APP",true);
            pas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(pas);
        }

        // leftOnPurpose is still 0 only when the user left without back, up or a completed move.
        // In that case "cleartasknew" is committed as true in the "finish" preferences.
        if(leftOnPurpose==0) {

            SharedPreferences sh=getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor e= sh.edit();
            e.putBoolean("cleartasknew",true);
            e.commit();
        }
    }
    /**
     * Inflates ad_layout into the ad container and loads its AdView with a default request.
     */
    private void SetupAds() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.ad_layout,null);
        adLayout.addView(view);
        AdView adView = view.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Must run after the container is laid out, because getAdSize reads the container width. It is
     * triggered once from the global layout listener in initBannerAds.
     */
    private void loadAdaptiveBanner() {


        String ads_id = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(ads_id);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);


        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive banner size whose width is in dp, measured in pixels and
     * divided by density. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();

            // On API 30 and up the container width is used, falling back to the window bounds
            // width if the container still measures 0.
            float widthPixels = rlv.getWidth();

            // If the ad container hasn't been laid out, default to the full window width
            if (widthPixels == 0) {
                widthPixels = bounds.width();
            }

            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            // Before API 30 the full display width from DisplayMetrics is used, regardless of the
            // container.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    /**
     * rlv must be set before either ad path runs, since both add their views to it.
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
     * Builds an AdLoader for the native unit. A loaded ad is inflated into ad_app_install and
     * replaces whatever rlv held.
     */
    private void initNativeAds() {

        String ads_unit_id = getResources().getString(R.string.native_ads_unit_id);

        AdLoader.Builder builder = new AdLoader.Builder(this, ads_unit_id);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            // OnLoadedListener implementation.
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                View view = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                NativeAdView nativeAdView = view.findViewById(R.id.nativeAdView);
                populateNativeBannerAdView(nativeAd, nativeAdView);
                rlv.removeAllViews();
                rlv.addView(view);
            }

        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Fall back to banner ads.
                        if(IS_NATIVE_ADS_ENABLED) {
                            initBannerAds();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });

        AdRequest adRequest = new AdRequest.Builder().build();
        builder.build().loadAd(adRequest);

    }

    /**
     * Creates the banner, adds it to rlv and defers loading until layout. If it fails and banner
     * was the first choice, the native path is tried.
     */
    private void initBannerAds() {
        adView = new AdView(ImageMove.this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if(!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });

        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);

        // Load the ad once the container has been laid out.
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
     * Binds each asset view of the native ad layout before setNativeAd, hiding views whose asset
     * is missing.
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

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            System.out.println("callActionText : " + nativeAd.getCallToAction());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store and star views stay hidden whether or not the ad supplies those assets.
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
     * Lists every subfolder of Photos in the selected tree, except the source folder (compared
     * ignoring case), and appends its name, first file and file count. If the Photos folder cannot
     * be listed, it returns early and count1 keeps its old value.
     */
    private void listEntry1() {

        if (fake_state.equals("true1")) {
            File dirs_media1;
            dirs_media1 = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Photos");
            File[] folderlist1;
            folderlist1 = dirs_media1.listFiles();
            if (folderlist1 == null)
                return;
            for (int i = 0; i < folderlist1.length; i++) {
                // The source folder is skipped without being added. From then on i runs one ahead
                // of the list index, so nameIndex is reset to i - 1.
                if (folder_name.equalsIgnoreCase(folderlist1[i].getName())) {
                    sourceFolderSkipped = 1;
                } else {
                    if (sourceFolderSkipped == 1) {
                        nameIndex = i - 1;
                    }
                    folder_name1.add(folderlist1[i].getName());
                    // nameIndex always points at the name just added. For folders [A, Src, B], A
                    // is at i 0 and index 0; Src is skipped; B is at i 2, nameIndex 1, and
                    // folder_name1.get(1) is B.
                    main_folder_image1 = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Photos" + File.separator + folder_name1.get(nameIndex));
                    File[] check_folder_image1;
                    check_folder_image1 = main_folder_image1.listFiles();
                    //note that listfiles() Returns an array of abstract pathnames denoting the files and directories in the directory denoted by this abstract pathname.
                    if (!(check_folder_image1 == null || check_folder_image1.length == 0)) {
                        String a1 = String.valueOf(check_folder_image1.length);
                        no_of_image_folder1.add(a1);
                        folder_image1.add(check_folder_image1[0].toString());

                    } else {
                        no_of_image_folder1.add("0");
                        folder_image1.add(null);
                    }


                }
                // Runs for every entry, skipped or not, which keeps nameIndex equal to i until the
                // source folder is met.
                nameIndex++;
            }
            count1 = folder_name1.size();

        } else {
            File dirs_media;
            // Same scan as the branch above, but over the .SafeBox1 tree.
            dirs_media = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Photos");
            File[] folderlist;
            folderlist = dirs_media.listFiles();
            if (folderlist == null)
                return;
            for (int i = 0; i < folderlist.length; i++) {
                if (folder_name.equalsIgnoreCase(folderlist[i].getName())) {
                    sourceFolderSkipped = 1;
                } else {
                    if (sourceFolderSkipped == 1) {
                        nameIndex = i - 1;
                    }
                    folder_name1.add(folderlist[i].getName());
                    main_folder_image1 = new File(mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Photos" + File.separator + folder_name1.get(nameIndex));
                    File[] check_folder_image1;
                    check_folder_image1 = main_folder_image1.listFiles();
                    //note that listfiles() Returns an array of abstract pathnames denoting the files and directories in the directory denoted by this abstract pathname.
                    if (!(check_folder_image1 == null || check_folder_image1.length == 0)) {
                        String a1 = String.valueOf(check_folder_image1.length);
                        no_of_image_folder1.add(a1);
                        folder_image1.add(check_folder_image1[0].toString());

                    } else {
                        no_of_image_folder1.add("0");
                        folder_image1.add(null);
                    }


                }
                nameIndex++;
            }
            count1 = folder_name1.size();
        }
    }

    /**
     * Holds the three child views of a list row so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imageview;
        TextView Folder_Name;
        TextView Folder_count;



    }
}
