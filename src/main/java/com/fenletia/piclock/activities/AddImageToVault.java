/*
 * Shows the device's images in a three-column grid, lets the user pick one or several, and moves
 * the picked files into a folder inside the vault under a stored base path. onCreate reads the
 * intent extras and preferences, wires the toolbar and listeners, then starts MediaReadTask, whose
 * onScanCallback stores the folder list in mAlbumFolders. The grid click handler, the folder
 * dialog and the Select menu item all share that list. The Select action turns each checked file
 * into a MediaStore image URI. On Android 11+ it copies the files and asks the system to delete
 * the originals; on older versions it moves them directly. A shake, or the screen going off while
 * the activity is stopped, clears the task and opens PassWordEntry.
 */
package com.fenletia.piclock.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.piclock.R;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.ShakeEventListener;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;
import com.fenletia.utilities.MediaReadTask;
import com.fenletia.utilities.MediaReader;
import com.fenletia.utilities.OnItemLongClickListener;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.app.album.FolderDialog;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.widget.divider.Api21ItemDivider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class AddImageToVault extends AppCompatActivity implements MediaReadTask.Callback, Contract.AlbumPresenter, View.OnClickListener {

    /**
     * Request codes checked in onActivityResult; a RESULT_OK with either of them finishes this
     * screen with RESULT_OK.
     */
    private static int EXTRACTED_MULTIPLE_FLAG_GALLERY = 3232;
    private static int EXTRACTED_SINGLE_FLAG = 333;
    /**
     * Index into mAlbumFolders of the folder shown in the grid; the folder dialog changes it and
     * the grid click handler reads it.
     */
    int selectedFolderPos = 0;
    /**
     * Position tapped in single mode; -1 means nothing tapped yet, which makes Select show a
     * prompt instead of acting.
     */
    int selectedFilePos = -1;
    /**
     * True means multi-select; read from IS_MULTIPLE_MODE (default true) and cleared when
     * selectionBack is tapped.
     */
    boolean isLongPressed = false;
    /**
     * Guard that makes a repeated Select tap do nothing while one is being handled; on the Android
     * 11+ multi path it is reset in onActivityResult, or at once when a copy fails.
     */
    boolean isSelectionInProcess = false;
    ImageView selected;
    /**
     * Read from COMING_MODE (default 1) and only stored.
     */
    int comingMode = 1;
    /**
     * Stays 0 until this screen sets a result or is left on purpose; onStop writes the
     * "cleartasknew" flag only while it is still 0.
     */
    int resultSet = 0;
    AppCompatButton btn_switch_dir;
    private List<AlbumFolder> mAlbumFolders;
    Adapter mAdapter;
    private FolderDialog mFolderDialog;
    LinearLayout multiSelectionToolbarContainer;
    ImageView selectionBack;
    TextView selectionLabel;
    Toolbar toolbar;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Copied from the application object; the lifecycle methods check it because mSensorManager
     * and mSensorListener exist only when it is true.
     */
    boolean shake_state;
    HomeWatcher mHomeWatcher;
    /**
     * Value of the "checkfake" preference; "true1" sends files into the .SafeBoxfake tree, and any
     * other value sends them into .SafeBox1.
     */
    String fake_state;
    /**
     * Base directory built from the CURRENT_PATH preference; every destination path starts here.
     */
    File mainDirectory;
    /**
     * Subfolder name from the foldr_name extra, used as the last part of the destination path.
     */
    String folderName;
    YTD myapp;
    /**
     * Request code for the system delete confirmation; both its OK and CANCELED results end the
     * screen with RESULT_OK.
     */
    public int MULTI_PHOTO_DELETE_REQUEST = 8989;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Up arrow cancels; setting resultSet first keeps onStop from writing the finish flag.
        if (id == android.R.id.home) {
            resultSet = 1;
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.select) {

            // Multi mode, or single mode once a file was tapped, moves every checked file; single
            // mode below only checks that a file was tapped.
            if (isLongPressed || selectedFilePos != -1) {

                if (!isSelectionInProcess)
                {
                    isSelectionInProcess = true;

                    List<AlbumFile> selectedAlbumFileList = new ArrayList<>();
                    List<Uri> uriList = new ArrayList<Uri>();

                    // Checked files are collected from the folder at index 0, whichever folder the
                    // grid is showing; before the scan has called back there is none, so nothing is
                    // checked.
                    AlbumFolder albumFolder = mAlbumFolders == null ? null : mAlbumFolders.get(0);
                    int numberOfFileInFolder = albumFolder == null ? 0 : albumFolder.getAlbumFiles().size();
                    for (int i = 0; i < numberOfFileInFolder; i++) {
                        AlbumFile albumFileToBeChecked = albumFolder.getAlbumFiles().get(i);
                        if (albumFileToBeChecked.isChecked()) {
                            selectedAlbumFileList.add(albumFileToBeChecked);
                            String filePath = albumFileToBeChecked.getPath();

                            // Both branches look up the MediaStore row whose DATA column equals
                            // the file path and build an image content URI from its _ID; only the
                            // queried volume name differs between them.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri externalContentUri = MediaStore.Files.getContentUri("external_primary");

                                String[] projection = {MediaStore.MediaColumns._ID};
                                String selection = MediaStore.MediaColumns.DATA + "=?";
                                String[] selectionArgs = {filePath};

                                Cursor cursor = getContentResolver().query(externalContentUri, projection, selection, selectionArgs, null);

                                // A file with no matching row adds no URI, but it stays in
                                // selectedAlbumFileList, so it is still copied or moved below.
                                if (cursor != null && cursor.moveToFirst()) {
                                    int id_ = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id_);
                                    System.out.println("contentUri : " + contentUri);
                                    uriList.add(contentUri);
                                }

                                // The cursor is closed whether or not a row matched.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } else {

                                Uri externalContentUri = MediaStore.Files.getContentUri("external");

                                String[] projection = {MediaStore.MediaColumns._ID};
                                String selection = MediaStore.MediaColumns.DATA + "=?";
                                String[] selectionArgs = {filePath};

                                Cursor cursor = getContentResolver().query(externalContentUri, projection, selection, selectionArgs, null);

                                if (cursor != null && cursor.moveToFirst()) {
                                    int id_ = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id_);
                                    System.out.println("contentUri : " + contentUri);
                                    uriList.add(contentUri);
                                }

                                if (cursor != null) {
                                    cursor.close();
                                }

                            }

                        }
                    }


                    // The size of uriList decides this branch, so if no checked file resolves to a
                    // URI the "select at least one" toast is shown even though files were checked.
                    if (uriList.size() > 0) {
                        System.out.println("selectedAlbumFileList size : " + uriList.size());

                        String destinationDir = "";

                        // The destination takes the form <base>/.SafeBoxfake/Photos/<folderName> or
                        // <base>/.SafeBox1/Photos/<folderName>; folderName comes from the caller's extra.
                        if (fake_state.equals("true1")) {
                            destinationDir = mainDirectory.getAbsolutePath() + File.separator + ".SafeBoxfake" + File.separator + "Photos" + File.separator + folderName;
                        } else {
                            destinationDir = mainDirectory.getAbsolutePath() + File.separator + ".SafeBox1" + File.separator + "Photos" + File.separator + folderName;
                        }

                        // On Android 11+ the files are copied and the originals removed through a system delete request
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            boolean copyFailed = false;
                            for (int i = 0; i < selectedAlbumFileList.size(); i++) {

                                String sourcePath = selectedAlbumFileList.get(i).getPath();
                                File source = new File(sourcePath);

                                // The destination name is the last path segment of the source; for
                                // example ".../DCIM/IMG_1.jpg" gives "IMG_1.jpg", and an existing
                                // file of that name is truncated and overwritten.
                                String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.length());
                                File destination = new File(destinationDir + File.separator + fileName);


                                // try-with-resources closes both streams; if one file fails, its
                                // exception is printed, the loop goes on to the next file and no
                                // original is deleted.
                                try (InputStream fis = new FileInputStream(source);
                                     OutputStream fos = new FileOutputStream(destination))
                                {
                                    final byte[] buffer = new byte[8192];
                                    int length;
                                    while ((length = fis.read(buffer)) != -1) {
                                        fos.write(buffer, 0, length);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    copyFailed = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    copyFailed = true;
                                }
                            }

                            if (copyFailed) {
                                isSelectionInProcess = false;
                                return super.onOptionsItemSelected(item);
                            }
                            try {
                                // The system shows its own delete dialog for all URIs at once;
                                // this screen finishes only when that result reaches
                                // onActivityResult.
                                IntentSender intentSender = MediaStore.createDeleteRequest(getContentResolver(), uriList).getIntentSender();
                                startIntentSenderForResult(intentSender, MULTI_PHOTO_DELETE_REQUEST, null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // Below Android 11 each file is moved directly: moveFile copies it and
                            // then deletes the source.
                            for (int i = 0; i < selectedAlbumFileList.size(); i++) {

                                String sourcePath = selectedAlbumFileList.get(i).getPath();
                                System.out.println("sourcePath : " + sourcePath);
                                File source = new File(sourcePath);

                                String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1, sourcePath.length());

                                File destination = new File(destinationDir + File.separator + fileName);
                                System.out.println("sourcePath : " + destination.getAbsolutePath());
                                try {
                                    moveFile(source, destination);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }



                                // Rescans the old source path so MediaStore updates its entry for
                                // the removed file; the completion callback does nothing.
                                MediaScannerConnection.scanFile(this, new String[]{source.getAbsolutePath()}, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });


                            }
                            // The result is set and finish() is called only after every file has
                            // been handled; finish() only schedules destruction, so the flag reset
                            // after it still runs.
                            resultSet = 1;
                            setResult(RESULT_OK, new Intent());
                            finish();
                            isSelectionInProcess = false;
                        }

                    } else {
                        Toast toast = Toast.makeText(AddImageToVault.this, "Please select at least one file", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        isSelectionInProcess = false;
                    }
                }

            } else {
                // Single mode only prompts when nothing was tapped; no file is moved on this path.
                if (!isSelectionInProcess) {
                    isSelectionInProcess = true;

                    if (selectedFilePos == -1) {
                        Toast toast = Toast.makeText(AddImageToVault.this, "Please select the file", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                    isSelectionInProcess = false;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The language is set before the layout is inflated, so the views are built with that
        // language.
        Utils.langInit(this);
        setContentView(R.layout.activity_add_image_to_vault);
        parseComingIntent();
        setupToolbarConstants();
        initViews();
        // Must run after initViews, because setupShakeListener reads myapp, which initViews
        // assigns.
        setupShakeListener();
        setUpHomeWatcher();

        // Files already checked by the caller are passed to MediaReadTask, which reports back
        // through onScanCallback.
        ArrayList<AlbumFile> checkedList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");

        MediaReader mediaReader = new MediaReader(this, null, null, null, true);
        new MediaReadTask(0, checkedList, mediaReader, this).execute();
    }

    private void parseComingIntent() {

        // Without the extra the screen opens in multi-select mode.
        isLongPressed = getIntent().getBooleanExtra("IS_MULTIPLE_MODE", true);
        comingMode = getIntent().getIntExtra("COMING_MODE", 1);
        folderName=getIntent().getStringExtra("foldr_name");
    }

    /**
     * Counts the checked files in the folder on screen out of that folder's total; for example,
     * 2 checked out of 10 gives "2 of 10 selected".
     */
    private void enterMultiSelectionMode() {
        int selectedItemCount = 0;
        for (int i = 0; i < mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size(); i++) {
            if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked()) {
                selectedItemCount = selectedItemCount + 1;
            }
        }
        String selectionMessage = String.valueOf(selectedItemCount) + " of " + mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() + " selected";
        selectionLabel.setText(selectionMessage);

        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * In single mode the bar is shown, but its back button and counter are hidden.
     */
    private void enterSingleSelectionMode() {
        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);
        selectionBack.setVisibility(View.INVISIBLE);
        selectionLabel.setVisibility(View.INVISIBLE);
    }


    private void setupToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Gallery");
        setSupportActionBar(toolbar);
        // Enables the Up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void initViews() {

        // The cast requires the application class to be YTD; setupShakeListener depends on this
        // field.
        myapp = (YTD) getApplicationContext();
        multiSelectionToolbarContainer = findViewById(R.id.multiSelectionToolbarContainer);

        selectionBack = findViewById(R.id.selectionBack);
        selectionBack.setOnClickListener(this);

        selectionLabel = findViewById(R.id.selectionLabel);

        selected = findViewById(R.id.selected);
        btn_switch_dir = findViewById(R.id.btn_switch_dir);
        btn_switch_dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button opens the dialog only after the scan has filled mAlbumFolders and the
                // current folder has files; otherwise it shows the no_image toast.
                if (mAlbumFolders != null && mAlbumFolders.size()>0) {
                    System.out.println("mAlbumFolders.size() : " + mAlbumFolders.size());
                    if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() > 0) {
                        // The dialog is built once and reused; its title is the toolbar title at
                        // the time it was built.
                        if (mFolderDialog == null) {

                            mFolderDialog = new FolderDialog(AddImageToVault.this, Widget.newDarkBuilder(AddImageToVault.this).title(toolbar.getTitle().toString()).build(), mAlbumFolders, new com.yanzhenjie.album.impl.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Picking a folder swaps the grid data and the button label;
                                    // later grid clicks act on this folder through
                                    // selectedFolderPos.
                                    selectedFolderPos = position;
                                    AlbumFolder albumFolder = mAlbumFolders.get(selectedFolderPos);
                                    mAdapter.notifyDataSetChanged(albumFolder.getAlbumFiles());
                                    btn_switch_dir.setText(albumFolder.getName());

                                }
                            });

                        }
                        if (!mFolderDialog.isShowing()) {

                            mFolderDialog.show();
                        }

                    } else {
                        String msg = getResources().getString(R.string.no_image);
                        Toast toast = Toast.makeText(AddImageToVault.this, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    String msg = getResources().getString(R.string.no_image);
                    Toast toast = Toast.makeText(AddImageToVault.this, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

            }
        });


        // Requires PATH to have been stored under CURRENT_PATH before this screen opens, since
        // mainDirectory is built from it.
        SharedPreferences pathPrefs = getSharedPreferences("CURRENT_PATH", Context.MODE_PRIVATE);
        String path = pathPrefs.getString("PATH", null);
        mainDirectory = new File(path);

        SharedPreferences fakePrefs = getSharedPreferences("FakePassword", Context.MODE_PRIVATE);
        // The default "false1" means the .SafeBox1 tree is used.
        fake_state = fakePrefs.getString("checkfake", "false1");
    }

    private void setupShakeListener() {
        shake_state = myapp.isShake_state();
        if (shake_state) {
            // The sensor manager and listener are created only when shaking is enabled; onResume
            // and onPause depend on the same flag.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                @Override
                public void onShake() {
                    Intent lockIntent = new Intent(AddImageToVault.this, PassWordEntry.class);
                    lockIntent.putExtra("NEED_TO_CLOSE_APP", true);
                    // CLEAR_TASK with NEW_TASK replaces the whole task, so Back cannot return to
                    // the gallery after locking.
                    lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    finish();
                    startActivity(lockIntent);
                }
            });
        }
    }

    private void setUpHomeWatcher() {

        mHomeWatcher = new HomeWatcher(this);
        // Both callbacks are empty; the watcher is started here and stopped in onDestroy.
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
    protected void onResume() {
        super.onResume();

        if (shake_state) {
            // Registered in onResume and removed in onPause, so shake detection runs only while
            // this screen is in the foreground.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause()
    {
        if (shake_state) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the screen went off while the activity was stopped, the app is sent back to the
        // password screen.
        if (!pm.isScreenOn()) {
            Intent lockIntent = new Intent(AddImageToVault.this, PassWordEntry.class);
            lockIntent.putExtra("NEED_TO_CLOSE_APP", true);
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(lockIntent);
        }

        // A stop without any result set, such as leaving through Home, writes "cleartasknew" to
        // the "finish" preferences.
        if (resultSet == 0) {
            SharedPreferences finishPrefs = getSharedPreferences("finish", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = finishPrefs.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    /**
     * Assumes the scan returned at least one folder; folder 0 fills the grid and names the switch
     * button at first.
     */
    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        this.mAlbumFolders = albumFolders;
        System.out.println("albumFolders : " + albumFolders.size());

        AlbumFolder albumFolder = albumFolders.get(0);

        for (int i = 0; i < albumFolder.getAlbumFiles().size(); i++) {
            System.out.println("albumFolder.getAlbumFiles() : " + albumFolder.getAlbumFiles().get(i).getPath());
        }

        System.out.println("Size of all video : " + albumFolder.getAlbumFiles().size());

        System.out.println("albumFolder.getName() : " + albumFolder.getName());

        btn_switch_dir.setText(albumFolder.getName());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Three columns with transparent dividers between the cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new Api21ItemDivider(Color.TRANSPARENT, 10, 10));
        System.out.println("checkedFiles.size() : " + checkedFiles.size());

        recyclerView.setAdapter(mAdapter = new Adapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Multi mode toggles the tapped file, redraws the grid and recounts the checked
                // files for the label.
                if (isLongPressed) {
                    mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(position).setChecked(!mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(position).isChecked());
                    mAdapter.notifyDataSetChanged(mAlbumFolders.get(selectedFolderPos).getAlbumFiles());
                    int selectedItemCount = 0;
                    for (int i = 0; i < mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size(); i++) {
                        if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked()) {
                            selectedItemCount = selectedItemCount + 1;
                        }
                    }
                    String selectionMessage = String.valueOf(selectedItemCount) + " of " + mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() + " selected ";
                    selectionLabel.setText(selectionMessage);
                } else {
                    // Single mode works like a radio group: tapping 2 and then 5 leaves only 5
                    // checked, and tapping 5 again unchecks it while selectedFilePos stays 5.
                    selectedFilePos = position;
                    List<AlbumFile> albumFiles = mAlbumFolders.get(selectedFolderPos).getAlbumFiles();
                    for (int k = 0; k < albumFiles.size(); k++) {
                        if (k == position) {
                            mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(k).setChecked(!mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(k).isChecked());
                        } else {
                            mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(k).setChecked(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged(mAlbumFolders.get(selectedFolderPos).getAlbumFiles());
                }
            }
        }, new OnItemLongClickListener() {
            // Long press has no effect.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // The grid starts with folder 0, which matches the initial selectedFolderPos of 0.
        mAdapter.notifyDataSetChanged(albumFolder.getAlbumFiles());

        // The selection bar is shown only after the scan, because its counter needs mAlbumFolders.
        if (isLongPressed) {
            enterMultiSelectionMode();
        } else {
            enterSingleSelectionMode();
        }
    }

    /**
     * The AlbumPresenter methods are empty, except clickFolderSwitch, which only logs.
     */
    @Override
    public void tryPreviewChecked() {

    }

    @Override
    public void tryPreviewItem(int position) {

    }

    @Override
    public void tryCheckItem(CompoundButton button, int index) {

    }

    @Override
    public void clickFolderSwitch() {
        System.out.println("clickFolderSwitch");
    }

    @Override
    public void clickCamera(View view) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void bye(){
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Leaving multi mode hides the bar and clears isLongPressed, so later taps and Select use
        // the single-mode logic; files already checked stay checked.
        if (id == R.id.selectionBack) {
            multiSelectionToolbarContainer.setVisibility(View.GONE);
            isLongPressed = false;

        }
    }


   /**
    * Copies the whole source through channels starting at position 0, then deletes the source; an
    * exception during the copy skips the delete.
    */
   private void moveFile(File source, File dest) throws IOException {
       FileChannel inChannel = null, outChannel = null;
       try {
           outChannel = new FileOutputStream(dest).getChannel();
           inChannel = new FileInputStream(source).getChannel();
           inChannel.transferTo(0, inChannel.size(), outChannel);
           // Closing the input before the delete releases the source file; the second close in
           // finally has no effect on a channel that is already closed.
           inChannel.close();
           source.delete();
       } finally {
           if (inChannel != null) {
               inChannel.close();
           }
           if (outChannel != null) {
               outChannel.close();
           }
       }
   }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onStop runs after this, so it sees resultSet as 1 and leaves the finish flag untouched.
        resultSet = 1;
        setResult(RESULT_CANCELED);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch sets resultSet before finishing, so onStop skips the finish flag.
        if (requestCode == EXTRACTED_MULTIPLE_FLAG_GALLERY && resultCode == RESULT_OK) {
            resultSet = 1;
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == EXTRACTED_SINGLE_FLAG && resultCode == RESULT_OK) {
            resultSet = 1;
            setResult(RESULT_OK);
            finish();
        } else if(requestCode==MULTI_PHOTO_DELETE_REQUEST && resultCode== RESULT_OK){
            resultSet=1;
            setResult(RESULT_OK,new Intent());
            finish();
            isSelectionInProcess=false;
        }
        else if(requestCode==MULTI_PHOTO_DELETE_REQUEST && resultCode== RESULT_CANCELED){
            resultSet=1;
            setResult(RESULT_OK,new Intent());
            finish();
            isSelectionInProcess=false;
        }
    }
}
