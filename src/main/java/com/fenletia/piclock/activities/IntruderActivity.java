/*
 * Lists the photos in an "Intruder" folder under a root path saved in the "CURRENT_PATH"
 * preferences, lets the user tick rows and delete them in the background, and opens a tapped photo
 * in IntruderImageview. Pickfiles fills three parallel static lists (file path, Uri, formatted
 * modification time) and a checkbox_status array of the same length; the adapter, the click
 * handler and Delete_pic all index these by row position. An int "intruderact" in the "finish"
 * preferences is written as 1 before the screen is left through back, up or a photo tap, and as 0
 * on create and restart; onStop reads it to decide whether to set "cleartasknew". A shake, or the
 * screen being off when the activity stops, sends the user to PassWordEntry in a fresh task. When
 * isIn_app returns false, a native or banner ad is requested, and each can fall back once to the
 * other.
 */
package com.fenletia.piclock.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.fenletia.piclock.IntruderImageview;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class IntruderActivity extends AppCompatActivity {
    Toolbar toolbar;

    ListView intruder_list;
    /**
     * The three lists are parallel: index i in each describes the same file, and row i of the list
     * view shows it.
     */
    public static ArrayList<Uri> intruder_image_paths;
    public static ArrayList<String> intruder_image_file;
    public static ArrayList<String> intruder_image_details;
    /**
     * Number of entries Pickfiles found; it stays 0 when the folder cannot be listed, which leaves
     * the empty-state container visible.
     */
    int intruder_count;
    File mainDirectory;
    IntruderAdapter Iadapter;
    LinearLayout no_intruder_container;
    ProgressDialog progress1;
    boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * One tick flag per row, indexed by list position. It is allocated only when a folder listing
     * succeeds, so it stays null otherwise and the delete menu item then does nothing.
     */
    private boolean[] checkbox_status;
    /**
     * Holds 0 or 1 and decides whether the next select-all tap ticks every row or clears every
     * row.
     */
    int allSelected = 0;
    YTD myapp;
    HomeWatcher mHomeWatcher;
    private AdView adView;
    private RelativeLayout rlv;
    /**
     * Read from the "SWITCH_ADS" extra. True tries a native ad first and false tries a banner
     * first. The value is forwarded to the image viewer.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * Set on the first global layout of the ad container so the adaptive banner is requested only
     * once, after the container has a measured width.
     */
    private boolean initialLayoutComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder);
        Utils.langInit(this);
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);

        myapp = (YTD) getApplicationContext();
        if(!myapp.isIn_app())
        {
            setUpAdsNew();
        }

        toolbar = findViewById(R.id.toolbar);
        String tooltitle=getResources().getString(R.string.pic_lock);
        toolbar.setTitle(tooltitle);
        String toolsubtitle=getResources().getString(R.string.intruderToolbarSubtitle);
        toolbar.setSubtitle(toolsubtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a saved root path there is nothing to list, so the else branch finishes the
        // activity at once. In that case shake_state stays false, so onResume and onPause never
        // touch the sensor manager, which was never created.
        SharedPreferences shrd = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        String rootLocation = shrd.getString("PATH", null);
        if (rootLocation != null) {
            mainDirectory = new File(rootLocation);

            shake_state = myapp.isShake_state();
            // The sensor manager and listener exist only when this is true, and onResume and
            // onPause check the same field before using them.
            if (shake_state) {
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                mSensorListener = new ShakeEventListener();
                mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                    @Override
                    public void onShake() {
                        Intent in = new Intent(IntruderActivity.this, PassWordEntry.class);
                        in.putExtra("NEED_TO_CLOSE_APP", true);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The activity finishes before the lock screen starts, and CLEAR_TASK
                        // removes the rest of the task, so the user has to pass the password
                        // screen to get back in.
                        finish();
                        startActivity(in);
                    }
                });
            }


            // A value of 0 means the screen is showing and has not been left on purpose; onStop
            // reads this value.
            SharedPreferences.Editor edi = getSharedPreferences("finish", MODE_PRIVATE).edit();
            edi.putInt("intruderact", 0);
            edi.commit();
            intruder_list = findViewById(R.id.intruder_listView);
            no_intruder_container = findViewById(R.id.no_intruder_container);
            intruder_image_paths = new ArrayList<>();
            intruder_image_details = new ArrayList<>();
            intruder_image_file = new ArrayList<>();
            // Pickfiles sets intruder_count. The adapter is attached only when at least one entry
            // was found.
            Pickfiles();
            if (intruder_count == 0) {
                no_intruder_container.setVisibility(View.VISIBLE);
            } else {
                no_intruder_container.setVisibility(View.INVISIBLE);
                Iadapter = new IntruderAdapter(intruder_count);
                intruder_list.setAdapter(Iadapter);
            }
            intruder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks this as an intentional exit (1) so the onStop that follows does not
                    // set "cleartasknew" while the viewer opens.
                    SharedPreferences.Editor edi = getSharedPreferences("finish", MODE_PRIVATE).edit();
                    edi.putInt("intruderact", 1);
                    edi.commit();
                    Intent in = new Intent(IntruderActivity.this, IntruderImageview.class);
                    // The viewer gets the lists through static fields of the other
                    // IntruderActivity class rather than intent extras; the clicked position
                    // indexes those lists.
                    com.fenletia.piclock.IntruderActivity.intruder_image_paths = intruder_image_paths;
                    com.fenletia.piclock.IntruderActivity.intruder_image_details = intruder_image_details;
                    in.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                    in.putExtra("clicked_position", position);
                    startActivity(in);
                }
            });
            // Both watcher callbacks are empty, so a home press triggers no action in this screen.
            setUpHomeWatcher();
        } else {
            finish();
        }
    }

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

        // The watcher is null when onCreate finished early because no root path was saved.
        if (mHomeWatcher != null)
            mHomeWatcher.stopWatch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.intruder, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state) {
            // The listener is registered at UI sensor rate only while the screen is in the
            // foreground.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (shake_state) {
            // Unregistering before super.onPause stops shake callbacks while the screen is not in
            // front.
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences finish = getSharedPreferences("finish", MODE_PRIVATE);
        // Defaults to 2 when never written. That value does not equal 0, so no flag is set.
        int checksecurity = finish.getInt("intruderact", 2);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final boolean isScreenOn = pm.isScreenOn();
        // If the screen has gone off while this activity was showing, the user is returned to the
        // lock screen in a fresh task.
        if (isScreenOn == false) {
            Intent in = new Intent(IntruderActivity.this, PassWordEntry.class);
            in.putExtra("NEED_TO_CLOSE_APP", true);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(in);

        }
        // A value of 0 means the activity stopped without back, up or a photo tap, for example
        // because another app came forward. The "cleartasknew" flag records that in the
        // preferences.
        if (checksecurity == 0) {
            SharedPreferences.Editor edi = finish.edit();
            edi.putBoolean("cleartasknew", true);
            edi.commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences.Editor edi = getSharedPreferences("finish", MODE_PRIVATE).edit();
        // Resets the flag to 0 on return so the next stop is judged afresh.
        edi.putInt("intruderact", 0);
        edi.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences.Editor edi = getSharedPreferences("finish", MODE_PRIVATE).edit();
        // Marks the exit as intentional before finishing, so onStop leaves "cleartasknew" alone.
        edi.putInt("intruderact", 1);
        edi.commit();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here too, with the same intentional-exit flag. The method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences.Editor edi = getSharedPreferences("finish", MODE_PRIVATE).edit();
            edi.putInt("intruderact", 1);
            edi.commit();
            finish();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                SharedPreferences.Editor edi = getSharedPreferences("finish", MODE_PRIVATE).edit();
                edi.putInt("intruderact", 1);
                edi.commit();
                finish();
                break;
            case R.id.item_delete:

                // Deletion starts only if at least one row is ticked; otherwise a toast asks the
                // user to pick one. Nothing happens at all when checkbox_status is null.
                if (checkbox_status != null) {
                    boolean item_check = false;
                    for (int i = 0; i < checkbox_status.length; i++) {
                        if (checkbox_status[i]) {
                            item_check = true;
                        }
                    }
                    if (item_check == true) {
                        new Delete_pic().execute();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();

                    }
                }


                break;
            case R.id.item_select_all_checkbox:
                if (Iadapter != null) {
                    // Example: with 3 rows and allSelected at 0, all three flags become true and
                    // allSelected becomes 1. The next tap clears all three and sets it back to 0.
                    if (allSelected == 0) {
                        for (int l = 0; l < checkbox_status.length; l++) {
                            checkbox_status[l] = true;
                        }
                        allSelected = 1;
                        Iadapter.notifyDataSetChanged();
                    } else {
                        for (int l = 0; l < checkbox_status.length; l++) {
                            checkbox_status[l] = false;
                        }
                        allSelected = 0;
                        Iadapter.notifyDataSetChanged();
                    }
                }
                break;
        }


        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once from the global layout listener in initBannerAds, after rlv has been laid out,
     * so getAdSize can use the container's measured width.
     */
    private void loadAdaptiveBanner() {
        String unitId = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(unitId);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // On API 30 and above the container width in pixels is converted to dp. For example,
            // 1080 px at density 2.75 gives 392 dp, and the int cast drops the fraction.
            float adWidthPixels = rlv.getWidth();

            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0) {
                adWidthPixels = bounds.width();
            }
            int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
        else {
            // Below API 30 the full display width in dp is used instead of the container width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;

            float widthPixels = outMetrics.widthPixels;
            int adWidth = (int) (widthPixels / density);
            System.out.println("adWidth : " + adWidth);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    private void setUpAdsNew() {
        // rlv is set here for the native path; initBannerAds looks it up again for itself.
        rlv = findViewById(R.id.ad_layout);
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
        }
        else{
            initBannerAds();
        }
    }

    private void initNativeAds() {
        String native_ads_id = getResources().getString(R.string.native_ads_unit_id);
        // When the native ad loads, its layout is inflated, filled by populateNativeBannerAdView,
        // and put in place of whatever rlv held.
        AdLoader adLoader = new AdLoader.Builder(this, native_ads_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Show the ad.
                        @SuppressLint("InflateParams") View adView = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                        NativeAdView nativeAdView = adView.findViewById(R.id.nativeAdView);
                        populateNativeBannerAdView(nativeAd, nativeAdView);
                        // Clears any earlier banner so only one ad occupies the container.
                        rlv.removeAllViews();
                        rlv.addView(adView);

                    }
                })
                .withAdListener(new AdListener() {
                    // Falls back to a banner only when native was the first choice. The banner's
                    // own failure handler tries native only when banner was first, so each path
                    // makes at most one fallback and never loops.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Fall back to a banner ad.
                        if (IS_NATIVE_ADS_ENABLED)
                            initBannerAds();
                    }

                    @Override
                    public void onAdClicked() {
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void initBannerAds() {
        // The banner is added without a size. The size and the load request wait for the first
        // layout pass of the container.
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                // Calls only on unsuccessful attempts to get an ad.
                if (!IS_NATIVE_ADS_ENABLED) {
                    // Runs only when the banner was the first choice; a later native failure will
                    // not call back into banners because the flag is false.
                    initNativeAds();
                }

            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        // The listener stays attached, but initialLayoutComplete turns every pass after the first
        // into a no-op.
        rlv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;

                            // Call the function to load an adaptive banner ad.
                            loadAdaptiveBanner();

                        }
                    }
                }
        );

    }

    /**
     * Each asset view is registered with the NativeAdView before the content is filled in and
     * before setNativeAd is called at the end.
     */
    private void populateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {

        // Set ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));


        if (nativeAd.getHeadline() == null) {
            // INVISIBLE keeps the view's space in the layout, while GONE (used for the icon)
            // removes it.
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

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The price and store views end up GONE, and the star rating INVISIBLE, whether or not the
        // ad supplies those values.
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

        // Called after all asset views are bound so the ad is attached to a fully populated view.
        adView.setNativeAd(nativeAd);
    }

    private void SetupAds() {
        AdView adView = new AdView(IntruderActivity.this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);

        ad_layout.addView(adView);

    }

    /**
     * Appends one entry per item that listFiles returns from "<root>/Intruder", in the order it
     * returns them. Because it appends, callers must clear the lists first, as onPostExecute does.
     * The date uses day-month-year and 24-hour hour:minute.
     */
    private void Pickfiles() {

        File mainFolder = new File(mainDirectory.getAbsolutePath() + File.separator + "Intruder");

        File[] imgList = mainFolder.listFiles();

        SimpleDateFormat sfd = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // listFiles returns null when the folder is missing or cannot be read; intruder_count and
        // checkbox_status are then left unchanged.
        if (imgList != null) {
            System.out.println("File length is>>>>>>>>>>>>>>>> " + imgList.length);
            for (int i = 0; i < imgList.length; i++) {
                System.out.println("Content Inside File : " + imgList[i].toString());
                String date = sfd.format(imgList[i].lastModified());
                System.out.println(" File Details: " + date);
                intruder_image_file.add(imgList[i].toString());
                intruder_image_paths.add(Uri.fromFile(imgList[i]));
                intruder_image_details.add(date);
            }
            intruder_count = intruder_image_paths.size();
            // A fresh array resets every tick to false whenever the folder is re-read.
            checkbox_status = new boolean[intruder_count];
            System.out.println("no. of images : " + intruder_count);
        }

    }

    /**
     * The row count is fixed when the adapter is built, so a new adapter is created after each
     * deletion. Items and ids are simply the positions.
     */
    public class IntruderAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * id holds the position of the most recently clicked checkbox.
         */
        int id, count;

        public IntruderAdapter(int c) {
            this.count = c;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row gets a ViewHolder stored in its tag, and a reused row
            // takes its ViewHolder back from that tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.group_row, null);
                holder.imageview = convertView.findViewById(R.id.fb_user_pages_picture);
                holder.intruder_filename = convertView.findViewById(R.id.fb_user_pages_name);
                holder.intruder_checkbox = convertView.findViewById(R.id.intruder_checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The view ids carry the row position for the checkbox listener.
            holder.imageview.setId(position);
            holder.intruder_checkbox.setId(position);
            // The handler flips the row's flag and sets the box to match it, so checkbox_status
            // stays the source of truth when rows are recycled.
            holder.intruder_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;

                    id = cb.getId();
                    if (checkbox_status[id]) {
                        cb.setChecked(false);
                        checkbox_status[id] = false;
                    } else {
                        cb.setChecked(true);
                        checkbox_status[id] = true;
                    }
                }
            });
            // Any exception while binding is printed, and the row is returned partly filled.
            try {
                System.out.println(intruder_image_paths.size() + "???????????????==" + String.valueOf(intruder_image_paths.get(position)));
                // The same drawable serves as placeholder, error image and fallback for a null
                // source.
                Glide.with(IntruderActivity.this)
                        .load(Uri.fromFile(new File(intruder_image_paths.get(position).getPath())))
                        .error(R.drawable.video_default)
                        .placeholder(R.drawable.video_default)
                        .fallback(R.drawable.video_default)
                        .into(holder.imageview);
                holder.intruder_filename.setText(intruder_image_details.get(position));
                // A recycled view still shows its old tick, so the state is restored from the
                // array for this position.
                holder.intruder_checkbox.setChecked(checkbox_status[position]);
                holder.id = position;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views in its tag so getView does not look them up again on reuse.
     */
    class ViewHolder {
        ImageView imageview;
        TextView intruder_filename;
        CheckBox intruder_checkbox;
        int id;
    }

    ///// Delete picture
    class Delete_pic extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

            // The indeterminate, non-cancelable dialog blocks input until onPostExecute dismisses
            // it.
            progress1 = new ProgressDialog(IntruderActivity.this);

            progress1.setIndeterminate(true);
            progress1.setCancelable(false);
            progress1.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread. Each ticked index is looked up in intruder_image_file, so
            // the lists must not change while this runs.
            for (int checked = 0; checked < checkbox_status.length; checked++) {
                System.out.println("checked position !" + checked);
                if (checkbox_status[checked]) {
                    File file = new File(intruder_image_file.get(checked));
                    file.delete();
                    // Tells the media scanner about the path so its index reflects the removed
                    // file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Refreshes only while the dialog is still showing. The lists are rebuilt from disk so
            // the rows match the files that remain, select-all is reset, and a new adapter gets
            // the new count.
            if (progress1.isShowing()) {
                progress1.dismiss();

                intruder_image_paths.clear();
                intruder_image_file.clear();
                intruder_image_details.clear();
                // Reset here because Pickfiles leaves the count unchanged when the folder listing
                // fails.
                intruder_count=0;
                allSelected = 0;
                Pickfiles();
                if (intruder_count == 0) {
                    no_intruder_container.setVisibility(View.VISIBLE);
                } else {
                    no_intruder_container.setVisibility(View.INVISIBLE);
                }
                Iadapter = null;
                Iadapter = new IntruderAdapter(intruder_count);
                intruder_list.setAdapter(Iadapter);
            }
        }
    }

}
