/*
 * Shows the video folders of one of two storage trees as a list and lets the user open, create,
 * rename and delete them. fake_state picks the tree: when it equals "true1" (any case) every path
 * is built under mainDirectory/.SafeBoxfake/Videos, otherwise under
 * mainDirectory/.SafeBox1/Videos. parseVideoFolderInfo reads folder rows from disk into the data
 * list, and the inner VideoFolderAdapter draws them; create, rename and delete change the disk
 * first, then patch data by list position and notify the adapter. In the "finish" preferences
 * file, the flag "videofolderclassnew" is 0 while this screen shows and is set to 1 before every
 * in-app navigation; onStop treats a 0 as leaving the app, finishes, and sets "cleartasknew" so
 * that the next onCreate restarts at Splash1. On Android M and later the list waits for storage
 * permission, and a shake, when enabled, sends the user to the home screen.
 */
package com.fenletia.piclock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.fenletia.piclock.dataprovider.VideoFolderDataProvider;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Acts as its own item-click and permission-result callback, so list taps and permission answers
 * land in onItemClick and onRequestPermissionsResult below.
 */
public class VideoFolderClassNew extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Request code matched in onRequestPermissionsResult; only a grant under this code triggers
     * the folder listing.
     */
    private int WRITE_EXTERNAL_STORAGE_PERMISSION = 40;
    /**
     * Request code for the camera permission; onRequestPermissionsResult does not act on it, so
     * the camera answer changes nothing on this screen.
     */
    private int CAMERA_PERMISSION_CODE = 101;

    ListView listView;
    /**
     * Set in initAds by casting the application context to YTD; initializeViews and
     * checkAndInitializeShakeListener read from it, so it must be assigned before they run.
     */
    YTD myapp;
    File mainDirectory;
    /**
     * Compared with "true1", ignoring case, everywhere a path is built, to choose the .SafeBoxfake
     * tree over .SafeBox1.
     */
    String fake_state;
    /**
     * Backs the adapter; positions from item clicks and context menus index straight into it, so
     * its order must stay the same as the rows shown.
     */
    List<VideoFolderDataProvider> data;
    VideoFolderAdapter adapter;
    /**
     * Scratch reference reused while rows are built; each row gets its own new instance before it
     * is added to data.
     */
    VideoFolderDataProvider dataProvider;

    /**
     * Item ids added in onCreateContextMenu and switched on in onContextItemSelected.
     */
    private final int MENU_RENAME = 1;
    private final int MENU_DELETE = 2;

    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Read from myapp in onCreate; mSensorManager and mSensorListener are created only when it is
     * true, so onResume and onPause check it before touching them.
     */
    Boolean shake_state;

    /**
     * Holds the create-folder dialog built in onOptionsItemSelected, so that its positive button
     * can close it.
     */
    AlertDialog dialog;
    androidx.appcompat.widget.Toolbar toolbar;

    @Override
    protected void onResume() {
        // Registers the accelerometer listener each time the screen comes to the front; onPause
        // removes it, so shakes are watched only while this screen is visible.
        super.onResume();
        //register the sensor listener to listen to the shake event
        if (shake_state){
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order of the calls below matters. checkClearTask runs first and may finish this
        // instance and start Splash1, though the rest of onCreate still runs. setContentView must
        // come before initAds and setUpToolbar because they look up views. initAds assigns myapp,
        // which the next calls read. The permission check comes last because listing needs
        // listView, data, mainDirectory and fake_state.
        super.onCreate(savedInstanceState);

        checkClearTask();

        Utils.langInit(this);

        //initializing the StartApp SDK
        StartAppSDK.init(VideoFolderClassNew.this, "YOUR_STARTAPP_APP_ID", false);

        setContentView(R.layout.main1);

        initAds();

        setUpToolbar();

        initializeViews();

        checkAndInitializeShakeListener();

        checkRuntimePermissionAndShowList();

    }
    /**
     * Inflating the menu layout
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainclass, menu);
        menu.removeItem(R.id.item_sort);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each in-app destination first commits 1 under "videofolderclassnew", so the onStop that
        // follows does not read 0 and force a restart through Splash1. commit writes
        // synchronously, so the value is stored before the new screen starts. After the switch,
        // every case falls through to the superclass, whose result is returned.
        SharedPreferences sp_finish=getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor=sp_finish.edit();

        switch (item.getItemId()) {
            case android.R.id.home: {
                editor.putInt("videofolderclassnew",1);
                editor.commit();
                finish();
                break;
            }
            case R.id.intrudor: {
                CheckCamera cm = new CheckCamera();
                int cameraId = cm.findFrontFacingCamera();
                // A negative id is taken to mean there is no front camera; then only a toast is
                // shown and the flag stays 0.
                if (cameraId < 0) {
                    Toast toast = Toast.makeText(this, R.string.intruder_feature, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    editor.putInt("videofolderclassnew",1);
                    editor.commit();
                    Intent i = new Intent(VideoFolderClassNew.this, IntruderActivity.class);
                    startActivity(i);
                }
                break;
            }
            case R.id.settings: {
                editor.putInt("videofolderclassnew",1);
                editor.commit();

                // Decoy or normal settings; each opens one screen at every API level.
                if (fake_state.equalsIgnoreCase("true1")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
                    } else {
                        startActivity(new Intent(this, PicLockSettingsFakeLowerApi.class));
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startActivity(new Intent(this, PicLockSettings.class));
                    } else {
                        startActivity(new Intent(this, PicLockSettings.class));
                    }
                }
                break;
            }
            case R.id.newfolder: {
                //creating new folder option
                //display a dialog with ok and cancel button to create new folder
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoFolderClassNew.this);

                String title = getResources().getString(R.string.create_new_folder);
                builder.setTitle(title);

                final EditText et = new EditText(VideoFolderClassNew.this);

                String hint = getResources().getString(R.string.Enter_Folder_Name);
                et.setHint(hint);
                builder.setView(et);

                String ok = getResources().getString(R.string.ok);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty field only shows the blank_folder toast and creates nothing;
                        // any other text is used untrimmed as the folder name.
                        if (et.getText().length() > 0) {

                            String folderName = et.getText().toString();
                            boolean created = false;

                            if (fake_state.equalsIgnoreCase("true1")) {
                                // Example: the name "Trips" with fake_state "true1" gives
                                // mainDirectory/.SafeBoxfake/Videos/Trips. mkdirs is skipped when
                                // the folder already exists, and then no row is appended below.
                                File newFakeDirectory = new File(mainDirectory.toString() + "/.SafeBoxfake/Videos" + File.separator + folderName);
                                if (!newFakeDirectory.exists()) {
                                    created = newFakeDirectory.mkdirs();
                                }
                            } else {
                                File newMainDirectory = new File(mainDirectory.toString() + "/.SafeBox1/Videos" + File.separator + folderName);
                                if (!newMainDirectory.exists()) {
                                    created = newMainDirectory.mkdirs();
                                }
                            }

                            // The new row is built by hand instead of rereading the disk: the
                            // folder has no files yet, so the count is 0 and the thumbnail is
                            // "xcs".
                            if (created) {
                            dataProvider = new VideoFolderDataProvider();
                            dataProvider.setFolderName(folderName);
                            dataProvider.setFolderThumbnail("xcs");
                            dataProvider.setNoOfVideo(String.valueOf(0));
                            data.add(dataProvider);
                            }
                            // adapter is null until parseVideoFolderInfo has run, for example
                            // while storage permission is still pending; in that case the row is
                            // only added to data.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            dialog.cancel();
                        } else {
                            Toast toast = Toast.makeText(VideoFolderClassNew.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                });

                String cancel = getResources().getString(R.string.Cancel);
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialog = builder.create();
                // Asks for the soft keyboard once the dialog is visible, so the name can be typed
                // at once.
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // Builds the same two-item menu for every row; the chosen row's position comes later,
        // through the item's menu info, in onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        menu.setHeaderTitle(getResources().getString(R.string.Menu));
        menu.add(0, MENU_RENAME, 0, getResources().getString(R.string.Rename));
        menu.add(0, MENU_DELETE, 0, getResources().getString(R.string.Delete));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // info.position is the row's index in data; the dialog callbacks below read it again after
        // the user confirms.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case MENU_RENAME: {

                // The default folder is matched ignoring case, so no spelling of "Private videos"
                // can be renamed; an error dialog is shown instead.
                if (data.get(info.position).getFolderName().equalsIgnoreCase("Private videos")) {

                    AlertDialog.Builder noRenameAlert = new AlertDialog.Builder(VideoFolderClassNew.this);
                    noRenameAlert.setTitle(getResources().getString(R.string.Error));
                    noRenameAlert.setMessage(getResources().getString(R.string.Root_folder_rename));
                    String ok = getResources().getString(R.string.ok);
                    noRenameAlert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    noRenameAlert.setCancelable(true);
                    final AlertDialog alertdialog = noRenameAlert.create();
                    alertdialog.show();
                } else {
                    AlertDialog.Builder rename_alert = new AlertDialog.Builder(VideoFolderClassNew.this);
                    rename_alert.setTitle(getResources().getString(R.string.Rename));

                    final EditText et = new EditText(VideoFolderClassNew.this);
                    String hint = getResources().getString(R.string.New_Folder_Name);
                    et.setHint(hint);
                    rename_alert.setView(et);

                    String ok = getResources().getString(R.string.ok);
                    rename_alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Renaming moves the folder on disk with File.renameTo and updates the
                            // row only when that returns true; a false result leaves the list
                            // unchanged and tells the user nothing.
                            String newDirectoryName = et.getText().toString();
                            if (newDirectoryName.length() > 0) {
                                String oldDirectoryName = data.get(info.position).getFolderName();

                                File oldDirectoryPath;
                                File newDirectoryPath;

                                // Example: renaming the row "Trips" to "Holiday" in the main tree
                                // moves mainDirectory/.SafeBox1/Videos/Trips to
                                // mainDirectory/.SafeBox1/Videos/Holiday.
                                if (fake_state.equalsIgnoreCase("true1")) {

                                    oldDirectoryPath = new File(mainDirectory.toString() + "/.SafeBoxfake/Videos" + File.separator + oldDirectoryName);
                                    newDirectoryPath = new File(mainDirectory.toString() + "/.SafeBoxfake/Videos" + File.separator + newDirectoryName);

                                } else {

                                    oldDirectoryPath = new File(mainDirectory.toString() + "/.SafeBox1/Videos" + File.separator + oldDirectoryName);
                                    newDirectoryPath = new File(mainDirectory.toString() + "/.SafeBox1/Videos" + File.separator + newDirectoryName);

                                }

                                boolean success = oldDirectoryPath.renameTo(newDirectoryPath);

                                System.out.println("Is Rename Directory Successfull : " + success);

                                if (success) {
                                    // The shown name is taken from the new File, so it matches the
                                    // name now on disk.
                                    String newFolderName = newDirectoryPath.getName();

                                    // Only plain files are counted and can become the thumbnail;
                                    // subfolders are skipped.
                                    File[] newFolderFiles = newDirectoryPath.listFiles(new FileFilter() {

                                        @Override
                                        public boolean accept(File pathname) {
                                            return pathname.isFile();
                                        }
                                    });

                                    // Ascending by last-modified time, so index 0 is the oldest
                                    // file. With files modified at 300, 100 and 200, the order
                                    // becomes 100, 200, 300 and the file at 100 is picked.
                                    Arrays.sort(newFolderFiles, new Comparator<File>() {
                                        public int compare(File f1, File f2) {

                                            return Long.compare(f1.lastModified(), f2.lastModified());
                                        }
                                    });

                                    // "xcs" makes the adapter fall back to the default thumbnail
                                    String thumbnail = "xcs";

                                    if (newFolderFiles.length > 0) {
                                        //the first file of the sorted array is used as the folder thumbnail
                                        thumbnail = newFolderFiles[0].getAbsolutePath();
                                    }

                                    // The row is updated in place rather than reread, so its place
                                    // in the list does not change.
                                    data.get(info.position).setFolderName(newFolderName);
                                    data.get(info.position).setFolderThumbnail(thumbnail);
                                    data.get(info.position).setNoOfVideo(String.valueOf(newFolderFiles.length));
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                Toast toast = Toast.makeText(VideoFolderClassNew.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        }
                    });

                    String cancel_rename = getResources().getString(R.string.Cancel);
                    rename_alert.setNegativeButton(cancel_rename, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

                    // A local dialog, separate from the create-folder field, with the same
                    // keyboard-on-show behavior.
                    final AlertDialog dialog = rename_alert.create();

                    dialog.setOnShowListener( new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    dialog.show();

                /*
                 *  get path of old folder
				 *  set the new name to the old folder and check whether it renames successfully or not
				 */
                }
                break;
            }
            /*
             * Deleting the folder option
			 */
            case MENU_DELETE: {
                // As with rename, the default folder is protected ignoring case; break leaves the
                // switch before the confirmation dialog is built.
                if (data.get(info.position).getFolderName().equalsIgnoreCase("Private videos")) {

                    AlertDialog.Builder no_delete_alert = new AlertDialog.Builder(VideoFolderClassNew.this);
                    no_delete_alert.setTitle(getResources().getString(R.string.Error));
                    no_delete_alert.setMessage(getResources().getString(R.string.Root_folder));
                    String ok = getResources().getString(R.string.ok);
                    no_delete_alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    no_delete_alert.setCancelable(true);
                    final AlertDialog alertdialog = no_delete_alert.create();
                    alertdialog.show();
                    break;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(VideoFolderClassNew.this);
                builder.setTitle(getResources().getString(R.string.Conform));
                builder.setMessage(getResources().getString(R.string.Are_u_sure));
                String ok = getResources().getString(R.string.ok);
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        //FileUtils provided by Apache. It is recursive directory delete function
                        //Here recursive function helps as delete the all files or directories of the subdirectory.
                        String folderName = data.get(info.position).getFolderName();

                        File deletedFile;

                        if (fake_state.equalsIgnoreCase("true1")) {
                            deletedFile = new File(mainDirectory.toString() + "/.SafeBoxfake/Videos" + File.separator + folderName);
                        } else {
                            deletedFile = new File(mainDirectory.toString() + "/.SafeBox1/Videos" + File.separator + folderName);
                        }


                        // The row is removed from data only when deleteDirectory returns without
                        // throwing. On an IOException the row stays and the exception message
                        // appears in a toast. The dialog is cancelled in both cases.
                        try {
                            FileUtils.deleteDirectory(deletedFile);
                            data.remove(info.position);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();

                            Toast toast = Toast.makeText(VideoFolderClassNew.this, e.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        dialog.cancel();
                    }
                });
                String cancel = getResources().getString(R.string.Cancel);
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.show();
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    //important overridden methods regarding activity lifecycle....

    @Override
    protected void onStop() {
        super.onStop();

        // A flag still at 0 means nothing inside the app set it before this screen stopped, so the
        // screen was left some other way. cleartasknew is then committed as true, and
        // checkClearTask in the next onCreate sends the user to Splash1. A missing key reads as 2,
        // which matches neither branch.
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        int f = sp_finish.getInt("videofolderclassnew", 2);

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        Boolean isScreenOn = powerManager.isScreenOn();

        // A screen that has turned off counts as leaving: the activity finishes whatever the flag
        // holds.
        if (isScreenOn == false) {
            finish();
        }

        if (f == 0) {
            Editor editor = sp_finish.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
            finish();
        }
    }

    @Override
    protected void onPause() {
        //unregister the sensor listener
        if (shake_state){
            // Unregisters only when shake_state is true, since only then was the listener created
            // and registered in onResume.
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to this stopped screen resets the flag to 0 and, when storage permission is
        // held, rebuilds the list from disk, so changes made on other screens, such as videos added
        // to a folder, appear. data is cleared first because parseVideoFolderInfo only appends, and
        // it then attaches a fresh adapter.
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        Editor editor = sp_finish.edit();
        editor.putInt("videofolderclassnew", 0);
        editor.commit();

        if (data != null) {
            data.clear();
        }
        adapter = null;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            parseVideoFolderInfo();
        }
    }

    /**
     * Consumes the cleartasknew flag set by onStop: when it is set, the flag is reset to false,
     * this instance finishes and Splash1 starts. In every case the navigation flag is reset to 0,
     * marking this screen as the one in front.
     */
    private void checkClearTask() {

        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);

        Editor editor = sp_finish.edit();

        if (sp_finish.getBoolean("cleartasknew", false)) {
            Intent i = new Intent(VideoFolderClassNew.this, Splash1.class);
            editor.putBoolean("cleartasknew", false);
            editor.commit();
            finish();
            startActivity(i);
        }

        editor.putInt("videofolderclassnew", 0);
        editor.commit();
    }
    /**
     * Must run before initializeViews, because this is where myapp is assigned. When isIn_app()
     * returns false, no ad view is added.
     */
    private void initAds() {
        myapp = (YTD) getApplicationContext();

        //ads are shown only when the in-app flag is set
        if (myapp.isIn_app()==false){
            return; //no ads
        }

        //creating banner ads
        displayAds();
    }
    /**
     * Builds a smart-banner view in code, starts loading it and adds it to the ad_layout
     * container; the layout must already be set, or findViewById returns null.
     */
    private void displayAds (){
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        RelativeLayout rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);

    }

    /**
     * Installs the toolbar as the support action bar with the up arrow shown; a press on the arrow
     * arrives in onOptionsItemSelected as android.R.id.home.
     */
    private void setUpToolbar (){

        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(title);
        String videoFolderToolbarSubtitle = getResources().getString(R.string.videoFolderToolbarSubtitle);
        toolbar.setSubtitle(videoFolderToolbarSubtitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Registers the list for item taps and for the Rename/Delete context menu, copies
     * mainDirectory and fake_state from myapp, and starts data empty; listing fills it later.
     */
    private void initializeViews() {

        listView = findViewById(R.id.Folder_list);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        mainDirectory = myapp.getMain_dir();
        fake_state = myapp.getFake();

        data = new ArrayList<>();
    }

    /**
     * Reads the shake setting once per onCreate; a change made elsewhere takes effect only when
     * this activity is created again.
     */
    private void checkAndInitializeShakeListener() {

        shake_state = myapp.isShake_state();

        if (shake_state) {
            //initialize the sensor manager and the listener
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                // A shake opens the home screen without setting the flag to 1, so the onStop that
                // follows reads 0 and sets cleartasknew.
                public void onShake() {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            });
        }
    }

    private void checkRuntimePermissionAndShowList() {
        // On Android M and later the list is built only when storage permission is held; otherwise
        // permission is requested, and onRequestPermissionsResult builds the list on a grant. The
        // camera permission is requested only after the list has been built here, or from the
        // Cancel button of the storage explanation. Below M, permissions are granted at install
        // time, so the list is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasNotPermission =  ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ;

            System.out.println("hasNotPermission : " + hasNotPermission);

            if (hasNotPermission){
                requestReadWritePermission();
            }else {
                parseVideoFolderInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    boolean hasNotPermissionCam = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

                    if (hasNotPermissionCam) {
                        requestForCameraPermission();
                    }
                }
            }

        }
        else {
            parseVideoFolderInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                boolean hasNotPermissionCam = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

                if (hasNotPermissionCam) {
                    requestForCameraPermission();
                }
            }
        }
    }

    /**
     * Lists all the video folders with their number of files
     * and the first file of each folder, sorted by last modified time, as thumbnail
     */
    private void parseVideoFolderInfo() {

        String rootPath;

        // Both trees get a "Private videos" folder first, so the root exists and at least one row
        // is listed; rename and delete refuse to touch that folder.
        if (fake_state.equalsIgnoreCase("true1")) {
            rootPath = mainDirectory.toString() + "/.SafeBoxfake/Videos";
            //creating the default directory
            File file = new File(rootPath + "/Private videos");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            rootPath = mainDirectory.toString() + "/.SafeBox1/Videos";
            //creating the default directory
            File file = new File(rootPath + "/Private videos");
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        // Only directories directly under the root become rows, in the order listFiles returns
        // them; the folders themselves are not sorted.
        File videoRoot = new File(rootPath);
        //filtering all the Directory from the root path of the safebox folder

        File[] videoFolder = videoRoot.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        // Rows are appended to data, never replacing it, so a caller that rebuilds must clear data
        // first, as onRestart does.
        for (int i = 0; i < videoFolder.length; i++) {
            String folderName = videoFolder[i].getName();

            //filtering all the files from the subdirectory
            File[] insideFile = videoFolder[i].listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            //sorting the array with lastmodified time of the file and folder
            Arrays.sort(insideFile, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // Ascending order puts the oldest file at index 0, and that file is the one
                    // shown as the thumbnail.
                    return Long.compare(f1.lastModified(), f2.lastModified());
                }
            });

            String thumbnail;

            if (insideFile.length > 0) {

                thumbnail = insideFile[0].getAbsolutePath();
            } else {
                thumbnail = "xcs";
            }

            System.out.println("Folder Name : " + folderName);
            System.out.println("Folder Recent ThumbNail : " + thumbnail);

            dataProvider = new VideoFolderDataProvider();
            dataProvider.setFolderName(folderName);
            dataProvider.setFolderThumbnail(thumbnail);
            // The count is stored as text; three files give "3", which the adapter parses back to
            // choose the label.
            dataProvider.setNoOfVideo(String.valueOf(insideFile.length));
            data.add(dataProvider);

        }
        // Runs on every parse, so each listing attaches a new adapter to the list.
        displayVideoFolderList();
    }

    private void displayVideoFolderList() {
        adapter = new VideoFolderAdapter();
        listView.setAdapter(adapter);
    }

    private void requestReadWritePermission() {
        // When the system reports an earlier refusal, a dialog explains the need first: OK repeats
        // the request, and Cancel moves straight on to the camera permission check. Otherwise the
        // system request is shown directly. The outcome arrives in onRequestPermissionsResult
        // under WRITE_EXTERNAL_STORAGE_PERMISSION.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            String need_permission_title = getResources().getString(R.string.need_permission_title);
            String need_permission_message = getResources().getString(R.string.need_permission_message_storage);
            String ok = getResources().getString(R.string.OK);
            String cancel = getResources().getString(R.string.cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(need_permission_title);
            builder.setMessage(need_permission_message);
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(VideoFolderClassNew.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        boolean hasNotPermissionCam = ContextCompat.checkSelfPermission(VideoFolderClassNew.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

                        if (hasNotPermissionCam) {
                            requestForCameraPermission();
                        }
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSION);

        }
    }

    /**
     * Requests for required permission
     * */
    public void requestForCameraPermission() {
        // Same pattern for the camera: an explanation dialog comes first after an earlier refusal,
        // otherwise the request is made directly. Cancel in the explanation dialog closes it
        // without requesting again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            String need_permission_title = getResources().getString(R.string.need_permission_title);
            String need_permission_message = getResources().getString(R.string.need_permission_message_camera
            );
            builder.setTitle(need_permission_title);
            builder.setMessage(need_permission_message);
            String ok = getResources().getString(R.string.OK);
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(VideoFolderClassNew.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                }
            });
            String cancel = getResources().getString(R.string.cancel);
            builder.setNegativeButton(cancel, null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opening a folder sets the flag to 1 before leaving, then passes the tapped row's folder
        // name to VideoListNew in the "foldr" extra.
        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        Editor editor = sp_finish.edit();
        editor.putInt("videofolderclassnew", 1);
        editor.commit();
        String Folder_name = data.get(position).getFolderName();
        Intent i = new Intent(VideoFolderClassNew.this, VideoListNew.class);
        i.putExtra("foldr", Folder_name);
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request is handled, and exactly one granted result builds the list. A
        // denial leaves the list empty, and the camera permission is not requested from here.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                parseVideoFolderInfo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the flag is still committed as 1
        // before onStop reads it, so going back is not taken as leaving the app.
        super.onBackPressed();

        SharedPreferences sp_finish = getSharedPreferences("finish", MODE_PRIVATE);
        Editor editor = sp_finish.edit();
        editor.putInt("videofolderclassnew", 1);
        editor.commit();
        finish();
    }

    /**
     * Reads data directly, so every change to data must be followed by notifyDataSetChanged; row
     * ids are simply positions.
     */
    private class VideoFolderAdapter extends BaseAdapter {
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

            // Rows are recycled: a new row inflates list_row1 and stores its views in a ViewHolder
            // tag, and a reused row takes them back from the tag without looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_row1, parent, false);
                holder.thumbNail = convertView.findViewById(R.id.folder_image);
                holder.folderName = convertView.findViewById(R.id.folder_name);
                holder.sizeLabel = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.folderName.setText(data.get(position).getFolderName());

            String extraLabel;

            // A count of one selects R.string.video and any other count R.string.videos; the
            // label follows the number after a space, so 3 gives "3 " followed by the videos
            // string.
            if (Integer.parseInt(data.get(position).getNoOfVideo()) == 1) {
                extraLabel = getResources().getString(R.string.video);
            } else {
                extraLabel = getResources().getString(R.string.videos);
            }

            holder.sizeLabel.setText(data.get(position).getNoOfVideo() + " " + extraLabel);

            /*
             * If there are videos inside the folder, the folder thumbnail video is displayed
             * otherwise the default video background is displayed
             */

            Glide.with(VideoFolderClassNew.this).load(Uri.fromFile(new File(data.get(position).getFolderThumbnail())))
                    .error(R.drawable.video_default)
                    .placeholder(R.drawable.video_default)
                    .fallback(R.drawable.video_default)
                    .into(holder.thumbNail);

            return convertView;
        }

        /**
         * Caches the three views of one row; each row view keeps its own instance in its tag.
         */
        private class ViewHolder {
            TextView folderName;
            TextView sizeLabel;
            ImageView thumbNail;

        }
    }
}
