/*
 * Shows the folders under the Videos directory of the current vault as a sortable list, and lets
 * the user create, rename, delete and open them. onCreate runs a fixed chain: a clear-task check,
 * ads, toolbar, view and preference setup, shake listener, then a storage permission check that
 * leads to parseVideoFolderInfo. That method scans the disk into the shared data list, sorts it
 * with the saved sort choice and installs a fresh VideoFolderAdapter. The menu handlers edit data
 * and the disk together and then notify the adapter. The "videofolderclassnew" int in the "finish"
 * preferences is written before every in-app navigation, and onStop and checkClearTask read it to
 * decide whether the next launch goes through Splash1.
 */
package com.fenletia.piclock.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.CheckCamera;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.VideoListNew;
import com.fenletia.piclock.dataprovider.VideoFolderDataProvider;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VideoFolderClassNew extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the storage permission request, used whichever permission is actually asked
     * for (READ_MEDIA_VIDEO or WRITE_EXTERNAL_STORAGE); onRequestPermissionsResult matches only
     * this code.
     */
    private int WRITE_EXTERNAL_STORAGE_PERMISSION = 40;
    /**
     * Request code for the camera request in requestForCameraPermission;
     * onRequestPermissionsResult has no branch for it, so a grant or denial here triggers nothing
     * in this activity.
     */
    private int CAMERA_PERMISSION_CODE = 101;

    /**
     * Read from the "FakePassword" preferences in initializeViews with default "false1"; the value
     * "true1" (case-insensitive) sends every path to the .SafeBoxfake tree, any other value to
     * .SafeBox1.
     */
    String fake_state;
    /**
     * Root taken from the "PATH" entry of "CURRENT_PATH"; every folder path is built as
     * mainDirectory/(.SafeBox1 or .SafeBoxfake)/Videos/name, the tree of the root video screens.
     */
    File mainDirectory;
    Button applySorting;
    AlertDialog dialog;
    /**
     * Holds the RENAMED_DELETED_MAIN and RENAMED_DELETED_FAKE flags; assigned only in
     * parseVideoFolderInfo, so rename and delete rely on a scan having run first.
     */
    SharedPreferences defaultFolderRenamedPref;
    /**
     * One entry per folder row; list positions equal adapter positions, so context-menu and click
     * handlers index it directly with the row position.
     */
    List<VideoFolderDataProvider> data;
    RadioGroup radioGroupCriteria, radioGroupOrder;
    ListView listView;
    RadioButton folderNameRB, videoCountRB;
    RadioButton ascendingRB, descendingRB;
    VideoFolderDataProvider dataProvider;
    VideoFolderAdapter adapter;
    Toolbar toolbar;
    RelativeLayout alphaLayer;
    LinearLayout filerView;
    HomeWatcher mHomeWatcher;
    private ShakeEventListener mSensorListener;
    private RelativeLayout rlv;
    Boolean shake_state;
    /**
     * Application object, assigned in initAds; checkAndInitializeShakeListener reads it, so
     * initAds must run first in onCreate.
     */
    YTD myapp;
    /**
     * Stores IS_FILE_NAME_SELECTED and IS_ASCENDING; both default to false, so with nothing saved
     * the list sorts by video count, descending.
     */
    SharedPreferences sortingVideoPref;
    /**
     * Item ids for the two context-menu entries added in onCreateContextMenu and switched on in
     * onContextItemSelected.
     */
    private final int MENU_RENAME = 1;
    private final int MENU_DELETE = 2;
    private AdView adView;

    /* sorting settings */
    boolean isFolderNameRBSelected = true;
    /**
     * The four flags follow the radio buttons through the change listeners; initializeViews sets
     * the two that Apply reads from the saved preferences, before those listeners are attached.
     */
    boolean isVideoCountRBSelected = false;
    boolean isAscendingSelected = true;
    boolean isDescendingSelected = false;

    // flag for sorting setting dialog view  is visible or not...
    boolean isSortingViewVisible = false;
    /**
     * Set from the "SWITCH_ADS" intent extra; picks native over banner ads first and decides which
     * direction the single failure fallback takes. It is also forwarded to VideoListNew.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    /**
     * Guards the global-layout listener so the banner is loaded once, on the first layout pass,
     * even though that listener is never removed.
     */
    private boolean initialLayoutComplete = false;


    @Override
    protected void onResume() {
        super.onResume();
        // shake_state is a Boolean set in onCreate before onResume can run; registration here
        // pairs with the unregister in onPause, so the accelerometer is only listened to while the
        // activity is in the foreground.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    private SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. When it calls finish() the rest of onCreate still runs,
        // because finish does not return early from this method.
        checkClearTask();
        Utils.langInit(this);
        setContentView(R.layout.main1);

        /* ads */
        initAds();

        /* toolbar setup */
        setUpToolbar();

        /* initialize desired views */
        initializeViews();

        /* shake setup */
        checkAndInitializeShakeListener();

        /* check runtime permission, if not request for the permission, if permission already granted, show list */
        checkRuntimePermissionAndShowList();

        /* home watcher setup */
        setUpHomeWatcher();

    }

    private void setUpHomeWatcher() {
        // Both callbacks are empty, so the watcher is started and stopped in onDestroy but has no
        // effect on this screen.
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
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainclass, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Writing 1 under "videofolderclassnew" before leaving for another
        // screen keeps onStop from treating the stop as leaving the app.
        SharedPreferences shared_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor_finish = shared_finish.edit();

        switch (item.getItemId()) {
            case R.id.intrudor:
                CheckCamera camera = new CheckCamera();
                // A negative result is taken as "no front camera", so the intruder screen opens
                // only when the device reports one.
                if (camera.findFrontFacingCamera() < 0) {
                    Toast toast = Toast.makeText(this, R.string.intruder_feature, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    editor_finish.putInt("videofolderclassnew", 1);
                    editor_finish.commit();
                    Intent i = new Intent(this, IntruderActivity.class);
                    startActivity(i);

                }
                break;
            case R.id.newfolder:

                final MaterialDialog builder = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.create_new_folder))
                        .customView(R.layout.alert_dialog_layout, true)
                        .positiveText(R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();

                final EditText et_name = builder.getCustomView().findViewById(R.id.editText_Folder_name);
                builder.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Empty input goes to the else branch toast. Because a non-empty length is
                        // already required, the isEmpty check below cannot fire.
                        if (et_name.getText().length() > 0) {
                            String folderName = et_name.getText().toString();
                            if (folderName.isEmpty()) {
                                Toast toast = Toast.makeText(VideoFolderClassNew.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                                return;
                            }
                            // Rejecting the separator keeps the new folder a direct child of
                            // Videos. For example "a/b" is refused instead of creating two nested
                            // levels.
                            if (folderName.contains(File.separator)) {
                                Toast toast = Toast.makeText(VideoFolderClassNew.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                                return;
                            }
                            if (VideoFolderClassNew.this.fake_state.equalsIgnoreCase("true1")) {
                                File dir = new File(VideoFolderClassNew.this.mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Videos" + File.separator + folderName);
                                // mkdirs returns false silently if creation fails, and when the
                                // folder already exists nothing is created; in both cases a row is
                                // still appended below, so an existing name gets a second row.
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            } else {
                                File dir = new File(VideoFolderClassNew.this.mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Videos" + File.separator + folderName);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            }
                            // The new row is appended at the end without re-sorting; "xcs" is the
                            // same no-image value the scan uses, which the adapter's Glide request
                            // turns into the video_default drawable.
                            dataProvider = new VideoFolderDataProvider();
                            dataProvider.setFolderName(folderName);
                            dataProvider.setFolderThumbnail("xcs");
                            dataProvider.setNoOfVideo(String.valueOf(0));
                            data.add(dataProvider);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            // The dialog is closed only on success, so every validation toast
                            // leaves it open for another try.
                            builder.cancel();
                        } else {
                            Toast toast = Toast.makeText(VideoFolderClassNew.this, getResources().getString(R.string.blank_folder), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                });

                builder.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.cancel();
                    }
                });

                // show keyboard
                builder.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                builder.show();
                break;

            case R.id.item_sort:
                // The overlay and the sort panel are shown together and hidden together by
                // alphaLayer taps, Apply, back and the home arrow, with isSortingViewVisible
                // tracking that state.
                isSortingViewVisible = true;
                alphaLayer.setVisibility(View.VISIBLE);
                filerView.setVisibility(View.VISIBLE);
                break;

            case android.R.id.home:
                // The toolbar up arrow first closes an open sort panel; only when it is closed
                // does it mark in-app navigation and finish.
                if (isSortingViewVisible) {
                    isSortingViewVisible = false;
                    alphaLayer.setVisibility(View.INVISIBLE);
                    filerView.setVisibility(View.INVISIBLE);
                } else {
                    editor_finish.putInt("videofolderclassnew", 1);
                    editor_finish.commit();
                    finish();
                }
                break;

            case R.id.settings:
                editor_finish.putInt("videofolderclassnew", 1);
                editor_finish.commit();
                // Settings come in two variants chosen by the same "true1" test that picks the
                // .SafeBoxfake tree.
                if (fake_state.equalsIgnoreCase("true1")) {
                    Intent i = new Intent(this, PicLockSettingsFakeLowerApi.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, PicLockSettings.class);
                    startActivity(i);
                }
                break;
        }
        // Every handled item still falls through to the superclass, which returns false for ids it
        // does not know.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The cast value is not used here; position is read later from the item's menu info in
        // onContextItemSelected.
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.Menu));
        menu.add(0, MENU_RENAME, 0, getResources().getString(R.string.Rename));
        menu.add(0, MENU_DELETE, 0, getResources().getString(R.string.Delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes data directly; the click listeners below read
        // data.get(info.position) again when the button is pressed, so the list must not be
        // reordered or rebuilt while a dialog is open.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        switch (id) {
            case MENU_RENAME:
                // Name before the rename, kept so the "Private videos" check still sees the old
                // name after the row is updated.
                final String folderNameRename = data.get(info.position).getFolderName();
                final MaterialDialog builder = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.Rename))
                        .customView(R.layout.rename_dialog, true)
                        .positiveText(R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();

                String old_name = data.get(info.position).getFolderName();

                final EditText et_name = builder.getCustomView().findViewById(R.id.editText_Folder_name1);
                // The current name is shown only as a hint, so submitting without typing leaves
                // the field empty and triggers the blank-name toast.
                et_name.setHint(old_name);

                builder.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        String updated_name = et_name.getText().toString();

                        if (updated_name.length() > 0) {
                            File dir;
                            String folderName = data.get(info.position).getFolderName();
                            File newDir;
                            if (fake_state.equalsIgnoreCase("true1")) {
                                dir = new File(
                                        mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Videos"
                                                + File.separator + folderName);
                                newDir = new File(
                                        mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Videos"
                                                + File.separator + updated_name);
                            } else {
                                dir = new File(
                                        mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Videos"
                                                + File.separator + folderName);
                                newDir = new File(
                                        mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Videos"
                                                + File.separator + updated_name);
                            }
                            // File.renameTo reports failure by returning false instead of
                            // throwing, for example when the target exists or is on another
                            // filesystem. On false the dialog stays open and only a console line
                            // is printed.
                            boolean isRenameSuccessfull = dir.renameTo(newDir);
                            System.out.println("Is Rename Directory Successfull : " + isRenameSuccessfull);
                            if (isRenameSuccessfull) {
                                builder.cancel();

                                /* set shared preference here */
                                if (folderNameRename.equalsIgnoreCase("Private videos")) {
                                    SharedPreferences.Editor editor = defaultFolderRenamedPref.edit();
                                    if (fake_state.equalsIgnoreCase("true1")) {
                                        editor.putBoolean("RENAMED_DELETED_FAKE", true);
                                    } else {
                                        editor.putBoolean("RENAMED_DELETED_MAIN", true);
                                    }
                                    editor.commit();
                                }

                                // refresh name, thumbnail and video count of the renamed folder

                                String updateNameAfterRename = newDir.getName();
                                // Only plain files are counted; subfolders inside the renamed
                                // folder add nothing to the count.
                                File[] recentVideoFiles = newDir.listFiles(new FileFilter() {
                                    @Override
                                    public boolean accept(File pathname) {
                                        return pathname.isFile();
                                    }
                                });

                                // Ascending by lastModified, so index 0 is the file with the
                                // earliest timestamp. For files modified at 100 and 50, the one at
                                // 50 becomes the thumbnail.
                                Arrays.sort(recentVideoFiles, new Comparator<File>() {
                                    @Override
                                    public int compare(File file1, File file2) {
                                        return Long.compare(file1.lastModified(), file2.lastModified());
                                    }
                                });
                                String updatedThumbNail = "";
                                if (recentVideoFiles.length > 0) {
                                    updatedThumbNail = recentVideoFiles[0].getAbsolutePath();
                                } else {
                                    // in case empty folder, set default thumbnail for it
                                    updatedThumbNail = "xcs";
                                }
                                // The row is updated in place instead of being re-scanned, so its
                                // position in the current sort order does not change even if the
                                // new name would sort elsewhere.
                                data.get(info.position).setFolderName(updateNameAfterRename);
                                data.get(info.position).setFolderThumbnail(updatedThumbNail);
                                data.get(info.position).setNoOfVideo(String.valueOf(recentVideoFiles.length));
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

                builder.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.cancel();
                    }
                });

                // show keyboard
                builder.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                builder.show();
                break;

            case MENU_DELETE:

                // This value is not used; the confirm handler reads the name again when the button
                // is pressed.
                String folderNameDelete = data.get(info.position).getFolderName();
                final MaterialDialog dialogDelete = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.Conform))
                        .content(R.string.Are_u_sure, true)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .build();

                dialogDelete.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String folderName = data.get(info.position).getFolderName();
                        File dir;
                        if (fake_state.equalsIgnoreCase("true1")) {
                            dir = new File(mainDirectory.getAbsolutePath() + File.separator +
                                    ".SafeBoxfake" + File.separator + "Videos" +
                                    File.separator + folderName);
                        } else {
                            dir = new File(mainDirectory.getAbsolutePath() + File.separator +
                                    ".SafeBox1" + File.separator + "Videos" +
                                    File.separator + folderName);
                        }
                        try {
                            // Commons IO deleteDirectory removes the folder recursively with all
                            // its videos, and throws IOException if any part fails. Then the catch
                            // shows the message and the row is kept.
                            FileUtils.deleteDirectory(dir);

                            /* set shared preference here */
                            if (folderName.equalsIgnoreCase("Private videos")) {
                                SharedPreferences.Editor editor = defaultFolderRenamedPref.edit();
                                if (fake_state.equalsIgnoreCase("true1")) {
                                    editor.putBoolean("RENAMED_DELETED_FAKE", true);
                                } else {
                                    editor.putBoolean("RENAMED_DELETED_MAIN", true);
                                }
                                editor.commit();
                            }
                            // Removal happens only after a successful delete and flag write, so
                            // the list never drops a row whose folder is still on disk because of
                            // an exception.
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
                        // Closed on success and on failure alike, unlike the rename dialog.
                        dialogDelete.cancel();
                    }
                });

                dialogDelete.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDelete.cancel();
                    }
                });

                dialogDelete.show();

                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so the context menu registered on
        // listView still opens. This listener is also never attached to the list.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences shared_finish = getSharedPreferences("finish", MODE_PRIVATE);
        // Default 2 covers a missing key. Only 0 means the activity stopped without a handler
        // first writing 1, that is, the user left by something other than in-app navigation.
        int back = shared_finish.getInt("videofolderclassnew", 2);
        PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen turned off while this screen was visible sends the user to PassWordEntry in a
        // new cleared task, and finishes this activity first.
        if (!pw.isScreenOn()) {
            Intent a = new Intent(this, PassWordEntry.class);
            a.putExtra("NEED_TO_CLOSE_APP", true);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(a);
        }

        // Leaving the app this way sets "cleartasknew", which checkClearTask reads on the next
        // onCreate to restart from Splash1.
        if (back == 0) {
            SharedPreferences.Editor editor1 = shared_finish.edit();
            editor1.putBoolean("cleartasknew", true);
            editor1.commit();
            finish();
        }
    }

    @Override
    protected void onPause() {

        /* unregister sensor */
        if (shake_state) {
            // Mirrors onResume, and runs before super.onPause so the listener is gone before the
            // activity leaves the foreground.
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences shared_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor_finish = shared_finish.edit();
        // Coming back from another screen resets the marker to 0, so a later stop counts as
        // leaving unless a handler writes 1 again.
        editor_finish.putInt("videofolderclassnew", 0);
        editor_finish.commit();

        /* as soon as activity is called onRestart(), so clear all data from list and add new data to it */
        if (data != null) {
            // The list is cleared instead of replaced, because the adapter and the context-menu
            // handlers read the same data field.
            data.clear();
        }
        if (adapter != null) {
            // Dropping the adapter makes the handlers' null checks skip notify calls until
            // parseVideoFolderInfo installs a new one through displayVideoFolderList.
            adapter = null;
        }

        /*load video folder info again after returning from folder list view(VideoListNew)*/
        parseVideoFolderInfo();
    }

    /**
     * Consumes the one-shot "cleartasknew" flag set by onStop, resetting it before redirecting to
     * Splash1 so the redirect happens only once. Either way the marker is reset to 0 for this new
     * instance.
     */
    private void checkClearTask() {
        SharedPreferences shared_finish = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor_finish = shared_finish.edit();
        boolean clear_task = shared_finish.getBoolean("cleartasknew", false);
        if (clear_task) {
            Intent launchNewIntent = new Intent(this, Splash1.class);
            editor_finish.putBoolean("cleartasknew", false);
            editor_finish.commit();
            finish();
            try {
                // The finish above still stands if Splash1 cannot be started; the exception is
                // only printed.
                startActivity(launchNewIntent);
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            }
        }
        editor_finish.putInt("videofolderclassnew", 0);
        editor_finish.commit();
    }

    private void initAds() {
        // Defaults to false, so without the extra this screen starts with banner ads.
        IS_NATIVE_ADS_ENABLED = getIntent().getBooleanExtra("SWITCH_ADS", false);
        myapp = (YTD) getApplicationContext();
        // In-app state skips all ad setup, leaving rlv null; only the ad code reads rlv, so
        // nothing else depends on it.
        if (!myapp.isIn_app()) {
            setUpAdsNew();
        }
    }

    private void loadAdaptiveBanner() {
        String bannerUnitId = getResources().getString(R.string.adaptive_banner_ads_id);
        // Called only from the first global layout, so rlv already has a measured width when
        // getAdSize reads it.
        adView.setAdUnitId(bannerUnitId);
        // Get adaptive ad size and set it on the ad view.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // API 30 and later measure the ad container itself and fall back to the window width while
        // it is still 0. Older versions always use the full display width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = this.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            float widthPixels = rlv.getWidth();
            if (widthPixels == 0) widthPixels = bounds.width();
            float density = this.getResources().getDisplayMetrics().density;
            // Pixels are turned into dp for the adaptive size. For example 1080 px at density 2.75
            // gives 392.7, cast down to 392.
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        }
    }

    private void setUpAdsNew() {
        rlv = findViewById(R.id.ad_layout);

        // Only one of the two formats is tried first; each one's failure listener may start the
        // other once.
        if (IS_NATIVE_ADS_ENABLED) {
            initNativeAds();
        } else {
            initBannerAds();

        }
    }

    private void initNativeAds() {
        String nativeAdsUnitId = getResources().getString(R.string.native_ads_unit_id);

        // The loaded ad is inflated into a fresh ad_app_install layout and replaces whatever the
        // container holds, including a banner added earlier.
        AdLoader adLoader = new AdLoader.Builder(this, nativeAdsUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Show the ad.
                // assign native ads layout
                LayoutInflater adInflater = VideoFolderClassNew.this.getLayoutInflater();
                View adLayout = adInflater.inflate(R.layout.ad_app_install, null);

                NativeAdView adView = adLayout.findViewById(R.id.nativeAdView);

                populateNativeBannerAdView(nativeAd, adView);
                rlv.removeAllViews();
                rlv.addView(adLayout);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With native ads chosen, a failure falls back to a banner. When this call is
                // itself the banner's fallback the flag is false, so a second failure stops here
                // instead of looping.
                if (IS_NATIVE_ADS_ENABLED) {
                    initBannerAds();
                }
            }

            @Override
            public void onAdClicked() {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    private void initBannerAds() {
        // Initialize an AdView and add it to the ad container.
        adView = new AdView(VideoFolderClassNew.this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The banner's failure tries native once only when native was not the first
                // choice, which together with the check in initNativeAds limits the chain to one
                // fallback.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        ViewTreeObserver viewTreeObserver = rlv.getViewTreeObserver();
        // The banner size depends on the container's width, which is 0 before layout, so loading
        // waits for the first global layout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    // Load banner ads once, after the first layout pass
                    loadAdaptiveBanner();
                }
            }
        });
    }

    private void populateNativeBannerAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set ad assets.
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


        // Missing text assets hide their view with INVISIBLE, which keeps the row height stable;
        // the icon uses GONE so the space collapses.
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
            ((Button) adView.getCallToActionView()).setText(callActionText);
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store end as GONE, and the star rating as INVISIBLE below, whatever the ad
        // supplies, so these three assets are never displayed.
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


        // Must come after the asset views are set and filled, since it binds the ad to the views
        // registered above.
        adView.setNativeAd(nativeAd);
    }

    private void displayAds() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.loadAd(new AdRequest.Builder().build());
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        relativeLayout.addView(mAdView);
    }


    private void setUpToolbar() {
        // The Toolbar replaces the action bar, so the up arrow enabled below arrives in
        // onOptionsItemSelected as android.R.id.home.
        toolbar = findViewById(R.id.toolbar);
        String toolbarTitle = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(toolbarTitle);

        String toolbarSUbtitle = getResources().getString(R.string.videoFolderToolbarSubtitle);
        toolbar.setSubtitle(toolbarSUbtitle);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeViews() {
        listView = findViewById(R.id.Folder_list);
        listView.setOnItemClickListener(this);
        // Registering the list makes a long press on a row call onCreateContextMenu with that
        // row's position.
        registerForContextMenu(listView);

        SharedPreferences sp = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        // No default is supplied, so "PATH" must already be stored; new File(null) would throw a
        // NullPointerException here.
        String path = sp.getString("PATH", null);
        mainDirectory = new File(path);
        SharedPreferences fakePref = getSharedPreferences("FakePassword", MODE_PRIVATE);
        fake_state = fakePref.getString("checkfake", "false1");
        data = new ArrayList<>();

        // shared preference for sorting video
        sortingVideoPref = getSharedPreferences("SHORTING_VIDEO_PREF", MODE_PRIVATE);

        alphaLayer = findViewById(R.id.alphaLayer);
        alphaLayer.setVisibility(View.INVISIBLE);

        filerView = findViewById(R.id.filerView);
        filerView.setVisibility(View.INVISIBLE);
        // Tapping the dimmed layer dismisses the sort panel without applying or saving anything.
        alphaLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSortingViewVisible = false;
                alphaLayer.setVisibility(View.INVISIBLE);
                filerView.setVisibility(View.INVISIBLE);
            }
        });

        // sorting views
        radioGroupCriteria = findViewById(R.id.radioGroupCriteria);
        folderNameRB = findViewById(R.id.folderNameRB);
        videoCountRB = findViewById(R.id.videoCountRB);

        radioGroupOrder = findViewById(R.id.radioGroupOrder);
        ascendingRB = findViewById(R.id.ascendingRB);
        descendingRB = findViewById(R.id.descendingRB);


        /* get shared preference for sorting setting */
        boolean isFileNameSelected = sortingVideoPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAsc = sortingVideoPref.getBoolean("IS_ASCENDING", false);

        System.out.println("isFileNameSelected : " + isFileNameSelected);
        System.out.println("isAsc : " + isAsc);

        // These restore the saved choice into the buttons and into the flags that Apply saves,
        // since the listeners are attached afterwards.
        isFolderNameRBSelected = isFileNameSelected;
        isAscendingSelected = isAsc;
        if (isFileNameSelected) {
            radioGroupCriteria.check(R.id.folderNameRB);
        } else {
            radioGroupCriteria.check(R.id.videoCountRB);
        }

        if (isAsc) {
            radioGroupOrder.check(R.id.ascendingRB);
        } else {
            radioGroupOrder.check(R.id.descendingRB);
        }

        radioGroupCriteria.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.folderNameRB:
                        isFolderNameRBSelected = true;
                        isVideoCountRBSelected = false;
                        break;
                    case R.id.videoCountRB:
                        isFolderNameRBSelected = false;
                        isVideoCountRBSelected = true;
                        break;
                }
            }
        });

        radioGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ascendingRB:
                        isAscendingSelected = true;
                        isDescendingSelected = false;
                        break;
                    case R.id.descendingRB:
                        isAscendingSelected = false;
                        isDescendingSelected = true;
                        break;
                }
            }
        });

        applySorting = findViewById(R.id.applySorting);
        applySorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSortingViewVisible = false;
                alphaLayer.setVisibility(View.INVISIBLE);
                filerView.setVisibility(View.INVISIBLE);

                // The choice is saved before sorting, so parseVideoFolderInfo applies the same
                // order on later scans.
                SharedPreferences.Editor sorting_video_editor = sortingVideoPref.edit();
                sorting_video_editor.putBoolean("IS_FILE_NAME_SELECTED", isFolderNameRBSelected);
                sorting_video_editor.putBoolean("IS_ASCENDING", isAscendingSelected);
                sorting_video_editor.commit();

                System.out.println("isFileNameSelected : " + isFolderNameRBSelected);
                // sorting logic
                if (isFolderNameRBSelected) {
                    if (isAscendingSelected) {
                        // Case-insensitive name order. For example "apple", "Banana", "cherry"
                        // stay in that order instead of putting the capitalised name first.
                        Comparator<VideoFolderDataProvider> comparator = Comparator.comparing(VideoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                        Collections.sort(data, comparator);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Comparator<VideoFolderDataProvider> comparator = Comparator.comparing(VideoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                        Collections.sort(data, comparator.reversed());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // by video count
                    if (isAscendingSelected) {
                        System.out.println("ascending selected...");
                        Collections.sort(data, new Comparator<VideoFolderDataProvider>() {
                            @Override
                            public int compare(VideoFolderDataProvider o1, VideoFolderDataProvider o2) {
                                // Counts are stored as strings and parsed here, so "10" sorts
                                // after "9" numerically instead of before it as plain text would.
                                // A non-numeric count would throw NumberFormatException.
                                int firstVideoCount = Integer.valueOf(o1.getNoOfVideo());
                                int sencondVideoCount = Integer.valueOf(o2.getNoOfVideo());

                                if (firstVideoCount > sencondVideoCount)
                                    return 1;
                                else if (firstVideoCount < sencondVideoCount)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        System.out.println("desending selected...");
                        Collections.sort(data, new Comparator<VideoFolderDataProvider>() {
                            @Override
                            public int compare(VideoFolderDataProvider o1, VideoFolderDataProvider o2) {
                                int firstVideoCount = Integer.valueOf(o1.getNoOfVideo());
                                int sencondVideoCount = Integer.valueOf(o2.getNoOfVideo());

                                // The signs are swapped against the ascending comparator, giving
                                // the largest count first.
                                if (firstVideoCount > sencondVideoCount)
                                    return -1;
                                else if (firstVideoCount < sencondVideoCount)
                                    return 1;
                                else
                                    return 0;
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void checkAndInitializeShakeListener() {
        shake_state = myapp.isShake_state();
        // With shake disabled, mSensorManager and mSensorListener stay null; onResume and onPause
        // test the same flag before using them.
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                public void onShake() {
                    // A shake opens PassWordEntry in a new cleared task, the same exit as the
                    // screen-off branch in onStop.
                    Intent a = new Intent(VideoFolderClassNew.this, PassWordEntry.class);
                    a.putExtra("NEED_TO_CLOSE_APP", true);
                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(a);
                }
            });
        }
    }

    /**
     * if version >= sdk 23 then check if permission is granted or not and take appropriate action
     * otherwise only show list
     */
    private void checkRuntimePermissionAndShowList() {
        // Below API 23 permissions are granted at install, so the scan runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check marshmallow or above permission
            boolean hasNotPermission;
            // API 33 and later ask for READ_MEDIA_VIDEO, earlier versions for
            // WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasNotPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_MEDIA_VIDEO)
                        != PackageManager.PERMISSION_GRANTED;
            } else {
                hasNotPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED;
            }
            System.out.println("hasNotPermission : " + hasNotPermission);


            if (hasNotPermission) {
                // The scan then waits for onRequestPermissionsResult; if the user denies, the list
                // stays empty for this instance.
                requestReadWritePermission();
            } else {
                parseVideoFolderInfo();
            }
        } else {
            parseVideoFolderInfo();
        }
    }

    private void parseVideoFolderInfo() {
        String path;
        // Assigned here, on every scan, and the rename and delete handlers reuse it.
        defaultFolderRenamedPref = getSharedPreferences("DEFAULT_FOLDER_VIDEO", MODE_PRIVATE);


        /* create default folder named "Private videos" in it */
        if (fake_state.equalsIgnoreCase("true1")) {
            path = mainDirectory.getAbsolutePath() + File.separator +
                    ".SafeBoxfake" + File.separator + "Videos";

            File defaultFolder = new File(path + File.separator + "Private videos");
            boolean isDefaultFolderRenamed = defaultFolderRenamedPref.getBoolean("RENAMED_DELETED_FAKE", false);

            // The default folder is created only if it is missing and the active vault's flag is
            // not set, so a renamed or deleted "Private videos" does not come back.
            if (!defaultFolder.exists() && !isDefaultFolderRenamed) {
                defaultFolder.mkdirs();
            }

        } else {
            path = mainDirectory.getAbsolutePath() + File.separator +
                    ".SafeBox1" + File.separator + "Videos";

            File defaultFolder = new File(path + File.separator + "Private videos");
            boolean isDefaultFolderRenamed = defaultFolderRenamedPref.getBoolean("RENAMED_DELETED_MAIN", false);
            if (!defaultFolder.exists() && !isDefaultFolderRenamed) {
                defaultFolder.mkdirs();
            }

        }


        File f = new File(path);

        // open each directory
        File[] contents = f.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        // listFiles returns null when the path cannot be listed, for example if Videos does not
        // exist in a vault where the default folder was not created; the list is then empty.
        int noOfFolder = contents == null ? 0 : contents.length;

        for (int i = 0; i < noOfFolder; i++) {
            String folderName = contents[i].getName();
            // get the most recent modified video list
            File[] files = contents[i].listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            });

            // "xcs" stays as the thumbnail for empty or unlistable folders.
            String recentModifiedFilePath = "xcs";
            if (files != null) {
                // Same earliest-first order as in rename, so files[0] is the file with the
                // smallest lastModified.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return Long.compare(file1.lastModified(), file2.lastModified());
                    }

                });

                if (files.length > 0) {
                    recentModifiedFilePath = files[0].getAbsolutePath();
                }

                System.out.println("Folder Name : " + folderName);
                System.out.println("Folder Recent ThumbNail : " + recentModifiedFilePath);
                dataProvider = new VideoFolderDataProvider();
                dataProvider.setFolderName(folderName);
                dataProvider.setFolderThumbnail(recentModifiedFilePath);
                // The count is stored as a decimal string, the format the count comparators and
                // the adapter parse back.
                dataProvider.setNoOfVideo(String.valueOf(files.length));
                data.add(dataProvider);
            } else {
                // in case the folder can't be listed, set default thumbnail and no videos for it
                dataProvider = new VideoFolderDataProvider();
                dataProvider.setFolderName(folderName);
                dataProvider.setFolderThumbnail("xcs");
                dataProvider.setNoOfVideo(String.valueOf(0));
                data.add(dataProvider);
            }
        }


        /* sort data list after retrieved to previous selected sort order */
        boolean isFileNameSelected = sortingVideoPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAsc = sortingVideoPref.getBoolean("IS_ASCENDING", false);

        if (isFileNameSelected) {
            if (isAsc) {
                Comparator<VideoFolderDataProvider> comparator = Comparator.comparing(VideoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(data, comparator);
            } else {
                Comparator<VideoFolderDataProvider> comparator = Comparator.comparing(VideoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(data, comparator.reversed());
            }
        } else {
            // by video count
            if (isAsc) {
                Collections.sort(data, new Comparator<VideoFolderDataProvider>() {
                    @Override
                    public int compare(VideoFolderDataProvider o1, VideoFolderDataProvider o2) {
                        int firstVideoCount = Integer.valueOf(o1.getNoOfVideo());
                        int sencondVideoCount = Integer.valueOf(o2.getNoOfVideo());

                        if (firstVideoCount > sencondVideoCount)
                            return 1;
                        else if (firstVideoCount < sencondVideoCount)
                            return -1;
                        else
                            return 0;
                    }
                });
            } else {
                Collections.sort(data, new Comparator<VideoFolderDataProvider>() {
                    @Override
                    public int compare(VideoFolderDataProvider o1, VideoFolderDataProvider o2) {
                        int firstVideoCount = Integer.valueOf(o1.getNoOfVideo());
                        int sencondVideoCount = Integer.valueOf(o2.getNoOfVideo());

                        if (firstVideoCount > sencondVideoCount)
                            return -1;
                        else if (firstVideoCount < sencondVideoCount)
                            return 1;
                        else
                            return 0;
                    }
                });
            }
        }


        // Always installs a new adapter on the rebuilt list, which is what onRestart relies on
        // after nulling the old one.
        displayVideoFolderList();
    }

    private void displayVideoFolderList() {
        adapter = new VideoFolderAdapter();
        listView.setAdapter(adapter);
    }

    private void requestReadWritePermission() {
        boolean shouldProvideRationale;
        // The rationale test uses the same API 33 split as checkRuntimePermissionAndShowList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            shouldProvideRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            shouldProvideRationale =
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // A rationale first shows an explanation dialog; the request is sent only if the user taps
        // OK there.
        if (shouldProvideRationale) {
            String title = getResources().getString(R.string.need_permission_title);
            String message = getResources().getString(R.string.need_permission_message_storage);
            String positiveBtnText = getResources().getString(R.string.ok);
            String negativeBtnText = getResources().getString(R.string.cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The same API 33 split as the checks above.
                    String[] writePermissionRequest = {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO
                                    : Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    ActivityCompat.requestPermissions(VideoFolderClassNew.this, writePermissionRequest,
                            WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Cancelling the storage explanation moves on to the camera permission, if it
                    // is not yet granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean cameraDenied = ContextCompat.checkSelfPermission(VideoFolderClassNew.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                        if (cameraDenied)
                            requestForCameraPermission();
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Uses the same API 33 split as the dialog branch above.
            String[] writePermissionRequest =
                    {Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ?
                            Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_VIDEO
                    };
            ActivityCompat.requestPermissions(this, writePermissionRequest,
                    WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    public void requestForCameraPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA);
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            String title = getResources().getString(R.string.need_permission_title);
            String message = getResources().getString(R.string.need_permission_message_camera);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request permission
                    ActivityCompat.requestPermissions(VideoFolderClassNew.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_CODE);
                }
            });
            // A null listener just closes the dialog without requesting the permission.
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
            alertDialogBuilder.show();
        } else {
            // Request permission
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_CODE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SharedPreferences preferences = getSharedPreferences("finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Marks in-app navigation before leaving, so onStop does not set "cleartasknew".
        editor.putInt("videofolderclassnew", 1);
        editor.commit();

        String folderName = data.get(position).getFolderName();
        Intent i = new Intent(this, VideoListNew.class);
        i.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
        // The folder name, not a path, is passed under "foldr"; onRestart rescans on return, so
        // changes made there show up here.
        i.putExtra("foldr", folderName);
        startActivity(i);
    }


    @Override
    public void onBackPressed() {
        // Back closes an open sort panel first and only leaves the screen on the next press.
        if (isSortingViewVisible) {
            isSortingViewVisible = false;
            alphaLayer.setVisibility(View.INVISIBLE);
            filerView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
            SharedPreferences shared_finish = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor_finish = shared_finish.edit();
            // The marker is written before onStop runs, since onStop is called only after this
            // method returns.
            editor_finish.putInt("videofolderclassnew", 1);
            editor_finish.commit();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {
            // If user interaction was interrupted, the permission request
            // is cancelled and you receive empty arrays.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                parseVideoFolderInfo();
            }
        }
    }


    /**
     * Reads the outer data list directly with no copy, so any change to data must be followed by
     * notifyDataSetChanged on this adapter.
     */
    private class VideoFolderAdapter extends BaseAdapter {

        /**
         * One holder field is shared across calls and reassigned at the start of each getView.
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
            // The position doubles as the id, so ids change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its ViewHolder as a tag, which avoids repeating the
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_row1, parent, false);
                holder.thumbNail = convertView.findViewById(R.id.folder_image);
                holder.folderName = convertView.findViewById(R.id.folder_name);
                holder.sizeLabel = convertView.findViewById(R.id.folder_image_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.folderName.setText(data.get(position).getFolderName());

            // A count of 1 takes the singular label. parseInt throws on a non-numeric count.
            String videoLabel = Integer.parseInt(data.get(position).getNoOfVideo()) == 1 ?
                    getResources().getString(R.string.video) : getResources().getString(R.string.videos);
            holder.sizeLabel.setText(data.get(position).getNoOfVideo() + " " + videoLabel);

            // The thumbnail string becomes a file Uri. When it is "xcs" or a file that cannot be
            // decoded, the error and fallback images show video_default, which is also shown while
            // loading.
            Glide.with(VideoFolderClassNew.this).load(Uri.fromFile(new File(data.get(position).getFolderThumbnail())))
                    .error(R.drawable.video_default)
                    .placeholder(R.drawable.video_default)
                    .fallback(R.drawable.video_default)
                    .into(holder.thumbNail);

            return convertView;
        }

        /**
         * Caches the three child views of a list_row1 row.
         */
        private class ViewHolder {
            TextView folderName;
            ImageView thumbNail;
            TextView sizeLabel;
        }
    }
}
