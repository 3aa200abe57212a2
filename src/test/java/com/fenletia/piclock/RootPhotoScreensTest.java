/*
 * Robolectric tests that drive the photo vault's screens end to end, with real files on the
 * emulated storage. Each test writes files under the app's files folder or external storage,
 * starts a screen, clicks its menu items, list rows and dialogs, and then checks the files on
 * disk, the toasts and the next started screen. setUp points the vault root at the files folder,
 * makes AsyncTasks run inline and clears static state that outlives one test. next() starts the
 * screen with the very intent the previous screen sent, so extras pass from screen to screen as
 * they do in the program. confirm() and typeAndOk() act on the latest dialog, so each must come
 * after the action that opened that dialog.
 */
package com.fenletia.piclock;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.fenletia.utilities.FileBrowserActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each test gets a new application object, but static fields live on between tests, which is why
 * setUp clears the static ones these screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class RootPhotoScreensTest {
    /**
     * The application cast to YTD, whose vault root (main dir) and decoy flag the screens read.
     */
    private YTD app;
    /**
     * ext is the emulated external storage root, where device files and restore targets live;
     * photos is the normal, non-decoy Photos tree of the vault.
     */
    private File ext, photos;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The cast only works because the test application is a YTD.
        app = (YTD) RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        // The vault root that the lock screen stores: the app's files folder on current Android.
        app.setMain_dir(app.getFilesDir());
        // Stores the same root under the PATH key of the CURRENT_PATH preferences, so code that
        // reads either source gets the same folder.
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", app.getFilesDir().getPath()).commit();
        // ".SafeBox1" is the normal tree; the decoy test checks that ".SafeBoxfake" is used
        // instead and that this one is never made.
        photos = new File(app.getMain_dir(), ".SafeBox1/Photos");
        // With both permissions granted, the screens' permission checks pass and no request dialog
        // gets in the way of the dialogs the tests click.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // Every AsyncTask now runs its work on the calling thread as soon as it is executed, so a
        // move or delete has finished when the click returns and the test can check the disk at
        // once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // item_click_move is static and outlives the activities; without this a selection left by
        // one test would be moved by the next.
        ManagePic.item_click_move.clear();
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is made accessible and read with get(null); once it
        // is emptied, the next getUriForFile builds its roots from this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Creates any missing parent folders and writes the file's own name as its content, so each
     * test file is non-empty and different from the others.
     */
    private static File file(File dir, String name) throws IOException {
        File f = new File(dir, name);
        FileUtils.writeStringToFile(f, name, "UTF-8");
        return f;
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its lists are
        // filled when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that `from` started last, started with the intent it sent. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call sees
        // a later one or null.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        return start(screen, sent);
    }

    /**
     * Runs everything queued on the main looper, such as posted list updates and dialog callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        // Idles after the click because the button handlers may post work, such as list refreshes,
        // that the assertions depend on.
        idle();
    }

    /**
     * Labels of the adapter's rows in order; each row is built fresh by getView, and a row with no
     * folder_name view is taken to be a TextView itself, as in the browser's and dialogs' lists.
     */
    private static List<String> rows(AbsListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.folder_name);
            names.add(name != null ? name.getText().toString() : ((TextView) row).getText().toString());
        }
        return names;
    }

    private static void click(AbsListView list, String row) {
        // Looks the position up by label because the order of rows follows the directory listing,
        // which the tests do not fix.
        list.performItemClick(null, rows(list).indexOf(row), 0);
        idle();
    }

    /**
     * edit and ok are view ids inside the latest dialog; when the name is refused the dialog stays
     * up, so a second call can retype into it.
     */
    private void typeAndOk(String name, int edit, int ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(edit)).setText(name);
        d.findViewById(ok).performClick();
    }

    private FolderClass folders() {
        // A null intent is enough because the folder screen reads the vault root from the
        // application.
        return start(FolderClass.class, null);
    }

    private static ListView list(Activity a) {
        // Folder_list is the list id on both FolderClass and AddPicFolder.
        return a.findViewById(R.id.Folder_list);
    }

    /** ManagePic on the folder's photos with the first photo checked. */
    private ManagePic manageWithFirstChecked(File folder) {
        // Turns the bare names from list() into full paths for the "pic_path" extra; list() has no
        // fixed order, so the first photo is whichever name comes first.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(folder.list()));
        paths.replaceAll(n -> new File(folder, n).getPath());
        ManagePic manage = start(ManagePic.class, new Intent(app, ManagePic.class)
                .putStringArrayListExtra("pic_path", paths).putExtra("foldr_name", folder.getName()));
        AbsListView grid = manage.findViewById(R.id.gridView_my_pic1);
        ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
        return manage;
    }

    @Test
    public void sharedPhotosWithNoFilePathStayPutAndAreNotReportedMoved() throws IOException {
        // Trip exists so the share screen has a folder to offer besides the default one.
        new File(photos, "Trip").mkdirs();
        File source = file(new File(ext, "Download"), "s.jpg");
        // A content URI from the app's own FileProvider instead of a file URI, so the screen gets
        // no file path to move.
        ArrayList<Uri> shared = new ArrayList<>(Arrays.asList(FileProvider.getUriForFile(app, "com.fenletia.piclock.provider", source)));
        GalleryIntent screen = start(GalleryIntent.class, new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared));
        // Accepts the dialog that GalleryIntent shows as soon as it starts.
        confirm();
        assertTrue(source.exists());
        assertTrue(screen.isFinishing());
        assertFalse(app.getString(R.string.Image_sucessfully_moved).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listFoldersMakesTheDefaultFolder() throws IOException {
        file(new File(photos, "Trip"), "1.jpg");
        file(new File(photos, "Trip"), "2.jpg");
        ListView list = list(folders());
        // Opening the list makes Default Folder, so the two rows are Default Folder and Trip.
        assertTrue(new File(photos, "Default Folder").isDirectory());
        assertEquals(2, rows(list).size());
        View trip = list.getAdapter().getView(rows(list).indexOf("Trip"), null, list);
        // The count line reads "<n> " plus the photos string, here 2.
        assertEquals("2 " + app.getString(R.string.photos), ((TextView) trip.findViewById(R.id.folder_image_count)).getText());
    }

    @Test
    public void createFolderRefusesAnEmptyName() {
        FolderClass screen = folders();
        shadowOf(screen).clickMenuItem(R.id.item_folder);
        typeAndOk("", R.id.editText_Folder_name, R.id.button_ok);
        assertEquals(app.getString(R.string.blank_folder), ShadowToast.getTextOfLatestToast());
        // Only Default Folder is present, made at start, so the empty name created nothing.
        assertEquals(1, photos.list().length);
        // The refused dialog is still the latest one, so the good name goes into the same dialog.
        typeAndOk("Family", R.id.editText_Folder_name, R.id.button_ok);
        assertTrue(new File(photos, "Family").isDirectory());
        assertTrue(rows(list(screen)).contains("Family"));
    }

    @Test
    public void renameFolderButNotTheDefaultOne() throws IOException {
        file(new File(photos, "Trip"), "1.jpg");
        FolderClass screen = folders();
        ListView list = list(screen);
        // Returning true consumes the long click, so Default Folder gets no context menu; Trip
        // returns false, which lets its menu open for the rename below.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, rows(list).indexOf("Default Folder"), 0));
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, rows(list).indexOf("Trip"), 0));
        // Item id 3 is rename here; the RoboMenuItem has no menu info, so the screen must take the
        // folder from the long click just before.
        screen.onContextItemSelected(new RoboMenuItem(3));
        typeAndOk("Holiday", R.id.editText_Folder_name1, R.id.button_ok1);
        // The photo moves with the renamed folder.
        assertTrue(new File(photos, "Holiday/1.jpg").exists());
        assertFalse(new File(photos, "Trip").exists());
        assertTrue(rows(list).contains("Holiday"));
    }

    @Test
    public void deleteFolderWithItsPhotos() throws IOException {
        file(new File(photos, "Trip"), "1.jpg");
        FolderClass screen = folders();
        ListView list = list(screen);
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows(list).indexOf("Trip"), 0);
        // Item id 4 is delete; confirm() then accepts its question.
        screen.onContextItemSelected(new RoboMenuItem(4));
        confirm();
        assertFalse(new File(photos, "Trip").exists());
        assertEquals(Arrays.asList("Default Folder"), rows(list));
    }

    @Test
    public void openFolderShowsItsPhotos() throws IOException {
        file(new File(photos, "Trip"), "1.jpg");
        file(new File(photos, "Trip"), "2.jpg");
        FolderClass screen = folders();
        click(list(screen), "Trip");
        // The folder click starts MainActivity, the grid of that folder's photos.
        MainActivity grid = next(screen, MainActivity.class);
        assertEquals(2, ((AbsListView) grid.findViewById(R.id.gridView_my_pic)).getAdapter().getCount());
        // While the folder has photos this image view stays hidden.
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.picture_imageview).getVisibility());
    }

    /** A photo that the device's media store lists in the album (bucket) given. */
    private File devicePhoto(String name, String album) throws IOException {
        // The photo goes into DCIM/ through Robolectric's MediaStore, and the album name is set by
        // a separate update after the insert.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        app.getContentResolver().update(uri, values, null, null);
        // Reads the _data path that the store gave the row and writes a real file there, so the
        // import has something to move.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            return file(f.getParentFile(), f.getName());
        }
    }

    @Test
    public void importCheckedPhotosFromADeviceAlbum() throws IOException {
        // An album without a name lies between two others: the scan goes on past it.
        File a = devicePhoto("a.jpg", "Camera");
        devicePhoto("n.jpg", null);
        devicePhoto("s.jpg", "Screenshots");
        File b = devicePhoto("b.jpg", "Camera");
        new File(photos, "Trip").mkdirs();
        // AddPicFolder scans the device's albums; idle() lets that scan's posted results reach the
        // list.
        AddPicFolder albums = start(AddPicFolder.class, new Intent(app, AddPicFolder.class).putExtra("foldr_name", "Trip"));
        idle();
        ListView list = list(albums);
        // Three rows for three distinct albums: Camera's two photos share one row, and the unnamed
        // album does not stop the photos after it.
        assertEquals(3, list.getAdapter().getCount());
        click(list, "Camera");
        AddPic pick = next(albums, AddPic.class);
        AbsListView grid = pick.findViewById(R.id.gridView_my_pic1);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(pick).clickMenuItem(R.id.item_import);
        // Importing with nothing checked only shows the select_one toast.
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        // Position 0 holds a, which was inserted first: a must be gone afterwards and b left
        // alone.
        grid.performItemClick(null, 0, 0);
        shadowOf(pick).clickMenuItem(R.id.item_import);
        idle();
        assertTrue(pick.isFinishing());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(1, new File(photos, "Trip").list().length);
        // The first broadcast asks the media scanner about a's old path, so the device gallery can
        // drop the moved photo.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(a), scan.getData());
    }

    @Test
    public void takePhotoIntoTheFolder() throws IOException {
        FolderClass.check = true; // FolderClass finds the device's camera
        MainActivity grid = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("foldr", "Trip"));
        shadowOf(grid).clickMenuItem(R.id.item_camera);
        AndroidCamera camera = next(grid, AndroidCamera.class);
        // AndroidCamera asks for a capture for result, with EXTRA_OUTPUT set to a URI of the app's
        // FileProvider.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenletia.piclock.provider", output.getAuthority());
        file(camera.file.getParentFile(), output.getLastPathSegment()); // what the camera app writes
        // RESULT_OK, as the camera app would send after writing the file.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.Image_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        // camera.file is the photo saved into Trip, and the only file there.
        assertEquals(camera.file, new File(photos, "Trip").listFiles()[0]);
    }

    private ImagePagerActivity pagerOnLastOf(String... names) throws IOException {
        for (String n : names)
            file(new File(photos, "Trip"), n);
        MainActivity grid = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("foldr", "Trip"));
        AbsListView cells = grid.findViewById(R.id.gridView_my_pic);
        // Clicks the last cell, so the pager opens on the last name; this relies on the grid
        // showing the names in the order written.
        cells.getAdapter().getView(names.length - 1, null, cells).performClick();
        return next(grid, ImagePagerActivity.class);
    }

    @Test
    public void viewPhotoFullScreenAndSwipe() throws IOException {
        ImagePagerActivity screen = pagerOnLastOf("1.jpg", "2.jpg");
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the last of the two photos, the one clicked.
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.button_previous).performClick();
        assertEquals(0, pager.getCurrentItem());
        screen.findViewById(R.id.button_forword).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void sharePhotoFromTheViewer() throws IOException {
        ImagePagerActivity screen = pagerOnLastOf("1.jpg");
        screen.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.fenletia.piclock.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void deleteAndRestoreFromTheViewerUntilItIsEmpty() throws IOException {
        ImagePagerActivity screen = pagerOnLastOf("1.jpg", "2.jpg");
        ViewPager pager = screen.findViewById(R.id.pager);
        screen.findViewById(R.id.button_delete).performClick();
        confirm();
        // Deleting one of two photos leaves one page.
        assertEquals(1, pager.getAdapter().getCount());
        screen.findViewById(R.id.button_restore).performClick();
        confirm();
        assertEquals(0, new File(photos, "Trip").list().length);
        // Restore moves the photo to a folder of the same name at the root of external storage.
        assertEquals(1, new File(ext, "Trip").list().length);
        // With no photo left the three buttons do nothing.
        Dialog last = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.button_share, R.id.button_delete, R.id.button_restore})
            screen.findViewById(id).performClick();
        // The latest dialog is unchanged, so delete and restore opened nothing.
        assertEquals(last, ShadowDialog.getLatestDialog());
        // Null means share started no chooser.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deleteSelectedPhotos() throws IOException, InterruptedException {
        File trip = new File(photos, "Trip");
        file(trip, "1.jpg");
        file(trip, "2.jpg");
        ManagePic manage = manageWithFirstChecked(trip);
        // The grid's cells have room for their photos, and Glide loads each into its cell.
        ViewGroup cell = (ViewGroup) ((AbsListView) manage.findViewById(R.id.gridView_my_pic1)).getChildAt(0);
        ImageView photo = (ImageView) cell.getChildAt(0);
        // A height above 0 means the cell was laid out with room for its photo.
        assertTrue(photo.getHeight() > 0);
        // Polls at most 100 times 20 ms, about 2 s, idling the main looper each time so Glide's
        // posted result can reach the view.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(photo.getDrawable());
        shadowOf(manage).clickMenuItem(R.id.item_delete);
        confirm();
        // One of the two photos is left, the unchecked one.
        assertEquals(1, trip.list().length);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void restoreSelectedPhotosToAFolderChosenInTheBrowser() throws IOException {
        File trip = new File(photos, "Trip");
        file(trip, "1.jpg");
        new File(ext, "Pictures/Saved").mkdirs();
        // The browser should hide this folder.
        new File(ext, ".AndroidLibs").mkdirs();
        ManagePic manage = manageWithFirstChecked(trip);
        shadowOf(manage).clickMenuItem(R.id.item_restore);
        confirm();
        // ManagePic asks for a folder with a result request; a cancelled result must only show
        // file_browser_error.
        ShadowActivity.IntentForResult pick = shadowOf(manage).getNextStartedActivityForResult();
        shadowOf(manage).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.file_browser_error), ShadowToast.getTextOfLatestToast());

        // The browser is started with the intent ManagePic sent, as the system would start it.
        FileBrowserActivity browser = start(FileBrowserActivity.class, pick.intent);
        ListView dirs = browser.findViewById(R.id.directory_list);
        assertFalse(rows(dirs).contains(".AndroidLibs"));
        click(dirs, "Pictures");
        // Inside Pictures the rows are ".." to go up and the Saved subfolder.
        assertEquals(Arrays.asList("..", "Saved"), rows(dirs));
        click(dirs, "..");
        // Going up and back down checks that ".." returns to the parent.
        click(dirs, "Pictures");
        browser.findViewById(R.id.directory_select).performClick();
        // Choosing the folder sets RESULT_OK, and the result intent carries the choice back to
        // ManagePic.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        shadowOf(manage).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        idle();
        assertEquals(0, trip.list().length);
        // Two entries: the Saved folder and the restored photo.
        assertEquals(2, new File(ext, "Pictures").list().length);
    }

    @Test
    public void moveSelectedPhotosIntoAFolderMadeThere() throws IOException {
        File trip = new File(photos, "Trip");
        file(trip, "1.jpg");
        file(trip, "2.jpg");
        new File(photos, "Work").mkdirs();
        ManagePic manage = manageWithFirstChecked(trip);
        shadowOf(manage).clickMenuItem(R.id.item_move);
        ImageMove move = next(manage, ImageMove.class);
        ListView list = move.findViewById(R.id.listView_folder);
        // Existing folders come first; the last row opens the new-folder dialog used below.
        assertEquals("Work", rows(list).get(0));
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        typeAndOk("", R.id.editText_Folder_name, R.id.button_ok);
        assertEquals(app.getString(R.string.blank_folder), ShadowToast.getTextOfLatestToast());
        typeAndOk("New", R.id.editText_Folder_name, R.id.button_ok);
        // Tapping the new folder moves the checked photo into it.
        click(list, "New");
        assertEquals(1, trip.list().length);
        assertEquals(1, new File(photos, "New").list().length);
        // The static selection is emptied once the move is done.
        assertTrue(ManagePic.item_click_move.isEmpty());
    }

    @Test
    public void leavingTheMoveScreenByUpDropsTheSelection() throws IOException {
        File trip = new File(photos, "Trip");
        file(trip, "1.jpg");
        ManagePic manage = manageWithFirstChecked(trip);
        shadowOf(manage).clickMenuItem(R.id.item_move);
        ImageMove move = next(manage, ImageMove.class);
        // android.R.id.home is the up button in the action bar.
        shadowOf(move).clickMenuItem(android.R.id.home);
        assertTrue(move.isFinishing());
        assertTrue(ManagePic.item_click_move.isEmpty());
    }

    private GalleryIntent share(File source) {
        // A file URI, so the screen can move the file itself.
        return start(GalleryIntent.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source)));
    }

    @Test
    public void receivePhotoSharedFromAnotherAppIntoAChosenFolder() throws IOException {
        new File(photos, "Default Folder").mkdirs();
        new File(photos, "Trip").mkdirs();
        File source = file(new File(ext, "Download"), "s.jpg");
        GalleryIntent screen = share(source);
        // The share dialog lists the folders; Trip is chosen and then OK is pressed.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Trip");
        confirm();
        assertTrue(new File(photos, "Trip/s.jpg").exists());
        assertFalse(source.exists());
        assertEquals(app.getString(R.string.Image_sucessfully_moved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharedPhotoWithNoFolderToTakeItStaysPut() throws IOException {
        // The Photos folder exists but holds no folder, so OK has nothing to move into.
        photos.mkdirs();
        File source = file(new File(ext, "Download"), "s.jpg");
        GalleryIntent screen = share(source);
        confirm();
        assertEquals(app.getString(R.string.select_a_folder), ShadowToast.getTextOfLatestToast());
        assertTrue(source.exists());
        // The screen stays open, so the user can still pick a folder.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void decoyModeWorksOnTheDecoyTree() throws IOException {
        // "true1" puts the screens on the decoy tree .SafeBoxfake.
        app.setFake("true1");
        File decoy = new File(app.getMain_dir(), ".SafeBoxfake/Photos");
        file(new File(decoy, "Fake"), "1.jpg");
        FolderClass screen = folders();
        assertTrue(new File(decoy, "Default Folder").isDirectory());
        assertFalse(photos.exists());
        shadowOf(screen).clickMenuItem(R.id.item_folder);
        typeAndOk("Family", R.id.editText_Folder_name, R.id.button_ok);
        assertTrue(new File(decoy, "Family").isDirectory());
        click(list(screen), "Fake");
        MainActivity grid = next(screen, MainActivity.class);
        assertEquals(1, ((AbsListView) grid.findViewById(R.id.gridView_my_pic)).getAdapter().getCount());
    }

    @Test
    public void aPlainFileAmongThePhotoFoldersIsListedAndCanBeDeleted() throws IOException {
        // A plain file directly in Photos, among the folders.
        file(photos, "note.txt");
        FolderClass screen = folders();
        ListView list = list(screen);
        assertTrue(rows(list).contains("note.txt"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows(list).indexOf("note.txt"), 0);
        screen.onContextItemSelected(new RoboMenuItem(4));
        confirm();
        assertEquals(Arrays.asList("Default Folder"), rows(list));
        // The same listing must show a plain file in the decoy tree too.
        app.setFake("true1");
        file(new File(app.getMain_dir(), ".SafeBoxfake/Photos"), "note.txt");
        assertTrue(rows(list(folders())).contains("note.txt"));
    }
}
