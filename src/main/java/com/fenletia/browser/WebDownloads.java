/*
 * Shows a list of web downloads and drives them, and uses a shared-preference flag to send the
 * user back to Splash1 when the screen was left by any route other than back, home-up or Play.
 * onCreate reads the preferences, sets up the layout and views, and configures the shared download
 * manager. It then builds a ListAdapter over the manager's tasks and, if the launching intent came
 * from the web view, queues a new task. The manager reports progress through the DownloadListener
 * callbacks, which edit only the visible row of the matching task, while ListAdapter.getView
 * redraws rows from task state. A second path, onReceiveResult with WebDownloadsAdapter, lists
 * plain files held in data and tracks one download by its output path.
 */
package com.fenletia.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenletia.browser.webdownloader.DownloadConfig;
import com.fenletia.browser.webdownloader.DownloadListener;
import com.fenletia.browser.webdownloader.DownloadManager;
import com.fenletia.browser.webdownloader.DownloadTask;
import com.fenletia.browser.webdownloader.util.IDCreate;
import com.fenletia.piclock.R;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.YTD;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own DownloadListener: ListAdapter is given this instance, so every task it adds or
 * binds reports back to the callbacks below.
 */
public class WebDownloads extends AppCompatActivity implements WebResultReceiver.Receiver, AdapterView.OnItemClickListener, DownloadListener {

    /**
     * Item ids for the context menu. onCreateContextMenu adds them by task status and
     * onContextItemSelected switches on them, so each value must stay distinct.
     */
    private static final int PLAY_DOWNLOAD = 0;
    private static final int PAUSE_DOWNLOAD = 1;
    private static final int RESUME_DOWNLOAD = 2;
    private static final int DELETE_DOWNLOAD = 3;
    private static final int CANCEL_DOWNLOAD = 4;
    Toolbar toolbar;
    ListView download_list;
    DownloadManager downloadManager;
    DownloadDataProvider provider;
    /**
     * sp_finish is the "finish" preference file that holds cleartasknew and webdownloadsclass.
     * downloadPref and downloadeditor are the shared instances taken from YTD.
     */
    SharedPreferences sp_finish, downloadPref;
    SharedPreferences.Editor editor, downloadeditor;
    /**
     * Rows for WebDownloadsAdapter, filled by queryDownloadsDirectory and onReceiveResult.
     * updateSingleView reads it by adapter position, so its order must match the rows on screen.
     */
    List<DownloadDataProvider> data;
    /**
     * Set from the IS_COMING_FROM_WEB extra. When true, onStop never sets cleartasknew.
     */
    boolean isComingFromWeb;
    String downloadUrl;
    String downloadPath;
    String tag;
    String title;
    /**
     * Boxed Boolean read in onResume and onPause. initializeViews assigns it during onCreate,
     * before either of them runs.
     */
    Boolean shake_state;
    File rootDir;
    String downloadFolderPath;
    WebDownloadsAdapter adapter;
    /**
     * Read from YTD in initializeViews. The value "true1" makes both path builders use the
     * .SafeBoxfake folder instead of .SafeBox1, so initializeDownloadManager needs it set first.
     */
    String fake_state;
    /**
     * isDownloading and path track the single download reported through onReceiveResult.
     * WebDownloadsAdapter and updateSingleView read both to decide which row shows a progress bar.
     */
    boolean isDownloading = false;
    String path;
    ListAdapter listAdapter;
    YTD myapp;
    /**
     * Created only when shake_state is true. onResume and onPause check the same flag before using
     * them.
     */
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkLoginRedirect may finish this activity and start Splash1, but onCreate still runs
        // the rest of setup, because finish only schedules the close.
        setUpSharedPreference();
        checkLoginRedirect();

        setContentView(R.layout.web_downloads);

        setUpToolbarConstants();


        // The order is required. initializeViews sets fake_state, download_list and
        // downloadManager, which initData uses, and initData creates listAdapter, which
        // getPreviousActivityIntentIfAny adds to.
        initializeViews();

        initData();

        getPreviousActivityIntentIfAny();
    }

    /**
     * Configures the manager and creates listAdapter. On API 23 to 32 this happens only when
     * external write permission is already granted; otherwise both steps are skipped and the list
     * gets no adapter here.
     */
    private void initData() {
        //the download manager is only set up when write permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            // checkSelfPermission returns 0, PERMISSION_GRANTED, when the permission is held, so
            // any other value means it is not granted.
            boolean hasNotPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            System.out.println("hasNotPermission : " + hasNotPermission);

            //check for permission
            if (!hasNotPermission) {


                initializeDownloadManager();

                // The adapter reads the manager's current tasks and takes this activity as
                // listener, so tasks bound or added later report to the callbacks below.
                listAdapter = new ListAdapter(
                        downloadManager.getAllDownloadTask(),
                        this, downloadManager, getApplicationContext());

                download_list.setAdapter(listAdapter);

            }

        } else {


            initializeDownloadManager();

            listAdapter = new ListAdapter(
                    downloadManager.getAllDownloadTask(),
                    this, downloadManager, getApplicationContext());

            download_list.setAdapter(listAdapter);

        }
    }

    /**
     * Builds a DownloadConfig that saves into a WebDownloads folder under the main directory,
     * creates that folder if missing, and initializes the shared manager with it. For example,
     * with fake_state "true1" the path ends in /.SafeBoxfake/Videos/WebDownloads.
     */
    private void initializeDownloadManager() {

        myapp = (YTD) getApplicationContext();
        rootDir = myapp.getMain_dir();

        if (fake_state.equals("true1")) {
            downloadFolderPath = rootDir.toString() + "/.SafeBoxfake/Videos" + File.separator + "WebDownloads";
        } else {
            downloadFolderPath = rootDir.toString() + "/.SafeBox1/Videos" + File.separator + "WebDownloads";
        }

        DownloadConfig.Builder builder = new DownloadConfig.Builder(this);

        File downloadFile = new File(downloadFolderPath);

        boolean isDirectory = downloadFile.isDirectory();
        // mkdirs runs only when the path is not already a directory. A false result leaves the
        // manager uninitialized and leads to the error below.
        boolean isSuccess = isDirectory || downloadFile.mkdirs();

        if (isSuccess) {

            builder.setDownloadSavePath(downloadFolderPath);
            // Up to three downloads run at once, and an IDCreate instance is passed as the task id
            // creator.
            builder.setMaxDownloadThread(3);
            builder.setDownloadTaskIDCreator(new IDCreate());

            downloadManager.init(builder.build());

        } else {
            // IllegalAccessError is an Error, not an Exception, so catch (Exception) blocks do not
            // stop it and onCreate fails.
            throw new IllegalAccessError(" cannot create download folder");
        }
    }

    /**
     * Reuses the static preference and editor held by YTD, so writes made through them share state
     * with the rest of the app.
     */
    private void setUpSharedPreference() {
        downloadPref = YTD.downloadPref;
        downloadeditor = YTD.editor;
    }

    /**
     * When launched with IS_COMING_FROM_WEB, turns the url, downloadpath and title extras into a
     * DownloadTask and queues it through listAdapter.addItem. When initData created no adapter
     * (API 23 to 32 without write permission), nothing is queued.
     */
    private void getPreviousActivityIntentIfAny() {
        isComingFromWeb = getIntent().getBooleanExtra("IS_COMING_FROM_WEB", false);

        if (isComingFromWeb) {

            downloadUrl = getIntent().getStringExtra("url");
            downloadPath = getIntent().getStringExtra("downloadpath");
            tag = getIntent().getStringExtra("tag");
            title = getIntent().getStringExtra("title");



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

                boolean hasNotPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

                System.out.println("hasNotPermission : " + hasNotPermission);

                //check for permission
                if (!hasNotPermission) {

                    // Only the parent folders are created; the file itself is left for the
                    // download to write. On API 23 to 32 this happens only when write
                    // permission is held.
                    File file = new File(downloadPath);

                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                }

            } else {
                File file = new File(downloadPath);

                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                }
            }

            DownloadTask task = new DownloadTask();
            // The id is the title up to its first dot. For example, "clip.mp4" gives "clip", so
            // two titles that share that part get the same id.
            task.setId(title.split("\\.")[0]);
            task.setName(title);
            task.setUrl(downloadUrl);
            task.setDownloadSavePath(downloadPath);

            Date date = new Date();
            // Stamps the moment the task was queued, in the locale's default date-time format.
            String currentDate = DateFormat.getDateTimeInstance().format(date);

            task.setCurrentDate(currentDate);

            // addItem marks the task with status 1, puts it at the top and hands it to the manager
            // to start.
            if (listAdapter != null) {
                listAdapter.addItem(task);
            }
        }

    }

    /**
     * Reads the cleartasknew flag that onStop leaves behind. If it is set, clears it and replaces
     * this screen with Splash1. It then always writes webdownloadsclass 0 to mark the screen as
     * showing, which onStop compares against the 1 written on a normal exit.
     */
    private void checkLoginRedirect() {

        sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        editor = sp_finish.edit();

        if (sp_finish.getBoolean("cleartasknew", false)) {

            Intent i = new Intent(this, Splash1.class);

            editor.putBoolean("cleartasknew", false);
            editor.apply();

            finish();
            startActivity(i);

        }

        editor.putInt("webdownloadsclass", 0);
        editor.apply();
    }

    /**
     * webdownloadsclass defaults to 2 when absent, so only the 0 written by onCreate or onRestart
     * triggers the branch below. Back, up and Play write 1 first, so leaving by those routes sets
     * no flag.
     */
    @Override
    protected void onStop() {
        super.onStop();

        final SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);

        int exitRequested = sp_finish.getInt("webdownloadsclass", 2);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();

        // Finishes if the screen was off when this activity stopped.
        if (!(isScreenOn)) {
            finish();
        }

        // A 0 here means the screen was left by another route, such as the home button or the
        // shake gesture. Unless the user came from the web view, cleartasknew is set so the next
        // onCreate goes to Splash1.
        if (exitRequested == 0) {

            if (!isComingFromWeb) {
                SharedPreferences.Editor editor = sp_finish.edit();

                editor.putBoolean("cleartasknew", true);
                editor.apply();
            }
            finish();

        }

    }


    @Override
    protected void onRestart() {
        // Marks the screen as showing again after a stop that did not finish it, so the next
        // onStop check applies once more.
        super.onRestart();
        final SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();

        editor.putInt("webdownloadsclass", 0);
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for shakes at UI rate only while the activity is in front. onPause removes the
        // listener under the same flag, keeping the pair balanced.
        if (shake_state) {
            mSensorManager.registerListener(
                    mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onBackPressed() {
        // Writes 1 before leaving, so onStop treats this as a normal exit and does not set
        // cleartasknew.
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_finish.edit();

        editor.putInt("webdownloadsclass", 1);
        editor.apply();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (shake_state)
            mSensorManager.unregisterListener(mSensorListener);

        super.onPause();
    }

    private void setUpToolbarConstants() {

        // Set up a Toolbar to be used in place of
        // an Actionbar

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pic Lock");
        toolbar.setSubtitle("Downloads / Videos");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back: it writes webdownloadsclass 1, then finishes. Other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                final SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_finish.edit();

                editor.putInt("webdownloadsclass", 1);
                editor.apply();

                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Binds the list, its empty view and the context menu, reads fake_state and shake_state from
     * YTD, and takes the shared DownloadManager. The folder path set here points under Videos,
     * as the one initializeDownloadManager sets.
     */
    private void initializeViews() {

        LayoutInflater inflater = WebDownloads.this.getLayoutInflater();
        View emptyView = inflater.inflate(R.layout.empty_download, null);
        //add empty view to layout
        download_list = findViewById(R.id.download_list);
        download_list.setOnItemClickListener(this);
        ((ViewGroup) download_list.getParent()).addView(emptyView);
        download_list.setEmptyView(emptyView);
        registerForContextMenu(download_list);

        myapp = (YTD) getApplicationContext();
        rootDir = myapp.getMain_dir();
        fake_state = myapp.getFake();
        if (fake_state.equals("true1")) {

            downloadFolderPath = rootDir.toString() + "/.SafeBoxfake/Videos" + File.separator + "WebDownloads";
        } else {

            downloadFolderPath = rootDir.toString() + "/.SafeBox1/Videos" + File.separator + "WebDownloads";

            System.out.println("downloadFolderPath : " + downloadFolderPath);
        }

        data = new ArrayList<>();
        shake_state = myapp.isShake_state();


        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            // A shake opens the home screen, which leaves webdownloadsclass at 0, so onStop treats
            // it as an unplanned exit.
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(homeIntent);
                }
            });
        }

        downloadManager = myapp.getDownloadManager();

    }

    /**
     * Builds a DownloadDataProvider for each file in downloadFolderPath, holding its path, name,
     * playback length and formatted size. It appends these to data and switches the list to
     * WebDownloadsAdapter. Nothing happens when the folder does not exist.
     */
    private void queryDownloadsDirectory() {

        File file = new File(downloadFolderPath);

        if (file.exists()) {

            File[] downloadFile = file.listFiles();

            if (downloadFile != null && downloadFile.length > 1) {

                Arrays.sort(downloadFile, new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        return (int) (object1.lastModified() > object2.lastModified() ? object1.lastModified() : object2.lastModified());
                    }
                });
            }

            for (int i = 0; i < downloadFile.length; i++) {

                String path = downloadFile[i].getAbsolutePath();
                String title = downloadFile[i].getName();
                // MediaPlayer.create returns null for files it cannot open; the duration then
                // stays 0 and shows as 00:00:00. The player is released right after its length is
                // read.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                int duration = 0;
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
                String videoduration = getFileDuration(duration);

                String size = formatFileSize(downloadFile[i].length());

                System.out.println("file path : " + path);
                System.out.println("title : " + title);
                System.out.println("video duration : " + videoduration);
                System.out.println("size : " + size);

                provider = new DownloadDataProvider();
                provider.setPath(path);
                provider.setTitle(title);
                provider.setDuration(videoduration);
                provider.setSize(size);

                data.add(provider);

            }

            disPlayDownloadList();
        }

    }

    /**
     * Replaces whatever adapter the list had, including listAdapter, with a new
     * WebDownloadsAdapter over data.
     */
    private void disPlayDownloadList() {
        adapter = new WebDownloadsAdapter();
        download_list.setAdapter(adapter);
    }

    /**
     * Pattern shared by the DownloadListener callbacks below. Find the first row whose task name
     * is contained in the reported task's name. If that row is on screen, edit its views directly
     * instead of rebinding; rows off screen are left alone and take their state from getView when
     * scrolled in.
     */
    @Override
    public void onDownloadStart(DownloadTask task) {

        // A full rebind runs first, so the text set below lands on top of the freshly bound row.
        listAdapter.notifyDataSetChanged();

        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {
            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                // ListView keeps children only for visible rows, so the child index is the adapter
                // position minus the first visible position. For example, position 7 with first
                // visible 5 is child 2.
                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null)
                            status.setText("Connecting..");

                        return;
                    }

                }

            }
        }

    }

    /**
     * Shows the speed in KB/s (bytes divided by 1024, rounded down), the finished and total sizes,
     * and the percent done on the matching visible row.
     */
    @Override
    public void onDownloadUpdated(DownloadTask task, long finishedSize, long trafficSpeed) {

        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {

            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null) {
                            status.setText("Downloading");
                        }

                        TextView sizeNspeed = view.findViewById(R.id.size);

                        if (sizeNspeed != null)
                            sizeNspeed.setText((trafficSpeed / 1024) + "KB/S  " +
                                    formatFileSize(finishedSize) + "/"
                                    + formatFileSize(task.getDownloadTotalSize()));

                        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

                        if (progressBar != null) {
                            // Percent is finished*100/total in long arithmetic. For example, 512
                            // of 2048 bytes gives 25.
                            int p = (int) ((task.getDownloadFinishedSize() * 100) / task.getDownloadTotalSize());
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(p);
                        }

                        return;
                    }
                }

            }

        }

    }

    /**
     * Unlike the other callbacks this loop ends with break rather than return. Status 4 is
     * therefore set on the task whether or not its row was found, and getView and the context menu
     * read 4 as paused.
     */
    @Override
    public void onDownloadPaused(DownloadTask task) {

        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {

            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null)
                            status.setText("Paused");

                        TextView sizeNspeed = view.findViewById(R.id.size);

                        if (sizeNspeed != null)
                            sizeNspeed.setText(formatFileSize(task.getDownloadFinishedSize()) + "/"
                                    + formatFileSize(task.getDownloadTotalSize()));

                        break;
                    }
                }

            }

        }


        task.setStatus(4);
    }

    @Override
    public void onDownloadResumed(DownloadTask task) {

        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {

            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null)
                            status.setText("Downloading");

                        return;
                    }
                }

            }

        }

    }

    @Override
    public void onDownloadSuccessed(DownloadTask task) {

        task.setStatus(16);
        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {

            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null)
                            status.setText("Completed");

                        TextView sizeNspeed = view.findViewById(R.id.size);

                        if (sizeNspeed != null)
                            sizeNspeed.setText(formatFileSize(task.getDownloadTotalSize()));

                        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        ImageView imageView = view.findViewById(R.id.imageView);

                        if (imageView != null) {

                            Glide.with(this)
                                    .load(Uri.fromFile(new File(task.getDownloadSavePath())))
                                    .error(R.drawable.no_thumbnail)
                                    .fallback(R.drawable.no_thumbnail)
                                    .into(imageView);
                        }

                        // onCreateContextMenu turns status 16 into Play and Delete.
                        listTask.setStatus(16);

                        return;
                    }
                }

            }

        }


    }

    /**
     * No redraw is needed, because onContextItemSelected already removes the row when cancel is
     * chosen.
     */
    @Override
    public void onDownloadCanceled(DownloadTask task) {

    }

    @Override
    public void onDownloadFailed(DownloadTask task) {

        // Status 32 is set before the search, so getView and the context menu show Error! and
        // offer Resume even when the row is off screen.
        task.setStatus(32);
        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {

            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null)
                            status.setText("Error!");

                        return;
                    }
                }

            }

        }


    }

    @Override
    public void onDownloadRetry(DownloadTask task) {

        final String title = task.getName();

        for (int i = 0; i < listAdapter.getCount(); i++) {

            DownloadTask listTask = (DownloadTask) listAdapter.getItem(i);
            String listTitle = listTask.getName();

            if (title.contains(listTitle)) {

                int firstVisibleElement = download_list.getFirstVisiblePosition();
                int lastVisibleElement = download_list.getLastVisiblePosition();

                if (i >= firstVisibleElement && i <= lastVisibleElement) {

                    View view = download_list.getChildAt(i - firstVisibleElement);

                    if (view != null) {

                        TextView status = view.findViewById(R.id.duration);

                        if (status != null)
                            status.setText("Reconnecting..");

                        return;
                    }
                }

            }

        }

    }


    /**
     * Formats milliseconds as HH:MM:SS by subtracting the whole units already counted. For
     * example, 3725000 ms is 1 hour, 62-60=2 minutes and 3725-3720=5 seconds, giving 01:02:05.
     * Hours are not capped at 24.
     */
    public String getFileDuration(int duration) {

        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.
                        toMinutes(TimeUnit.MILLISECONDS.
                                toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.
                        toSeconds(TimeUnit.MILLISECONDS.
                                toMinutes((duration)))
        );

        return hms;
    }


    /**
     * Picks the largest unit whose value is strictly above 1 and prints it with two decimals,
     * stepping by 1024. For example, 1536 gives 1.50 KB. Because the tests use >, exactly 1024
     * bytes prints as 1024.00 Bytes and 0 as 0.00 Bytes. DecimalFormat uses the default locale's
     * decimal separator.
     */
    public static String formatFileSize(long size) {
        double b = size;
        double k = size / 1024.0;
        double m = ((size / 1024.0) / 1024.0);
        double g = (((size / 1024.0) / 1024.0) / 1024.0);
        double t = ((((size / 1024.0) / 1024.0) / 1024.0) / 1024.0);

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
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Second reporting path, keyed by the bundle's resultcode entry rather than the resultCode
     * argument: 1 means a download ended, 2 that one started, and 100 a progress step. A null
     * bundle is ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (resultData != null) {
            if (resultData.getInt("resultcode") == 1) {
                // On end, progress and status become 0 and isDownloading false, so
                // updateSingleView hides the row's bar.
                path = resultData.getString("outputPath");
                int progress = 0;
                isDownloading = false;
                int status = 0;
                updateSingleView(path, progress, status);

            } else if (resultData.getInt("resultcode") == 2) {
                isDownloading = true;
                path = resultData.getString("outputPath");

                if (data != null) {

                    // Compares base names without extension by substring; for example, /a/clip.mp4
                    // gives clip. A started file whose name contains an already listed name is not
                    // added again.
                    String s = path.substring(path.lastIndexOf("/") + 1, path.length()).split("\\.")[0];

                    // skip files that are already listed
                    for (int i = 0; i < data.size(); i++) {
                        String dataPath = data.get(i).getPath();
                        String dataPathString = dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.length()).split("\\.")[0];

                        if (s.contains(dataPathString)) {
                            return;
                        }

                    }
                }

                String title = path.substring(path.lastIndexOf("/") + 1, path.length());
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                int duration = 0;
                if (mp != null) {
                    duration = mp.getDuration();
                    mp.release();
                }
                String videoduration = getFileDuration(duration);

                File downloadedFile = new File(path);
                String size = formatFileSize(downloadedFile.length());

                System.out.println("file path : " + path);
                System.out.println("title : " + title);
                System.out.println("video duration : " + videoduration);
                System.out.println("size : " + size);

                provider = new DownloadDataProvider();
                provider.setPath(path);
                provider.setTitle(title);
                provider.setDuration(videoduration);
                provider.setSize(size);
                provider.setStatus(1);

                // New entries go first and the adapter is rebuilt, so index 0 of data is also row
                // 0.
                data.add(0, provider);

                System.out.println("onDownloadStart WebDownloads Activity");
                disPlayDownloadList();
            } else if (resultData.getInt("resultcode") == 100) {
                int progress = resultData.getInt("progress");
                path = resultData.getString("outputPath");
                resultData.getInt("downloadId");
                isDownloading = true;
                System.out.println("WebDownloads downloadPath : " + path);

                int status = 1;

                updateSingleView(path, progress, status);
            }
        }
    }

    /**
     * Finds the WebDownloadsAdapter row whose base name is contained in the path's base name and
     * stores the status in data at that index. If the row is on screen, it shows or hides the
     * row's progress bar by isDownloading. It reads adapter, so disPlayDownloadList must have run
     * first.
     */
    private void updateSingleView(String path, int progress, int status) {

        if (download_list == null) {
            download_list = findViewById(R.id.download_list);
            download_list.setOnItemClickListener(this);
        }

        // The path is cut to its name, then to the part before the first dot:
        // "/x/WebDownloads/clip.mp4" gives "clip.mp4", then "clip". split takes a regex, hence the
        // escaped dot.
        String pathTitle = path.substring(path.lastIndexOf("/") + 1, path.length());
        System.out.println("pathTitle : " + pathTitle);
        String pathString = pathTitle.split("\\.")[0];
        System.out.println("pathString : " + pathString);

        for (int i = 0; i < adapter.getCount(); i++) {

            DownloadDataProvider provider = (DownloadDataProvider) adapter.getItem(i);
            String providerTitle = provider.getPath().substring(provider.getPath().lastIndexOf("/") + 1, provider.getPath().length());
            System.out.println("providerTitle : " + providerTitle);
            String providerString = providerTitle.split("\\.")[0];

            System.out.println("providerString : " + providerString);


            if (pathString.contains(providerString)) {

                // The child index is relative to the first visible row. For a row off screen v is
                // null, so only the stored status changes.
                View v = download_list.getChildAt(i - download_list.getFirstVisiblePosition());

                data.get(i).setStatus(status);

                if (v != null) {
                    System.out.println("Updated View was not null");

                    ProgressBar progress_bar = v.findViewById(R.id.progress_bar);

                    if (progress_bar != null) {

                        if (isDownloading) {
                            progress_bar.setVisibility(View.VISIBLE);
                            progress_bar.setProgress(progress);
                        } else {
                            progress_bar.setVisibility(View.GONE);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    return;
                } else
                    System.out.println("Updated View was null");
            }
        }


    }


    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {

        // A tap opens the same context menu as a long press, so every action is chosen from that
        // menu.
        list.showContextMenuForChild(view);

    }


    /**
     * Offers actions by the task's status code: 2 gives Pause, 4, 8 and 32 give Resume, each
     * paired with Cancel, and 16 gives Play and Delete. Any other code, such as the 1 set by
     * addItem, adds no items after the header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        System.out.println("onCreateContextMenu called");

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        DownloadTask adapterTask = (DownloadTask) listAdapter.getItem(info.position);
        String title = adapterTask.getName();

        menu.setHeaderTitle(title);

        System.out.println("adapterTask.getStatus() : " + adapterTask.getStatus());

        switch (adapterTask.getStatus()) {
            case 2:
                menu.add(0, PAUSE_DOWNLOAD, 0, "Pause");
                menu.add(0, CANCEL_DOWNLOAD, 0, "Cancel");
                break;
            case 4:
                menu.add(0, RESUME_DOWNLOAD, 0, "Resume");
                menu.add(0, CANCEL_DOWNLOAD, 0, "Cancel");
                break;
            case 8:
                menu.add(0, RESUME_DOWNLOAD, 0, "Resume");
                menu.add(0, CANCEL_DOWNLOAD, 0, "Cancel");
                break;
            case 16:
                menu.add(0, PLAY_DOWNLOAD, 0, "Play");
                menu.add(0, DELETE_DOWNLOAD, 0, "Delete");
                break;
            case 32:
                menu.add(0, RESUME_DOWNLOAD, 0, "Resume");
                menu.add(0, CANCEL_DOWNLOAD, 0, "Cancel");
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Acts through the manager and listener held by listAdapter rather than the activity's own
        // fields.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        DownloadTask task = (DownloadTask) listAdapter.getItem(position);

        DownloadManager downloadManager = listAdapter.getDownloadManager();
        DownloadListener listener = listAdapter.getDownloadListener();

        switch (item.getItemId()) {
            case PLAY_DOWNLOAD:  //0

                String playPath = task.getDownloadSavePath();

                File playFile = new File(playPath);


                if (playFile.exists()) {

                    // Play writes webdownloadsclass 1 and clears cleartasknew before handing the
                    // file to a video viewer. The onStop that follows therefore does not force the
                    // Splash1 redirect when the user returns.
                    final SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp_finish.edit();

                    editor.putInt("webdownloadsclass", 1);
                    editor.putBoolean("cleartasknew", false);
                    editor.apply();

                    Uri intentUri = Uri.fromFile(new File(playPath));
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(intentUri, "video/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }

                return true;

            case PAUSE_DOWNLOAD: //1

                downloadManager.pauseDownload(task, listener);

                return true;

            case RESUME_DOWNLOAD: //2

                downloadManager.resumeDownload(task, listener);


                return true;

            case DELETE_DOWNLOAD: //3

                // Delete removes the manager's record by task name, drops the row, then deletes
                // the file at the task's save path if it still exists.
                downloadManager.deleteFile(task.getName());
                listAdapter.removeItem(task);
                listAdapter.notifyDataSetChanged();

                File delete = new File(task.getDownloadSavePath());
                if (delete.exists()) {
                    delete.delete();

                }

                return true;

            case CANCEL_DOWNLOAD: //4

                // Cancel stops the task through the manager and drops its row. The file on disk is
                // not touched here.
                downloadManager.cancelDownload(task, listener);
                listAdapter.removeItem(task);
                listAdapter.notifyDataSetChanged();

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Adapter over DownloadTask objects. It registers this activity as listener on every task it
     * binds or adds, so the manager's callbacks reach this screen.
     */
    public class ListAdapter extends BaseAdapter {

        private DownloadManager downloadManager;
        private DownloadListener listener;
        private Context context;
        private List<DownloadTask> list;
        ViewHolder holder;

        public ListAdapter(List<DownloadTask> list, DownloadListener listener,
                           DownloadManager downloadManager, Context context) {
            this.downloadManager = downloadManager;
            this.listener = listener;
            this.list = list;
            this.context = context;
        }

        public DownloadManager getDownloadManager() {
            return downloadManager;
        }

        public DownloadListener getDownloadListener() {
            return listener;
        }

        @Override
        public int getCount() {
            // Both branches return the size, so an empty list gives 0.
            return list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list. For a non-empty list the position must be in range.
            return list.size() > 0 ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return list.size() > 0 ? position : 0;
        }

        /**
         * Removes by the list's equals match. Any exception is printed and not rethrown.
         */
        public void removeItem(DownloadTask task) {
            try {
                list.remove(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets status 1, which getView shows as Connecting.., inserts the task at the top and
         * starts it through the manager. An exception is printed and not rethrown, possibly after
         * the insert has already happened.
         */
        public void addItem(DownloadTask task) {

            task.setStatus(1);

            try {
                list.add(0, task);
                downloadManager.addDownloadTask(task, listener);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DownloadTask task = list.get(position);

            // Reattaching the listener on every bind keeps callbacks flowing to this activity for
            // tasks that came from getAllDownloadTask.
            downloadManager.updateDownloadTaskListener(task, listener);

            // New rows cache their child views in a ViewHolder stored as the view's tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = WebDownloads.this.getLayoutInflater();
                convertView = inflater.inflate(R.layout.web_downloads_row, parent, false);

                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.title = convertView.findViewById(R.id.title);
                holder.progress_bar = convertView.findViewById(R.id.progress_bar);
                holder.size = convertView.findViewById(R.id.size);
                holder.status = convertView.findViewById(R.id.duration);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Equal finished and total sizes count as complete, including both being 0. Otherwise
            // the percent is finished*100/total; for example, 300 of 1200 gives 25.
            if (task.getDownloadFinishedSize() == task.getDownloadTotalSize()) {

                holder.status.setText("Completed");
                holder.progress_bar.setVisibility(View.GONE);
                holder.size.setText(formatFileSize(task.getDownloadTotalSize()));

            } else {
                int progress = (int) (task.getDownloadFinishedSize() * 100 / task.getDownloadTotalSize());
                holder.progress_bar.setProgress(progress);

            }

            holder.title.setText(task.getName());

            // Runs after the completion check, so a status text set here overrides Completed.
            // Codes without a case, such as 16, keep whatever text and bar visibility the earlier
            // step or the recycled row left.
            switch (task.getStatus()) {
                case 4:
                    holder.status.setText("Paused");

                    break;
                case 2:
                    holder.status.setText("Downloading");
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.status.setText("Connecting..");
                    break;
                case 32:

                    holder.status.setText("Error!");

                    break;
                default:
                    break;
            }


            // Glide loads a thumbnail from the save path, showing no_thumbnail when the file
            // cannot be decoded.
            Glide.with(WebDownloads.this)
                    .load(Uri.fromFile(new File(task.getDownloadSavePath())))
                    .error(R.drawable.no_thumbnail)
                    .fallback(R.drawable.no_thumbnail)
                    .into(holder.imageView);


            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            TextView title;
            TextView size;
            TextView status;
            ProgressBar progress_bar;

        }
    }

    /**
     * Adapter over the activity's data list of DownloadDataProvider rows. It reads data,
     * isDownloading and path directly, so changes to them appear on the next rebind.
     */
    public class WebDownloadsAdapter extends BaseAdapter {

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

            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.web_downloads_row, parent, false);

                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.title = convertView.findViewById(R.id.title);
                holder.progress_bar = convertView.findViewById(R.id.progress_bar);
                holder.size = convertView.findViewById(R.id.size);
                holder.duration = convertView.findViewById(R.id.duration);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            System.out.println("Current Status : " + data.get(position).getStatus());


            Glide.with(WebDownloads.this)
                    .load(Uri.fromFile(new File(data.get(position).getPath())))
                    .error(R.drawable.no_thumbnail)
                    .fallback(R.drawable.no_thumbnail)
                    .into(holder.imageView);


            holder.title.setText(data.get(position).getTitle());
            holder.size.setText(data.get(position).getSize());
            holder.duration.setText(data.get(position).getDuration());


            // With no active download every bar is hidden. Otherwise only the row whose base name
            // is contained in path's base name shows one; for example, path /a/clip.mp4 lights the
            // clip.mp4 row. With path null the bar keeps its recycled state.
            if (!isDownloading) {
                holder.progress_bar.setVisibility(View.GONE);

            } else {

                // show the progress bar only on the row of the file being downloaded
                if (path != null) {

                    String pathString = path.substring(path.lastIndexOf("/") + 1, path.length()).split("\\.")[0];
                    String dataPath = data.get(position).getPath();
                    String dataString = dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.length()).split("\\.")[0];

                    if (pathString.contains(dataString))
                        holder.progress_bar.setVisibility(View.VISIBLE);

                    else {
                        holder.progress_bar.setVisibility(View.GONE);

                    }

                }

            }

            return convertView;
        }

        public class ViewHolder {
            ImageView imageView;
            TextView title;
            TextView size;
            TextView duration;
            ProgressBar progress_bar;

        }


    }


}
