/*
 * Lists the folders in a Photos directory with a cover image and an entry count, and lets the user
 * open, create, rename, delete and sort them. The root comes from the PATH value in the
 * CURRENT_PATH preferences. The checkfake preference picks the .SafeBoxfake or .SafeBox1 subtree,
 * and every path built here repeats that choice. listEntry rebuilds folderData from disk and sorts
 * it by the saved criteria, and each change is followed by a new ListAdapter1 built from count.
 * Storage permission is checked before any listing, and the IS_COMING_FROM flags tell
 * onRequestPermissionsResult which step to resume. The folder int in the finish preferences is 0
 * while this screen is current and 1 before in-app navigation, so onStop can tell leaving the app
 * from moving within it.
 */
package com.fenletia.piclock.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.CheckCamera;
import com.fenletia.piclock.MainActivity;
import com.fenletia.piclock.AddPicFolder;
import com.fenletia.piclock.dataprovider.PhotoFolderDataProvider;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.settings.PicLockSettings;
import com.fenletia.settings.PicLockSettingsFakeLowerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the permission callback so that storage requests (code 200) and camera requests (code
 * 100) come back to onRequestPermissionsResult. The list adapter is an inner class that reads
 * folderData and the activity's resources directly.
 */
public class FolderClass extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    Toolbar toolbar;
    /**
     * Set just before a storage permission request made from onCreate, so that a grant goes on to
     * build the first list. It is cleared on both grant and denial.
     */
    private boolean IS_COMING_FROM_ONCREATE = false;
    /**
     * Same role as the onCreate flag, but for the request made in onRestart, whose grant rebuilds
     * the list.
     */
    private boolean IS_COMING_FROM_ONRESTART = false;
    /**
     * Set when the create-folder dialog needs a storage grant first. The pending folder name is
     * parked in folder_name1, and the folder is created once the grant arrives.
     */
    private boolean IS_COMING_FROM_CREATE_FOLDER = false;
    /**
     * Request code used for the single storage permission asked for, which is READ_MEDIA_IMAGES or
     * WRITE_EXTERNAL_STORAGE depending on the API level.
     */
    private int WRITE_EXTERNAL_STORAGE_PERMISSION = 200;
    /**
     * Request code for CAMERA requests made by requestForCameraPermission. Results for it are only
     * logged.
     */
    private int CAMERA_PERMISSION_CODE = 100;
    EditText et_name;
    EditText et_name2;
    ListView lv;
    /**
     * Number of entries found in the Photos directory by the last listEntry run that found the
     * directory. It is handed to each new ListAdapter1 as its fixed row count.
     */
    int count;
    HomeWatcher mHomeWatcher;
    /**
     * Item ids for the two context menu entries. They are added in onCreateContextMenu and matched
     * in onContextItemSelected.
     */
    private static final int CMD_RENAME = 3;
    private static final int CMD_DELETE = 4;
    ListAdapter1 adapter;
    File mainDirectory;
    /**
     * Static flag written by CameraCheck: true when the package manager reports a camera feature.
     */
    public static boolean check;
    /**
     * Overlay shown behind the sort panel (filerView). Tapping it closes the panel without saving
     * anything.
     */
    RelativeLayout alphaLayer;
    LinearLayout filerView;
    RadioGroup radioGroupCriteria;
    RadioButton folderNameRB;
    RadioButton photoCountRB;
    RadioGroup radioGroupOrder;
    RadioButton ascendingRB;
    RadioButton descendingRB;
    Button applySorting;
    /**
     * These four flags mirror the sort panel's radio buttons. They are changed only by the radio
     * listeners, and they are persisted and applied only when applySorting is tapped.
     */
    boolean isFolderNameRBSelected = true;
    boolean isPhotoCountRBSelected = false;
    boolean isAscendingSelected = true;
    boolean isDescendingSelected = false;
    SharedPreferences sortingPhotoPref;
    /**
     * True while the sort panel is visible. Both back and the toolbar home button close the panel
     * first instead of leaving the screen.
     */
    boolean isSortingViewVisible = false;
    /**
     * Taken from the SWITCH_ADS intent extra: true tries a native ad first, false tries an
     * adaptive banner first. It is also forwarded to MainActivity.
     */
    private boolean IS_NATIVE_ADS_ENABLED = false;
    private AdView adView;
    private RelativeLayout rlv;
    /**
     * Keeps the adaptive banner from loading more than once. The global layout listener fires on
     * every layout pass, but only the first pass may start a load.
     */
    private boolean initialLayoutComplete = false;
    /**
     * Rows shown by the list, in display order. The list is cleared and refilled by listEntry, and
     * it is sorted in place by the sort panel.
     */
    List<PhotoFolderDataProvider> folderData;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Copied from the application object in onCreate. mSensorManager and mSensorListener exist
     * only when this is true, which is why every use of them is guarded by it.
     */
    boolean shake_state;
    /**
     * folder_name1 holds the long-pressed folder for rename and delete, and it also holds a new
     * folder name waiting for a storage grant. fake_state is the checkfake preference; "true1"
     * selects .SafeBoxfake.
     */
    String folder_name1, fake_state;
    int new_position;
    int version;
    File main_folder_image;
    Bitmap preset;
    YTD myapp;
    /**
     * Preferences holding RENAMED_DELETED_FAKE and RENAMED_DELETED_MAIN. Once set, these keep
     * onCreate from recreating "Default Folder" in that tree.
     */
    SharedPreferences defaultFolderRenamedPref;

    /**
     * Setup order matters here: ads, toolbar and sort panel first, then the storage root and the
     * shake listener, then the default folder, then the first listing (or a permission request),
     * and finally the list listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        Utils.langInit(FolderClass.this);
        // The application object is cast to YTD. Its isIn_app and isShake_state values decide
        // whether ads and shake handling are set up.
        myapp = (YTD) getApplicationContext();

        // Starts the Mobile Ads SDK. The completion callback is empty, and the ad loading below is
        // started without waiting for it.
        MobileAds.initialize(FolderClass.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Intent intent = getIntent();
        IS_NATIVE_ADS_ENABLED = intent.getBooleanExtra("SWITCH_ADS", false);

        // Ads are set up only when isIn_app reports false. Otherwise rlv stays null and no ad code
        // runs.
        if (!myapp.isIn_app()) {
            setUpAdsNew();
        }
        lv = findViewById(R.id.Folder_list);
        toolbar = findViewById(R.id.toolbar);
        String TitleText = getResources().getString(R.string.pic_lock);
        toolbar.setTitle(TitleText);
        String toolbarSubTitle = getResources().getString(R.string.videoFolderToolbarSubtitle);
        toolbar.setSubtitle(toolbarSubTitle);
        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, and it is handled
        // there like the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sort choices live in SHORTING_PHOTO_PREF under IS_FILE_NAME_SELECTED and IS_ASCENDING.
        // listEntry reads the same two keys, so a saved choice also applies to later rebuilds.
        sortingPhotoPref = getSharedPreferences("SHORTING_PHOTO_PREF", Context.MODE_PRIVATE);
        alphaLayer = findViewById(R.id.alphaLayer);
        alphaLayer.setVisibility(View.INVISIBLE);
        filerView = findViewById(R.id.filerView);
        filerView.setVisibility(View.INVISIBLE);
        alphaLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSortingViewVisible = false;
                alphaLayer.setVisibility(View.INVISIBLE);
                filerView.setVisibility(View.INVISIBLE);
            }
        });

        radioGroupCriteria = findViewById(R.id.radioGroupCriteria);
        folderNameRB = findViewById(R.id.folderNameRB);
        photoCountRB = findViewById(R.id.photoCountRB);
        radioGroupOrder = findViewById(R.id.radioGroupOrder);
        ascendingRB = findViewById(R.id.ascendingRB);
        descendingRB = findViewById(R.id.descendingRB);
        // Both keys default to false. Before anything has been saved, the panel shows photo count
        // and descending, which matches the order listEntry applies.
        boolean isFileNameSelected = sortingPhotoPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAscendingSaved = sortingPhotoPref.getBoolean("IS_ASCENDING", false);
        isFolderNameRBSelected = isFileNameSelected;
        isAscendingSelected = isAscendingSaved;
        // These check calls run before the change listeners below are attached, so they only set
        // the buttons. The selection fields were already filled from the saved values just read.
        if (isFileNameSelected) {
            radioGroupCriteria.check(R.id.folderNameRB);
        } else {
            radioGroupCriteria.check(R.id.photoCountRB);
        }
        if (isAscendingSaved) {
            radioGroupOrder.check(R.id.ascendingRB);
        } else {
            radioGroupOrder.check(R.id.descendingRB);
        }
        // Keeps the criteria flag pair consistent with the checked button. Nothing is sorted until
        // applySorting is tapped.
        radioGroupCriteria.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.folderNameRB:
                        isFolderNameRBSelected = true;
                        isPhotoCountRBSelected = false;
                        break;
                    case R.id.photoCountRB:
                        isFolderNameRBSelected = false;
                        isPhotoCountRBSelected = true;
                        break;
                }
            }
        });
        // Keeps the order flag pair consistent with the checked button. Like the criteria
        // listener, it does not sort anything by itself.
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
        // Hides the panel, saves the choice synchronously with commit, and sorts folderData in
        // place. The list size does not change, so the existing adapter and its count stay valid
        // and only need a notify.
        applySorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSortingViewVisible = false;
                alphaLayer.setVisibility(View.INVISIBLE);
                filerView.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor sorting_editor = sortingPhotoPref.edit();
                sorting_editor.putBoolean("IS_FILE_NAME_SELECTED", isFolderNameRBSelected);
                sorting_editor.putBoolean("IS_ASCENDING", isAscendingSelected);
                sorting_editor.commit();

                if (isFolderNameRBSelected) {
                    if (isAscendingSelected) {
                        // The name comparison ignores case. For example, "apple", "Banana",
                        // "cherry" stays in that order ascending, and the reversed comparator
                        // gives "cherry", "Banana", "apple".
                        Comparator<PhotoFolderDataProvider> comparator = Comparator.comparing(PhotoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                        Collections.sort(folderData, comparator);
                        // The adapter is still null if the first listing is waiting on a storage
                        // grant. In that case folderData is sorted without refreshing anything.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Comparator<PhotoFolderDataProvider> comparator = Comparator.comparing(PhotoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                        Collections.sort(folderData, comparator.reversed());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (isAscendingSelected) {
                        System.out.println("ascending selected...");
                        Collections.sort(folderData, new Comparator<PhotoFolderDataProvider>() {
                            @Override
                            public int compare(PhotoFolderDataProvider lhs, PhotoFolderDataProvider rhs) {
                                // Photo counts are stored as strings, so they are parsed before
                                // comparing. As text, "10" would sort before "9"; as ints,
                                // ascending order gives 9 then 10.
                                int val1 = Integer.valueOf(lhs.getNumberOfPhoto());
                                int val2 = Integer.valueOf(rhs.getNumberOfPhoto());
                                if (val1 > val2) {
                                    return 1;
                                } else if (val1 < val2) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        System.out.println("desending selected...");
                        // This comparator has its signs swapped, giving descending order: counts
                        // 3, 10, 0 become 10, 3, 0.
                        Collections.sort(folderData, new Comparator<PhotoFolderDataProvider>() {
                            @Override
                            public int compare(PhotoFolderDataProvider lhs, PhotoFolderDataProvider rhs) {
                                int val1 = Integer.valueOf(lhs.getNumberOfPhoto());
                                int val2 = Integer.valueOf(rhs.getNumberOfPhoto());
                                if (val1 > val2) {
                                    return -1;
                                } else if (val1 < val2) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Marks this screen as current. If the app is left by any route that does not set folder
        // to 1 first, onStop sees 0 and records cleartasknew.
        SharedPreferences prefs = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();//create save in prefernce
        editor.putInt("folder", 0);
        editor.commit();

        // The list must exist before listEntry runs, because listEntry clears it and adds to it.
        folderData = new ArrayList<PhotoFolderDataProvider>();

        SharedPreferences safepathdirectory = getSharedPreferences(
                "CURRENT_PATH", Context.MODE_PRIVATE);
        // Requires a PATH value stored under CURRENT_PATH, because new File with a null path
        // throws NullPointerException.
        String path = safepathdirectory.getString("PATH", null);
        mainDirectory = new File(path);
        shake_state = myapp.isShake_state();
        // The accelerometer listener is only built here. It is registered in onResume and
        // unregistered in onPause.
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener
                    .setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                        public void onShake() {
                            // A shake starts PassWordEntry with NEED_TO_CLOSE_APP set to true, and
                            // the clear-task flags replace the whole task. This activity finishes
                            // first.
                            Intent intent = new Intent(
                                    FolderClass.this,
                                    PassWordEntry.class);
                            intent.putExtra("NEED_TO_CLOSE_APP",
                                    true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            FolderClass.this.finish();
                            startActivity(intent);

                        }

                    });
        }
        SharedPreferences passwordpref = getSharedPreferences(
                "FakePassword", Context.MODE_PRIVATE);
        // Any value other than "true1", including the default "false1", routes every path to the
        // .SafeBox1 tree.
        fake_state = passwordpref.getString("checkfake", "false1");
        defaultFolderRenamedPref = getSharedPreferences("DEFAULT_FOLDER_PIC", Context.MODE_PRIVATE);
        // "Default Folder" is recreated whenever it is missing, unless that tree's flag shows it
        // was renamed or deleted through this screen. mkdirs also creates the missing Photos
        // parents.
        if (fake_state.equals("true1")) {

            File file = new File(mainDirectory.getAbsolutePath()
                    + File.separator + ".SafeBoxfake" + File.separator
                    + "Photos" + File.separator + "Default Folder");

            boolean isRenamedFromDefaultFolderFake = defaultFolderRenamedPref.getBoolean("RENAMED_DELETED_FAKE", false);

            if (!file.exists() && !isRenamedFromDefaultFolderFake) {
                file.mkdirs();
            }
        } else {
            File file = new File(mainDirectory.getAbsolutePath()
                    + File.separator + ".SafeBox1" + File.separator + "Photos"
                    + File.separator + "Default Folder");

            boolean isRenamedFromDefaultFolderMain = defaultFolderRenamedPref.getBoolean("RENAMED_DELETED_MAIN", false);

            if (!file.exists() && !isRenamedFromDefaultFolderMain) {
                file.mkdirs();
            }
        }

        // Refreshes the static check field. The boolean it returns is not used here.
        CameraCheck();


        // Below API 23 storage permission is granted at install time, so the list is built
        // directly. From API 33 the check is READ_MEDIA_IMAGES; from API 23 to 32 it is
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasNotPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasNotPermission = android.content.pm.PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                hasNotPermission = android.content.pm.PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            System.out.println("hasNotPermission : " + hasNotPermission);
            // The list is then built in onRequestPermissionsResult. Until a grant arrives, lv has
            // no adapter and stays empty.
            if (hasNotPermission) {
                IS_COMING_FROM_ONCREATE = true;
                requestReadWritePermission();
            } else {
                listEntry();
                adapter = new ListAdapter1(count);
                lv.setAdapter(adapter);
            }
        } else {
            listEntry();
            adapter = new ListAdapter1(count);
            lv.setAdapter(adapter);
        }

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // folder is set to 1 before opening MainActivity, so that the onStop caused by
                // this navigation does not record cleartasknew.
                SharedPreferences prefss = getSharedPreferences(
                        "finish", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefss.edit();
                editor.putInt("folder", 1);
                editor.commit();

                // gets the folder name from the list
                String FolderName = folderData.get(position).getFolderName();
                // The row position indexes folderData directly, because getView draws row n from
                // folderData.get(n).
                System.out.println("FolderName : " + FolderName);
                // intent to open the photos of the folder
                Intent intent = new Intent(FolderClass.this,
                        MainActivity.class);
                // The ad choice is passed on under SWITCH_ADS and the folder name under the
                // "foldr" key.
                intent.putExtra("SWITCH_ADS", IS_NATIVE_ADS_ENABLED);
                intent.putExtra("foldr", FolderName);
                startActivity(intent);

            }
        });

        // Returns false so the long press is not consumed and the registered context menu still
        // opens. folder_name1 is stored before that happens, for the rename and delete handlers.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                folder_name1 = folderData.get(position).getFolderName();
                new_position = position;
                return false;
            }
        });

        setUpHomeWatcher();

    }

    /**
     * Both home callbacks are empty. The watcher is started here and stopped in onDestroy.
     */
    private void setUpHomeWatcher() {
        mHomeWatcher = new HomeWatcher(FolderClass.this);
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
        // The null guard covers teardown before setUpHomeWatcher ran, since onCreate calls it
        // last.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    // setting action bar or option menu
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the folder menu whose item ids are handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.folder, menu);
        return true;
    }

    // function to get item id of action bar or option menu
    public boolean onOptionsItemSelected(MenuItem item) {

        // One editor is shared by several cases, each of which commits folder=1 before leaving
        // this screen.
        SharedPreferences prefs = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();//create save in prefernce
        switch (item.getItemId()) {
            case R.id.item_folder:
                // Create-folder dialog. Its custom layout supplies the text field that is read
                // when OK is tapped.
                final MaterialDialog dialog2 = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.Create_Folder))
                        .customView(R.layout.alert_dialog_layout, true)
                        .positiveText(R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();
                // Kept in a field so that both the OK handler and the show listener can reach the
                // same text field.
                et_name = dialog2.getCustomView().findViewById(
                        R.id.editText_Folder_name);
                dialog2.getActionButton(DialogAction.POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String userInput2 = et_name.getText().toString();

                                // An empty name only shows the blank_folder toast. No folder is
                                // created and the list is not rebuilt.
                                if (userInput2.isEmpty() == true) {
                                    Toast.makeText(
                                            FolderClass.this,(getResources().getString(R.string.blank_folder)),
                                            Toast.LENGTH_SHORT).show();
                                } else {



                                    // A name containing the separator would be read as a nested
                                    // path, so "a/b" is rejected with a toast showing the
                                    // separator.
                                    if (userInput2.contains(File.separator)) {
                                        Toast toast = Toast.makeText(FolderClass.this, getResources().getString(R.string.folder_not) + File.separator, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    } else {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            boolean hasNotPermission;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                hasNotPermission = android.content.pm.PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.READ_MEDIA_IMAGES);
                                            } else {
                                                hasNotPermission = android.content.pm.PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                            System.out.println("hasNotPermission : " + hasNotPermission);
                                            // The name is parked in folder_name1 and the create
                                            // flag is set before the request.
                                            // onRequestPermissionsResult builds the same path and
                                            // creates the folder after a grant.
                                            if (hasNotPermission) {
                                                IS_COMING_FROM_CREATE_FOLDER = true;
                                                folder_name1 = userInput2;
                                                dialog2.cancel();
                                                requestReadWritePermission();
                                            } else {
                                                File file = null;
                                                if (fake_state.equals("true1")) {

                                                    file = new File(mainDirectory.getAbsolutePath()
                                                            + File.separator + ".SafeBoxfake"
                                                            + File.separator + "Photos"
                                                            + File.separator + userInput2);
                                                } else {
                                                    file = new File(mainDirectory.getAbsolutePath()
                                                            + File.separator + ".SafeBox1"
                                                            + File.separator + "Photos"
                                                            + File.separator + userInput2);
                                                }
                                                // An existing name is left untouched; the list is
                                                // still rebuilt and the dialog closed.
                                                if (!file.exists()) {
                                                    file.mkdirs();
                                                }
                                                dialog2.cancel();
                                                listEntry();
                                                // A new adapter is needed because ListAdapter1 fixes
                                                // its row count at construction. A folder added to
                                                // folderData would not show under the old count.
                                                adapter = null;
                                                adapter = new ListAdapter1(count);
                                                lv.setAdapter(adapter);

                                            }
                                        } else {

                                            File file = null;
                                            if (fake_state.equals("true1")) {

                                                file = new File(mainDirectory.getAbsolutePath()
                                                        + File.separator + ".SafeBoxfake"
                                                        + File.separator + "Photos"
                                                        + File.separator + userInput2);
                                            } else {
                                                file = new File(mainDirectory.getAbsolutePath()
                                                        + File.separator + ".SafeBox1"
                                                        + File.separator + "Photos"
                                                        + File.separator + userInput2);
                                            }
                                            if (!file.exists()) {
                                                file.mkdirs();
                                            }
                                            dialog2.cancel();
                                            listEntry();
                                            adapter = null;
                                            adapter = new ListAdapter1(count);
                                            lv.setAdapter(adapter);

                                        }


                                    }
                                }
                            }
                        });

                dialog2.getActionButton(DialogAction.NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();

                            }
                        });

                dialog2.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Showing soft entry. Keyboard.
                        InputMethodManager imm = (InputMethodManager) FolderClass.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Asks for the soft keyboard once the dialog is showing, when et_name can
                        // receive input.
                        imm.showSoftInput(et_name, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                dialog2.show();

                break;

            case R.id.intrudor:
                // A negative result shows the intruder_feature toast and does not open
                // IntruderActivity.
                int camCheck = new CheckCamera().findFrontFacingCamera();
                if (camCheck < 0) {
                    Toast.makeText(this, getResources().getString(R.string.intruder_feature),
                            Toast.LENGTH_LONG).show();
                } else {
                    editor.putInt("folder", 1);
                    editor.commit();
                    startActivity(new Intent(FolderClass.this, IntruderActivity.class));
                }
                break;

            case R.id.item_import:
                try {
                    editor.putInt("folder", 1);
                    editor.commit();
                    Intent intent2 = new Intent(FolderClass.this,
                            AddPicFolder.class);
                    // Imports always target "Default Folder", passed under the "foldr_name" key.
                    String name = "Default Folder";
                    intent2.putExtra("foldr_name", name);
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.settings:
                editor.putInt("folder", 1);
                editor.commit();
                // The settings screen follows fake_state: "true1" opens
                // PicLockSettingsFakeLowerApi, otherwise PicLockSettings opens.
                if (fake_state.equals("true1")) {
                    startActivity(new Intent(FolderClass.this,
                            PicLockSettingsFakeLowerApi.class));
                } else {
                    startActivity(new Intent(FolderClass.this,
                            PicLockSettings.class));
                }

                break;

            // Only shows the panel. The radio buttons still hold the last saved or last touched
            // choice.
            case R.id.item_sort:
                isSortingViewVisible = true;
                alphaLayer.setVisibility(View.VISIBLE);
                filerView.setVisibility(View.VISIBLE);
                break;

            // Mirrors onBackPressed: an open sort panel is closed first; otherwise folder=1 is
            // committed and the activity finishes.
            case android.R.id.home:
                if (isSortingViewVisible) {
                    isSortingViewVisible = false;
                    alphaLayer.setVisibility(View.INVISIBLE);
                    filerView.setVisibility(View.INVISIBLE);
                } else {
                    editor.putInt("folder", 1);
                    editor.commit();
                    FolderClass.this.finish();
                }
                break;
        }
        // The superclass call runs for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Listens to the default accelerometer at SENSOR_DELAY_UI only while the activity is
        // resumed.
        if (shake_state) {
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }

    }

    @Override
    protected void onPause() {
        if (shake_state) {
            // Unregisters before super.onPause, so no shake can fire while the activity is paused.
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();

    }

    @Override
    public void onBackPressed() {


        // The first back press closes the sort panel; only a later one leaves the screen.
        if (isSortingViewVisible) {
            isSortingViewVisible = false;
            alphaLayer.setVisibility(View.INVISIBLE);
            filerView.setVisibility(View.INVISIBLE);
        } else {
            // folder=1 is committed after super.onBackPressed but before onStop runs, so leaving
            // by back does not record cleartasknew.
            super.onBackPressed();
            SharedPreferences prefs = getSharedPreferences("finish", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();//create save in prefernce
            editor.putInt("folder", 1);
            editor.commit();
            FolderClass.this.finish();
        }

    }

    /**
     * Adds Rename and Delete under CMD_RENAME and CMD_DELETE in group 0. Their handlers act on
     * folder_name1, which the long-click listener has already set.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.Menu));
        menu.add(0, CMD_RENAME, 0, getResources().getString(R.string.Rename));
        menu.add(0, CMD_DELETE, 0, getResources().getString(R.string.Delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case CMD_RENAME:
                // Rename dialog. The hint shows the current name from folder_name1.
                final MaterialDialog dialog3 = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.Rename))
                        .customView(R.layout.rename_dialog, true)
                        .positiveText(R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .build();
                et_name2 = dialog3.getCustomView().findViewById(
                        R.id.editText_Folder_name1);
                et_name2.setHint(folder_name1);

                dialog3.getActionButton(DialogAction.POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both paths sit in the same Photos directory of the active tree,
                                // so the rename only changes the last path segment.
                                String userInput2 = et_name2.getText().toString();
                                File newFolder = null;
                                File oldFolder = null;
                                if (fake_state.equals("true1")) {

                                    oldFolder = new File(mainDirectory.getAbsolutePath()
                                            + File.separator + ".SafeBoxfake"
                                            + File.separator + "Photos"
                                            + File.separator + folder_name1);
                                    newFolder = new File(mainDirectory.getAbsolutePath()
                                            + File.separator + ".SafeBoxfake"
                                            + File.separator + "Photos"
                                            + File.separator + userInput2);
                                } else {
                                    oldFolder = new File(mainDirectory.getAbsolutePath()
                                            + File.separator + ".SafeBox1"
                                            + File.separator + "Photos"
                                            + File.separator + folder_name1);
                                    newFolder = new File(mainDirectory.getAbsolutePath()
                                            + File.separator + ".SafeBox1"
                                            + File.separator + "Photos"
                                            + File.separator + userInput2);

                                }

                                System.out.println(newFolder.getName());
                                // The renameTo result is only logged. The preference update and
                                // the list rebuild below happen either way.
                                boolean success = oldFolder.renameTo(newFolder);
                                if (success) {
                                    System.out.println("Rename succesful");

                                } else {
                                    System.out.println("Rename failed");
                                }
                                // Renaming the default folder, in any letter case, sets that
                                // tree's flag so onCreate does not recreate "Default Folder".
                                if(folder_name1.equalsIgnoreCase("Default Folder")){
                                    SharedPreferences.Editor editor = defaultFolderRenamedPref.edit();
                                    if(fake_state.equals("true1")){
                                        editor.putBoolean("RENAMED_DELETED_FAKE",true);
                                    }else{
                                        editor.putBoolean("RENAMED_DELETED_MAIN",true);
                                    }
                                    editor.commit();
                                }
                                // Rebuilds from disk and installs a new adapter, because the row
                                // count may have changed.
                                listEntry();
                                adapter = null;
                                adapter = new ListAdapter1(count);
                                lv.setAdapter(adapter);
                                dialog3.dismiss();
                            }
                        });

                dialog3.getActionButton(DialogAction.NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog3.cancel();
                            }
                        });

                dialog3.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Showing soft entry. Keyboard.
                        InputMethodManager imm = (InputMethodManager) FolderClass.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et_name2, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                dialog3.show();

                break;

            case CMD_DELETE:
                // Delete confirmation. The OK handler removes the folder named in folder_name1.
                final MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.Conform))
                        .content(R.string.Are_u_sure, true)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .build();

                dialog.getActionButton(DialogAction.POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                File file = null;
                                if (fake_state.equals("true1")) {

                                    file = new File(
                                            mainDirectory.getAbsolutePath()
                                                    + File.separator
                                                    + ".SafeBoxfake"
                                                    + File.separator + "Photos"
                                                    + File.separator + folder_name1);
                                } else {
                                    file = new File(
                                            mainDirectory.getAbsolutePath()
                                                    + File.separator
                                                    + ".SafeBox1"
                                                    + File.separator + "Photos"
                                                    + File.separator + folder_name1);
                                }
                                // Deletes each direct entry first, because File.delete removes
                                // only files and empty directories. The folder's own delete
                                // succeeds only if every entry went.
                                File[] list = file.listFiles();
                                for (int i = 0; i < list.length; i++) {
                                    list[i].delete();
                                }
                                file.delete();
                                // As with rename, deleting the default folder sets the flag that
                                // stops onCreate from recreating it.
                                if(folder_name1.equalsIgnoreCase("Default Folder")){
                                    SharedPreferences.Editor editor = defaultFolderRenamedPref.edit();
                                    if(fake_state.equals("true1")){
                                        editor.putBoolean("RENAMED_DELETED_FAKE",true);
                                    }else{
                                        editor.putBoolean("RENAMED_DELETED_MAIN",true);
                                    }
                                    editor.commit();
                                }
                                listEntry();
                                adapter = null;
                                adapter = new ListAdapter1(count);
                                lv.setAdapter(adapter);
                                dialog.cancel();
                            }
                        });

                dialog.getActionButton(DialogAction.NEGATIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                dialog.show();

                break;

            default:
                return super.onContextItemSelected(item);

        }

        return true;
    }

    /**
     * Caches the three row views on the row through setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView Folder_Name;
        TextView Folder_count;

        ImageView imageview;
    }

    /**
     * Row count is fixed when the adapter is built, and rows read folderData by position. Each
     * listEntry call is therefore followed by a new adapter, while in-place sorts only need
     * notifyDataSetChanged.
     */
    public class ListAdapter1 extends BaseAdapter {
        private LayoutInflater mInflater;
        int count;

        public ListAdapter1(int count) {

            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.count = count;
        }

        @Override
        public int getCount() {

            // Returns the count given at construction, not folderData.size().
            return count;
        }

        @Override
        public Object getItem(int position) {

            // Returns null; click handlers read folderData by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;

            // A null convertView means a fresh row: it is inflated and its views cached. Otherwise
            // the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_row, null);
                holder.imageview = convertView
                        .findViewById(R.id.folder_image);
                holder.Folder_Name = convertView
                        .findViewById(R.id.folder_name);
                holder.Folder_count = convertView
                        .findViewById(R.id.folder_image_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Exceptions from parsing the count or loading the image are caught and printed, and
            // the row is returned as far as it was filled.
            try {
                if (folderData.get(position).getFolderImage() != null) {
                    // The cover is the newest file in the folder, chosen by listEntry, and it
                    // loads through Glide with default_logo as placeholder, error and fallback.
                    Glide.with(FolderClass.this).load(Uri.fromFile(new File(folderData.get(position).getFolderImage())))
                            .error(R.drawable.default_logo)
                            .placeholder(R.drawable.default_logo)
                            .fallback(R.drawable.default_logo).into(holder.imageview);
                    holder.Folder_Name.setText(folderData.get(position).getFolderName());

                    // Whichever branch runs, the text is the count followed by the photos string;
                    // a count of 5 gives "5 " plus that string.
                    if (Integer.parseInt(folderData.get(position).getNumberOfPhoto()) > 1) {
                        holder.Folder_count.setText(folderData.get(position).getNumberOfPhoto()
                                + " " + getResources().getString(R.string.photos));
                    } else {
                        holder.Folder_count.setText(folderData.get(position).getNumberOfPhoto()
                                + " " + getResources().getString(R.string.photos));
                    }
                } else {

                    // A folder without a cover still goes through Glide into the view, so the row
                    // gets default_logo instead of keeping a recycled row's image.
                    Glide.with(FolderClass.this).load(Uri.fromFile(new File("")))
                            .error(R.drawable.default_logo)
                            .placeholder(R.drawable.default_logo)
                            .fallback(R.drawable.default_logo)
                            .into(holder.imageview);
                    holder.Folder_Name.setText(folderData.get(position).getFolderName());
                    if (Integer.parseInt(folderData.get(position).getNumberOfPhoto()) > 1) {
                        holder.Folder_count.setText(folderData.get(position).getNumberOfPhoto()
                                + " " + getResources().getString(R.string.photos));
                    } else {
                        holder.Folder_count.setText(folderData.get(position).getNumberOfPhoto()
                                + " " + getResources().getString(R.string.photos));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }


    }

    /**
     * Runs on every stop. It sends the user to the password screen when the screen is off, and it
     * marks cleartasknew when the stop was not caused by in-app navigation.
     */
    @Override
    protected void onStop() {
        super.onStop();
       SharedPreferences finishPrefs = getSharedPreferences("finish", Context.MODE_PRIVATE);
        // 2 is returned only if folder was never written. Only a stored 0 triggers the
        // cleartasknew write.
        int exitRequested = finishPrefs.getInt("folder", 2);


        PowerManager powerManager = (PowerManager) getSystemService(this.POWER_SERVICE);
        // With the screen off, the task is replaced by PassWordEntry carrying NEED_TO_CLOSE_APP,
        // the same as a shake.
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn == false) {
            Intent intent = new Intent(this, PassWordEntry.class);
            intent.putExtra("NEED_TO_CLOSE_APP", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.finish();
            this.startActivity(intent);

        }
        // 0 means this screen was current and nothing set folder to 1 before the stop. The flag is
        // committed synchronously.
        if (exitRequested == 0) {


            SharedPreferences pref = getSharedPreferences("finish", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    /**
     * Called once from the first global layout pass, so getAdSize can read rlv's measured width.
     */
    private void loadAdaptiveBanner() {
        String AD_Unit_ID = getResources().getString(R.string.adaptive_banner_ads_id);
        adView.setAdUnitId(AD_Unit_ID);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts a pixel width to dp for the anchored adaptive size. For example, 1080 px at density
     * 2.75 gives 392.7, which the int cast makes 392.
     */
    private AdSize getAdSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            // rlv's width is 0 before layout; the window bounds width is used in that case.
            float widthPixel = rlv.getWidth();
            if (widthPixel == 0) {
                widthPixel = bounds.width();
            }
            float density = getResources().getDisplayMetrics().density;
            int adWidth = (int) (widthPixel / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    FolderClass.this, adWidth);
        } else {
            // Before API 30 the width comes from the default display's metrics, since
            // WindowMetrics is not available there.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float widthPixel = outMetrics.widthPixels;
            int adWidth = (int) (widthPixel / density);
            System.out.println("adWidth : " + adWidth);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    FolderClass.this, adWidth);
        }
    }

    /**
     * rlv is the ad container for both paths. The SWITCH_ADS choice decides which ad type is tried
     * first.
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
     * On load, ad_app_install is inflated, filled from the ad, and replaces any view already in
     * rlv.
     */
    private void initNativeAds() {
        String AD_Unit_ID = getResources().getString(R.string.native_ads_unit_id);
        AdLoader adLoader = new AdLoader.Builder(FolderClass.this, AD_Unit_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        View adView = getLayoutInflater().inflate(R.layout.ad_app_install, null);
                        NativeAdView nativeAdView = adView.findViewById(R.id.nativeAdView);
                        populateNativeBannerAdView(nativeAd, nativeAdView);
                        rlv.removeAllViews();
                        rlv.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    // Falls back at most once. With native first, a native failure starts the
                    // banner, and a banner failure then stops because the flag is true. With
                    // banner first, the mirror trace ends after one native try.
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Fall back to the banner ad.
                        if (IS_NATIVE_ADS_ENABLED) {
                            initBannerAds();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A new AdView is added to rlv at once, but it loads only after the first layout pass.
     */
    private void initBannerAds() {
        adView = new AdView(FolderClass.this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                // With banner first, a banner failure tries a native ad once. The native failure
                // handler does not call back here, because the flag is false.
                if (!IS_NATIVE_ADS_ENABLED) {
                    initNativeAds();
                }
            }
        });
        rlv = findViewById(R.id.ad_layout);
        rlv.addView(adView);
        ViewTreeObserver vto = rlv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag makes later layout passes skip the load.
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true;
                    loadAdaptiveBanner();
                }
            }
        });
    }

    /**
     * Binds each asset view to the NativeAdView and fills it from the ad. setNativeAd runs last,
     * after all asset views are assigned.
     */
    private void populateNativeBannerAdView(NativeAd nativeAd,
                                            NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (adView.getHeadlineView() == null) {
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        // Assets missing from the ad are hidden with INVISIBLE, which keeps their space in the
        // layout.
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
        // The icon uses GONE, so a missing icon takes no space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The price and store views end up GONE whichever branch runs, and the star rating view
        // ends up INVISIBLE.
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
        // Attaches the ad to the view after its asset views are assigned and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a fixed BANNER-size AdView and adds it straight to ad_layout, without waiting for
     * layout.
     */
    private void SetupAds() {
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        RelativeLayout ll = findViewById(R.id.ad_layout);
        ll.addView(mAdView);
    }

    /**
     * Returns the new value of the static check field: true when FEATURE_CAMERA is present.
     */
    public boolean CameraCheck() {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            check = true;
        } else {
            check = false;
        }


        return check;

    }

    private void listEntry() {
        // lists the folders in the Photos directory, with each folder's newest
        // file as its cover image, then sorts the list by the saved preference
        if (folderData != null) {
            // Clearing first means a rebuild never duplicates rows. If the Photos directory is
            // missing, folderData stays empty.
            folderData.clear();
        }
        File f1 = null;
        if (fake_state.equals("true1")) {
            f1 = new File(mainDirectory.getAbsolutePath() + File.separator
                    + ".SafeBoxfake" + File.separator + "Photos");
            if (f1.exists() && f1.isDirectory()) {

                // listFiles returns every entry in Photos, so each entry becomes one row.
                File file[] = f1.listFiles();

                for (int i = 0; i < file.length; i++) {
                    main_folder_image = new File(
                            mainDirectory.getAbsolutePath()
                                    + File.separator + ".SafeBoxfake"
                                    + File.separator + "Photos"

                                    + File.separator + file[i].getName());

                    // listFiles returns null when the entry is not a directory; the null branch
                    // below then records "0" and no cover.
                    File[] list_file = main_folder_image.listFiles();
                    PhotoFolderDataProvider pp = new PhotoFolderDataProvider();
                    pp.setFolderName(file[i].getName());

                    if (list_file != null) {
                        // Sorts newest first by negating the comparison. Times 100, 300, 200
                        // become 300, 200, 100, and the 300 file becomes the cover.
                        Arrays.sort(list_file, new Comparator<File>() {
                            public int compare(File f1, File f2) {
                                return Long.valueOf(f1.lastModified()).compareTo(
                                        f2.lastModified())*-1;
                            }
                        });
                        if (list_file.length != 0) {
                            // The count includes every entry in the folder, not only images.
                            pp.setNumberOfPhoto(String.valueOf(list_file.length));
                            pp.setFolderImage(list_file[0].getAbsolutePath());
                        } else {
                            pp.setNumberOfPhoto("0");
                            pp.setFolderImage(null);
                        }

                    } else {
                        pp.setNumberOfPhoto("0");
                        pp.setFolderImage(null);
                    }
                    folderData.add(pp);
                }

                // count equals the number of entries added, which matches folderData's size for
                // the adapter.
                count = file.length;

            }
        } else {
            f1 = new File(mainDirectory.getAbsolutePath() + File.separator
                    + ".SafeBox1" + File.separator + "Photos");
            if (f1.exists() && f1.isDirectory()) {

                File file[] = f1.listFiles();
                for (int i = 0; i < file.length; i++) {
                    main_folder_image = new File(
                            mainDirectory.getAbsolutePath()
                                    + File.separator + ".SafeBox1"
                                    + File.separator + "Photos"
                                    + File.separator + file[i].getName());
                    File[] list_file = main_folder_image.listFiles();
                    PhotoFolderDataProvider pp = new PhotoFolderDataProvider();
                    pp.setFolderName(file[i].getName());
                    if (list_file != null) {
                        Arrays.sort(list_file, new Comparator<File>() {
                            public int compare(File f1, File f2) {
                                return Long.valueOf(f1.lastModified()).compareTo(
                                        f2.lastModified())*-1;
                            }
                        });
                        if (list_file.length != 0) {
                            pp.setNumberOfPhoto(String.valueOf(list_file.length));
                            pp.setFolderImage(list_file[0].getAbsolutePath());
                        } else {
                            pp.setNumberOfPhoto("0");
                            pp.setFolderImage(null);
                        }

                    } else {
                        pp.setNumberOfPhoto("0");
                        pp.setFolderImage(null);
                    }
                    folderData.add(pp);
                }

                count = file.length;

            }
        }

        // Applies the saved order with the same comparators as applySorting. With nothing saved,
        // both defaults are false, so rows sort by photo count, descending.
        boolean isFileNameSelected = sortingPhotoPref.getBoolean("IS_FILE_NAME_SELECTED", false);
        boolean isAscendingSelected = sortingPhotoPref.getBoolean("IS_ASCENDING", false);
        if (isFileNameSelected) {
            if (isAscendingSelected) {
                Comparator<PhotoFolderDataProvider> comparator = Comparator.comparing(PhotoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(folderData, comparator);
            } else {
                Comparator<PhotoFolderDataProvider> comparator = Comparator.comparing(PhotoFolderDataProvider::getFolderName, String.CASE_INSENSITIVE_ORDER);
                Collections.sort(folderData, comparator.reversed());
            }
        } else {
            if (isAscendingSelected) {
                Collections.sort(folderData, new Comparator<PhotoFolderDataProvider>() {
                    @Override
                    public int compare(PhotoFolderDataProvider lhs, PhotoFolderDataProvider rhs) {
                        int val1 = Integer.valueOf(lhs.getNumberOfPhoto());
                        int val2 = Integer.valueOf(rhs.getNumberOfPhoto());
                        if (val1 > val2) {
                            return 1;
                        } else if (val1 < val2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                Collections.sort(folderData, new Comparator<PhotoFolderDataProvider>() {
                    @Override
                    public int compare(PhotoFolderDataProvider lhs, PhotoFolderDataProvider rhs) {
                        int val1 = Integer.valueOf(lhs.getNumberOfPhoto());
                        int val2 = Integer.valueOf(rhs.getNumberOfPhoto());
                        if (val1 > val2) {
                            return -1;
                        } else if (val1 < val2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * Comes back with folder reset to 0, because the navigation that stopped this screen had set
     * it to 1. The list is rebuilt from disk so counts and covers match the current files.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences prefs = getSharedPreferences("finish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("folder", 0);
        editor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasNotPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasNotPermission = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                hasNotPermission = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            System.out.println("hasNotPermission : " + hasNotPermission);
            // Sets the onRestart flag; the rebuild then happens in onRequestPermissionsResult
            // after a grant.
            if (hasNotPermission) {
                IS_COMING_FROM_ONRESTART = true;
                requestReadWritePermission();
            } else {
                listEntry();
                adapter = null;
                adapter = new ListAdapter1(count);
                lv.setAdapter(adapter);
            }
        } else {
            listEntry();
            adapter = null;
            adapter = new ListAdapter1(count);
            lv.setAdapter(adapter);
        }
    }

    /**
     * Shows a rationale dialog first when the system says one is due; otherwise it requests at
     * once. Both paths request the same single permission under code 200.
     */
    public void requestReadWritePermission() {
        // Should we show an explanation?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ActivityCompat.shouldShowRequestPermissionRationale(FolderClass.this,
                Manifest.permission.READ_MEDIA_IMAGES) : ActivityCompat.shouldShowRequestPermissionRationale(FolderClass.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String title = getResources().getString(R.string.need_permission_title);
            String message = getResources().getString(R.string.need_permission_message_storage);
            String ok = getResources().getString(R.string.ok);
            String cancel = getResources().getString(R.string.cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(FolderClass.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ActivityCompat.requestPermissions(FolderClass.this, new String[]{permission},
                            WRITE_EXTERNAL_STORAGE_PERMISSION);
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling issues no request, so any IS_COMING_FROM flag set by the caller
                    // stays set.
                    dialog.cancel();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean hasNotPermission = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {

            ActivityCompat.requestPermissions(FolderClass.this,
                    new String[]{
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    },
                    WRITE_EXTERNAL_STORAGE_PERMISSION);
        }
    }


    /**
     * Routes storage results through the IS_COMING_FROM flags; camera results are only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION) {

            // A grant needs exactly one result that is PERMISSION_GRANTED; an empty result array
            // counts as a denial.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Each flag is cleared before its work, so it cannot run twice. More than one can
                // be set, and each set flag then rebuilds the list.
                if (IS_COMING_FROM_ONCREATE) {
                    IS_COMING_FROM_ONCREATE = false;
                    listEntry();
                    adapter = new ListAdapter1(count);
                    lv.setAdapter(adapter);
                }
                if (IS_COMING_FROM_ONRESTART) {
                    IS_COMING_FROM_ONRESTART = false;
                    listEntry();
                    adapter = null;
                    adapter = new ListAdapter1(count);
                    lv.setAdapter(adapter);
                }
                // Completes the create-folder request, using the name parked in folder_name1 and
                // the tree chosen by fake_state.
                if (IS_COMING_FROM_CREATE_FOLDER) {
                    IS_COMING_FROM_CREATE_FOLDER = false;
                    File file = null;
                    if (fake_state.equals("true1")) {

                        file = new File(mainDirectory.getAbsolutePath()
                                + File.separator + ".SafeBoxfake"
                                + File.separator + "Photos"
                                + File.separator + folder_name1);
                    } else {
                        file = new File(mainDirectory.getAbsolutePath()
                                + File.separator + ".SafeBox1"
                                + File.separator + "Photos"
                                + File.separator + folder_name1);
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    listEntry();
                    adapter = null;
                    adapter = new ListAdapter1(count);
                    lv.setAdapter(adapter);
                }
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasNotPermission = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA);
                }
            } else {
                // On denial all three flags are cleared. Nothing is listed or created, and the
                // list stays as it was.
                IS_COMING_FROM_ONCREATE = false;
                IS_COMING_FROM_ONRESTART = false;
                IS_COMING_FROM_CREATE_FOLDER = false;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasNotPermission = PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(FolderClass.this, Manifest.permission.CAMERA);
                }
            }

        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            // The camera result only produces a log line.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("Camera Permission ", "Granted");
            } else {
                Log.v("Camera Permission ", "Not Granted");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Same pattern as the storage request: a rationale dialog when one is due, otherwise a direct
     * CAMERA request under CAMERA_PERMISSION_CODE.
     */
    public void requestForCameraPermission() {
        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(FolderClass.this,
                Manifest.permission.CAMERA)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FolderClass.this, R.style.AppCompatAlertDialogStyle);
            String title = getResources().getString(R.string.need_permission_title);
            String message = getResources().getString(R.string.need_permission_message_camera);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(FolderClass.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.show();

        } else {

            ActivityCompat.requestPermissions(FolderClass.this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_CODE);
        }
    }

    private void createFolder() {

    }
}
