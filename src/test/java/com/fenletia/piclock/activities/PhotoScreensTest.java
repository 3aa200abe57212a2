/*
 * Drives the photo vault screens under Robolectric: the folder list with create, rename, delete
 * and sort, the move screen, the full-screen pager with slideshow, delete, restore and share, the
 * camera screen and the gallery import. Photos are real files on simulated external storage under
 * vault/.SafeBox1/Photos. setUp points both the CURRENT_PATH preference and the YTD application's
 * main directory at vault. Tests open screens with start, confirm dialogs with ok, and read list
 * rows back through rows. Two content providers, Docs and Media, answer the document-tree and
 * media-store calls through static fields that each test sets before registering them.
 */
package com.fenletia.piclock.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.piclock.AddPicFolder;
import com.fenletia.piclock.MainActivity;
import com.fenletia.piclock.ManagePic;
import com.fenletia.piclock.R;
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
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Robolectric simulates the screens, dialogs, toasts, storage volumes and looper time these tests
 * drive.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {
    /**
     * The cast means the test application must be YTD. ext is the simulated external storage root,
     * and photos is the vault's photo root beneath it.
     */
    private YTD app;
    private File ext, photos;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps the roots of the first test's storage folders in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection. If the library renames
        // it, setUp throws.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The application object is fetched after the cache is cleared, and every later path hangs
        // off ext.
        app = (YTD) RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        File root = new File(ext, "vault");
        photos = new File(root, ".SafeBox1/Photos");
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", root.getPath()).commit();
        app.setMain_dir(root); // as the home screen sets it from CURRENT_PATH
        // Only READ_MEDIA_IMAGES is granted here. The permission test denies it again before
        // opening its screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // AsyncTasks run inline so folder and gallery loading finish during setup. One test
        // installs an executor that drops tasks instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Writes name as the file's UTF-8 text, creating parent folders as needed. A copy can later be
     * identified by reading its text back. time is the last-modified time in milliseconds.
     */
    private static File file(File dir, String name, long time) throws IOException {
        File f = new File(dir, name);
        FileUtils.writeStringToFile(f, name, "UTF-8");
        f.setLastModified(time);
        return f;
    }

    /**
     * Points the given intent at screen, changing it in place, and runs the full lifecycle before
     * returning the activity.
     */
    private <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(app, screen)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the latest dialog, which may be a MaterialDialog or an
     * AppCompat AlertDialog. It then runs the queued main-looper work so results posted by the
     * click are in place. Any other dialog type fails the cast.
     */
    private static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof MaterialDialog) ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick();
        else ((AlertDialog) d).getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Binds a fresh row view for each adapter position and reads its folder_name text. The result
     * reflects what the adapter shows, including action rows such as Create Folder.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.folder_name)).getText().toString());
        }
        return names;
    }

    /**
     * Calls the long-click listener directly at the index of the named row. A name that is not
     * shown gives index -1.
     */
    private static void longPress(ListView list, String row) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows(list).indexOf(row), 0);
    }

    /**
     * Zoo gets two photos and Mid one, then the folder screen opens. The screen adds Default
     * Folder, so there are three rows.
     */
    private FolderClass folders() throws IOException {
        file(new File(photos, "Zoo"), "1.jpg", 1000);
        file(new File(photos, "Zoo"), "2.jpg", 2000);
        file(new File(photos, "Mid"), "1.jpg", 1000);
        return start(FolderClass.class, new Intent());
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.Folder_list);
    }

    @Test
    public void listFoldersByPhotoCount() throws IOException {
        // Rows are ordered by photo count, descending, with the empty default last. Zoo's count
        // reads 2 followed by the localized word for photos.
        ListView list = list(folders());
        assertEquals(Arrays.asList("Zoo", "Mid", "Default Folder"), rows(list));
        View zoo = list.getAdapter().getView(0, null, list);
        assertEquals("2 " + app.getString(R.string.photos), ((TextView) zoo.findViewById(R.id.folder_image_count)).getText());
    }

    @Test
    public void createFolderRefusesEmptyNamesAndSlashes() throws IOException {
        FolderClass screen = folders();
        String[] names = {"", "a/b", "Trips"};
        String[] toasts = {app.getString(R.string.blank_folder), app.getString(R.string.folder_not) + "/", null};
        for (int i = 0; i < names.length; i++) {
            ShadowToast.reset();
            shadowOf(screen).clickMenuItem(R.id.item_folder);
            screen.et_name.setText(names[i]);
            ok();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(4, photos.list().length);
        assertTrue(rows(list(screen)).contains("Trips"));
    }

    /** The user answers the screen's last permission request. */
    private void answer(Activity screen, int result) {
        // A permission request appears as an activity started for a result. The reply carries the
        // framework's requested-names and results extras, so the screen sees READ_MEDIA_IMAGES as
        // granted or denied by result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_MEDIA_IMAGES})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void createFolderAfterGrantingStorageMakesTheTypedOne() throws IOException {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FolderClass screen = folders();
        answer(screen, PackageManager.PERMISSION_DENIED);
        shadowOf(screen).clickMenuItem(R.id.item_folder);
        screen.et_name.setText("Trips");
        ok();
        // Once the second answer grants access, the typed name must be used: Trips is created and
        // no folder named null appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(new File(photos, "Trips").isDirectory());
        assertFalse(new File(photos, "null").exists());
    }

    @Test
    public void renameFolder() throws IOException {
        FolderClass screen = folders();
        longPress(list(screen), "Zoo");
        screen.onContextItemSelected(new RoboMenuItem(3));
        screen.et_name2.setText("Park");
        ok();
        assertTrue(new File(photos, "Park/2.jpg").exists());
        assertFalse(new File(photos, "Zoo").exists());
        assertTrue(rows(list(screen)).contains("Park"));
    }

    @Test
    public void deleteFolderAndTheDefaultFolderStaysDeleted() throws IOException {
        FolderClass screen = folders();
        for (String name : new String[]{"Zoo", "Default Folder"}) {
            longPress(list(screen), name);
            screen.onContextItemSelected(new RoboMenuItem(4));
            ok();
        }
        assertEquals(Arrays.asList("Mid"), rows(list(screen)));
        assertEquals(Arrays.asList("Mid"), rows(list(start(FolderClass.class, new Intent()))));
    }

    @Test
    public void sortKeepsTheSavedOrderUntilChanged() throws IOException {
        FolderClass screen = folders();
        shadowOf(screen).clickMenuItem(R.id.item_sort);
        screen.findViewById(R.id.applySorting).performClick();
        assertEquals(Arrays.asList("Zoo", "Mid", "Default Folder"), rows(list(screen)));
        shadowOf(screen).clickMenuItem(R.id.item_sort);
        screen.findViewById(R.id.folderNameRB).performClick();
        screen.findViewById(R.id.ascendingRB).performClick();
        screen.findViewById(R.id.applySorting).performClick();
        assertEquals(Arrays.asList("Default Folder", "Mid", "Zoo"), rows(list(screen)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.filerView).getVisibility());
    }

    /**
     * Checks that the last started intent targets screen and returns it without launching. If
     * nothing started, it fails with a null pointer.
     */
    private static Intent next(Activity from, Class<?> screen) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        return sent;
    }

    @Test
    public void openFolderShowsItsPhotosInTheGrid() throws IOException {
        FolderClass screen = folders();
        list(screen).performItemClick(null, 0, 0);
        MainActivity grid = Robolectric.buildActivity(MainActivity.class, next(screen, MainActivity.class)).setup().get();
        assertEquals(2, ((AbsListView) grid.findViewById(R.id.gridView_my_pic)).getAdapter().getCount());
    }

    @Test
    public void importStartsTheAlbumListForTheDefaultFolder() throws IOException {
        FolderClass screen = folders();
        shadowOf(screen).clickMenuItem(R.id.item_import);
        assertEquals("Default Folder", next(screen, AddPicFolder.class).getStringExtra("foldr_name"));
    }

    @Test
    public void moveSelectedPhotosIntoANewFolder() throws IOException {
        ManagePic.item_click_move.clear();
        ManagePic.item_click_move.add(file(new File(photos, "Zoo"), "1.jpg", 1000).getPath());
        ManagePic.item_click_move.add(file(new File(photos, "Zoo"), "2.jpg", 2000).getPath());
        new File(photos, "Mid").mkdirs();
        ImageMove screen = start(ImageMove.class, new Intent().putExtra("foldr_name", "Zoo"));
        // The target list leaves out the source folder Zoo and ends with the Create Folder row,
        // here at position 1.
        ListView list = screen.findViewById(R.id.listView_folder);
        assertEquals(Arrays.asList("Mid", app.getString(R.string.Create_Folder)), rows(list));
        list.performItemClick(null, 1, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("New");
        ok();
        // New is chosen as the target after it is created. Zoo is emptied, the static list is
        // cleared and the screen finishes.
        list.performItemClick(null, rows(list).indexOf("New"), 0);
        assertEquals(2, new File(photos, "New").list().length);
        assertEquals(0, new File(photos, "Zoo").list().length);
        assertTrue(ManagePic.item_click_move.isEmpty());
        assertTrue(screen.isFinishing());
    }

    /**
     * Zoo gets 0.jpg, 1.jpg and 2.jpg with times 1000, 2000 and 3000 ms. play asks the pager to
     * start the slideshow.
     */
    private ImagePagerActivity pager(boolean play) throws IOException {
        for (int i = 0; i < 3; i++) file(new File(photos, "Zoo"), i + ".jpg", 1000 * (i + 1));
        return start(ImagePagerActivity.class, new Intent().putExtra("folder", "Zoo").putExtra("play", play));
    }

    private static ViewPager pages(Activity screen) {
        return screen.findViewById(R.id.pager);
    }

    @Test
    public void pagerSwipesNewestFirstAndSteps() throws IOException {
        ImagePagerActivity screen = pager(false);
        assertEquals(Arrays.asList("2.jpg", "1.jpg", "0.jpg"), screen.image_path.stream().map(p -> new File(p).getName()).toList());
        ViewPager pager = pages(screen);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(1, pages(screen).getCurrentItem());
        screen.findViewById(R.id.button_forword).performClick();
        assertEquals(2, pages(screen).getCurrentItem());
        screen.findViewById(R.id.button_previous).performClick();
        screen.findViewById(R.id.button_previous).performClick();
        assertEquals(0, pages(screen).getCurrentItem());
    }

    @Test
    public void slideshowAdvancesEveryTwoSecondsUntilStopped() throws IOException {
        ImagePagerActivity screen = pager(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pages(screen).getCurrentItem());
        screen.findViewById(R.id.slideplay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pages(screen).getCurrentItem());
    }

    @Test
    public void deletePhotoFromThePager() throws IOException {
        ImagePagerActivity screen = pager(false);
        screen.findViewById(R.id.button_delete).performClick();
        ok();
        assertFalse(new File(photos, "Zoo/2.jpg").exists());
        assertEquals(2, pages(screen).getAdapter().getCount());
    }

    /**
     * Base for both providers: every CRUD call returns null or 0, so a subclass overrides only
     * what it serves.
     */
    public abstract static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A document tree the user picks: documents are files in `dir`. */
    public static class Docs extends Provider {
        /**
         * Set by the test before registration. It is static because Robolectric creates the
         * provider instance itself.
         */
        static File dir;
        /**
         * The tree uri that the test returns as the user's pick from the document picker.
         */
        static final Uri TREE = Uri.parse("content://docs/tree/primary%3ARestored");

        /**
         * Answers document creation with a uri under TREE whose document id is the requested
         * _display_name, so 2.jpg becomes a document with id 2.jpg.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(TREE, extras.getString("_display_name")));
            return out;
        }

        /**
         * Resolves a document to dir plus its document id, so writes to a created document land in
         * dir/2.jpg. The mode string becomes descriptor flags.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void restorePhotoToAPickedFolder() throws IOException {
        // Restored is the folder behind TREE. Docs is registered under docs, and a primary
        // emulated volume rooted at ext is added to StorageManager.
        Docs.dir = new File(ext, "Restored");
        Docs.dir.mkdirs();
        Robolectric.setupContentProvider(Docs.class, "docs");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", ext, "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build());
        ImagePagerActivity screen = pager(false);
        // Restore on page 0 is confirmed and starts ACTION_OPEN_DOCUMENT_TREE. Replying with TREE
        // must move 2.jpg: its text appears in Restored, the vault file is gone, and two pages
        // remain.
        screen.findViewById(R.id.button_restore).performClick();
        ok();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Docs.TREE));
        assertEquals("2.jpg", FileUtils.readFileToString(new File(Docs.dir, "2.jpg"), "UTF-8"));
        assertFalse(new File(photos, "Zoo/2.jpg").exists());
        assertEquals(2, pages(screen).getAdapter().getCount());
    }

    @Test
    public void openPhotoInAnotherApp() throws IOException {
        ImagePagerActivity screen = pager(false);
        screen.findViewById(R.id.button_share).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("2.jpg", new String(app.getContentResolver().openInputStream(sent.getData()).readAllBytes()));
    }

    @Test
    public void takenPhotoLandsInTheFolder() throws IOException {
        // The camera screen asks for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri. The test
        // writes shot through that uri, as a camera app would, then returns RESULT_OK.
        AndroidCamera screen = start(AndroidCamera.class, new Intent().putExtra("foldr_name", "Zoo"));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(out, "w")) {
            new FileOutputStream(fd.getFileDescriptor()).write("shot".getBytes());
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Exactly one file in Zoo holds shot, the saved toast shows and the screen finishes.
        File[] shots = new File(photos, "Zoo").listFiles();
        assertEquals(1, shots.length);
        assertEquals("shot", FileUtils.readFileToString(shots[0], "UTF-8"));
        assertEquals(app.getString(R.string.Image_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** The device's media store: the photos in `files`; the id of each is its index + 1. */
    public static class Media extends Provider {
        static List<File> files = new ArrayList<>();
        /**
         * Extras of the most recent call. One test sets it to null first, to detect that no call
         * arrived.
         */
        static Bundle deleteRequest;

        /**
         * Fills each row column by column from the projection. _id is index + 1, _data is the
         * path, bucket_display_name is the parent folder's name, mime_type is image/jpeg, and any
         * other column is 0. With args, only the file whose path equals args[0] is returned; for
         * example s1.jpg gets _id 3.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : files) {
                if (args != null && !args[0].equals(f.getPath())) continue;
                Object[] row = new Object[projection.length];
                for (int k = 0; k < row.length; k++) {
                    String column = projection[k];
                    row[k] = column.equals("_id") ? files.indexOf(f) + 1 : column.equals("_data") ? f.getPath()
                            : column.equals("bucket_display_name") ? f.getParentFile().getName()
                            : column.equals("mime_type") ? "image/jpeg" : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Keeps the request's extras and returns a PendingIntent under result. The test expects
         * the screen to send it with request code 8989.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            deleteRequest = extras;
            Bundle out = new Bundle();
            out.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("delete"), PendingIntent.FLAG_IMMUTABLE));
            return out;
        }
    }

    /**
     * Creates three device photos, two in DCIM/Camera and one in Pictures/Screenshots. It
     * registers Media under media and opens the import screen for Zoo, with multiple passed as
     * IS_MULTIPLE_MODE.
     */
    private AddImageToVault gallery(boolean multiple) throws IOException {
        Media.files = Arrays.asList(file(new File(ext, "DCIM/Camera"), "c1.jpg", 0), file(new File(ext, "DCIM/Camera"), "c2.jpg", 0),
                file(new File(ext, "Pictures/Screenshots"), "s1.jpg", 0));
        Robolectric.setupContentProvider(Media.class, "media");
        new File(photos, "Zoo").mkdirs();
        return start(AddImageToVault.class, new Intent().putExtra("foldr_name", "Zoo").putExtra("IS_MULTIPLE_MODE", multiple));
    }

    /**
     * Measures with unspecified specs and lays out at 1000 by 2000 so a holder exists for
     * position. A position that is not laid out gives a null holder and throws.
     */
    private static View item(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void importSeveralPhotosFromAnotherAlbum() throws IOException {
        // The grid starts with all three photos. Picking the Camera album renames the switch
        // button to Camera.
        AddImageToVault screen = gallery(true);
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        screen.findViewById(R.id.btn_switch_dir).performClick();
        idle();
        RecyclerView albums = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content_list);
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            View row = item(albums, i);
            if (((TextView) row.findViewById(R.id.tv_gallery_preview_title)).getText().toString().contains("Camera")) row.performClick();
        }
        assertEquals("Camera", ((TextView) screen.findViewById(R.id.btn_switch_dir)).getText());
        // Both Camera photos are ticked, and the label keeps a trailing space. Select copies
        // c1.jpg and c2.jpg into Zoo and asks to delete two items under request code 8989.
        // Confirming with RESULT_OK finishes the screen with RESULT_OK.
        item(grid, 0).performClick();
        item(grid, 1).performClick();
        assertEquals("2 of 2 selected ", ((TextView) screen.findViewById(R.id.selectionLabel)).getText());
        shadowOf(screen).clickMenuItem(R.id.select);
        assertEquals(Arrays.asList("c1.jpg", "c2.jpg"), Arrays.asList(new File(photos, "Zoo").list()).stream().sorted().toList());
        assertEquals(2, ((ClipData) Media.deleteRequest.getParcelable("clip_data")).getItemCount());
        assertEquals(8989, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        screen.onActivityResult(8989, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void singleModeImportsOnlyThePickedPhoto() throws IOException {
        // Select with nothing picked shows a toast. In single mode, picking position 0 and then 2
        // leaves one choice: one file is copied and one item is requested for deletion.
        AddImageToVault screen = gallery(false);
        shadowOf(screen).clickMenuItem(R.id.select);
        assertEquals("Please select the file", ShadowToast.getTextOfLatestToast());
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        item(grid, 0).performClick();
        item(grid, 2).performClick();
        shadowOf(screen).clickMenuItem(R.id.select);
        assertEquals(1, new File(photos, "Zoo").list().length);
        assertEquals(1, ((ClipData) Media.deleteRequest.getParcelable("clip_data")).getItemCount());
    }

    @Test
    public void cancelledCameraClosesTheScreen() {
        AndroidCamera screen = start(AndroidCamera.class, new Intent().putExtra("foldr_name", "Zoo"));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void selectBeforeTheGalleryIsReadAsksForAFile() {
        // Tasks are dropped, so no photo is ever read. Select then asks for at least one file
        // rather than a specific one.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AddImageToVault screen = start(AddImageToVault.class, new Intent().putExtra("foldr_name", "Zoo"));
        shadowOf(screen).clickMenuItem(R.id.select);
        assertEquals("Please select at least one file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importThatCannotCopyKeepsTheOriginals() throws IOException {
        // Zoo is deleted after the screen opens, so the copy cannot land. No delete request is
        // made and the screen stays open.
        Media.deleteRequest = null;
        AddImageToVault screen = gallery(true);
        new File(photos, "Zoo").delete();
        item(screen.findViewById(R.id.recycler_view), 0).performClick();
        shadowOf(screen).clickMenuItem(R.id.select);
        assertTrue(Media.deleteRequest == null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void moveThatCannotCopyKeepsThePhotoAndClaimsNoSuccess() throws IOException {
        // Mid is removed after the target list is built, so the move into it fails. The photo
        // stays and no toast is shown.
        ManagePic.item_click_move.clear();
        File photo = file(new File(photos, "Zoo"), "1.jpg", 1000);
        ManagePic.item_click_move.add(photo.getPath());
        new File(photos, "Mid").mkdirs();
        ImageMove screen = start(ImageMove.class, new Intent().putExtra("foldr_name", "Zoo"));
        new File(photos, "Mid").delete();
        ListView list = screen.findViewById(R.id.listView_folder);
        list.performItemClick(null, rows(list).indexOf("Mid"), 0);
        assertTrue(photo.exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void restoreThatCannotMoveKeepsThePhoto() throws IOException {
        ImagePagerActivity screen = pager(false);
        // The result names a directory that does not exist. 2.jpg stays, all three pages remain,
        // and the directory error toast shows.
        screen.onActivityResult(screen.REQUEST_PICK_DIRECTORY, Activity.RESULT_OK, new Intent()
                .putExtra("com.appfry.socialvideos.activity.directoryPathRet", new File(ext, "Gone").getPath()));
        assertTrue(new File(photos, "Zoo/2.jpg").exists());
        assertEquals(3, pages(screen).getAdapter().getCount());
        assertEquals(app.getString(R.string.error_directory_choose), ShadowToast.getTextOfLatestToast());
    }
}
