/*
 * Lists the device's image folders (media-store buckets), each with a thumbnail and a photo count,
 * and opens AddPic with the chosen folder's image paths and the folder name received in the
 * intent. On API 23 and above it first obtains write-storage permission. Loading runs in
 * Load_gall_pic: its background step fills albumList through Additemtocursor, and its post step
 * attaches CustomAdapter. When shake is enabled in the YTD application object, a shake sends the
 * user to the home screen. leftOnPurpose records whether the screen was left deliberately, and
 * onStop sets a "cleartasknew" preference when it was not.
 */
package com.fenletia.piclock;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import java.io.File;
import java.util.ArrayList;

public class AddPicFolder extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    ListView list_view;
    ProgressDialog progress;
    /**
     * One entry per bucket name, each holding every image path in that bucket; it is filled on the
     * background thread and read by the adapter only after onPostExecute.
     */
    private ArrayList<PhotoAlbumClass> albumList;
    private ShakeEventListener mSensorListener;
    ProgressBar progress_bar;
    YTD myapp;
    CustomAdapter adapter;
    /**
     * Read once in onCreate. mSensorManager and mSensorListener exist only when this is true, so
     * every use of them is guarded by this flag.
     */
    boolean shake_state;
    private SensorManager mSensorManager;
    Toolbar toolbar;
    /**
     * Folder name from the "foldr_name" extra, passed on unchanged to AddPic.
     */
    String targetFolder;
    /**
     * Set to 1 when the screen is closed by Back, Up or a folder tap; a 0 at onStop means the user
     * left some other way.
     */
    int leftOnPurpose = 0;
    /**
     * Request code that links requestPermissions to the check in onRequestPermissionsResult.
     */
    private int WRITE_EXTERNAL_STORAGE_PERMISSION=300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        setContentView(R.layout.activity_addpicfolder);
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.INVISIBLE);
        // Application object cast to YTD; it supplies the in-app and shake settings read below.
        myapp = (YTD) getApplicationContext();

        // The banner is added only when the application reports isIn_app.
        if(myapp.isIn_app())
        {
            SetupAds();
        }
        Utils.langInit(this);
        list_view = findViewById(R.id.Folder_list);

        toolbar = findViewById(R.id.toolbar);
        String titleToolbar = this.getResources().getString(R.string.pic_lock);
        toolbar.setTitle(titleToolbar);
        String subTitle = this.getResources().getString(R.string.addVideoFolderNewToolbarSubtitle);
        toolbar.setSubtitle(subTitle);

        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so the action bar here is the toolbar and is
        // not null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        shake_state = myapp.isShake_state();
        // The shake listener is only built here; onResume registers it and onPause removes it, so
        // it listens only while the screen is in front.
        if (shake_state) {
            // ShakeEventListener
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {

                    // A shake launches the home screen rather than finishing, so this activity
                    // stays in its task.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);


                }
            });
        }
        albumList = new ArrayList<PhotoAlbumClass>();
        targetFolder = getIntent().getStringExtra("foldr_name");

        // Runtime permissions exist only from API 23; below that the permission is granted at
        // install, so loading starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasNotPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED);
            System.out.println("hasNotPermission : "+hasNotPermission);
            if (hasNotPermission) {
                // Loading then waits for onRequestPermissionsResult; if the user refuses, nothing
                // is loaded and the list stays empty.
                requestReadWritePermission();
            } else {
                new Load_gall_pic().execute();
            }
        }
        else {
            new Load_gall_pic().execute();
        }

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v,
                                    int position, long id) {

                try {
                    // Marks the exit as deliberate before finish, so onStop does not record an
                    // unexpected leave.
                    leftOnPurpose = 1;
                    PhotoAlbumClass pha = albumList.get(position);
                    ArrayList<String> image_list = pha.getImageList();
                    Intent intent = new Intent(AddPicFolder.this, AddPic.class);
                    // The tapped folder's full path list travels as an ArrayList extra. Calling
                    // finish before startActivity takes this screen out of the back stack.
                    intent.putExtra("PhotoListArray", image_list);
                    intent.putExtra("foldername", targetFolder);
                    finish();
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    public void requestReadWritePermission() {
        // When the system reports that a rationale should be shown, an explanation dialog comes
        // first and the request is made only if OK is tapped; otherwise the request is made
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(AddPicFolder.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String need_permission_title = AddPicFolder.this.getResources().getString(R.string.need_permission_title);
            String need_permission_message = AddPicFolder.this.getResources().getString(R.string.need_permission_message_storage);
            String ok = AddPicFolder.this.getResources().getString(R.string.ok);
            String cancel =AddPicFolder.this.getResources().getString(R.string.cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPicFolder.this);
            builder.setTitle(need_permission_title);
            builder.setMessage(need_permission_message);
            builder.setPositiveButton(ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(AddPicFolder.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the explanation makes no request, so no folders are loaded.
                    dialog.cancel();

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(AddPicFolder.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer is registered at UI rate only while the activity is resumed.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops sensor events while the screen is not in front.
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                leftOnPurpose = 1;
                finish();
                break;
        }
        // super still runs after the home case, so the item is also passed to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // When the screen is already off at stop time, the home screen is launched in front of
        // this activity.
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);

        }

        // A stop without a deliberate exit writes cleartasknew=true into the "finish" preferences;
        // commit writes synchronously.
        if(leftOnPurpose == 0) {
            SharedPreferences sp_finish=getSharedPreferences("finish",MODE_PRIVATE);
            SharedPreferences.Editor editor=sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftOnPurpose = 1;
        finish();
    }

    /**
     * Returns false for every key, so the event is not consumed and default key handling still
     * runs after Back marks a deliberate exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftOnPurpose = 1;
            finish();
        }
        return false;
    }

    /**
     * Builds a smart-banner ad view in code and adds it to the ad_layout container; the ad loads
     * in the background.
     */
    private void SetupAds() {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        RelativeLayout rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
    }

    public class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public CustomAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Row count reads albumList directly, so the adapter is only attached after loading
            // completes.
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls

            try {
                // Any exception while binding a row is caught and printed, and the row view is
                // returned anyway.
                PhotoAlbumClass p_album = albumList.get(position);
                final ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_row, null);
                    viewHolder = new ViewHolder();

                    viewHolder.imageView = (ImageView) convertView
                            .findViewById(R.id.folder_image);
                    viewHolder.textView = (TextView) convertView
                            .findViewById(R.id.folder_name);
                    viewHolder.p_count = (TextView) convertView
                            .findViewById(R.id.folder_image_count);
                    convertView.setTag(viewHolder);
                } else {
                    // view already defined, retrieve view holder
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                String name = p_album.getAlbumName();
                if (name != null || name != "") {
                    viewHolder.textView.setText(name);
                }
                if (name == null || name.equals("")) {
                    viewHolder.textView.setText("XYZ");
                }

                ArrayList<String> image_list = p_album.getImageList();
                int co = image_list.size();
                String countStr = String.valueOf(co);
                // A count of 0 or 1 uses the singular R.string.photo; a count above 1, for example
                // 3, uses R.string.photos.
                if (co > 1) {
                    viewHolder.p_count.setText(countStr + " " + getResources().getString(R.string.photos));
                } else {
                    viewHolder.p_count.setText(countStr + " " + getResources().getString(R.string.photo));
                }

                // Set album thumbnail from its first image
                Glide.with( AddPicFolder.this)
                        .load(Uri.fromFile(new File(image_list.get(0))))
                        .into(viewHolder.imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;

        }

    }

    /**
     * Static, so holders keep no reference to the activity; instances are stored as row view tags.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView p_count;
    }

    /**
     * Queries every image on external storage for id, file path, bucket name, date taken and
     * title, and groups the file paths by bucket name into albumList. It runs on the background
     * thread of Load_gall_pic.
     */
    public void Additemtocursor() {

        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;

        try {
            String[] projection = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.TITLE };

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String path = uri.toString();
            Log.i("URI", path);
            // An empty sort order leaves the order to the provider; managedQuery ties the cursor's
            // lifecycle to this activity.
            cursor = managedQuery(uri, projection, null, null, "");

            Log.i("ListingImages", " query count=" + cursor.getCount());
            try {
                // With no rows, moveToFirst is false and albumList stays empty.
                if (cursor.moveToFirst()) {
                    PhotoAlbumClass album = null;
                    ArrayList<String> aList = new ArrayList<String>();
                    column_index_folder_name = cursor
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    column_index_data = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    do {

                        // Reset for every image, so each path is matched against the albums from
                        // scratch.
                        boolean status = false;

                        // Here a name getting in var is folder name not album
                        // name.
                        String bucket = cursor.getString(column_index_folder_name);
                        String picPath1 = cursor.getString(column_index_data);
                        // Linear search over the existing albums for each image; the first album
                        // whose name equals the bucket receives the path.
                        for (int i = 0; i < albumList.size(); i++) {
                            PhotoAlbumClass existing = albumList.get(i);
                            if (java.util.Objects.equals(existing.getAlbumName(), bucket)) {
                                status = true;
                                album = albumList.get(i);
                                break;
                            }

                        }

                        // First image of a bucket: it starts a new album whose list holds just
                        // this path.
                        if (!status) {
                            album = new PhotoAlbumClass();
                            album.setAlbumName(bucket);
                            aList = new ArrayList<String>();
                            aList.add(picPath1);
                            album.setImageList(aList);
                            albumList.add(album);
                        } else {

                            // Later images append to the existing album's list in cursor order.
                            ArrayList<String> image_list = album.getImageList();
                            image_list.add(picPath1);
                            album.setImageList(image_list);
                        }

                    } while (cursor.moveToNext());

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Load_gall_pic extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread; the non-cancelable indeterminate dialog blocks the screen while
         * the scan runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            String mess = getResources().getString(R.string.loading_pics);
            // For running progress dialog while loading data
            progress = new ProgressDialog(AddPicFolder.this);
            progress.setMessage(mess);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Additemtocursor();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The adapter is attached only while the dialog is still showing and only when at
            // least one album was found; with no images the list has no adapter.
            if (progress.isShowing()) {
                progress.dismiss();
                try {
                    if (albumList.size() > 0) {
                        adapter = new CustomAdapter(AddPicFolder.this);

                        list_view.setAdapter(adapter);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
        // Loading starts only when the single requested permission was granted; a denial, or an
        // empty result from an interrupted request, loads nothing.
        if(requestCode== WRITE_EXTERNAL_STORAGE_PERMISSION){
            if (grantResults.length ==1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Load_gall_pic().execute();
            }
        }
    }
}
