/*
 * Lists every folder that holds videos so the user can pick one to import from, then passes the
 * choice to VideosNew. onCreate sets up ads, the toolbar, the views and the optional shake-to-home
 * listener, then starts VideoFolderBackgroundTask. That task queries MediaStore off the main
 * thread and fills the shared data list, and only its onPostExecute attaches
 * VideoDirectoryAdapter, so the list is never read while it is being filled. leftOnPurpose is
 * shared across the lifecycle callbacks: explicit exits set it to 1, onRestart resets it to 0, and
 * onStop writes the "cleartasknew" flag only while it is 0.
 */
package com.fenletia.piclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.piclock.dataprovider.AddVideoDirectoryDataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class AddVideoFolderNew extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Column order matters, because BUCKET_GROUP_BY groups by positions 1 and 2, which are the
     * bucket display name and bucket id; DATA gives one file path per bucket, and the folder is
     * derived from it.
     */
    private static String[] VIDEO_FOLDER_PROJECTION = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
    /**
     * 0 means the activity is being left by some route other than back, home or a list tap, and
     * onStop then sets the "cleartasknew" preference. Those routes set it to 1, and onRestart puts
     * it back to 0.
     */
    int leftOnPurpose = 0;
    String selectedDirectoryName;
    // Injected into the selection so the query groups rows by bucket
    String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
    /**
     * Sorts the buckets so the one with the most recently taken video comes first.
     */
    String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
    Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The background task overwrites this for each cursor row in turn; it holds the recursive file
     * listing of the current bucket's directory.
     */
    Collection<File> videoFiles;
    Toolbar toolbar;
    ListView listView;
    ProgressBar progress_bar;
    AddVideoDirectoryDataProvider dataProvider;
    /**
     * Filled on the background thread and later read by the adapter and onItemClick; list
     * positions match list-view row positions.
     */
    List<AddVideoDirectoryDataProvider> data;
    VideoDirectoryAdapter adapter;
    YTD myapp;
    boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_addpicfolder);

        // Must run before setUpShakeListener, because it assigns myapp, which the shake setup
        // reads.
        setUpNativeBannerAds();
        setUpToolbarConstants();
        initializeViews();
        setUpShakeListener();
        // Runs last because the task appends to data and later hides progress_bar, and
        // initializeViews sets up both.
        fetchVideoDirectoryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mSensorManager and mSensorListener exist only when shake_state was true in onCreate, so
        // register and unregister are both guarded by that flag.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    private void setUpNativeBannerAds() {
        myapp = (YTD) getApplicationContext();
        if (myapp.isIn_app()) {
            createAndDisplayAds();
        }

    }

    private void createAndDisplayAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        RelativeLayout rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
    }

    private void setUpToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String subTitle = getResources().getString(R.string.addVideoFolderNewToolbarSubtitle);
        toolbar.setSubtitle(subTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The caller passes this under "foldr". The query never uses it; it is only forwarded to
        // VideosNew as "importDirectory".
        selectedDirectoryName = getIntent().getStringExtra("foldr");

    }

    private void initializeViews() {
        listView = findViewById(R.id.Folder_list);
        listView.setOnItemClickListener(this);
        progress_bar = findViewById(R.id.progress_bar);
        data = new ArrayList<AddVideoDirectoryDataProvider>();
    }

    private void setUpShakeListener() {
        shake_state = myapp.isShake_state();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Marks this as a deliberate exit so onStop skips the "cleartasknew" flag.
                leftOnPurpose = 1;
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

// Screen turned off: go to the home screen
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn == false) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }

// Left without back/navigation: flag the task to be cleared
        if (leftOnPurpose == 0) {
            // commit() writes synchronously, so the flag is stored before the activity can be torn
            // down.
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    private void fetchVideoDirectoryList() {

        VideoFolderBackgroundTask backgroundTask = new VideoFolderBackgroundTask();
        backgroundTask.execute();
    }

    /**
     * Called only from onPostExecute, once data is complete; the adapter reads data directly, not
     * a copy.
     */
    private void displayDirectoryFolder() {
        adapter = new VideoDirectoryAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set first so that onStop, which follows finish() and the launch, does not raise the
        // clear-task flag.
        leftOnPurpose = 1;
        Intent i = new Intent(this, VideosNew.class);
        // The folder path is the thumbnail path cut at its last '/', e.g.
        // "/sdcard/Movies/Trip/a.mp4" gives "/sdcard/Movies/Trip". The row's thumbnail must
        // contain a '/'. The thumbnail can come from a subfolder found by the recursive listing,
        // so this path may be a child of the bucket's own folder.
        String selectedDirectoryRootPath = data.get(position).getThumbnail().substring(0, data.get(position).getThumbnail().lastIndexOf("/"));
        i.putExtra("pos", position);
        i.putExtra("fol", data.get(position).getFolderName());
        i.putExtra("importDirectory", selectedDirectoryName);
        i.putExtra("selectedDirectoryRootPath", selectedDirectoryRootPath);
        finish();
        startActivity(i);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the foreground re-arms the flag, so a later stop without an explicit exit
        // sets "cleartasknew" again.
        leftOnPurpose = 0;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        leftOnPurpose = 1;
        finish();
    }

    private class VideoDirectoryAdapter extends BaseAdapter {
        /**
         * One holder field is shared by every call and reassigned in each getView, so it always
         * refers to the row being bound.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are inflated and cached only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_row1, parent, false);
                holder.thumbnail = convertView.findViewById(R.id.folder_image);
                holder.directoryName = convertView.findViewById(R.id.folder_name);
                holder.noOfVideos = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.directoryName.setText(data.get(position).getFolderName());
            holder.noOfVideos.setText(data.get(position).getNoOfVideos());

            // Loads the first video file found for the folder. video_default shows while the file
            // loads, and again if the path is empty or can't be loaded.
            Glide.with(AddVideoFolderNew.this).load(Uri.fromFile(new File(data.get(position).getThumbnail()))).error(R.drawable.video_default).placeholder(R.drawable.video_default) .fallback(R.drawable.video_default) .into(holder.thumbnail);

            return convertView;
        }


        private class ViewHolder {
            ImageView thumbnail;
            TextView directoryName;
            TextView noOfVideos;
        }
    }

    private class VideoFolderBackgroundTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The group-by text goes in as the selection, so the provider returns one row per
            // bucket rather than one per video; no selection arguments are needed.
            Cursor cursor = getContentResolver().query(videos, VIDEO_FOLDER_PROJECTION, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);

            // A null cursor or zero rows leaves data empty, and the list shows nothing.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    String bucket_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    String thumbnail_image_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Strips the file name to get the bucket's directory, e.g.
                    // ".../DCIM/Camera/v.mp4" becomes ".../DCIM/Camera".
                    final String directoryPath = thumbnail_image_path.substring(0, thumbnail_image_path.lastIndexOf("/"));
                    File file = new File(directoryPath);
                    String[] extensions = {"mp4", "3gp", "mkv", "webm", "flv", "vob", "ogv", "ogg", "gifv", "avi", "wmv", "m4p"};
                    // The listing is recursive, so videos in subfolders of this directory count
                    // too. A path that is not a directory gives an empty list and a count of 0.
                    if (file.isDirectory()) {
                        videoFiles = FileUtils.listFiles(file, extensions, true);
                    } else {
                        videoFiles = new ArrayList<File>();
                    }
                    // The thumbnail becomes the first file in the listing, not the file the cursor
                    // returned. With no matching files it is set to the bucket's folder followed
                    // by "/", so a tap still opens that folder, and the adapter falls back to the
                    // default image.
                    if (videoFiles.toArray().length > 0) {
                        thumbnail_image_path = ((File) videoFiles.toArray()[0]).getAbsolutePath();
                    } else {
                        thumbnail_image_path = directoryPath + "/";
                    }


                    String suffix = null;

                    int noOfVideos = videoFiles.size();
                    // Only counts above 1 use the plural string, so 0 and 1 both take the
                    // singular. Number and suffix are joined with a space, e.g. 3 becomes
                    // "3 " followed by the plural string.
                    if (noOfVideos > 1) {

                        suffix = getResources().getString(R.string.videos);
                    } else {

                        suffix = getResources().getString(R.string.video);
                    }

                    String noOfVideosText = noOfVideos + " " + suffix;

                    // Each row gets a new provider object; the shared dataProvider field only
                    // points at the latest one.
                    dataProvider = new AddVideoDirectoryDataProvider();
                    dataProvider.setFolderName(bucket_name);
                    dataProvider.setThumbnail(thumbnail_image_path);
                    dataProvider.setNoOfVideos(noOfVideosText);
                    data.add(dataProvider);

                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so it can hide the spinner and attach the adapter once
            // every row is in data.
            progress_bar.setVisibility(View.INVISIBLE);
            displayDirectoryFolder();
        }
    }
}
