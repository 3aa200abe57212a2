/*
 * Shows the audio items from the AUDIO_LIST extra as a multiple-choice list and acts on the
 * checked ones from the options menu. Delete asks for confirmation first; restore moves the files
 * to a folder picked in FileBrowserActivity; move hands their paths to MoveAudioActivity. Delete
 * and restore set the static restore_delete_update_list flag and finish. onRestart finishes when
 * MoveAudioActivity has set its own flag. Restore reads the checked rows again when the picker
 * returns, so the selection must still be in place at that point.
 */
package com.fenletia.piclock.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenletia.piclock.R;
import com.fenletia.piclock.Utils;
import com.fenletia.piclock.dataprovider.AudioDataProvider;
import com.fenletia.utilities.FileBrowserActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one vault audio folder with a check box each: delete the checked ones, restore them to a
 * folder the user picks, or move them to another vault folder (MoveAudioActivity).
 */
public class ManageAudioActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; delete and restore set it to true, and nothing here
     * sets it back.
     */
    public static boolean restore_delete_update_list = false;
    private static final int REQUEST_PICK_DIRECTORY = 1;
    List<AudioDataProvider> data;
    String folderName;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        setContentView(R.layout.activity_manage_audio);
        data = getIntent().getParcelableArrayListExtra("AUDIO_LIST");
        folderName = getIntent().getStringExtra("foldr");
        if (folderName == null) {
            // The list's long-press sends no folder: it is the files' folder.
            folderName = new File(data.get(0).getAudioPath()).getParentFile().getName();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pic_lock));
        toolbar.setSubtitle(folderName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        List<String> names = new ArrayList<>();
        for (AudioDataProvider audio : data) {
            names.add(audio.getAudioName());
        }
        listView = findViewById(R.id.listView_manage_audio);
        // Multiple-choice mode is what lets getCheckedItemPositions report the ticks that
        // checkedPaths reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    /**
     * Maps checked rows back to data, relying on the rows being built in data's order; e.g. rows 0
     * and 2 checked give the paths of data items 0 and 2.
     */
    private ArrayList<String> checkedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < data.size(); i++) {
            // Rows never touched read as false, so they are skipped along with unchecked ones.
            if (checked.get(i)) {
                paths.add(data.get(i).getAudioPath());
            }
        }
        return paths;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manage_audio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Every action below needs a selection, so the check runs before the switch, after the
        // home case, which needs none.
        final ArrayList<String> paths = checkedPaths();
        if (paths.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.select_one), Toast.LENGTH_SHORT).show();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.item_delete:
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.Conform))
                        .setMessage(getResources().getString(R.string.Are_u_sure))
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The paths were captured when the menu was tapped, so the files
                                // deleted are those checked then, and only once the confirm button
                                // is pressed.
                                for (String path : paths) {
                                    new File(path).delete();
                                }
                                restore_delete_update_list = true;
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .show();
                break;
            case R.id.item_restore:
                Intent pickIntent = new Intent(this, FileBrowserActivity.class);
                pickIntent.setAction("com.appfry.socialvideos.activity.SELECT_DIRECTORY_ACTION");
                // The picker opens at the external storage root and returns its choice under the
                // directoryPathRet extra that onActivityResult reads.
                pickIntent.putExtra("com.appfry.socialvideos.activity.directoryPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                startActivityForResult(pickIntent, REQUEST_PICK_DIRECTORY);
                break;
            case R.id.item_move:
                Intent moveIntent = new Intent(this, MoveAudioActivity.class);
                moveIntent.putStringArrayListExtra("SELECTED_AUDIO_LIST", paths);
                moveIntent.putExtra("FROM_FOLDER_NAME", folderName);
                // Passes the ads switch along unchanged, defaulting to false when this screen
                // received none.
                moveIntent.putExtra("SWITCH_ADS", getIntent().getBooleanExtra("SWITCH_ADS", false));
                startActivity(moveIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Any other result, such as a cancelled pick, leaves the files and the screen as they are.
        if (requestCode == REQUEST_PICK_DIRECTORY && resultCode == RESULT_OK) {
            String dirPath = result.getStringExtra("com.appfry.socialvideos.activity.directoryPathRet");
            ArrayList<String> restored = new ArrayList<>();
            for (String path : checkedPaths()) {
                // Keeps each file's name in the chosen folder, e.g. a.mp3 restored to /Music
                // becomes /Music/a.mp3.
                File target = new File(dirPath, new File(path).getName());
                try {
                    // A failed move shows its error and the loop goes on with the next file, so
                    // only moved files reach the scan list.
                    FileUtils.moveFile(new File(path), target);
                    restored.add(target.getAbsolutePath());
                } catch (IOException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // Tells the media scanner about the new locations so that other media apps can see the
            // restored files.
            MediaScannerConnection.scanFile(this, restored.toArray(new String[0]), null, null);
            restore_delete_update_list = true;
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from MoveAudioActivity after a move: this list is stale, the audio list reloads.
        if (MoveAudioActivity.move_audio_update_list) {
            finish();
        }
    }
}
