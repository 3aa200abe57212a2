/*
 * Robolectric tests that drive the video folder screen, the shared-video import screen and the
 * video and document move screens against real files in a "vault" directory on emulated external
 * storage. setUp points both the stored path preference and the app's main directory at that vault
 * and makes AsyncTask work run inline. Helpers start a screen and drain the main looper, build
 * list rows through the adapter, fill in the latest MaterialDialog and fake context-menu picks.
 * Each test then checks files on disk, rendered rows and the latest toast. Shared items come from
 * the nested provider, with one stream supplier registered on the shadow resolver for each URI.
 */
package com.fenletia.piclock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.piclock.R;
import com.fenletia.piclock.VideoListNew;
import com.fenletia.piclock.YTD;

import org.apache.commons.io.FileUtils;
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
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The androidx video screens and the document mover, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndDocumentScreensTest {
    private YTD app;
    /**
     * Videos live under the hidden ".SafeBox1/Videos" and documents under "SafeBox1/Documents"
     * without the dot; tests build expected paths from these, so both must match where the screens
     * write.
     */
    private File vault, videos, docs;

    /** Another app's shared files: content://shared/NAME, typed by its extension. */
    public static class Shared extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Gives ".jpg" names "image/jpeg" and every other name "video/" plus the text after its
         * last dot, so "b.webm" becomes "video/webm". A name with no dot yields "video/" plus the
         * whole name, because lastIndexOf returns -1.
         */
        @Override public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            return name.endsWith(".jpg") ? "image/jpeg" : "video/" + name.substring(name.lastIndexOf('.') + 1);
        }
        /**
         * Only getType matters here; stream contents come from the suppliers that share registers
         * on the shadow resolver, so these stubs return null or zero.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = (YTD) RuntimeEnvironment.getApplication();
        vault = new File(Environment.getExternalStorageDirectory(), "vault");
        videos = new File(vault, ".SafeBox1/Videos");
        docs = new File(vault, "SafeBox1/Documents");
        // The vault is stored under "CURRENT_PATH"/"PATH" and also set as the main directory, so
        // both settings name the same root.
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", vault.getPath()).commit();
        app.setMain_dir(vault);
        // The permission is granted on the shadow application before any screen starts, so each
        // screen sees it from its first create.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Running AsyncTask work on the calling thread means a click followed by idle() has
        // finished its copies or moves before the assertions read the disk.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Creates missing parent directories and writes the file's own name as its content, so a moved
     * or imported file can be identified by what it holds, as with "b.webm" in the import test.
     */
    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs anything those steps posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "name: count label" of each row that the list's own adapter makes. */
    private static List<String> rows(ListView list) {
        // Each row is built fresh with a null convertView, so the text reflects the adapter's
        // current data rather than what is on screen; for example a folder "Trip" holding one
        // video gives "Trip: 1 video".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.folder_name) + ": " + text(row, R.id.folder_image_count));
        }
        return rows;
    }

    private static void clickRow(ListView list, int position) {
        // Clicks the row view itself rather than calling performItemClick on the list, so it only
        // acts when the adapter sets a click listener on the row.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    /** Types name into the shown MaterialDialog's field and presses its positive button. */
    private static void answer(int field, String name) {
        // The latest dialog is looked up on each call, so
        // createsAFolderAndRefusesBlankOrSlashNames can answer three times after one menu press.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(field)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private VideoFolderClassNew folders() {
        return start(VideoFolderClassNew.class, new Intent());
    }

    private static ListView list(VideoFolderClassNew screen) {
        return screen.findViewById(R.id.Folder_list);
    }

    private static void context(VideoFolderClassNew screen, int item, int position) {
        // The overridden menu info carries the row position as both position and id, with no
        // target view; in these tests item 1 leads to the rename dialog and item 2 to the delete
        // confirmation.
        screen.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        idle();
    }

    @Test
    public void listsFoldersByCountAndMakesPrivateVideosOnFirstStart() throws IOException {
        file(new File(videos, "Trip"), "a.mp4");
        VideoFolderClassNew screen = folders();
        assertTrue(new File(videos, "Private videos").isDirectory());
        assertEquals(Arrays.asList("Trip: 1 video", "Private videos: 0 videos"), rows(list(screen)));
    }

    @Test
    public void decoyModeListsTheDecoyTree() {
        // The value "true1" under "checkfake" makes the screen build its default folder in
        // ".SafeBoxfake" and leave the real video tree without one.
        app.getSharedPreferences("FakePassword", 0).edit().putString("checkfake", "true1").commit();
        folders();
        assertTrue(new File(vault, ".SafeBoxfake/Videos/Private videos").isDirectory());
        assertFalse(new File(videos, "Private videos").exists());
    }

    @Test
    public void createsAFolderAndRefusesBlankOrSlashNames() {
        VideoFolderClassNew screen = folders();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.newfolder));
        answer(R.id.editText_Folder_name, "");
        assertEquals(app.getString(R.string.blank_folder), toast());
        answer(R.id.editText_Folder_name, "a/b");
        assertEquals(app.getString(R.string.folder_not) + "/", toast());
        assertFalse(new File(videos, "a").exists());
        answer(R.id.editText_Folder_name, "Holiday");
        assertTrue(new File(videos, "Holiday").isDirectory());
        assertEquals("Holiday: 0 videos", rows(list(screen)).get(1));
    }

    @Test
    public void renamesPrivateVideosForGood() throws IOException {
        file(new File(videos, "Private videos"), "a.mp4");
        VideoFolderClassNew screen = folders();
        context(screen, 1, 0);
        answer(R.id.editText_Folder_name1, "Mine");
        assertTrue(new File(videos, "Mine/a.mp4").isFile());
        assertEquals(Arrays.asList("Mine: 1 video"), rows(list(screen)));
        assertEquals(Arrays.asList("Mine: 1 video"), rows(list(folders())));
    }

    @Test
    public void deletesAFolderWithItsVideos() throws IOException {
        file(new File(videos, "Trip"), "a.mp4");
        VideoFolderClassNew screen = folders();
        context(screen, 2, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(videos, "Trip").exists());
        assertEquals(Arrays.asList("Private videos: 0 videos"), rows(list(screen)));
    }

    @Test
    public void sortsAsThePanelShows() throws IOException {
        file(new File(videos, "b"), "1.mp4");
        file(new File(videos, "b"), "2.mp4");
        file(new File(videos, "c"), "1.mp4");
        new File(videos, "a").mkdirs();
        VideoFolderClassNew screen = folders();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.item_sort));
        screen.findViewById(R.id.applySorting).performClick();
        assertEquals(Arrays.asList("b: 2 videos", "c: 1 video"), rows(list(screen)).subList(0, 2));
        screen.findViewById(R.id.folderNameRB).performClick();
        screen.findViewById(R.id.ascendingRB).performClick();
        screen.findViewById(R.id.applySorting).performClick();
        assertEquals(Arrays.asList("a: 0 videos", "b: 2 videos", "c: 1 video", "Private videos: 0 videos"), rows(list(folders())));
    }

    @Test
    public void opensAFolderInTheVideoList() throws IOException {
        file(new File(videos, "Trip"), "a.mp4");
        VideoFolderClassNew screen = folders();
        // This goes through the list's item click listener; the started intent is then fed to a
        // real VideoListNew, which must find the one video in Trip from that intent alone.
        list(screen).performItemClick(null, 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoListNew.class.getName(), started.getComponent().getClassName());
        VideoListNew videoList = start(VideoListNew.class, started);
        assertEquals(1, ((ListView) videoList.findViewById(R.id.listView_video)).getAdapter().getCount());
    }

    private VideoGalleryImportActivity share(String... names) {
        Robolectric.setupContentProvider(Shared.class, "shared");
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            uris.add(Uri.parse("content://shared/" + name));
            // The supplier for each URI returns the name's own bytes, matching what file() would
            // write, so an imported copy can be checked by its content.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uris.get(uris.size() - 1), () -> new ByteArrayInputStream(name.getBytes()));
        }
        return start(VideoGalleryImportActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("video/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
    }

    @Test
    public void importsSharedVideosIntoTheChosenFolder() throws IOException {
        new File(videos, "Trip").mkdirs();
        // Three items are shared but the gallery shows two: "c.jpg" is typed "image/jpeg" by the
        // provider, while "a.mp4" and "b.webm" are typed as video. Trip is the first directory row
        // and ticking its checkbox selects it as the target.
        VideoGalleryImportActivity screen = share("a.mp4", "b.webm", "c.jpg");
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.galleryRV)).getAdapter().getItemCount());
        RecyclerView directories = screen.findViewById(R.id.directoryRV);
        RecyclerView.ViewHolder row = directories.getAdapter().createViewHolder(directories, 0);
        directories.getAdapter().bindViewHolder(row, 0);
        assertEquals("Trip", text(row.itemView, R.id.folderName));
        row.itemView.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.importBtn).performClick();
        idle();
        String[] names = new File(videos, "Trip").list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].endsWith("_.mp4") && names[1].endsWith("_.webm"));
        // After sorting, the second name is the webm copy; its content "b.webm" shows the bytes
        // came from the registered supplier. The screen then shows the success toast and starts
        // PassWordEntry.
        assertEquals("b.webm", FileUtils.readFileToString(new File(videos, "Trip/" + names[1]), "UTF-8"));
        assertEquals(app.getString(R.string.video_move_toast_msg), toast());
        assertEquals(PassWordEntry.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importWithoutAFolderSaysSo() {
        // With no directory checkbox ticked, import shows no_directory_selected and the screen
        // keeps running.
        VideoGalleryImportActivity screen = share("a.mp4");
        screen.findViewById(R.id.importBtn).performClick();
        idle();
        assertEquals(app.getString(R.string.no_directory_selected), toast());
        assertFalse(screen.isFinishing());
    }

    private MoveVideoActivity moveVideos() throws IOException {
        // Selects a.mp4 and b.mp4 in "Private videos" and puts c.mp4 in Trip so there is one other
        // target folder; the header must quote the source folder name.
        ArrayList<String> selected = new ArrayList<>(Arrays.asList(
                file(new File(videos, "Private videos"), "a.mp4").getPath(),
                file(new File(videos, "Private videos"), "b.mp4").getPath()));
        file(new File(videos, "Trip"), "c.mp4");
        MoveVideoActivity screen = start(MoveVideoActivity.class, new Intent()
                .putStringArrayListExtra("SELECTED_VIDEO_LIST", selected).putExtra("FROM_FOLDER_NAME", "Private videos"));
        assertEquals("' Private videos ' " + app.getString(R.string.Folder), text(screen.getWindow().getDecorView(), R.id.move_from_folder_name));
        return screen;
    }

    @Test
    public void movesVideosIntoAnotherFolder() throws IOException {
        MoveVideoActivity screen = moveVideos();
        ListView list = screen.findViewById(R.id.listView_folder);
        // Row 0 is a "Create Folder" entry and the source folder is not offered, so Trip is row 1.
        assertEquals(Arrays.asList("Create Folder: 0 videos", "Trip: 1 video"), rows(list));
        clickRow(list, 1);
        assertTrue(new File(videos, "Trip/a.mp4").isFile() && new File(videos, "Trip/b.mp4").isFile());
        assertFalse(new File(videos, "Private videos/a.mp4").exists());
        // A full move sets the static move_video_update_list flag, finishes the screen and shows
        // the success toast.
        assertTrue(MoveVideoActivity.move_video_update_list && screen.isFinishing());
        assertEquals(app.getString(R.string.video_move_toast_msg), toast());
    }

    @Test
    public void movesVideosIntoACreatedFolder() throws IOException {
        MoveVideoActivity screen = moveVideos();
        ListView list = screen.findViewById(R.id.listView_folder);
        // Row 0 opens the new-folder dialog; the created folder is appended as row 2 after Trip,
        // and clicking it moves both videos there.
        clickRow(list, 0);
        answer(R.id.editText_Folder_name, "New");
        assertEquals("New: 0 videos", rows(list).get(2));
        clickRow(list, 2);
        assertTrue(new File(videos, "New/a.mp4").isFile() && new File(videos, "New/b.mp4").isFile());
    }

    private MoveDocumentActivity moveDocuments() throws IOException {
        ArrayList<String> selected = new ArrayList<>(Arrays.asList(
                file(new File(docs, "Work"), "a.pdf").getPath(), file(new File(docs, "Work"), "b.txt").getPath()));
        file(new File(docs, "Home"), "c.csv");
        MoveDocumentActivity screen = start(MoveDocumentActivity.class, new Intent()
                .putStringArrayListExtra("SELECTED_DOCUMENT_LIST", selected).putExtra("FROM_FOLDER_NAME", "Work"));
        ImageView icon = screen.findViewById(R.id.folderImage);
        // The first selected document is a.pdf, and the screen shows the doc_pdf icon for it.
        assertEquals(R.drawable.doc_pdf, shadowOf(icon.getDrawable()).getCreatedFromResId());
        return screen;
    }

    @Test
    public void movesDocumentsIntoAnotherFolder() throws IOException {
        MoveDocumentActivity screen = moveDocuments();
        ListView list = screen.findViewById(R.id.listView_folder);
        assertEquals(Arrays.asList("Create Folder: 0 documents", "Home: 1 document"), rows(list));
        clickRow(list, 1);
        assertTrue(new File(docs, "Home/a.pdf").isFile() && new File(docs, "Home/b.txt").isFile());
        assertTrue(MoveDocumentActivity.move_document_update_list && screen.isFinishing());
        assertEquals(app.getString(R.string.document_move_toast_msg), toast());
    }

    @Test
    public void movesDocumentsIntoACreatedFolder() throws IOException {
        MoveDocumentActivity screen = moveDocuments();
        ListView list = screen.findViewById(R.id.listView_folder);
        clickRow(list, 0);
        answer(R.id.editText_Folder_name, "Taxes");
        clickRow(list, 2);
        assertTrue(new File(docs, "Taxes/a.pdf").isFile() && new File(docs, "Taxes/b.txt").isFile());
        assertFalse(new File(docs, "Work/a.pdf").exists());
    }

    @Test
    public void videosDirectoryMissingListsNoFolders() {
        // With this flag set no default folder is made on start, and since setUp creates no video
        // directory the list is empty.
        app.getSharedPreferences("DEFAULT_FOLDER_VIDEO", 0).edit().putBoolean("RENAMED_DELETED_MAIN", true).commit();
        assertEquals(0, list(folders()).getAdapter().getCount());
    }

    @Test
    public void sharedItemOfUnknownTypeIsSkipped() {
        VideoGalleryImportActivity screen = start(VideoGalleryImportActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(vault, "clip"))));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.galleryRV)).getAdapter().getItemCount());
    }

    @Test
    public void importThatCannotReadTheSharedVideoShowsNoSuccess() {
        new File(videos, "Trip").mkdirs();
        Robolectric.setupContentProvider(Shared.class, "shared");
        // No stream supplier is registered for "gone.mp4", so the import has no content to copy,
        // and the success toast must not appear.
        VideoGalleryImportActivity screen = start(VideoGalleryImportActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared/gone.mp4")));
        RecyclerView directories = screen.findViewById(R.id.directoryRV);
        RecyclerView.ViewHolder row = directories.getAdapter().createViewHolder(directories, 0);
        directories.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.importBtn).performClick();
        idle();
        assertFalse(app.getString(R.string.video_move_toast_msg).equals(toast()));
    }

    @Test
    public void videoMoveWithAFileLeftBehindShowsNoSuccess() throws IOException {
        MoveVideoActivity screen = moveVideos();
        // Trip already holds a b.mp4 when the move runs: a.mp4 is moved, the source b.mp4 stays in
        // place and no success toast is shown.
        file(new File(videos, "Trip"), "b.mp4");
        clickRow(screen.findViewById(R.id.listView_folder), 1);
        assertTrue(new File(videos, "Trip/a.mp4").isFile() && new File(videos, "Private videos/b.mp4").isFile());
        assertFalse(app.getString(R.string.video_move_toast_msg).equals(toast()));
    }

    @Test
    public void documentMoveWithAFileLeftBehindShowsNoSuccess() throws IOException {
        MoveDocumentActivity screen = moveDocuments();
        // Home already holds a b.txt: a.pdf is moved, Work still has its b.txt and no success
        // toast is shown.
        file(new File(docs, "Home"), "b.txt");
        clickRow(screen.findViewById(R.id.listView_folder), 1);
        assertTrue(new File(docs, "Home/a.pdf").isFile() && new File(docs, "Work/b.txt").isFile());
        assertFalse(app.getString(R.string.document_move_toast_msg).equals(toast()));
    }
}
