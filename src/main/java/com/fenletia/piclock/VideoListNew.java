/*
 * Shows the videos stored in one folder of the app's hidden video directory as a list. A tap opens
 * the video in an external player, and a long press or a menu choice hands the whole list to
 * ManageVideo. onCreate reads the folder name, sets up the toolbar, views and optional shake
 * listener, and then parseVideoList scans the folder into data and binds VideoAdapter. Each row
 * shows size, extension, a thumbnail and a duration worked out in the background. The
 * 'videolistnew' int in the 'finish' preferences is 0 while this screen is current and 1 before
 * any deliberate navigation away, and onStop reads it to decide whether to set 'cleartasknew'.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.piclock.dataprovider.VideoDataProvider;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoListNew extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    ListView listView;
    ImageView imageView;
    TextView textView1, textView2,textView3;
    /**
     * One VideoDataProvider per file, in the order parseVideoList sorted them; adapter positions
     * index straight into this list, and it is also passed to ManageVideo.
     */
    List<VideoDataProvider> data;
    /**
     * Reused as a scratch reference while filling data; each loop pass points it at a new object,
     * so earlier entries are not overwritten.
     */
    VideoDataProvider dataProvider;
    VideoAdapter adapter;
    YTD myapp;
    String fake_state;
    String folderName;
    InterstitialAd interstitialAds = null;


    File mainDirectory;
    Toolbar toolbar;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    /**
     * Copied once from the application in checkAndInitializeShakeListener; onResume and onPause
     * both test it, so the sensor listener is only registered and unregistered when it was
     * actually created.
     */
    Boolean shake_state;
    /**
     * Number of files found by the last scan; the manage-video menu item refuses to open when this
     * is 0.
     */
    int videoCount;

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause, so the accelerometer is only
        // watched while the screen is in the foreground.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it sets myapp, which initAds, initializeViews and
        // checkAndInitializeShakeListener all read, and it marks this screen as current with
        // videolistnew = 0.
        getPreviousActivityIntent();
        Utils.langInit(this);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_video_list);
        initAds();
        setUpToolbarConstants();
        initializeViews();
        checkAndInitializeShakeListener();
        // Runs last because it needs mainDirectory, fake_state and the empty data list that
        // initializeViews prepared.
        parseVideoList();
    }

    @Override
    protected void onPause() {
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        // Default 2 means the key was never written; only an explicit 0 (left without a deliberate
        // navigation) triggers the flag below.
        int f = sp_finish.getInt("videolistnew", 2);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // If the screen was switched off while this screen was visible, the home screen is brought
        // to the front so the list is not shown on wake-up.
        if (!isScreenOn) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }

        // A value of 1 means the user navigated on purpose via a menu item, a tap or back, so
        // cleartasknew is only set when the screen was left some other way.
        if (f == 0) {
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }

    }

    private void getPreviousActivityIntent() {
        myapp = (YTD) getApplicationContext();
        folderName = getIntent().getStringExtra("foldr");
        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        // Writing 0 here marks this screen as the current one; every deliberate exit overwrites it
        // with 1 before leaving.
        editor.putInt("videolistnew", 0);
        editor.commit();
    }

    private void initAds() {

        if (myapp.isIn_app()) {
            SetupAds();
        }
    }

    private void SetupAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        RelativeLayout rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (myapp.isIn_app()) {

        }

        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("videolistnew", 0);
        // Coming back to this screen resets both flags, so a later onStop decides afresh whether
        // to set cleartasknew.
        editor.putBoolean("cleartasknew", false);
        editor.commit();


        // These static flags are raised by the import and restore/delete screens. Both are cleared
        // so the rescan happens once per change.
        if (VideosNew.import_update_list || ManageVideo.restore_delete_update_list) {
            VideosNew.import_update_list = false;
            ManageVideo.restore_delete_update_list = false;
            if (data != null) {
                // parseVideoList appends to data, so without this clear every file would appear
                // twice after a rescan.
                data.clear();
            }
            adapter = null;
            parseVideoList();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.videolist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        Intent i, in;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Each navigation branch writes videolistnew = 1 before leaving so that the
                // following onStop does not set cleartasknew.
                editor.putInt("videolistnew", 1);
                editor.commit();
                finish();
                break;

            case R.id.intrudor:
                CheckCamera check = new CheckCamera();
                int i1 = check.findFrontFacingCamera();

                // A negative index from findFrontFacingCamera means no front camera was found, so
                // only a centred toast is shown and the screen stays current.
                if (i1 < 0) {
                    String s = getResources().getString(R.string.intruder_feature);
                    Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    editor.putInt("videolistnew", 1);
                    editor.commit();
                    in = new Intent(this, IntruderActivity.class);
                    startActivity(in);
                }
                break;

            case R.id.settings:
                editor.putInt("videolistnew", 1);
                editor.commit();
                // The same "true1" test used in parseVideoList picks the settings screen; each
                // is the same at every API level.
                if (fake_state.equalsIgnoreCase("true1")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startActivity((new Intent(this, PicLockSettingsFakeLowerApi.class)));
                    } else {
                        startActivity((new Intent(this, PicLockSettingsFakeLowerApi.class)));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startActivity((new Intent(this, PicLockSettings.class)));
                    } else {
                        startActivity((new Intent(this, PicLockSettings.class)));
                    }
                }
                break;

            case R.id.item_video_import:
                if (myapp.isIn_app()) {

                }

                editor.putInt("videolistnew", 1);
                editor.commit();
                i = new Intent(this, AddVideoFolderNew.class);
                i.putExtra("foldr", folderName);
                startActivity(i);

                break;

            case R.id.managevideo:
                if (videoCount != 0) {
                    if (myapp.isIn_app()) {

                    }
                    editor.putInt("videolistnew", 1);
                    editor.commit();
                    in = new Intent(this, ManageVideo.class);
                    // The cast holds because initializeViews always creates data as an ArrayList.
                    in.putParcelableArrayListExtra("VIDEO_LIST", (ArrayList<? extends Parcelable>) data);
                    startActivity(in);
                } else {
                    String videoMsg = getResources().getString(R.string.select_one_video_atleast);
                    Toast toast = Toast.makeText(this, videoMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;

            default:
                break;
        }
        // Every branch, including the handled ones, still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void setUpToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        String picLock = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(picLock);
        String subTitle = getResources().getString(R.string.videoListNewToolbarSubtitle);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        // Shows the Up arrow, which arrives in onOptionsItemSelected as android.R.id.home and
        // finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeViews() {
        listView = findViewById(R.id.listView_video);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        mainDirectory = myapp.getMain_dir();
        fake_state = myapp.getFake();
        imageView = findViewById(R.id.imm);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3= findViewById(R.id.textView5);
        // Created empty here so parseVideoList can append to it, and so onRestart's clear never
        // sees null after onCreate.
        data = new ArrayList<>();
    }

    private void checkAndInitializeShakeListener() {
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            // A detected shake jumps straight to the home screen, leaving this screen in the
            // background.
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                        public void onShake() {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                        }
                    });

        }
    }

    private void parseVideoList() {
        String folderPath;
        // fake_state equal to "true1" (any case) picks the .SafeBoxfake tree; any other value
        // picks .SafeBox1, and in both cases the folder name from the intent is appended.
        if (fake_state.equalsIgnoreCase("true1")) {
            folderPath = mainDirectory + "/.SafeBoxfake/Videos" + File.separator + folderName;

        } else {
            folderPath = mainDirectory + "/.SafeBox1/Videos" + File.separator + folderName;
        }
        File folder = new File(folderPath);

        //Only files, no directories
        File[] videoFile = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Subfolders are skipped, so videoCount and the list count only regular files.
                return pathname.isFile();
            }
        });
        // A missing folder is shown as an empty list
        if (videoFile == null) {
            // listFiles returns null when the path is missing or is not a directory; an empty
            // array lets the rest of the method run unchanged.
            videoFile = new File[0];
        }

        //sort by modification time
        Arrays.sort(videoFile, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {

                //Ascending order
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        videoCount = videoFile.length;

        // A non-empty folder hides the empty-state image and texts and shows textView2 instead; an
        // empty folder does the reverse.
        if (videoFile.length > 0) {

            imageView.setVisibility(View.INVISIBLE);
            textView1.setVisibility(View.INVISIBLE);
            textView3.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.VISIBLE);

        } else {
            imageView.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.INVISIBLE);

        }


        for (int i = 0; i < (videoFile.length); i++) {
            String videoPath = videoFile[i].getAbsolutePath();
            String videoName = videoFile[i].getName();
            long videoSize = videoFile[i].length();
            dataProvider = new VideoDataProvider();
            dataProvider.setVideoPath(videoPath);
            dataProvider.setVideoName(videoName);
            dataProvider.setVideoSize(videoSize);
            data.add(dataProvider);

        }
        displayVideoList();
    }

    private void displayVideoList() {
        // A fresh adapter is made on every scan, which is why onRestart can simply null the old
        // one before calling parseVideoList.
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Reads one video's length off the UI thread and writes it into the row's duration TextView
     * once done, unless the row has since been rebound to another video.
     */
    private class getDurationAsync extends AsyncTask<Void, Void, Void> {
        TextView videoDuration;
        String videoPath;
        int duration;

        public getDurationAsync(TextView videoDuration, String videoPath) {
            this.videoDuration = videoDuration;
            this.videoPath = videoPath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // MediaPlayer.create returns null when the file cannot be opened; duration then stays
            // 0 and the row shows 00:00:00.
            MediaPlayer mp = MediaPlayer.create(VideoListNew.this, Uri.parse(videoPath));
            if (mp != null) {
                duration = mp.getDuration();
                mp.release();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String durTime = getResources().getString(R.string.duration);
            durTime = durTime + " " + getFileDuration(duration);
            if (videoPath.equals(videoDuration.getTag()))
                videoDuration.setText(durTime);
        }

        private String getFileDuration(int duration) {
            // For 3725000 ms: hours = 1, minutes = 62 - 60 = 2, seconds = 3725 - 3720 = 5, giving
            // "01:02:05".
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
            return hms;
        }
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and prints it with two decimals: 1536
     * bytes gives k = 1.5, so "1.50 KB". Exactly 1024 bytes gives k = 1.0, which is not above 1,
     * so it prints "1024.00 Bytes", and 0 prints "0.00 Bytes".
     */
    private static String formatFileSize(long fileSize) {
        double b = fileSize;
        double k = fileSize / 1024.0;
        double m = ((fileSize / 1024.0) / 1024.0);
        double g = (((fileSize / 1024.0) / 1024.0) / 1024.0);
        double t = ((((fileSize / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        if (t > 1) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else if (k > 1) {
            hrSize = dec.format(k).concat(" KB");
        } else {
            hrSize = dec.format(b).concat(" Bytes");
        }
        return hrSize;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (myapp.isIn_app()) {

        }

        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("videolistnew", 1);
        // Unlike the menu exits, a tap sets cleartasknew to true directly as well as marking
        // videolistnew = 1.
        editor.putBoolean("cleartasknew", true);
        editor.commit();

        // The position indexes data directly, which works because the adapter's rows map one to
        // one onto data in the same order.
        Uri intentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(data.get(position).getVideoPath()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(intentUri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (myapp.isIn_app()) {
            interstitialAds = new InterstitialAd(this);
            interstitialAds.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
            interstitialAds.loadAd(new AdRequest.Builder().build());
        }

        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("videolistnew", 1);
        editor.commit();
        // The long-pressed position is not used; ManageVideo always receives the entire list.
        Intent in = new Intent(this, ManageVideo.class);
        in.putParcelableArrayListExtra("VIDEO_LIST", (ArrayList<? extends Parcelable>) data);
        startActivity(in);

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences sp_finish = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();
        editor.putInt("videolistnew", 1);
        // Back counts as a deliberate exit: videolistnew goes to 1 and cleartasknew is reset to
        // false.
        editor.putBoolean("cleartasknew", false);
        editor.commit();
        finish();
    }

    /**
     * Binds data to rows of video_preview_without_checkbox, reusing recycled views through a
     * ViewHolder stored in each view's tag.
     */
    private class VideoAdapter extends BaseAdapter {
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
            // The position doubles as the id, so ids are only stable until data is rebuilt.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.video_preview_without_checkbox, viewGroup, false);
                holder.videoThumbnail = view.findViewById(R.id.image_preview1);
                holder.videoTitle = view.findViewById(R.id.file_name1);
                holder.videoSize = view.findViewById(R.id.added_size1);
                holder.videoDuration = view.findViewById(R.id.duration1);
                holder.checkBox = view.findViewById(R.id.checkBox_video);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The shared row layout has a selection checkbox, which this list does not use.
            holder.checkBox.setVisibility(View.GONE);
            holder.videoTitle.setText(data.get(i).getVideoName());
            String size = formatFileSize(data.get(i).getVideoSize());

            // The extension is whatever follows the last dot in the full path: "/x/clip.mp4" gives
            // "mp4", while a path with no dot at all gives the whole path.
            String[] extensionParts = data.get(i).getVideoPath().split("\\.");

            String extension = extensionParts[extensionParts.length - 1];
            String sizeType = getResources().getString(R.string.size_type);
            sizeType += " " + size + " | " + extension;
            holder.videoSize.setText(sizeType);
            // A new background task is started on every bind, including when a recycled view is
            // rebound; the tag lets a task write only while the view still shows its video.
            holder.videoDuration.setTag(data.get(i).getVideoPath());
            new getDurationAsync(holder.videoDuration, data.get(i).getVideoPath()).execute();

            // Glide loads a frame from the local video file and shows no_thumbnail while loading,
            // on error, or when the URI is null.
            Glide.with(VideoListNew.this)
                    .load(Uri.fromFile(new File(data.get(i).getVideoPath())))
                    .error(R.drawable.no_thumbnail)
                    .placeholder(R.drawable.no_thumbnail)
                    .fallback(R.drawable.no_thumbnail)
                    .into(holder.videoThumbnail);

            return view;
        }
        private class ViewHolder {
            ImageView videoThumbnail;
            TextView videoTitle, videoSize, videoDuration;
            CheckBox checkBox;
        }
    }
}
