/*
 * Shows the videos of one album picked on the previous screen, lets the user tick any of them, and
 * moves the ticked ones into a folder tree under the app's main directory. onCreate takes the
 * album's parallel lists (path, thumbnail, name, size, duration, id) from the static
 * AddVideoFolder.albumList. It sizes a selection array to match those lists. Row clicks flip
 * entries in that array, the adapter draws rows from the lists plus the array, and the
 * ImportingFile task reads the array to move files and write thumbnails. The returning flag tells
 * onStop whether the screen left by its own navigation, and an optional shake listener sends the
 * user to the home screen.
 */
package com.fenletia.piclock;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Videos extends AppCompatActivity {
    /**
     * Target folder name from the "fol" extra; used as the subfolder for imported files and handed
     * back to AddVideoFolder as "foldr".
     */
    String folder_name;
    File mainDirectory;
    /**
     * These lists are parallel: index k in each one describes the same video. onCreate replaces
     * them with the album's own lists, so the empty lists it creates first are discarded.
     */
    ArrayList<String> videoPaths;
    ArrayList<Bitmap> videoBitmaps;
    ArrayList<String> videoNames;
    ArrayList<String> videoSizes;
    ArrayList<String> videoDurations;
    ArrayList<String> videoNameOnly;
    ArrayList<Integer> videoIds;
    private ListView videoList;
    private VideoAdapter1 videoAdapter1;
    /**
     * One flag per video, indexed like the lists above; row clicks toggle it, the adapter shows it
     * and ImportingFile imports every true entry.
     */
    public boolean[] thumbnailsselection_video;
    private Bitmap video_thumbnails;
    public static int video_current_pos;
    /**
     * Set to true when an import starts; nothing in this class reads it.
     */
    public static boolean import_update_list = false;
    int count;
    YTD myapp;
    Toolbar toolbar;
    int video_import_state = 0;
    /**
     * 1 when the screen leaves through its own navigation (up, back, finished import), 0
     * otherwise; onStop only writes the "cleartasknew" preference while it is 0, and onRestart
     * sets it back to 0.
     */
    int returning = 0;
    int id;
    String duration;
    String format;
    /**
     * The value "true1" sends imports to the .SafeBoxfake tree; any other value uses .SafeBox1.
     */
    String fake_state;
    /**
     * Read once here; the sensor objects exist only when it is true, which is why onResume and
     * onPause check the same flag.
     */
    boolean shake_state;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videos_fragment);
        Utils.langInit(this);
        myapp = (YTD) getApplicationContext();
        if (myapp.isIn_app()) {
            SetupAds();
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pic Lock");
        toolbar.setSubtitle("Select Videos");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        folder_name = getIntent().getStringExtra("fol");
        mainDirectory = myapp.getMain_dir();
        shake_state = myapp.isShake_state();
        fake_state = myapp.getFake();
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            // A shake starts the home screen activity, which puts the app in the background
            // without finishing this screen.
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
            });
        }
        videoList = findViewById(R.id.PhoneVideoList);
        videoPaths = new ArrayList<String>();
        videoBitmaps = new ArrayList<Bitmap>();
        videoNames = new ArrayList<String>();
        videoSizes = new ArrayList<String>();
        videoDurations = new ArrayList<String>();
        videoNameOnly = new ArrayList<String>();
        videoIds = new ArrayList<Integer>();
        // Defaults to index 1 when no "pos" extra is present, and the album list must already hold
        // that index.
        int position_clicked = getIntent().getIntExtra("pos", 1);
        VideoAlbumClass vac = AddVideoFolder.albumList.get(position_clicked);
        videoPaths = vac.getVideopathList();
        videoBitmaps = vac.getVideo_bitmap_list();
        videoNames = vac.getVideo_name_list();
        videoSizes = vac.getVideo_size_list();
        videoDurations = vac.getVideo_dur_list();
        videoNameOnly = vac.getVideo_name_only_list();
        videoIds = vac.getVideo_id();
        // Sized after the album lists are assigned, so its length always equals videoPaths.size().
        thumbnailsselection_video = new boolean[videoPaths.size()];
        videoAdapter1 = new VideoAdapter1();
        videoList.setAdapter(videoAdapter1);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long arg3) {
                // The row checkbox is not clickable, so tapping the row is the only way to change
                // a selection; the redraw then updates the checkbox.
                if (thumbnailsselection_video[position]) {
                    thumbnailsselection_video[position] = false;
                } else {
                    thumbnailsselection_video[position] = true;
                }
                videoAdapter1.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shake_state) {
            // Registered here and unregistered in onPause, so the accelerometer is only listened
            // to while the screen is in front.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addvideo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Set before finish so that the onStop that follows does not write the
                // "cleartasknew" preference.
                returning = 1;
                Intent i = new Intent(Videos.this, AddVideoFolder.class);
                i.putExtra("foldr", folder_name);
                finish();
                startActivity(i);
                break;

            case R.id.item_import:
                boolean anyToImport = false;
                // Guard before the selection array is read.
                if (thumbnailsselection_video == null)
                    break;
                // Only checks whether at least one video is ticked; the import task itself walks
                // the whole array again.
                for (int j = 0; j < thumbnailsselection_video.length; j++) {
                    if (thumbnailsselection_video[j]) {
                        anyToImport = true;
                    }
                }
                if (anyToImport) {
                    import_update_list = true;
                    new ImportingFile().execute();
                } else {
                    Toast.makeText(Videos.this, getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onStop() {
        super.onStop();
        // If the screen is off when the activity stops, the home screen is started.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
        // A stop with returning still 0 comes from leaving some other way, such as the home key or
        // another app; it stores cleartasknew=true in the "finish" preferences with a synchronous
        // commit.
        if (returning == 0) {
            SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes the activity; the lines after it then reopen
        // AddVideoFolder for the same folder.
        super.onBackPressed();
        returning = 1;
        Intent i = new Intent(Videos.this, AddVideoFolder.class);
        i.putExtra("foldr", folder_name);
        finish();
        startActivity(i);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        returning = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this runs the same return path as the up button; for every key it
        // returns false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returning = 1;
            Intent i = new Intent(Videos.this, AddVideoFolder.class);
            i.putExtra("foldr", folder_name);
            finish();
            startActivity(i);
        }
        return false;
    }

    /**
     * Runs only when myapp.isIn_app() is true; it inflates the ad layout into the ad_layout
     * container and loads a default ad request.
     */
    private void SetupAds() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        View ad_view = LayoutInflater.from(this).inflate(R.layout.ad_layout, null);
        ad_layout.addView(ad_view);
        AdView mAdView = ad_view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Draws one row per entry in videoPaths, reading the parallel lists and the selection array by
     * position.
     */
    public class VideoAdapter1 extends BaseAdapter {
        private LayoutInflater mInflater;

        public VideoAdapter1() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return videoPaths.size();
        }

        /**
         * Returns the position itself, not a video object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // With no videos it returns convertView unchanged.
            if (videoPaths.size() == 0)
                return convertView;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.video_preview_without_checkbox, null);
                holder.imageview = convertView.findViewById(R.id.image_preview1);
                holder.checkbox = convertView.findViewById(R.id.checkBox_video);
                holder.tv_filename = convertView.findViewById(R.id.file_name1);
                holder.tv_dur = convertView.findViewById(R.id.duration1);
                holder.tv_size = convertView.findViewById(R.id.added_size1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The checkbox only displays the selection, so clicks fall through to the list's item
            // click handler.
            holder.checkbox.setId(position);
            holder.checkbox.setClickable(false);
            Bitmap bitmap = videoBitmaps.get(position);
            // A null thumbnail shows the no_thumbnail drawable instead.
            if (bitmap != null) {
                holder.imageview.setImageBitmap(bitmap);
            } else {
                holder.imageview.setImageResource(R.drawable.no_thumbnail);
            }
            holder.tv_filename.setText(videoNames.get(position));
            holder.tv_dur.setText(videoDurations.get(position));
            holder.tv_size.setText(videoSizes.get(position));
            // These labelled texts replace the plain values set on the two lines before, so the
            // row shows "Duration: …" and "Size | Type: …".
            holder.tv_dur.setText("Duration: " + videoDurations.get(position));
            holder.tv_size.setText("Size | Type: " + videoSizes.get(position));
            // Set on every bind so a recycled row never keeps another position's tick.
            holder.checkbox.setChecked(thumbnailsselection_video[position]);
            holder.id = position;
            return convertView;
        }
    }

    class ViewHolder {
        ImageView imageview;
        CheckBox checkbox;
        TextView tv_filename;
        TextView tv_dur;
        TextView tv_size;
        int id;
    }

    /**
     * Asks the MediaStore for the MINI_KIND thumbnail of the given video id; ImportingFile calls
     * it on its background thread.
     */
    public Bitmap GetClearThumb(long video_id) {
        return MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), video_id,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    private class ImportingFile extends AsyncTask<Void, Void, Void> {
        /**
         * API level captured once; it picks which media broadcast is sent during and after the
         * import.
         */
        int version = Build.VERSION.SDK_INT;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Keeps the screen on and shows a dialog that cannot be cancelled; both are undone in
            // onPostExecute.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog = new ProgressDialog(Videos.this);
            dialog.setMessage(getResources().getString(R.string.import_video));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int k = 0; k < thumbnailsselection_video.length; k++) {
                System.out.println("checked position !" + k);
                if (thumbnailsselection_video[k]) {
                    File bfile;
                    File bfilethumb;
                    File afile = new File(videoPaths.get(k));
                    String video_name = videoNames.get(k);
                    // Both the thumbnail lookup and the "pl" prefix used for duplicate names come
                    // from this MediaStore id.
                    int id = videoIds.get(k);
                    Bitmap thumbnail = GetClearThumb(id);
                    if (fake_state.equals("true1")) {
                        File dir = new File(mainDirectory + "/.SafeBoxfake/Videos" + File.separator + folder_name);
                        if (!dir.exists())
                            dir.mkdirs();
                        File dirthumb = new File(mainDirectory + "/.SafeBoxfake/Videosthumb" + File.separator + folder_name);
                        if (!dirthumb.exists())
                            dirthumb.mkdirs();
                        bfile = new File(mainDirectory + "/.SafeBoxfake" + "/Videos" + File.separator + folder_name + File.separator + video_name);
                        bfilethumb = new File(mainDirectory + "/.SafeBoxfake" + "/Videosthumb" + File.separator + folder_name + File.separator + video_name + ".jpg");
                        boolean check = bfile.exists();
                        boolean check_thumb = bfilethumb.exists();
                        // A new name is used when the video already exists. For example, id 42
                        // and name clip.mp4 give pl42_clip.mp4 and pl42_clip.mp4.jpg.
                        if (check) {
                            bfile = new File(mainDirectory + "/.SafeBoxfake" + "/Videos" + File.separator + folder_name + File.separator + "pl" + id + "_" + video_name);
                            bfilethumb = new File(mainDirectory + "/.SafeBoxfake" + "/Videosthumb" + File.separator + folder_name + File.separator + "pl" + id + "_" + video_name + ".jpg");
                        }
                    } else {
                        File dir = new File(mainDirectory + "/.SafeBox1/Videos" + File.separator + folder_name);
                        if (!dir.exists())
                            dir.mkdirs();
                        File dirthumb = new File(mainDirectory + "/.SafeBox1/Videosthumb" + File.separator + folder_name);
                        if (!dirthumb.exists())
                            dirthumb.mkdirs();
                        bfile = new File(mainDirectory + "/.SafeBox1" + "/Videos" + File.separator + folder_name + File.separator + video_name);
                        bfilethumb = new File(mainDirectory + "/.SafeBox1" + "/Videosthumb" + File.separator + folder_name + File.separator + video_name + ".jpg");
                        boolean check = bfile.exists();
                        boolean check_thumb = bfilethumb.exists();
                        if (check) {
                            bfile = new File(mainDirectory + "/.SafeBox1" + "/Videos" + File.separator + folder_name + File.separator + "pl" + id + "_" + video_name);
                            bfilethumb = new File(mainDirectory + "/.SafeBox1" + "/Videosthumb" + File.separator + folder_name + File.separator + "pl" + id + "_" + video_name + ".jpg");
                        }
                    }
                    try {
                        // A rename is tried first; when it returns false the file is copied in
                        // 1024-byte chunks and the source is deleted afterwards.
                        boolean state = afile.renameTo(bfile);
                        if (!state) {
                            try (InputStream inStream = new FileInputStream(afile);
                                    OutputStream outStream = new FileOutputStream(bfile)) {
                                byte[] buffer = new byte[1024];
                                int length;
                                // read returns -1 at end of stream, and the "> 0" test also ends
                                // the loop on a zero-length read.
                                while ((length = inStream.read(buffer)) > 0) {
                                    outStream.write(buffer, 0, length);
                                }
                                afile.delete();
                            }
                        }
                        // Inside its own try, so a missing or unwritable thumbnail (for example a
                        // null bitmap) is only printed, its empty file removed, and the video move
                        // is kept.
                        try (FileOutputStream out = new FileOutputStream(bfilethumb)) {
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bfilethumb.delete();
                        }
                        // On API 19 and later a scan broadcast for the old path is sent after each
                        // file; below that, one MEDIA_MOUNTED broadcast is sent after the loop.
                        if (version > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(afile)));
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }
            if (version < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            System.out.println("File is copied successful!");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background loop. returning is set to 1 so the onStop
            // caused by finish() does not write the "cleartasknew" preference.
            dialog.cancel();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            returning = 1;
            finish();
        }
    }
}
