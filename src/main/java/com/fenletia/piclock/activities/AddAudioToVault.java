/*
 * Lets the user pick audio files and move them into a vault folder, then return a result to the
 * caller. onCreate reads the intent and preferences, builds the views, and starts a MediaReadTask;
 * its onScanCallback fills mAlbumFolders and the three-column grid. Until that callback runs, the
 * folder button only shows a toast, and any path that indexes mAlbumFolders fails. Item taps
 * toggle the checked flag stored on each AlbumFile, and the Select menu item reads those flags to
 * copy or move the files. leftOnPurpose, the shake listener and onStop together decide whether
 * leaving the screen sends the user to PassWordEntry or records a preference flag.
 */
package com.fenletia.piclock.activities;

import android.app.Activity;
import android.app.PendingIntent;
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
import com.yanzhenjie.album.app.album.AudioFolderDialog;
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
import java.util.Collections;
import java.util.List;

/**
 * The activity implements Contract.AlbumPresenter only to satisfy the folder widget's contract;
 * selection is handled by the adapter listeners set up in onScanCallback.
 */
public class AddAudioToVault extends AppCompatActivity implements MediaReadTask.Callback, Contract.AlbumPresenter, View.OnClickListener {

    AppCompatButton btn_switch_dir;
    HomeWatcher mHomeWatcher;
    YTD myApp;
    private AudioFolderDialog mAudioFolderDialog;
    private List<AlbumFolder> mAlbumFolders;
    String moveToDirectoryName;
    LinearLayout multiSelectionToolbarContainer;
    ImageView selectionBack;
    TextView selectionLabel;
    ImageView selected;
    Toolbar toolbar;
    /**
     * True means multi-select mode: taps toggle checks freely and the count label is shown. False
     * means single-select mode, where at most one file is checked at a time.
     */
    boolean isLongPressed = false;
    /**
     * Read from the COMING_MODE extra, with 1 as the default when the extra is absent.
     */
    int comingMode = 1;
     /**
      * Index into mAlbumFolders of the folder shown in the grid; item click handlers index files
      * through it.
      */
     int selectedFolderPos = 0 ;
     /**
      * Position of the last file tapped in single-select mode; -1 means nothing has been tapped
      * yet.
      */
     int selectedFilePos = -1 ;
    // set fake vault or real
    File mainDirectory;
    String fake_state1;

    /**
     * 0 means the activity is being left without a deliberate action, so onStop records the
     * cleartasknew flag. Back, home and a finished selection set it to 1, and onRestart sets it
     * back to 0.
     */
    int leftOnPurpose = 0 ;
    private static int EXTRACTED_SINGLE_FLAG = 333;
    private static int EXTRACTED_MULTIPLE_FLAG_GALLERY = 3232;

    //moving audios
    boolean isSelectionInProcess = false ;
    Adapter mAdapter;
    /**
     * Request code for the MediaStore delete confirmation started on Android R and later;
     * onActivityResult matches on it.
     */
    public int MULTI_AUDIO_DELETE_REQUEST = 9898;
    // set shake
    boolean shake_state ;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        setContentView(R.layout.activity_add_audio_to_vault);
        // Must run before initViews and onScanCallback, since isLongPressed decides which
        // selection mode is entered once the scan finishes.
        parseComingIntent();
        setupToolbarConstants();
        initViews();
        setUpShakeListener();
        setUpHomeWatcher();




        ArrayList<AlbumFile> albumFiles;
        // The files the caller already checked; they arrive as the checked list in onScanCallback
        // and show as pre-checked in multi-select mode.
        albumFiles = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        MediaReader reader = new MediaReader(this, null, null, null, true);
        new MediaReadTask(3, albumFiles, reader, this).execute();
    }

    private void parseComingIntent() {
        // Without the extra, the screen opens in multi-select mode.
        isLongPressed = getIntent().getBooleanExtra("IS_MULTIPLE_MODE", true);
        comingMode = getIntent().getIntExtra("COMING_MODE",1);
        // Names the subfolder under Audios in the vault that selected files are written into.
        moveToDirectoryName = getIntent().getStringExtra("foldr");
    }
    private void setupToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Gallery");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void initViews() {
        myApp = (YTD) getApplicationContext();
        multiSelectionToolbarContainer = findViewById(R.id.multiSelectionToolbarContainer);
        selectionBack = findViewById(R.id.selectionBack);
        selectionBack.setOnClickListener(this);
        selectionLabel = findViewById(R.id.selectionLabel);
        selected = findViewById(R.id.selected);
        btn_switch_dir = findViewById(R.id.btn_switch_dir);
        btn_switch_dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAlbumFolders stays null until onScanCallback runs, so an early tap falls
                // through to the toast below.
                if (mAlbumFolders != null && mAlbumFolders.size() > 0){
                    System.out.println("mAlbumFolders.size() : " + mAlbumFolders.size());
                    // An empty current folder shows the no_audios toast instead of opening the
                    // dialog.
                    if (!(mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() > 0)){
                        String msg = getResources().getString(R.string.no_audios);
                        Toast toast = Toast.makeText(AddAudioToVault.this, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                    else {
                        // The dialog is built once and reused, holding the same mAlbumFolders list
                        // it was given here.
                        if (mAudioFolderDialog == null) {
                            mAudioFolderDialog = new AudioFolderDialog(AddAudioToVault.this, Widget.newDarkBuilder(AddAudioToVault.this)
                                    .title(toolbar.getTitle().toString())
                                    .build(), mAlbumFolders, new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // Switching folders only changes selectedFolderPos and the
                                    // grid contents. Checked flags stay on the AlbumFile objects,
                                    // so checks made in another folder are kept.
                                    selectedFolderPos = position;
                                    AlbumFolder folder = mAlbumFolders.get(selectedFolderPos);
                                    mAdapter.notifyDataSetChanged(folder.getAlbumFiles());
                                    btn_switch_dir.setText(folder.getName());
                                }
                            });
                        }
                        if (!mAudioFolderDialog.isShowing()) {
                            mAudioFolderDialog.show();
                        }
                    }
                }
                else {
                    String msg = getResources().getString(R.string.no_audios);
                    Toast toast = Toast.makeText(AddAudioToVault.this, msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                }

            }
        });
        // The CURRENT_PATH preference must contain PATH before this screen opens, because new
        // File(null) throws NullPointerException.
        SharedPreferences prefs = getSharedPreferences("CURRENT_PATH", MODE_PRIVATE);
        String path = prefs.getString("PATH", null);
        mainDirectory = new File(path);
        SharedPreferences fakePrefs = getSharedPreferences("FakePassword", MODE_PRIVATE);
        // The value "true1" sends files to the SafeBoxfake tree; any other value, including the
        // default "false1", sends them to SafeBox1.
        fake_state1 = fakePrefs.getString("checkfake", "false1");

    }

    private void setUpShakeListener() {
        shake_state = myApp.isShake_state();
        // The sensor manager and listener are only created when shaking is enabled; onResume and
        // onPause test the same flag before touching them.
        if (shake_state) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    // A shake finishes this screen and opens PassWordEntry as the only activity in
                    // a new task, with NEED_TO_CLOSE_APP set.
                    Intent i = new Intent(AddAudioToVault.this, PassWordEntry.class);
                    i.putExtra("NEED_TO_CLOSE_APP", true);
                    finish();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            });
        }
    }

    private void setUpHomeWatcher() {
        // Both home callbacks are empty; the watcher is started here and stopped in onDestroy.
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
    public void onClick(View v) {
        // Hiding the selection bar also switches later taps to single-select behaviour. Files
        // already checked keep their flags.
        if (v.getId() == R.id.selectionBack){
            multiSelectionToolbarContainer.setVisibility(View.GONE);
            isLongPressed = false;
        }
    }

    /**
     * Copies the whole source file to the target through FileChannel.transferTo, then deletes the
     * source. An IOException from opening or copying propagates before the delete runs. Closing
     * inputChannel a second time in finally has no effect, because closing a closed channel is a
     * no-op.
     */
    private void moveFile(File finalUriFromPath, File finalUriToPath) throws IOException {
        FileChannel outputChannel =null;
        FileChannel inputChannel = null;
        try {
            outputChannel = new FileOutputStream(finalUriToPath).getChannel();
            inputChannel = new FileInputStream(finalUriFromPath).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
            finalUriFromPath.delete();
        }

        finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }


    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        mAlbumFolders = albumFolders;
        System.out.println("albumFolders : " + albumFolders.size());
        AlbumFolder albumFolder = albumFolders.get(0);
        for (int i=0;i<albumFolder.getAlbumFiles().size();i++){
            System.out.println("albumFolder.getAlbumFiles() : " + albumFolder.getAlbumFiles().get(i).getPath());
        }
        System.out.println("Size of all audio : " + albumFolder.getAlbumFiles().size());
        System.out.println("albumFolder.getName() : " + albumFolder.getName());
        btn_switch_dir.setText(albumFolder.getName());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new Api21ItemDivider(Color.TRANSPARENT, 10, 10));
        System.out.println("checkedFiles.size() : " + checkedFiles.size());
         // The click handler reads selectedFolderPos on each tap, so it follows folder switches
         // made in the dialog.
         mAdapter = new Adapter(AddAudioToVault.this, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (isLongPressed){
                    // In multi-select mode a tap flips that file's flag, then all files in the
                    // folder are recounted. For example, two checked out of five files gives the
                    // label "2 of 5 selected ".
                    mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(position).setChecked(!mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(position).isChecked());
                    mAdapter.notifyDataSetChanged(mAlbumFolders.get(selectedFolderPos).getAlbumFiles());
                    int checkedCount = 0;
                    for (int i=0;i<mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size();i++){
                        if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked()){
                            checkedCount = checkedCount +1;
                        }
                    }
                    String data = String.valueOf(checkedCount) + " of " + mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() + " selected ";
                    selectionLabel.setText(data);
                }
                else {
                    // single selection
                    selectedFilePos = position ;
                    // In single-select mode the tapped file is toggled and every other file is
                    // unchecked. Tapping file 2 twice leaves nothing checked, but selectedFilePos
                    // stays at 2.
                    List<AlbumFile> albumFileList = mAlbumFolders.get(selectedFolderPos).getAlbumFiles();
                    for (int i=0;i<albumFileList.size();i++){
                        if (i == position){
                            mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).setChecked(!mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked());
                        }
                        else {
                            mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).setChecked(false);
                        }
                    }
                    mAdapter.notifyDataSetChanged(mAlbumFolders.get(selectedFolderPos).getAlbumFiles());
                }
            }
        }, new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(albumFolder.getAlbumFiles());
        // The mode is entered only after the adapter has its first data, because
        // enterMultiSelectionMode counts the files in the current folder.
        if (isLongPressed){
            //multiselection
            enterMultiSelectionMode();
        }
        else {
            //single selection;
            enterSingleSelectionMode();
        }
    }

    private void enterMultiSelectionMode() {
        // Counts the files already checked from the caller's list, so the label opens with, for
        // example, "3 of 10 selected".
        int checkedCount = 0;
        for (int i = 0; i < mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size(); i++) {
            if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked()) {
                checkedCount = checkedCount + 1;
            }
        }
        String data = String.valueOf(checkedCount) + " of " + mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() + " selected";
        selectionLabel.setText(data);
        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);

    }

    private void enterSingleSelectionMode() {
        // Single-select mode keeps the bar visible but hides the back arrow and the count label.
        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);
        selectionBack.setVisibility(View.INVISIBLE);
        selectionLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    protected void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // When the screen is off as this activity stops, it finishes and reopens PassWordEntry in
        // a cleared task, the same way a shake does.
        if (!powerManager.isScreenOn()) {
            Intent i = new Intent(this, PassWordEntry.class);
            i.putExtra("NEED_TO_CLOSE_APP", true);
            finish();     // Call once you redirect to another activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        // Only an exit not marked as deliberate stores cleartasknew. commit writes it
        // synchronously before onStop returns.
        if (leftOnPurpose == 0) {
            SharedPreferences settings = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("cleartasknew", true);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen clears the deliberate-exit mark, so the next unplanned stop
        // records the flag again.
        leftOnPurpose = 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marked as deliberate so that the onStop run after this back press does not store the
        // cleartasknew flag.
        leftOnPurpose = 1;
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.select:
                if (isLongPressed){
                    // The flag blocks a second Select tap while a copy or a delete confirmation is
                    // still in progress. It is cleared on completion, on an empty selection, or in
                    // onActivityResult.
                    if (!isSelectionInProcess){
                        isSelectionInProcess = true;
                        List<AlbumFile> selectedAlbumFileList = new ArrayList<>();
                        List<Uri> urisToDelete = new ArrayList<>();
                        // The checked files are collected from the first folder only, whatever
                        // folder is currently shown.
                        AlbumFolder selectedFolder = mAlbumFolders.get(0);
                        int size = selectedFolder.getAlbumFiles().size();
                        for (int i=0;i<size;i++){
                            if (selectedFolder.getAlbumFiles().get(i).isChecked()){
                                selectedAlbumFileList.add(selectedFolder.getAlbumFiles().get(i));
                                String data = selectedFolder.getAlbumFiles().get(i).getPath();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                    // Each checked file's path is matched against the DATA column
                                    // to find its MediaStore _ID. That ID is then rebuilt as an
                                    // audio content Uri, which is the form createDeleteRequest
                                    // accepts.
                                    Uri external = MediaStore.Files.getContentUri("external_primary");
                                    String[] projection = { MediaStore.Files.FileColumns._ID };
                                    Cursor cursor = getContentResolver().query(
                                            external,
                                            projection,
                                            MediaStore.Files.FileColumns.DATA + "=?",
                                            new String[]{data},
                                            null
                                    );
                                    Uri contentUri = null;
                                    if (cursor != null && cursor.moveToFirst()){
                                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                        contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), id);
                                        System.out.println("contentUri : " + contentUri);
                                    }
                                    // One entry per selected file (null when not found), so a failed copy can take its file out.
                                    urisToDelete.add(contentUri);
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }else {
                                    // Before Android Q only files found in MediaStore are added
                                    // here. This list is not used on these versions, because the
                                    // delete-request path needs Android R or later.
                                    Uri external = MediaStore.Files.getContentUri("external");
                                    String[] projection = { MediaStore.Files.FileColumns._ID };
                                    Cursor cursor = getContentResolver().query(
                                            external,
                                            projection,
                                            MediaStore.Files.FileColumns.DATA + "=?",
                                            new String[]{data},
                                            null
                                    );
                                    Uri contentUri = null;
                                    if (cursor != null && cursor.moveToFirst()){
                                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                        contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), id);
                                        System.out.println("contentUri : " + contentUri);
                                        urisToDelete.add(contentUri);
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                            }
                        }
                        if (selectedAlbumFileList.size()>0){
                            System.out.println("selectedAlbumFileList size : " + selectedAlbumFileList.size());
                            String destPath;
                            // For example, with mainDirectory at /v and moveToDirectoryName "Mix",
                            // the target is /v/SafeBox1/Audios/Mix, or /v/SafeBoxfake/Audios/Mix
                            // in the fake vault.
                            if (fake_state1.equals("true1")) {
                                destPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBoxfake" + File.separator + "Audios"+File.separator+moveToDirectoryName;
                            } else {
                                destPath = mainDirectory.getAbsolutePath() + File.separator + "SafeBox1" + File.separator + "Audios"+File.separator+moveToDirectoryName;
                            }
                            // On Android R and later the files are copied first. The originals are
                            // removed afterwards through a MediaStore delete request that the user
                            // must confirm.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                                for (int i=0;i<selectedAlbumFileList.size();i++){
                                    String uriForMove = selectedAlbumFileList.get(i).getPath();
                                    File finalUriFromPath = new File(uriForMove);
                                    // The part after the last slash becomes the target name:
                                    // "/sdcard/Music/a.mp3" gives "a.mp3". A path with no slash
                                    // gives lastIndexOf -1, so the whole path is used.
                                    String fileName = uriForMove.substring(uriForMove.lastIndexOf("/")+1, uriForMove.length());
                                    File finalUriToPath =  new File(destPath+File.separator+fileName);

                                    InputStream inputStream = null;
                                    OutputStream outputStream = null;
                                    try {
                                        inputStream = new FileInputStream(finalUriFromPath);
                                        outputStream = new FileOutputStream(finalUriToPath);
                                        // Copies in 8192-byte chunks until read returns -1 at the
                                        // end of the source.
                                        final byte[] buffer = new byte[8192];
                                        int length;
                                        while ((length = inputStream.read(buffer)) != -1) {
                                            outputStream.write(buffer, 0, length);
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        // A failed copy clears its Uri, so the original of that
                                        // file is left out of the delete request and keeps its
                                        // only copy.
                                        urisToDelete.set(i, null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        urisToDelete.set(i, null);
                                    } finally {
                                        try {
                                            if (inputStream != null) {
                                                inputStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // deleting of files that were copied;
                                urisToDelete.removeAll(Collections.singleton(null));
                                // If no original can be deleted (every copy failed or no Uri was
                                // found), the screen finishes with RESULT_OK at once and no delete
                                // dialog is shown.
                                if (urisToDelete.isEmpty()) {
                                    leftOnPurpose = 1;
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                    break;
                                }
                                PendingIntent pi = null;
                                try {
                                    // createDeleteRequest returns a PendingIntent for the system
                                    // confirmation dialog. Its outcome comes back to
                                    // onActivityResult under MULTI_AUDIO_DELETE_REQUEST, which
                                    // also clears isSelectionInProcess.
                                    pi = MediaStore.createDeleteRequest(getContentResolver(), urisToDelete);

                                    startIntentSenderForResult(pi.getIntentSender(),MULTI_AUDIO_DELETE_REQUEST, null , 0, 0, 0);

                                }
                                catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                for (int i=0;i<selectedAlbumFileList.size();i++){
                                    String uriForMove = selectedAlbumFileList.get(i).getPath();
                                    File finalUriFromPath = new File(uriForMove);
                                    String fileName = uriForMove.substring(uriForMove.lastIndexOf("/")+1, uriForMove.length());
                                    File finalUriToPath =  new File(destPath+File.separator+fileName);

                                    try{
                                        // Before Android R each file is moved directly. A failure
                                        // is only printed, and the loop continues with the next
                                        // file.
                                        moveFile(finalUriFromPath,finalUriToPath);

                                    }
                                    catch  (IOException e){
                                        e.printStackTrace();
                                    }
                                    // Scans the old source path so MediaStore updates its entry
                                    // for the file that was moved out.
                                    MediaScannerConnection.scanFile(AddAudioToVault.this, new String[]{finalUriFromPath.getAbsolutePath()}, new String[]{"audio/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {

                                        }
                                    });
                                }
                                // The caller receives RESULT_OK even if some moves failed.
                                leftOnPurpose = 1;
                                setResult(RESULT_OK, new Intent());            finish();
                                isSelectionInProcess = false;
                            }
                        }
                        else {
                            Toast toast = Toast.makeText(AddAudioToVault.this, "Please select at least one file" , Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            isSelectionInProcess = false;
                        }
                    }
                }
                else {
                    if (!isSelectionInProcess){
                        isSelectionInProcess = true;
                        // In single-select mode a toast appears only when no file has been tapped.
                        // The in-progress flag is cleared whether or not a file was picked.
                        if (selectedFilePos == -1){
                            Toast toast = Toast.makeText(AddAudioToVault.this, "Please select the file" , Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();

                        }
                            isSelectionInProcess = false;
                    }
                }

                break;
            case android.R.id.home:
                // The toolbar up arrow counts as a deliberate exit and returns RESULT_CANCELED.
                leftOnPurpose = 1;
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either extraction request code finishes this screen with RESULT_OK.
        if (requestCode == EXTRACTED_MULTIPLE_FLAG_GALLERY && resultCode == Activity.RESULT_OK){
            leftOnPurpose = 1;
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == EXTRACTED_SINGLE_FLAG && resultCode == Activity.RESULT_OK){
            leftOnPurpose = 1;
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == MULTI_AUDIO_DELETE_REQUEST && resultCode == Activity.RESULT_OK){
            leftOnPurpose = 1;
            setResult(RESULT_OK, new Intent());            finish();
            isSelectionInProcess = false;
        }
        else if (requestCode == MULTI_AUDIO_DELETE_REQUEST && resultCode == Activity.RESULT_CANCELED){
            leftOnPurpose = 1;
            setResult(RESULT_OK, new Intent());
            finish();
            isSelectionInProcess = false;

        }
    }

    /**
     * These presenter callbacks are empty, because item taps and the folder dialog go through the
     * listeners set up in initViews and onScanCallback.
     */
    @Override
    public void bye() {

    }

    @Override
    public void clickCamera(View v) {

    }

    @Override
    public void clickFolderSwitch() {

    }

    @Override
    public void complete() {

    }

    @Override
    public void tryCheckItem(CompoundButton checkView, int position) {

    }

    @Override
    public void tryPreviewChecked() {

    }

    @Override
    public void tryPreviewItem(int position) {

    }
}
