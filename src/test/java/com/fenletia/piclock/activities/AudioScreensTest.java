/*
 * Drives the audio vault screens end to end under Robolectric: the folder list, a folder's file
 * list, recording, import from the device media store, and the manage, move, delete and restore
 * flows. Each test writes real files under the app's files directory at SafeBox1/Audios and starts
 * screens with Robolectric.buildActivity. It then follows the intents each screen starts into the
 * next one, through next or receiveResult. setUp points the CURRENT_PATH preference at the files
 * directory, grants the audio permissions, runs AsyncTasks inline and resets two static update
 * flags. FakeMediaStore answers media queries and records delete requests through static fields
 * that the tests set and read back.
 */
package com.fenletia.piclock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.piclock.R;
import com.fenletia.piclock.dataprovider.AudioFolderDataProvider;
import com.yanzhenjie.album.app.album.AudioFolderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;

/**
 * The Robolectric runner simulates activities, dialogs, toasts and the main looper inside the JVM,
 * so screens can be built and clicked directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {
    private Application app;
    /**
     * Vault root that every folder in these tests is made under. The assertions expect each screen
     * to read and write here, which is the CURRENT_PATH value plus SafeBox1/Audios.
     */
    private File audios;

    /** The device's media store: its audio files, and the delete request the import makes. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Paths the provider reports, one row each. A listing query uses the row index as the id
         * column, while a lookup by path returns index + 1. The field is static, so it keeps its
         * value across tests until a test reassigns it.
         */
        static List<String> device = new ArrayList<>();
        /**
         * Uris taken from the most recent call. Each call replaces the list, and it stays null
         * until the first call.
         */
        static List<Uri> deleteRequest;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two query shapes. With no selection args, it returns one row per device path,
         * holding the path, the parent folder name, audio/mpeg, the index, 10 and 1000 in that
         * order. With args, only the path equal to args[0] matches, and it returns one column
         * holding index + 1. MatrixCursor rejects rows whose length differs from the projection,
         * so callers must ask for six and one columns respectively.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < device.size(); i++) {
                String path = device.get(i);
                if (args == null) {
                    cursor.addRow(new Object[]{path, new File(path).getParentFile().getName(), "audio/mpeg", i, 10L, 1000L});
                } else if (args[0].equals(path)) {
                    cursor.addRow(new Object[]{i + 1});
                }
            }
            return cursor;
        }

        /**
         * Treats any call as the delete request. It copies every uri from the clip_data ClipData
         * into deleteRequest and returns an immutable PendingIntent under result. If extras lack
         * clip_data, clip is null and the loop throws.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ClipData clip = extras.getParcelable("clip_data");
            deleteRequest = new ArrayList<>();
            for (int i = 0; i < clip.getItemCount(); i++) {
                deleteRequest.add(clip.getItemAt(i).getUri());
            }
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        /**
         * The remaining provider operations return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets the vault root to the app's files directory, which is why audios is built from
        // getFilesDir. commit writes synchronously before any screen starts.
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", app.getFilesDir().getPath()).commit();
        audios = new File(app.getFilesDir(), "SafeBox1/Audios");
        // Both permissions are granted, so the permission checks for reading media audio and
        // recording pass with no request.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.RECORD_AUDIO");
        // AsyncTasks now run on the calling thread when executed, so loading and file work finish
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static flags outlive a test. Resetting them stops one test's move or delete from
        // satisfying another test's assertion.
        MoveAudioActivity.move_audio_update_list = false;
        ManageAudioActivity.restore_delete_update_list = false;
    }

    /**
     * Creates dir if needed and writes three bytes to the named file. It then sets the
     * last-modified time in milliseconds and returns the file.
     */
    private File audio(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Runs every task queued on the paused main looper, such as results that clicks and background
     * work post back.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the view at exactly 1000 by 2000 pixels so a RecyclerView creates its
     * child views. Before this, getChildCount is 0 and getChildAt returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /**
     * Types text into the edit field of the latest MaterialDialog and presses its positive button.
     * An editId of 0 skips typing, for confirm-only dialogs such as delete. The cast fails if the
     * latest dialog is of another kind.
     */
    private static void answer(int editId, String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (editId != 0) {
            ((EditText) dialog.getCustomView().findViewById(editId)).setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Builds a menu item whose menu info names position as both the row and the id, with a null
     * target view. onContextItemSelected therefore acts on that row as if it had been
     * long-pressed.
     */
    private static RoboMenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /**
     * Folder names in list order, so a whole list can be compared at once.
     */
    private static List<String> names(List<AudioFolderDataProvider> rows) {
        List<String> names = new ArrayList<>();
        for (AudioFolderDataProvider row : rows) {
            names.add(row.getFolderName());
        }
        return names;
    }

    /**
     * Opens the file list for folder, passing it under the foldr extra, and runs the full create,
     * start and resume lifecycle.
     */
    private AudioListActivity list(String folder) {
        Intent intent = new Intent(app, AudioListActivity.class).putExtra("foldr", folder);
        return Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();
    }

    /**
     * Takes the last intent that from started, checks that it targets type, and launches type with
     * that intent so its extras arrive as in the app. If nothing was started, the intent is null
     * and the call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void folderScreenListsCountsAndOpensAFolder() throws IOException {
        // Music holds one file and Empty holds none. With count descending, Music is first and its
        // count uses the singular form, 1 audio.
        audio(new File(audios, "Music"), "a.mp3", 1000);
        new File(audios, "Empty").mkdirs();
        AudioFolderActivity folders = Robolectric.buildActivity(AudioFolderActivity.class).setup().get();

        // by count, descending: the default order; the default folder is made
        assertEquals("Music", folders.data.get(0).getFolderName());
        assertTrue(names(folders.data).contains("Private audios"));
        View row = folders.listView.getAdapter().getView(0, null, folders.listView);
        assertEquals("1 audio", ((TextView) row.findViewById(R.id.folder_image_count)).getText().toString());

        // Clicking row 0 must start the list screen with the folder name under the foldr extra.
        folders.listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(folders).getNextStartedActivity();
        assertEquals(AudioListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Music", open.getStringExtra("foldr"));
    }

    @Test
    public void folderScreenCreatesRenamesAndDeletesFolders() {
        // Three names go through the new-folder dialog. The empty name and the name with a slash
        // are refused with toasts, and the second toast ends with the slash. Talks is created on
        // disk.
        AudioFolderActivity folders = Robolectric.buildActivity(AudioFolderActivity.class).setup().get();
        shadowOf(folders).clickMenuItem(R.id.newfolder);
        answer(R.id.editText_Folder_name, "");
        assertEquals(app.getString(R.string.blank_folder), ShadowToast.getTextOfLatestToast());
        answer(R.id.editText_Folder_name, "a/b");
        assertEquals(app.getString(R.string.folder_not) + "/", ShadowToast.getTextOfLatestToast());
        answer(R.id.editText_Folder_name, "Talks");
        assertTrue(new File(audios, "Talks").isDirectory());
        // Two rows remain: Talks and the default Private audios that the screen made on load.
        assertEquals(2, folders.data.size());

        int privateRow = names(folders.data).indexOf("Private audios");
        // Context item 1 renames. Renaming the default folder records RENAMED_DELETED_MAIN in the
        // DEFAULT_FOLDER_AUDIO preferences.
        folders.onContextItemSelected(contextItem(1, privateRow));
        answer(R.id.editText_Folder_name1, "Songs");
        assertTrue(new File(audios, "Songs").isDirectory());
        assertFalse(new File(audios, "Private audios").exists());
        assertTrue(app.getSharedPreferences("DEFAULT_FOLDER_AUDIO", 0).getBoolean("RENAMED_DELETED_MAIN", false));

        int talksRow = names(folders.data).indexOf("Talks");
        // Context item 2 deletes, and answer(0, null) only confirms. Songs ends as the only row,
        // so the renamed default folder is not recreated.
        folders.onContextItemSelected(contextItem(2, talksRow));
        answer(0, null);
        assertFalse(new File(audios, "Talks").exists());
        assertEquals(List.of("Songs"), names(folders.data));
    }

    @Test
    public void sortPanelAppliesWhatItShows() throws IOException {
        // b holds two files and A holds one. Count descending therefore gives b, A, then the empty
        // default folder.
        audio(new File(audios, "b"), "1.mp3", 1000);
        audio(new File(audios, "b"), "2.mp3", 1000);
        audio(new File(audios, "A"), "1.mp3", 1000);
        AudioFolderActivity folders = Robolectric.buildActivity(AudioFolderActivity.class).setup().get();
        List<String> byCount = List.of("b", "A", "Private audios");
        assertEquals(byCount, names(folders.data));

        // Apply without a change keeps what the panel shows: count, descending
        shadowOf(folders).clickMenuItem(R.id.item_sort);
        folders.applySorting.performClick();
        assertEquals(byCount, names(folders.data));

        // Name ascending must give A, b, Private audios, which is case-insensitive order. Plain
        // String order would put Private audios before b, because uppercase letters sort first.
        // The choice is saved as IS_FILE_NAME_SELECTED in SHORTING_AUDIO_PREF.
        folders.radioGroupCriteria.check(R.id.folderNameRB);
        folders.radioGroupOrder.check(R.id.ascendingRB);
        folders.applySorting.performClick();
        assertEquals(List.of("A", "b", "Private audios"), names(folders.data));
        assertTrue(app.getSharedPreferences("SHORTING_AUDIO_PREF", 0).getBoolean("IS_FILE_NAME_SELECTED", false));
    }

    @Test
    public void listShowsFilesInListAndGridAndPlaysOne() throws IOException {
        // Two files give two list rows. Because the folder is not empty, the empty-state image is
        // invisible.
        File music = new File(audios, "Music");
        audio(music, "old.mp3", 1000);
        audio(music, "new.wav", 2000);
        AudioListActivity list = list("Music");
        assertEquals(2, list.listView.getAdapter().getCount());
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("old.mp3", ((TextView) row.findViewById(R.id.file_name1)).getText().toString());
        assertEquals(View.INVISIBLE, list.imageView.getVisibility());

        // swapView shows the grid with the same two items, hides the list, and saves GRID_LIST as
        // true in GRID_LIST_PREF.
        shadowOf(list).clickMenuItem(R.id.swapView);
        assertEquals(View.VISIBLE, list.videoRecyclerView.getVisibility());
        assertEquals(View.INVISIBLE, list.listView.getVisibility());
        assertEquals(2, list.videoRecyclerView.getAdapter().getItemCount());
        assertTrue(app.getSharedPreferences("GRID_LIST_PREF", 0).getBoolean("GRID_LIST", false));

        // Clicking position 1 asks the recorder for a result, with new.wav's path under filePath
        // and play set to true.
        list.listView.performItemClick(row, 1, 1);
        Intent play = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AudioRecorderActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(music, "new.wav").getPath(), play.getStringExtra("filePath"));
        assertTrue(play.getBooleanExtra("play", false));
    }

    @Test
    public void recordingLandsInTheFolder() {
        // In an empty folder the empty-state image is visible, and manageAudio only shows a toast
        // asking for at least one audio.
        new File(audios, "Music").mkdirs();
        AudioListActivity list = list("Music");
        assertEquals(View.VISIBLE, list.imageView.getVisibility());
        shadowOf(list).clickMenuItem(R.id.manageAudio);
        assertEquals(app.getString(R.string.select_one_audio_at_least), ShadowToast.getTextOfLatestToast());

        // The record button starts the recorder for a path directly inside Music. The recorder is
        // then driven through the children of its content view and must return RESULT_OK with the
        // file written.
        list.recordAudioBtn.performClick();
        Intent record = shadowOf(list).getNextStartedActivityForResult().intent;
        File target = new File(record.getStringExtra("filePath"));
        assertEquals(new File(audios, "Music"), target.getParentFile());
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, record).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick(); // Record
        screen.getChildAt(2).performClick(); // Save
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(target.exists());

        // Handing RESULT_OK back to the list reloads it, so the new recording is the only row.
        shadowOf(list).receiveResult(record, Activity.RESULT_OK, null);
        assertEquals(1, list.data.size());
        assertEquals(target.getName(), list.data.get(0).getAudioName());
    }

    @Test
    public void importMovesTheTickedDeviceFilesIntoTheFolder() throws IOException {
        // The device reports three paths. song.mp3 exists, gone.mp3 is never written, and
        // other.mp3 is in a Download folder.
        File device = new File(app.getCacheDir(), "device");
        File song = audio(new File(device, "Music"), "song.mp3", 1000);
        FakeMediaStore.device = List.of(song.getPath(), new File(device, "Music/gone.mp3").getPath(),
                audio(new File(device, "Download"), "other.mp3", 1000).getPath());
        // Registering under the media authority routes the screens' media queries and delete call
        // to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        new File(audios, "Music").mkdirs();
        AudioListActivity list = list("Music");
        // The import menu starts the picker for a result, and the picker is built from that same
        // intent.
        shadowOf(list).clickMenuItem(R.id.item_audio_import);
        Intent importIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddAudioToVault picker = Robolectric.buildActivity(AddAudioToVault.class, importIntent).setup().get();

        // btn_switch_dir opens the bucket dialog. Each bucket row is checked for a cover, and the
        // one whose title ends in a space then Music is clicked. idle lets the switch apply.
        picker.btn_switch_dir.performClick();
        RecyclerView buckets = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content_list);
        layout(buckets);
        for (int i = 0; i < buckets.getChildCount(); i++) {
            View bucket = buckets.getChildAt(i);
            // the cover pinned at the id the adapter hard-codes
            assertNotNull(((ImageView) bucket.findViewById(R.id.iv_gallery_preview_image)).getDrawable());
            if (((TextView) bucket.findViewById(R.id.tv_gallery_preview_title)).getText().toString().endsWith(" Music")) {
                bucket.performClick();
            }
        }
        idle();
        assertEquals("Music", picker.btn_switch_dir.getText().toString());
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        layout(grid);
        // The Music bucket holds song.mp3 and gone.mp3. The grid is laid out again before the
        // second click so its child at 1 exists.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        layout(grid);
        grid.getChildAt(1).performClick();
        assertEquals("2 of 2 selected", picker.selectionLabel.getText().toString().trim());

        // the file that could not be copied stays on the device: only the copied one is queued for deletion
        shadowOf(picker).clickMenuItem(R.id.select);
        // id 1 in the delete request is song.mp3's index 0 plus 1, as FakeMediaStore.query returns
        // for a lookup by path.
        File moved = new File(audios, "Music/song.mp3");
        assertTrue(moved.exists());
        assertEquals(List.of(Uri.parse("content://media/external/audio/media/1")), FakeMediaStore.deleteRequest);
        // Confirming the delete request with RESULT_OK must finish the picker with RESULT_OK.
        picker.onActivityResult(picker.MULTI_AUDIO_DELETE_REQUEST, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The result reloads the list with song.mp3 first.
        shadowOf(list).receiveResult(importIntent, Activity.RESULT_OK, null);
        assertEquals("song.mp3", list.data.get(0).getAudioName());
    }

    @Test
    public void manageFromLongPressMovesTheCheckedFileToAnotherFolder() throws IOException {
        // a.mp3 is written at 1000 and b.mp3 at 2000. Other is an empty target folder.
        File kept = audio(new File(audios, "Music"), "a.mp3", 1000);
        File song = audio(new File(audios, "Music"), "b.mp3", 2000);
        new File(audios, "Other").mkdirs();
        AudioListActivity list = list("Music");
        // A long press on row 0 opens manage for the same folder. Move with nothing checked only
        // shows the select-one toast.
        list.onItemLongClick(list.listView, null, 0, 0);
        ManageAudioActivity manage = next(list, ManageAudioActivity.class);
        assertEquals("Music", manage.folderName);

        shadowOf(manage).clickMenuItem(R.id.item_move);
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        // Checking row 1 and moving passes only b.mp3's path to the move screen.
        manage.listView.performItemClick(null, 1, 1);
        shadowOf(manage).clickMenuItem(R.id.item_move);
        MoveAudioActivity move = next(manage, MoveAudioActivity.class);
        assertEquals(List.of(song.getPath()), move.audioData);

        // Clicking the Other row moves b.mp3 there and leaves a.mp3. It also sets the static
        // update flag and finishes the screen.
        int other = names(move.audioFolderList).indexOf("Other");
        move.listView_folder.getAdapter().getView(other, null, move.listView_folder).performClick();
        assertTrue(new File(audios, "Other/b.mp3").exists());
        assertTrue(kept.exists());
        assertTrue(MoveAudioActivity.move_audio_update_list);
        assertTrue(move.isFinishing());
    }

    @Test
    public void moveIntoANewFolderAndFailureWhenNothingMoved() throws IOException {
        // Taken already holds a b.mp3, so moving b.mp3 there cannot succeed. The move screen also
        // leaves the source folder Music out of its list.
        File song = audio(new File(audios, "Music"), "b.mp3", 1000);
        audio(new File(audios, "Taken"), "b.mp3", 1000);
        Intent intent = new Intent(app, MoveAudioActivity.class)
                .putStringArrayListExtra("SELECTED_AUDIO_LIST", new ArrayList<>(List.of(song.getPath())))
                .putExtra("FROM_FOLDER_NAME", "Music");
        MoveAudioActivity move = Robolectric.buildActivity(MoveAudioActivity.class, intent).setup().get();
        assertFalse(names(move.audioFolderList).contains("Music"));

        int taken = names(move.audioFolderList).indexOf("Taken");
        move.listView_folder.getAdapter().getView(taken, null, move.listView_folder).performClick();
        // A failed move shows the failure toast, keeps the screen open and leaves the flag false.
        assertEquals(app.getString(R.string.audio_move_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(move.isFinishing());
        assertFalse(MoveAudioActivity.move_audio_update_list);

        // Row 0 opens the new-folder dialog. Fresh is appended as the last row, and choosing it
        // moves the file and finishes.
        move.listView_folder.getAdapter().getView(0, null, move.listView_folder).performClick();
        answer(R.id.editText_Folder_name, "Fresh");
        int fresh = move.audioFolderList.size() - 1;
        assertEquals("Fresh", move.audioFolderList.get(fresh).getFolderName());
        move.listView_folder.getAdapter().getView(fresh, null, move.listView_folder).performClick();
        assertTrue(new File(audios, "Fresh/b.mp3").exists());
        assertTrue(move.isFinishing());
    }

    @Test
    public void manageDeletesAndRestoresTheCheckedFiles() throws IOException {
        // a.mp3 is deleted in the first pass, and b.mp3 is restored in the second.
        File gone = audio(new File(audios, "Music"), "a.mp3", 1000);
        File back = audio(new File(audios, "Music"), "b.mp3", 2000);
        AudioListActivity list = list("Music");

        shadowOf(list).clickMenuItem(R.id.manageAudio);
        ManageAudioActivity manage = next(list, ManageAudioActivity.class);
        // Row 0 is checked. Deleting needs the AlertDialog's positive button, then idle for the
        // background delete to post its result.
        manage.listView.performItemClick(null, 0, 0);
        shadowOf(manage).clickMenuItem(R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(gone.exists());
        assertTrue(ManageAudioActivity.restore_delete_update_list);
        assertTrue(manage.isFinishing());
        list.onRestart(); // back on the list, it reloads
        assertEquals(1, list.data.size());

        // b.mp3 is now the only file, at row 0. Restore starts a directory picker for a result.
        shadowOf(list).clickMenuItem(R.id.manageAudio);
        manage = next(list, ManageAudioActivity.class);
        manage.listView.performItemClick(null, 0, 0);
        shadowOf(manage).clickMenuItem(R.id.item_restore);
        Intent pick = shadowOf(manage).getNextStartedActivityForResult().intent;
        File restoreDir = new File(app.getCacheDir(), "Restored");
        restoreDir.mkdirs();
        // The reply names the chosen directory under the directory-path extra. The file must land
        // there and leave the vault, so it is moved, not copied.
        shadowOf(manage).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("com.appfry.socialvideos.activity.directoryPathRet", restoreDir.getPath()));
        assertTrue(new File(restoreDir, "b.mp3").exists());
        assertFalse(back.exists());
        assertTrue(manage.isFinishing());
    }

    @Test
    public void listOfAMissingFolderOpensEmpty() {
        // A folder that does not exist opens with no rows and shows the empty-state image.
        AudioListActivity list = list("Gone");
        assertEquals(0, list.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.imageView.getVisibility());
    }

    @Test
    public void moveWithAFileLeftBehindShowsNoSuccess() throws IOException {
        // a.mp3 and b.mp3 both go to Taken, which already holds a b.mp3.
        File song = audio(new File(audios, "Music"), "a.mp3", 1000);
        File kept = audio(new File(audios, "Music"), "b.mp3", 1000);
        audio(new File(audios, "Taken"), "b.mp3", 1000);
        Intent intent = new Intent(app, MoveAudioActivity.class)
                .putStringArrayListExtra("SELECTED_AUDIO_LIST", new ArrayList<>(List.of(song.getPath(), kept.getPath())))
                .putExtra("FROM_FOLDER_NAME", "Music");
        MoveAudioActivity move = Robolectric.buildActivity(MoveAudioActivity.class, intent).setup().get();
        int taken = names(move.audioFolderList).indexOf("Taken");
        move.listView_folder.getAdapter().getView(taken, null, move.listView_folder).performClick();
        // a.mp3 moves but b.mp3 stays in Music. The update flag is set because something moved,
        // yet the success toast is not the latest one shown.
        assertTrue(new File(audios, "Taken/a.mp3").exists());
        assertTrue(kept.exists());
        assertTrue(MoveAudioActivity.move_audio_update_list);
        assertFalse(app.getString(R.string.audio_move_toast_msg).equals(ShadowToast.getTextOfLatestToast()));
    }
}
