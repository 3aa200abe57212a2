/*
 * Lists the video files under a folder named in the launching intent, lets the user tick some of
 * them, and moves the ticked files into a hidden videos folder under the app's main directory.
 * onCreate runs a fixed chain: it gets the application object, reads the intent extras, creates
 * the views and the data list, then scans the folder and hands the result to a list adapter. Each
 * row's size, extension, duration and thumbnail are filled in as the row is bound, and the
 * duration is read on a background task. The import menu item collects the checked entries and
 * moves them on a background task, then the activity finishes unless a move failed. leftOnPurpose
 * records whether the activity is being left for another screen of the app, which decides whether
 * onStop writes a flag to shared preferences.
 */
package com.fenletia.piclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.piclock.dataprovider.AddVideoDataProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class VideosNew extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * One entry per scanned video, in scan order. The adapter, row clicks and the import action
     * all index into this same list, so its positions must match what the ListView shows.
     */
    List<AddVideoDataProvider> data;
    /**
     * selectedDirectoryRootPath is the folder that gets scanned. importDirectoryName is the
     * destination subfolder and is also passed back when returning. fake_state1 decides which
     * hidden root the import writes to.
     */
    String importDirectoryName, selectedDirectoryName, selectedDirectoryRootPath, fake_state1;
    YTD myapp;
    ListView videoList;
    ProgressBar progress_bar;
    AddVideoDataProvider dataProvider;
    VideoListAdapter adapter;
    File mainDirectory;
    Toolbar toolbar;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Read once in onCreate. When false, mSensorManager and mSensorListener stay null, so every
     * use of them is guarded by this flag.
     */
    boolean shake_state;
    /**
     * Set to true when an import starts; nothing in this class reads or resets it.
     */
    public static boolean import_update_list = false;

    /**
     * 1 means this activity is being closed on purpose for another screen of the app, which stops
     * onStop from writing the "cleartasknew" preference. onRestart sets it back to 0.
     */
    int leftOnPurpose = 0; //app is going out

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The order matters. setUpNativeBannerAds assigns myapp, which initializeViews and
        // setUpShakeListener read. setUpToolbarConstants reads the intent extras that
        // parseVideoList needs. initializeViews creates data before parseVideoList fills it.
        super.onCreate(savedInstanceState);
        {
            Utils.langInit(this);
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
            setContentView(R.layout.videos_fragment);
            setUpNativeBannerAds();
            setUpToolbarConstants();
            initializeViews();
            setUpShakeListener();
            parseVideoList();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause keeps the accelerometer listener active
        // only while the activity is in the foreground.
        if (shake_state)

            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause()
    {
        if (shake_state)
            mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // When the activity stops because the screen turned off, the home screen is launched, so
        // this list is not what reappears on wake.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();  // check if screen is on
        if (!isScreenOn)
        {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);

        }
        // Skipped when the activity was closed through home, back or a finished import, because
        // those set the state to 1.
        if (leftOnPurpose == 0)
        {
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            // commit writes synchronously, so the flag is stored before onStop returns.
            editor.commit();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        leftOnPurpose = 0; // user is within app
    }

    private void setUpNativeBannerAds()
    {

        // This is also the first place myapp is assigned, and later setup steps depend on it.
        myapp = (YTD) getApplicationContext();

        // Banner ads are added only when the application object's isIn_app reports true.
        if (myapp.isIn_app())
            createAndDisplayAds();
    }

    private void createAndDisplayAds()
    {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //Layout in which the ad is displayed
        RelativeLayout rlv = findViewById(R.id.ad_layout);

        //Add Ad View to Relative Layout
        rlv.addView(adView);

    }

    private void setUpToolbarConstants()
    {
        toolbar = findViewById(R.id.toolbar);

        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);

        String subTitle = getResources().getString(R.string.videosNewToolbarSubtitle);
        toolbar.setSubtitle(subTitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // parseVideoList scans selectedDirectoryRootPath. importDirectoryName becomes the
        // destination subfolder of the import and the "foldr" extra when going back.
        importDirectoryName = getIntent().getStringExtra("importDirectory");
        selectedDirectoryName = getIntent().getStringExtra("fol");
        selectedDirectoryRootPath = getIntent().getStringExtra("selectedDirectoryRootPath");
    }

    private void initializeViews()
    {
        videoList = findViewById(R.id.PhoneVideoList);
        videoList.setOnItemClickListener(this);

        progress_bar = findViewById(R.id.progress_bar);

        data = new ArrayList<>();

        // Both values are captured once here and later used by the import task to build the
        // destination path.
        mainDirectory = myapp.getMain_dir();
        fake_state1 = myapp.getFake();
    }

    private void setUpShakeListener()
    {
        shake_state = myapp.isShake_state();
        if (shake_state)
        {
            // ShakeDetector initialization
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The shake callback only sends the user to the home screen; it does not finish this
            // activity.
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener()
            {

                @Override
                public void onShake()
                {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addvideo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Setting 1 before finish keeps the following onStop from writing the preference.
                // The folder screen is reopened with the same import folder name.
                leftOnPurpose = 1;
                Intent i = new Intent(VideosNew.this, AddVideoFolderNew.class);
                i.putExtra("foldr", importDirectoryName);
                finish();
                startActivity(i);
                break;

            case R.id.item_import:
                // Gathers the absolute paths of every checked entry in list order. If none are
                // checked, a centred toast is shown instead of starting the task.
                boolean isSelectedAny = false;
                List<String> pathSelectedForMove = new ArrayList<>();
                for (int j = 0; j < data.size(); j++)
                {
                    if (data.get(j).isChecked())
                    {
                        isSelectedAny = true;
                        pathSelectedForMove.add(data.get(j).getVideoPath());
                    }
                }
                if (isSelectedAny)
                {
                    import_update_list = true;
                    new AsyncImport(pathSelectedForMove, importDirectoryName).execute();
                }
                else
                {
                    Toast t = Toast.makeText(this, getResources().getString(R.string.select_one), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    t.show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void parseVideoList()
    {

        // The scan is recursive, so videos in subfolders of the selected folder are listed too.
        // Files are matched by suffix only.
        String directoryPath = selectedDirectoryRootPath;
        File directory = new File(directoryPath);
        String videoTitle;
        long videoSize;

        String[] parseExtensions = {"mp4", "3gp", "mkv", "webm", "flv", "vob", "ogv", "ogg", "gifv", "avi", "wmv", "m4p"};
        Collection<File> files = FileUtils.listFiles(directory, parseExtensions, true);
        File[] videoList = files.toArray(new File[files.size()]);
        // Sorts ascending by last-modified time, so the oldest file comes first.
        Arrays.sort(videoList, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);

        for (int i = 0; i < videoList.length; i++)
        {
            videoTitle = videoList[i].getName();
            String videoPath = videoList[i].getAbsolutePath();
            // Each file is opened read-write and a lock is attempted, then closed again, which
            // releases the lock. Any failure is only printed, and the file is still listed.
            try (RandomAccessFile randomFile = new RandomAccessFile(videoPath, "rw"))
            {
                FileChannel channel = randomFile.getChannel();
                channel.tryLock();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // The size is read at scan time and stored, so rows show the size as it was when the
            // activity was created.
            videoSize = videoList[i].length();

            dataProvider = new AddVideoDataProvider();
            dataProvider.setChecked(false);
            dataProvider.setVideoPath(videoPath);
            dataProvider.setVideoSize(videoSize);
            dataProvider.setVideoTitle(videoTitle);
            data.add(dataProvider);
        }
        // The scan runs on the main thread inside onCreate, so the progress bar is hidden only
        // after every file has been read.
        displayVideoList();
    }

    private void displayVideoList()
    {
        progress_bar.setVisibility(View.INVISIBLE);
        adapter = new VideoListAdapter();
        videoList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Tapping anywhere on a row flips the same checked flag the checkbox flips. The adapter
        // refresh then redraws the checkbox from the data.
        if (data.get(position).isChecked())
            data.get(position).setChecked(false);
        else data.get(position).setChecked(true);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and prints it with two decimals. For
     * 1536 bytes k is 1.5, giving "1.50 KB". For exactly 1024 bytes k is 1.0, which is not above
     * 1, so it falls through to "1024.00 Bytes". Zero gives "0.00 Bytes".
     */
    private static String formatFileSize(long size)
    {
        double k = size / 1024.0;
        double m = (size / 1024.0) / 1024.0;
        double g = ((size / 1024.0) / 1024.0) / 1024.0;
        double t = (((size / 1024.0) / 1024.0) / 1024.0) / 1024.0;

        String hrSize;
        double b = size;
        DecimalFormat dec = new DecimalFormat("0.00");

        if (t > 1)
        {
            hrSize = dec.format(t).concat(" TB");
        }
        else if (g > 1)
        {
            hrSize = dec.format(g).concat(" GB");
        }
        else if (m > 1)
        {
            hrSize = dec.format(m).concat(" MB");
        }
        else if (k > 1)
        {
            hrSize = dec.format(k).concat(" KB");
        }
        else
        {
            hrSize = dec.format(b).concat(" Bytes");
        }
        return hrSize;
    }

    private class VideoListAdapter extends BaseAdapter
    {
        /**
         * A single holder field is shared by all getView calls. It is reassigned on every call
         * before use, either built fresh or taken from the recycled view's tag.
         */
        ViewHolder holder;

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids are just list positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // A row is inflated only when the ListView has none to recycle. Its child views are
            // cached in the tag, so recycled rows skip findViewById.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.video_preview_without_checkbox, parent, false);

                holder.videoThumbnail = convertView.findViewById(R.id.image_preview1);
                holder.videoTitle = convertView.findViewById(R.id.file_name1);
                holder.videoSize = convertView.findViewById(R.id.added_size1);
                holder.videoDuration = convertView.findViewById(R.id.duration1);
                holder.checkBox = convertView.findViewById(R.id.checkBox_video);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.videoTitle.setText(data.get(position).getVideoTitle());

            String size = formatFileSize(data.get(position).getVideoSize());
            // The extension is whatever follows the last dot in the full path, e.g.
            // "/x/clip.final.mp4" gives "mp4".
            String[] extensionArr = data.get(position).getVideoPath().split("\\.");
            String extension = extensionArr[extensionArr.length - 1];
            String size_type = getResources().getString(R.string.size_type);

            // Produces text such as "<size label> 1.50 MB | mp4".
            String text = size_type + " " + size + " " + "|" + " " + extension;
            // Each bind starts a new duration task, which writes into this row's duration view
            // when it finishes.
            holder.videoSize.setText(text);

            //Load the video duration asynchronously; the tag names the video this view now shows
            holder.videoDuration.setTag(data.get(position).getVideoPath());
            new getVideoDurationAsync(holder.videoDuration, data.get(position).getVideoPath()).execute();

            // Glide loads the thumbnail from the local file URI and shows no_thumbnail when
            // loading fails or the source is null.
            Glide.with(VideosNew.this)
                    .load(Uri.fromFile(new File(data.get(position).getVideoPath())))
                    .error(R.drawable.no_thumbnail)
                    .fallback(R.drawable.no_thumbnail)
                    .into(holder.videoThumbnail);

            // The checkbox state always comes from data, so a recycled view never keeps the
            // previous row's tick.
            holder.checkBox.setChecked(data.get(position).isChecked());

            // The listener captures this row's position and is replaced on every bind, so a
            // recycled view toggles the entry it currently shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (data.get(position).isChecked())
                        data.get(position).setChecked(false);
                    else data.get(position).setChecked(true);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder
        {
            CheckBox checkBox;
            ImageView videoThumbnail;
            TextView videoTitle, videoSize, videoDuration;
        }
    }

    /**
     * Reads a video's length off the main thread and writes it as hh:mm:ss into the row view it
     * was given, if that view still shows the same video.
     */
    private class getVideoDurationAsync extends AsyncTask<Void, Void, Void>
    {
        TextView videoDuration;
        String videoPath;
        int duration;

        public getVideoDurationAsync(TextView videoDuration, String videoPath)
        {
            this.videoDuration = videoDuration;
            this.videoPath = videoPath;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // MediaPlayer.create returns null when the file cannot be opened. In that case
            // duration stays 0 and the row shows "00:00:00". Otherwise the player is released
            // right after its length is read.
            MediaPlayer mp = MediaPlayer.create(VideosNew.this, Uri.parse(videoPath));
            if (mp != null)
            {
                duration = mp.getDuration();
                mp.release();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            String durationText = getResources().getString(R.string.duration);
            String text = durationText + " " + getFileDuration(duration);
            // A row view recycled for another video meanwhile keeps that video's duration.
            if (videoPath.equals(videoDuration.getTag()))
                videoDuration.setText(text);
        }

        /**
         * Splits milliseconds into whole hours, then the leftover minutes and seconds. For 3725000
         * ms this gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, so "01:02:05".
         */
        private String getFileDuration(int duration)
        {
            String hms;
            hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
            return hms;
        }
    }

    /**
     * Moves the chosen files into the hidden folder while a progress dialog is shown, then closes
     * the activity.
     */
    private class AsyncImport extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog progress;
        List<String> pathSelectedForMove;
        String moveToDirectoryName;
        int fileCount;
        // Set when a move fails, so the screen does not close as if the import succeeded.
        boolean moveFailed;

        public AsyncImport(List<String> pathSelectedForMove, String moveToDirectoryName)
        {
            this.pathSelectedForMove = pathSelectedForMove;
            this.moveToDirectoryName = moveToDirectoryName;
            // The number of files to move becomes the dialog's maximum.
            fileCount = pathSelectedForMove.size();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = new ProgressDialog(VideosNew.this);
            progress.setMessage(getResources().getString(R.string.import_video));
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(false);
            progress.setProgress(0);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            String targetDirectoryRootPath;

            // When the stored fake value is "true1", files go under .SafeBoxfake, otherwise under
            // .SafeBox1. Both paths end in Videos/<importDirectoryName>.
            if (fake_state1.equals("true1"))
                targetDirectoryRootPath = mainDirectory + "/.SafeBoxfake/Videos" + File.separator + moveToDirectoryName;
            else
                targetDirectoryRootPath = mainDirectory + "/.SafeBox1/Videos" + File.separator + moveToDirectoryName;

            progress.setMax(fileCount);

            for (int i = 0; i < pathSelectedForMove.size(); i++)
            {
                File sourceFile = new File(pathSelectedForMove.get(i));
                String path = pathSelectedForMove.get(i);
                // The file keeps its name, taken as everything after the last slash, e.g.
                // "/sdcard/DCIM/a.mp4" becomes "a.mp4" in the target folder.
                String title = path.substring(path.lastIndexOf("/") + 1, path.length());
                File targetFile = new File(targetDirectoryRootPath + File.separator + title);
                try
                {
                    // moveFile fails if the target already exists. A failed move is printed and
                    // noted, and the loop goes on to the next file.
                    FileUtils.moveFile(sourceFile, targetFile);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    moveFailed = true;
                }
                // Progress counts attempted files, so it reaches the maximum even when some moves
                // failed.
                progress.setProgress(i + 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Setting 1 keeps onStop from writing the preference. Unlike home and back, finish
            // closes this screen without starting AddVideoFolderNew. When a move failed, the
            // screen stays open with the file still in its folder.
            progress.cancel();
            if (moveFailed)
                return;
            leftOnPurpose = 1;
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Follows the same navigation as the toolbar home button: the state is set to 1 so onStop
        // skips the preference, then the folder screen is opened again with the import folder
        // name.
        super.onBackPressed();
        leftOnPurpose = 1;
        Intent i = new Intent(VideosNew.this, AddVideoFolderNew.class);
        i.putExtra("foldr", importDirectoryName);
        finish();
        startActivity(i);
    }
}
