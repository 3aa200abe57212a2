/*
 * Robolectric tests for intruder photos. Two wrong PINs on the lock screen save one front-camera
 * photo, and both intruder list screens show, open, select and delete the photos. setUp points the
 * vault at a temporary folder, both in the CURRENT_PATH preference and as the app's main
 * directory. It also adds a front camera with its feature and permissions, and runs AsyncTasks
 * inline on the calling thread. Listed photos are faked as empty files in vault/Intruder, whose
 * modification time gives the date the screens show.
 */
package com.fenletia.piclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletia.piclock.activities.PassWordEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private YTD app;
    private File vault, intruders;

    @Before
    public void setUp() {
        app = (YTD) RuntimeEnvironment.getApplication();
        vault = temp.getRoot();
        intruders = new File(vault, "Intruder");
        // commit rather than apply, so the screens read the path at once.
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", vault.getPath()).commit();
        app.setMain_dir(vault);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is made front-facing so the lock screen finds a front camera to open.
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Runs every AsyncTask synchronously on the caller, so a scan or delete is done before the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File photo(String name, long time) throws Exception {
        intruders.mkdirs();
        File file = new File(intruders, name);
        // Fails the test if a file of that name already exists.
        assertTrue(file.createNewFile());
        file.setLastModified(time);
        return file;
    }

    private static String date(File file) {
        // Same date pattern as the screens, in the same default time zone, so row text compares
        // directly with the file time.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(file.lastModified());
    }

    private static View row(Activity list, int position) {
        ListView rows = list.findViewById(R.id.intruder_listView);
        // Lays out the list's rows so getChildAt returns real row views.
        shadowOf(rows).populateItems();
        return rows.getChildAt(position);
    }

    private static CheckBox tick(Activity list, int position) {
        // The tick box is the third child of a row.
        return (CheckBox) ((ViewGroup) row(list, position)).getChildAt(2);
    }

    private static String text(Activity list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.fb_user_pages_name)).getText().toString();
    }

    /** Taps the key with this label on the PIN pad. */
    private static void tap(View view, String label) {
        // Walks the view tree depth-first and clicks every clickable TextView whose text equals
        // the label; two such keys would both be clicked.
        if (view instanceof TextView && view.hasOnClickListeners() && label.equals(((TextView) view).getText().toString()))
            view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tap(((ViewGroup) view).getChildAt(i), label);
    }

    private static void menu(Activity list, int item) {
        shadowOf(list).clickMenuItem(item);
        // Idles the looper so work posted by the menu action runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoWrongPinsLeaveAPhotoInTheIntruderFolder() {
        // Stored PIN is 1234, so each entry of 0000 is wrong.
        app.getSharedPreferences("Password", 0).edit().putString("pass", "1234").commit();
        PassWordEntry lock = Robolectric.setupActivity(PassWordEntry.class);
        SurfaceView preview = lock.findViewById(R.id.front_surface_camera);
        // Called by hand so the lock screen starts its camera on the preview holder without a real
        // surface.
        lock.surfaceCreated(preview.getHolder());
        View pad = lock.findViewById(R.id.blurlockview);
        for (int attempt = 0; attempt < 2; attempt++) {
            // Checked before each attempt: the folder must not exist before the first or the
            // second attempt, so the photo comes only from the second wrong PIN.
            assertFalse(intruders.exists());
            for (char digit : "0000".toCharArray()) tap(pad, String.valueOf(digit));
        }
        File[] saved = intruders.listFiles();
        assertEquals(1, saved.length);
        // The saved photo is named with the "_.jpg" ending and holds real image bytes, unlike the
        // empty fakes.
        assertTrue(saved[0].getName().endsWith("_.jpg") && saved[0].length() > 0);
    }

    @Test
    public void homeMenuListsThePhotoWithItsDateAndOpensIt() throws Exception {
        // With no photos, the empty-list message is visible.
        assertEquals(View.VISIBLE, Robolectric.setupActivity(IntruderActivity.class).findViewById(R.id.intruder_textview).getVisibility());
        File taken = photo("1_.jpg", 1_700_000_000_000L);
        MainClass home = Robolectric.setupActivity(MainClass.class);
        // The home screen's menu item starts IntruderActivity; the started intent is taken from
        // the application.
        shadowOf(home).clickMenuItem(R.id.intrudor);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IntruderActivity.class.getName(), open.getComponent().getClassName());
        IntruderActivity list = Robolectric.buildActivity(IntruderActivity.class, open).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.intruder_textview).getVisibility());
        assertEquals(date(taken), text(list, 0));

        // Tapping a row opens the image screen, which shows the same date.
        shadowOf((ListView) list.findViewById(R.id.intruder_listView)).performItemClick(0);
        IntruderImageview view = Robolectric.buildActivity(IntruderImageview.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(date(taken), ((TextView) view.findViewById(R.id.textview_intruder_details)).getText().toString());
    }

    @Test
    public void tickedPhotosAreDeletedUntilTheEmptyMessageShows() throws Exception {
        File first = photo("1_.jpg", 1_000_000L), second = photo("2_.jpg", 2_000_000L);
        IntruderActivity list = Robolectric.setupActivity(IntruderActivity.class);
        // Delete with nothing ticked only shows the select_one toast; both files stay.
        menu(list, R.id.item_delete);
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        assertTrue(first.exists() && second.exists());

        // Ticking row 0 and deleting leaves one file. Select-all then ticks what is left, and the
        // last delete empties the folder and shows the empty message again.
        tick(list, 0).performClick();
        menu(list, R.id.item_delete);
        assertEquals(1, intruders.listFiles().length);
        menu(list, R.id.item_select_all_checkbox);
        assertTrue(tick(list, 0).isChecked());
        menu(list, R.id.item_delete);
        assertEquals(0, intruders.listFiles().length);
        assertEquals(View.VISIBLE, list.findViewById(R.id.intruder_textview).getVisibility());
    }

    @Test
    public void selectAllThenNone() throws Exception {
        photo("1_.jpg", 1_000_000L);
        photo("2_.jpg", 2_000_000L);
        IntruderActivity list = Robolectric.setupActivity(IntruderActivity.class);
        menu(list, R.id.item_select_all_checkbox);
        assertTrue(tick(list, 0).isChecked() && tick(list, 1).isChecked());
        // Select-all toggles: a second press unticks every row.
        menu(list, R.id.item_select_all_checkbox);
        assertFalse(tick(list, 0).isChecked() || tick(list, 1).isChecked());
    }

    @Test
    public void androidxListShowsOpensAndDeletesThePhotos() throws Exception {
        com.fenletia.piclock.activities.IntruderActivity list = Robolectric.setupActivity(com.fenletia.piclock.activities.IntruderActivity.class);
        // The screen in the activities package shows its own empty container when there are no
        // photos.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_intruder_container).getVisibility());
        list.finish();

        File taken = photo("1_.jpg", 1_700_000_000_000L);
        // This static field outlives the finished screen, so it is cleared before the list is
        // reopened.
        IntruderActivity.intruder_image_details = null;
        list = Robolectric.setupActivity(com.fenletia.piclock.activities.IntruderActivity.class);
        assertEquals(date(taken), text(list, 0));
        shadowOf((ListView) list.findViewById(R.id.intruder_listView)).performItemClick(0);
        IntruderImageview view = Robolectric.buildActivity(IntruderImageview.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(date(taken), ((TextView) view.findViewById(R.id.textview_intruder_details)).getText().toString());

        // The same rules hold here: a delete with nothing ticked only toasts, and select-all
        // followed by delete removes the photo and brings back the empty container.
        menu(list, R.id.item_delete);
        assertEquals(app.getString(R.string.select_one), ShadowToast.getTextOfLatestToast());
        menu(list, R.id.item_select_all_checkbox);
        menu(list, R.id.item_delete);
        assertFalse(taken.exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_intruder_container).getVisibility());
    }
}
