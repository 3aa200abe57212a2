package com.fenletia.piclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The root package's video screens, joined as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public class RootVideoScreensTest {
    /**
     * The application as YTD, whose vault root and decoy flag each test sets.
     */
    private YTD app;
    /**
     * ext is the emulated external storage root; vault is the root given to the app, under which
     * .SafeBox1 and .SafeBoxfake are made.
     */
    private File ext, vault;

    /** The device's MediaStore: one row per video file named in rows. */
    public static class Media extends ContentProvider {
        /**
         * Static so the instance Robolectric creates can read what the test added; each row gives
         * nine values in the column order of the cursor below.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection, arguments and sort order are all ignored, so any URI, such as
         * media/9, gets every row back, and an empty list gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name", "bucket_id",
                    "datetaken", "_display_name", "title", "_size", "duration"});
            for (Object[] r : rows) c.addRow(r);
            return c;
        }
        /**
         * Every URI is reported as video/mp4.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = (YTD) RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        vault = new File(ext, ".AndroidLibs/vault");
        vault.mkdirs();
        app.setMain_dir(vault);
        // "false1" keeps the screens on the normal tree .SafeBox1.
        app.setFake("false1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source gets a duration of 65000 ms, which the lists show as 00:01:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        Media.rows.clear();
        Robolectric.setupContentProvider(Media.class, "media");
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Writes 2048 zero bytes, which the lists show as 2.00 KB, and makes the folder first.
     */
    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idles after setup so the screen's posted loading has filled its list.
        idle();
        return activity;
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return start(screen, started);
    }

    /** The row views that the list's own adapter makes. */
    private static List<View> rows(ListView list) {
        List<View> views = new ArrayList<>();
        // Passing null as convertView makes a new view for each row; clicks on it reach the
        // listeners the adapter set in getView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) views.add(list.getAdapter().getView(i, null, list));
        return views;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int position(ListView list, String name) {
        List<View> views = rows(list);
        // Gives -1 when no row has the name; every row must have a folder_name view, or text()
        // fails.
        for (int i = 0; i < views.size(); i++) if (text(views.get(i), R.id.folder_name).equals(name)) return i;
        return -1;
    }

    private static void tap(ListView list, int position) {
        // Passes a freshly built row as the view and the position as the id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order that returns the first view of the type, or null if
        // there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's text field, if any, and presses its OK button. */
    private static void answer(String typed) {
        Dialog d = dialog();
        // With null the dialog is only confirmed; otherwise the first EditText in its window gets
        // the text.
        if (typed != null) find(d.getWindow().getDecorView(), EditText.class).setText(typed);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void contextItem(Activity a, ListView list, int itemId, int position) {
        // RoboMenuItem has no menu info, so this one returns the list position, with the position
        // as id, as a long press on that row would.
        a.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, position);
            }
        });
        idle();
    }

    private VideoFolderClassNew folders() {
        return start(VideoFolderClassNew.class, new Intent());
    }

    private VideoListNew listOf(String folder) {
        return start(VideoListNew.class, new Intent().putExtra("foldr", folder));
    }

    private ManageVideo manageFrom(VideoListNew list) {
        // Calls the screen's own long-click handler on row 0, which starts ManageVideo.
        list.onItemLongClick(list.listView, null, 0, 0);
        return next(list, ManageVideo.class);
    }

    /** Ticks the first video of Trip, asks to restore it and picks the folder, short of OK. */
    private ManageVideo restoreFromTripInto(String folder) {
        ManageVideo manage = manageFrom(listOf("Trip"));
        // Clicking the first row's view ticks that video.
        rows(manage.lv_manage_video).get(0).performClick();
        shadowOf(manage).clickMenuItem(R.id.item_restore);
        // Accepts the restore question, after which a dialog lists the folders to restore into.
        answer(null);
        ListView folders = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if (folder.equals(folders.getAdapter().getItem(i))) folders.performItemClick(null, i, i);
        idle();
        return manage;
    }

    /** A MediaStore that runs a step of the test while the first scan is under way. */
    public static class MediaDuringScan extends Media {
        /**
         * One-shot step, set by a test and run inside the next query.
         */
        static Runnable duringFirstQuery;

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            Runnable step = duringFirstQuery;
            // Cleared before the step runs, so queries made by the step itself go straight to the
            // rows.
            duringFirstQuery = null;
            if (step != null) step.run();
            return super.query(uri, p, s, a, o);
        }
    }

    @Test
    public void olderChainRotatedDuringScanListsEachVideoOnce() throws IOException {
        File a = file(new File(ext, "Trip"), "a.mp4");
        Media.rows.add(new Object[]{1, a.getPath(), "Trip", 1, 0, "a.mp4", "a", 2048, 1000});
        Robolectric.setupContentProvider(MediaDuringScan.class, "media");
        Intent intent = new Intent().putExtra("foldr", "Trip");
        List<AddVideoFolder> rotated = new ArrayList<>();
        // The step builds a second AddVideoFolder, as a rotation would, while the first one's scan
        // is still querying; the test checks that the second one counts a only once.
        MediaDuringScan.duringFirstQuery = () -> rotated.add(Robolectric.buildActivity(AddVideoFolder.class, intent).setup().get());
        start(AddVideoFolder.class, intent);
        View row = rows(list(rotated.get(0), R.id.Folder_list)).get(0);
        assertEquals("1 " + app.getString(R.string.video), text(row, R.id.folder_image_count));
    }

    private VideosNew pickerOf(File folder) {
        return start(VideosNew.class, new Intent().putExtra("importDirectory", "Private videos")
                .putExtra("fol", folder.getName()).putExtra("selectedDirectoryRootPath", folder.getPath()));
    }

    @Test
    public void deviceFolderOpensAgainInPicker() throws IOException {
        File trip = new File(ext, "Movies/Trip");
        file(trip, "a.mp4");
        pickerOf(trip);
        // Opening the same device folder twice must still list its one video.
        assertEquals(1, pickerOf(trip).data.size());
    }

    @Test
    public void importOfNameAlreadyInVaultKeepsPickerOpen() throws IOException {
        File a = file(new File(ext, "Movies/Trip"), "a.mp4");
        // A video of the same name is already in Private videos.
        file(new File(vault, ".SafeBox1/Videos/Private videos"), "a.mp4");
        VideosNew picker = pickerOf(a.getParentFile());
        tap(picker.videoList, 0);
        shadowOf(picker).clickMenuItem(R.id.item_import);
        idle();
        assertTrue(a.exists());
        // The import does not happen: a stays on the device and the picker stays open.
        assertFalse(picker.isFinishing());
    }

    /** Shares into the vault's only folder, Trip. */
    private VideoGalleryIntent share(Intent send) {
        // Points CURRENT_PATH's PATH at the vault, the root the share screen uses.
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", vault.getPath()).commit();
        new File(vault, ".SafeBox1/Videos/Trip").mkdirs();
        VideoGalleryIntent target = start(VideoGalleryIntent.class, send);
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return target;
    }

    @Test
    public void sharedVideoThatIsGoneIsNotReportedMoved() {
        // A row whose file was never written, so the shared video does not exist on disk.
        Media.rows.add(new Object[]{9, new File(ext, "Download/gone.mp4").getPath(), "Download", 1, 0, "gone.mp4", "gone", 2048, 1000});
        share(new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/9")));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.Video_sucessfully_moved)));
    }

    @Test
    public void sharedVideosOfUnknownTypeOrWithoutRowDoNotCrash() throws IOException {
        File shared = file(new File(ext, "Download"), "s.mp4");
        ArrayList<Uri> items = new ArrayList<>();
        items.add(Uri.fromFile(shared));
        items.add(Uri.parse("content://media/external/video/media/5"));
        VideoGalleryIntent target = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, items));
        // The file URI item is still moved into Trip, yet the success toast must not appear for
        // the batch.
        assertTrue(new File(vault, ".SafeBox1/Videos/Trip/s.mp4").exists());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.Video_sucessfully_moved)));
        assertTrue(target.isFinishing());
    }

    @Test
    public void firstStartMakesPrivateFolderAndListsCounts() throws IOException {
        file(new File(vault, ".SafeBox1/Videos/Trip"), "a.mp4");
        VideoFolderClassNew screen = folders();
        // The first start makes Private videos.
        assertTrue(new File(vault, ".SafeBox1/Videos/Private videos").isDirectory());
        List<View> rows = rows(screen.listView);
        // Two rows: Private videos and Trip.
        assertEquals(2, rows.size());
        View trip = rows.get(position(screen.listView, "Trip"));
        assertEquals("1 " + app.getString(R.string.video), text(trip, R.id.folder_image_count));
    }

    @Test
    public void createRenameAndDeleteFolder() {
        VideoFolderClassNew screen = folders();
        shadowOf(screen).clickMenuItem(R.id.newfolder);
        answer("Trip");
        assertTrue(new File(vault, ".SafeBox1/Videos/Trip").isDirectory());
        shadowOf(screen).clickMenuItem(R.id.newfolder);
        answer("Trip");
        // A second create with an existing name adds no row.
        assertEquals(2, screen.listView.getAdapter().getCount());

        // In this context menu item 1 is rename and item 2 is delete.
        contextItem(screen, screen.listView, 1, position(screen.listView, "Trip"));
        answer("Holiday");
        assertTrue(new File(vault, ".SafeBox1/Videos/Holiday").isDirectory());
        assertFalse(new File(vault, ".SafeBox1/Videos/Trip").exists());
        int holiday = position(screen.listView, "Holiday");
        assertTrue(holiday >= 0);

        contextItem(screen, screen.listView, 2, holiday);
        answer(null);
        assertFalse(new File(vault, ".SafeBox1/Videos/Holiday").exists());
        // Only Private videos is left.
        assertEquals(1, screen.listView.getAdapter().getCount());
    }

    @Test
    public void defaultFolderCannotBeRenamedOrDeleted() {
        VideoFolderClassNew screen = folders();
        // Position 0 is Private videos; renaming it shows the Root_folder_rename message instead
        // of a name field.
        contextItem(screen, screen.listView, 1, 0);
        assertEquals(app.getString(R.string.Root_folder_rename), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        contextItem(screen, screen.listView, 2, 0);
        answer(null);
        // Confirming delete on it leaves the folder in place.
        assertTrue(new File(vault, ".SafeBox1/Videos/Private videos").isDirectory());
        assertEquals(1, screen.listView.getAdapter().getCount());
    }

    @Test
    public void openFolderShowsVideosAndPlaysOne() throws IOException {
        file(new File(vault, ".SafeBox1/Videos/Trip"), "clip.mp4");
        VideoFolderClassNew screen = folders();
        tap(screen.listView, position(screen.listView, "Trip"));
        VideoListNew list = next(screen, VideoListNew.class);
        View row = rows(list.listView).get(0);
        // Idles so posted work can fill the row's size and duration.
        idle();
        assertEquals("clip.mp4", text(row, R.id.file_name1));
        // 2048 bytes gives "2.00 KB", followed by the file's extension.
        assertTrue(text(row, R.id.added_size1).endsWith("2.00 KB | mp4"));
        // 65000 ms is 1 minute 5 seconds, shown as 00:01:05.
        assertTrue(text(row, R.id.duration1).endsWith("00:01:05"));

        tap(list.listView, 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
    }

    @Test
    public void importTickedVideosFromDeviceFolder() throws IOException {
        File trip = new File(ext, "Movies/Trip");
        File a = file(trip, "a.mp4"), b = file(trip, "b.mp4");
        // Only a has a MediaStore row, yet the bucket reports 2 videos and the picker lists both,
        // so these counts are not taken from the rows alone.
        Media.rows.add(new Object[]{1, a.getPath(), "Trip", 7, 0, "a.mp4", "a", 2048, 65000});
        VideoListNew list = listOf("Private videos");
        shadowOf(list).clickMenuItem(R.id.item_video_import);
        AddVideoFolderNew buckets = next(list, AddVideoFolderNew.class);
        assertEquals("2 " + app.getString(R.string.videos), text(rows(buckets.listView).get(0), R.id.folder_image_count));
        tap(buckets.listView, 0);
        VideosNew picker = next(buckets, VideosNew.class);
        assertEquals(2, picker.data.size());

        shadowOf(picker).clickMenuItem(R.id.item_import);
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        // The picker's order is not fixed, so the index of a is looked up.
        int first = picker.data.get(0).getVideoPath().equals(a.getPath()) ? 0 : 1;
        tap(picker.videoList, first);
        shadowOf(picker).clickMenuItem(R.id.item_import);
        idle();
        assertTrue(new File(vault, ".SafeBox1/Videos/Private videos/a.mp4").exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        // The progress dialog reached 1, for the one video imported.
        assertEquals(1, ((ProgressDialog) dialog()).getProgress());
        assertTrue(picker.isFinishing());
        // Static flag that the list screen reads to reload after an import.
        assertTrue(VideosNew.import_update_list);
    }

    @Test
    public void deviceFolderOfUpperCaseVideosOpensWithoutCrash() throws IOException {
        // An upper-case name and extension must not stop the folder from opening.
        File clip = file(new File(ext, "DCIM/Cam"), "CLIP.MP4");
        Media.rows.add(new Object[]{1, clip.getPath(), "Cam", 8, 0, "CLIP.MP4", "CLIP", 2048, 1000});
        AddVideoFolderNew buckets = start(AddVideoFolderNew.class, new Intent().putExtra("foldr", "Private videos"));
        tap(buckets.listView, 0);
        Intent started = shadowOf(buckets).getNextStartedActivity();
        // The picker is given the clip's parent folder as its root path.
        assertEquals(clip.getParent(), started.getStringExtra("selectedDirectoryRootPath"));
    }

    @Test
    public void deleteSelectedVideos() throws IOException {
        File dir = new File(vault, ".SafeBox1/Videos/Trip");
        File a = file(dir, "a.mp4"), b = file(dir, "b.mp4");
        // A thumbnail named after the video plus ".jpg", in Videosthumb/Trip; it must go when its
        // video is deleted.
        File thumb = file(new File(vault, ".SafeBox1/Videosthumb/Trip"), "a.mp4.jpg");
        ManageVideo manage = manageFrom(listOf("Trip"));
        shadowOf(manage).clickMenuItem(R.id.item_delete);
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());

        List<View> rows = rows(manage.lv_manage_video);
        int ia = text(rows.get(0), R.id.file_name1).equals("a.mp4") ? 0 : 1;
        // The size line of an unticked row starts with this label.
        assertTrue(text(rows.get(ia), R.id.added_size1).startsWith("Size | Type: "));
        rows.get(ia).performClick();
        shadowOf(manage).clickMenuItem(R.id.item_delete);
        answer(null);
        assertFalse(a.exists());
        assertFalse(thumb.exists());
        assertTrue(b.exists());
        // Static flag that tells the list screen to reload.
        assertTrue(ManageVideo.restore_delete_update_list);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void restoreSelectedVideoToChosenFolder() throws IOException {
        File a = file(new File(vault, ".SafeBox1/Videos/Trip"), "a.mp4");
        new File(ext, "Restored").mkdirs();
        ManageVideo manage = restoreFromTripInto("Restored");
        // This final confirmation carries out the restore.
        answer(null);
        assertTrue(new File(ext, "Restored/a.mp4").exists());
        assertFalse(a.exists());
        assertTrue(manage.isFinishing());
        // The toast names the folder the video was restored to.
        assertEquals("Restored to: " + new File(ext, "Restored").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreToAFolderRemovedWhileChoosingKeepsTheVideoAndShowsTheError() throws IOException {
        File a = file(new File(vault, ".SafeBox1/Videos/Trip"), "a.mp4");
        new File(ext, "Restored").mkdirs();
        restoreFromTripInto("Restored");
        // The chosen folder is removed after it was picked but before OK.
        new File(ext, "Restored").delete();
        answer(null);
        // The video stays in the vault and the Error toast is shown.
        assertTrue(a.exists());
        assertEquals(app.getString(R.string.Error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderChainListsImportsAndDeletes() throws IOException {
        File trip = new File(vault, ".SafeBox1/Videos/Trip");
        File old = file(trip, "a.mp4");
        new File(vault, ".SafeBox1/Videos/Empty").mkdirs();
        // Robolectric's MediaMetadataRetriever reports 65000 ms for this path, which the older
        // list shows as 1:05.
        ShadowMediaMetadataRetriever.addMetadata(old.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        VideoFolderClass folders = start(VideoFolderClass.class, new Intent());
        new File(vault, ".SafeBox1/Videosthumb/Trip/a.mp4.jpg").delete();
        ListView gv = list(folders, R.id.Folder_list);
        // Three rows; the empty folder is listed too.
        assertEquals(3, rows(gv).size());
        tap(gv, position(gv, "Trip"));

        VideoList list = next(folders, VideoList.class);
        View row = rows(list(list, R.id.listView_video)).get(0);
        assertEquals("Duration: 1:05", text(row, R.id.duration1));
        tap(list(list, R.id.listView_video), 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

        File device = file(new File(ext, "Movies/Trip"), "a.mp4");
        // A device video with the same name as the one already in Trip.
        Media.rows.add(new Object[]{3, device.getPath(), "Trip", 7, 0, "a.mp4", "a", 2048, 65000});
        shadowOf(list).clickMenuItem(R.id.item_video_import);
        AddVideoFolder albums = next(list, AddVideoFolder.class);
        tap(list(albums, R.id.Folder_list), 0);
        Videos picker = next(albums, Videos.class);
        tap(list(picker, R.id.PhoneVideoList), 0);
        shadowOf(picker).clickMenuItem(R.id.item_import);
        idle();
        assertTrue(old.exists());
        // On a name clash the older import keeps both and gives the new copy a "pl3_" prefix.
        assertTrue(new File(trip, "pl3_a.mp4").exists());
        assertTrue(Videos.import_update_list);

        shadowOf(list).clickMenuItem(R.id.managevideo);
        ManageVideo manage = next(list, ManageVideo.class);
        // The first row is the original a.mp4, which the delete must remove.
        rows(manage.lv_manage_video).get(0).performClick();
        shadowOf(manage).clickMenuItem(R.id.item_delete);
        answer(null);
        assertFalse(old.exists());
    }

    @Test
    public void olderChainAlbumWithoutNameKeepsLaterAlbums() throws IOException {
        File a = file(new File(ext, "Movies"), "a.mp4"), b = file(new File(ext, "Trip"), "b.mp4");
        // A row with no album name before a named one: it is shown as "XYZ", and Trip still
        // follows it.
        Media.rows.add(new Object[]{1, a.getPath(), null, 1, 0, "a.mp4", "a", 2048, 1000});
        Media.rows.add(new Object[]{2, b.getPath(), "Trip", 2, 0, "b.mp4", "b", 2048, 1000});
        List<View> rows = rows(list(start(AddVideoFolder.class, new Intent().putExtra("foldr", "Trip")), R.id.Folder_list));
        assertEquals(2, rows.size());
        assertEquals("XYZ", text(rows.get(0), R.id.folder_name));
        assertEquals("Trip", text(rows.get(1), R.id.folder_name));
    }

    @Test
    public void olderChainRenamesAndDeletesFolder() throws IOException {
        File trip = new File(vault, ".SafeBox1/Videos/Trip");
        file(trip, "a.mp4");
        file(trip, "b.mp4");
        VideoFolderClass folders = start(VideoFolderClass.class, new Intent());
        // folder_name1 is set directly and stands for the folder that was long-pressed.
        folders.folder_name1 = "Trip";
        folders.onContextItemSelected(new RoboMenuItem(3));
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.editText_Folder_name1)).setText("Holiday");
        rename.findViewById(R.id.button_ok1).performClick();
        // After the rename the two lists stay the same length and no path still points into Trip.
        assertEquals(folders.folder_name.size(), folders.folder_videos_video_path.size());
        for (File f : folders.folder_videos_video_path) assertFalse(f.getPath().contains("/Trip/"));

        // The thumbnails no longer match the videos: b's is removed, and a's plus one for a
        // missing video are added, yet delete must still remove the whole thumbnail folder.
        new File(vault, ".SafeBox1/Videosthumb/Holiday/b.mp4.jpg").delete();
        file(new File(vault, ".SafeBox1/Videosthumb/Holiday"), "a.mp4.jpg");
        file(new File(vault, ".SafeBox1/Videosthumb/Holiday"), "gone.mp4.jpg");
        folders.folder_name1 = "Holiday";
        folders.onContextItemSelected(new RoboMenuItem(4));
        answer(null);
        assertFalse(new File(vault, ".SafeBox1/Videos/Holiday").exists());
        assertFalse(new File(vault, ".SafeBox1/Videosthumb/Holiday").exists());
        // Only Private videos is left.
        assertEquals(1, rows(list(folders, R.id.Folder_list)).size());

        shadowOf(folders).clickMenuItem(R.id.newfolder);
        Dialog create = dialog();
        ((EditText) create.findViewById(R.id.editText_Folder_name)).setText("New");
        create.findViewById(R.id.button_ok).performClick();
        assertTrue(new File(vault, ".SafeBox1/Videos/New").isDirectory());
        assertEquals(2, rows(list(folders, R.id.Folder_list)).size());
    }

    @Test
    public void sharedVideoLandsInChosenFolder() throws IOException {
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", vault.getPath()).commit();
        File box = new File(vault, ".SafeBox1/Videos");
        new File(box, "Private videos").mkdirs();
        new File(box, "Trip").mkdirs();
        File shared = file(new File(ext, "Download"), "s.mp4");
        Media.rows.add(new Object[]{9, shared.getPath(), "Download", 1, 0, "s.mp4", "s", 2048, 1000});
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/9"));
        // The manifest must route a shared video/mp4 to VideoGalleryIntent.
        assertEquals(VideoGalleryIntent.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        VideoGalleryIntent target = start(VideoGalleryIntent.class, send);
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        int trip = 0;
        while (!"Trip".equals(choose.getListView().getAdapter().getItem(trip))) trip++;
        choose.getListView().performItemClick(null, trip, trip);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(box, "Trip/s.mp4").exists());
        assertFalse(shared.exists());
        assertTrue(target.isFinishing());
    }

    @Test
    public void decoyModeWorksOnDecoyTree() throws IOException {
        // "true1" puts the screens on the decoy tree .SafeBoxfake.
        app.setFake("true1");
        file(new File(vault, ".SafeBoxfake/Videos/Secret"), "d.mp4");
        VideoFolderClassNew screen = folders();
        assertTrue(new File(vault, ".SafeBoxfake/Videos/Private videos").isDirectory());
        // The normal tree is never made in decoy mode.
        assertFalse(new File(vault, ".SafeBox1").exists());
        tap(screen.listView, position(screen.listView, "Secret"));
        VideoListNew list = next(screen, VideoListNew.class);
        assertEquals("d.mp4", text(rows(list.listView).get(0), R.id.file_name1));
    }

    @Test
    public void olderChainListsAndDeletesAPlainFileBesideFoldersAndVideoWithoutDuration() throws IOException {
        // A plain video file directly in Videos, beside the folders.
        File stray = file(new File(vault, ".SafeBox1/Videos"), "stray.mp4");
        file(new File(vault, ".SafeBox1/Videos/Trip"), "a.mp4");
        VideoFolderClass folders = start(VideoFolderClass.class, new Intent());
        ListView gv = list(folders, R.id.Folder_list);
        assertTrue(position(gv, "Trip") >= 0);
        // The plain file stands for the long-pressed folder, and item 4 deletes it.
        folders.folder_name1 = "stray.mp4";
        folders.onContextItemSelected(new RoboMenuItem(4));
        answer(null);
        assertFalse(stray.exists());

        VideoList list = start(VideoList.class, new Intent().putExtra("foldr", "Trip"));
        List<View> rows = rows(list(list, R.id.listView_video));
        assertEquals(1, rows.size());
        // No duration was registered for this path, so the older list shows "unknown".
        assertEquals("Duration: unknown", text(rows.get(0), R.id.duration1));
    }

    @Test
    public void foldersScreenReturnsWithoutStoragePermission() throws IOException {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission the vault cannot be listed, as when it lies below a plain file.
        app.setMain_dir(new File(file(ext, "plain"), "vault"));
        org.robolectric.android.controller.ActivityController<VideoFolderClassNew> screen =
                Robolectric.buildActivity(VideoFolderClassNew.class, new Intent()).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.settings);
        // After the settings screen the activity goes through a full pause, stop and restart; with
        // storage denied no adapter is ever set.
        screen.pause().stop().restart().start().resume();
        assertEquals(null, screen.get().listView.getAdapter());
    }
}
