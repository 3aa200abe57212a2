/*
 * Runs the Drive backup screen end to end under Robolectric against a LocalDriveServer. Each test
 * starts a new server, stores its root URL in the app's default preferences, and seeds a temporary
 * vault with one photo and one video under SafeBox1 before it builds GDriveBackupActivity. The
 * private helpers drive the UI: signIn feeds the sign-in activity's result back into the screen,
 * backUp and clickPositive press MaterialDialog positive buttons, and row lays out the
 * RecyclerView so its first child exists. The Drive work completes asynchronously, so tests poll
 * with waitFor, which keeps idling the main looper between sleeps. tearDown stops the server after
 * every test.
 */
package com.fenletia.piclock.gdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.piclock.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.tasks.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.drive.LocalDriveServer;

/** Backup to Drive and restore, against the loopback Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GDriveBackupTest {

    private LocalDriveServer server;
    private File vault;
    private GDriveBackupActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalDriveServer();
        // A fresh temporary directory per test keeps files written or restored by one test out of
        // the next.
        vault = Files.createTempDirectory("vault").toFile();
        // This plain Activity only serves as a Context for writing preferences before the screen
        // under test exists.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // The vault root is stored under PATH in CURRENT_PATH. The restore assertions below expect
        // files to come back inside this directory.
        context.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", vault.getPath()).commit();
        // Drive requests reach the local server through drive_root_url. The last test rewrites
        // this key to redirect them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("drive_root_url", server.getRootUrl()).commit();
        // One file under Photos and one under Videos, so a test can show that the video switch
        // leaves the video out.
        write("SafeBox1/Photos/Default Folder/a.jpg", "photo");
        write("SafeBox1/Videos/Private videos/b.mp4", "video");
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        activity = Robolectric.buildActivity(GDriveBackupActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server ends it together with its test, so servers do not pile up across
        // tests.
        server.stop();
    }

    @Test
    public void signedOutShowsTheSignInCardAndSignInShowsTheEmail() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gdriveHomeContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.driveContainer).getVisibility());
        signIn();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.driveContainer).getVisibility());
        // The check uses endsWith rather than equals, which allows text before the account email
        // in this view.
        assertTrue(((TextView) activity.findViewById(R.id.userEmailTV)).getText().toString().endsWith("user@localhost"));
    }

    @Test
    public void backupIsListedRestoredAndDeleted() throws Exception {
        signIn();
        ((SwitchCompat) activity.findViewById(R.id.includeVideoSwitch)).setChecked(false);
        // An empty name is refused with the blank_folder toast, and a name containing a slash with
        // a message starting with folder_not. Only "weekly" goes on to upload.
        backUp("");
        assertEquals(activity.getString(R.string.blank_folder), ShadowToast.getTextOfLatestToast());
        backUp("a/b");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.folder_not)));
        backUp("weekly");
        RecyclerView list = activity.findViewById(R.id.recentBackupRecyclerView);
        // Exactly one entry proves that the two refused names uploaded nothing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list);
        // The description is the name, " | ", then a size starting with a nonzero digit and ending
        // in " B", for example "weekly | 512 B".
        assertTrue(((TextView) row.findViewById(R.id.backupDescription)).getText().toString().matches("weekly \\| [1-9][0-9.,]* B"));
        // Expected shape: a two-digit hour and minute, some text, " , ", then a two-digit day with
        // an ordinal suffix, then more text.
        assertTrue(((TextView) row.findViewById(R.id.backupDate)).getText().toString().matches("\\d\\d:\\d\\d .+ , \\d\\d(st|nd|rd|th) .+"));

        File photo = new File(vault, "SafeBox1/Photos/Default Folder/a.jpg");
        File video = new File(vault, "SafeBox1/Videos/Private videos/b.mp4");
        // Deleting both files makes the restore's effect visible. assertTrue also proves the files
        // existed to begin with.
        assertTrue(photo.delete());
        assertTrue(video.delete());
        // Tapping the row opens a confirmation dialog, and clickPositive starts the restore.
        row.findViewById(R.id.recentBackupRowContainer).performClick();
        clickPositive();
        waitFor(photo::exists);
        assertEquals("photo", new String(Files.readAllBytes(photo.toPath())));
        assertFalse("the video switch was off", video.exists());

        // The row is looked up again after a new layout, not reused from the earlier lookup.
        row(list).findViewById(R.id.deleteBackup).performClick();
        clickPositive();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // A newly built screen shows noRecentBackupTV. This proves the delete reached the server,
        // not just the adapter.
        GDriveBackupActivity reopened = Robolectric.buildActivity(GDriveBackupActivity.class).setup().get();
        waitFor(() -> reopened.findViewById(R.id.noRecentBackupTV).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logOutShowsTheSignInCardAgain() {
        signIn();
        activity.findViewById(R.id.driveLogout).performClick();
        clickPositive();
        // Logging out clears the account that GoogleSignIn reports as last signed in.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gdriveHomeContainer).getVisibility());
    }

    /**
     * The login click starts an activity for result. SignInActivity is created from that captured
     * request so it sets its own result code and intent, which are then delivered to the screen.
     * The final idle runs the screen's posted callbacks.
     */
    private void signIn() {
        activity.findViewById(R.id.gDriveLogin).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the name dialog, types the name and confirms. The upload may still be running on
     * return, so callers wait with waitFor.
     */
    private void backUp(String name) {
        activity.findViewById(R.id.gdriveBackupBtn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.editText_Folder_name)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out. It gets exactly 720
     * pixels of width and at most 1280 of height, and child 0 is then the first row.
     */
    private static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(0);
    }

    /**
     * Missing parent folders are created first. The text is written as bytes in the platform's
     * default charset.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(vault, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    /**
     * Up to 100 rounds of idling and a 50 ms sleep give roughly five seconds at most. The last
     * idle runs any callback posted during the final sleep, and the assert fails the test if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aVaultFileThatCannotBeReadFailsTheBackupAndUploadsNothing() throws Exception {
        // A symbolic link to a file that does not exist is listed in the photo folder but cannot
        // be opened, so reading it during the backup fails.
        Files.createSymbolicLink(new File(vault, "SafeBox1/Photos/Default Folder/gone.jpg").toPath(), new File(vault, "missing.jpg").toPath());
        signIn();
        backUp("weekly");
        // String.valueOf turns a missing toast into the string "null", so the check never calls
        // contains on null.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("gone.jpg"));
        // A list that never got an adapter means no backup was ever listed.
        assertNull(((RecyclerView) activity.findViewById(R.id.recentBackupRecyclerView)).getAdapter());
    }

    @Test
    public void restoreUnpacksOffTheMainThread() throws Exception {
        signIn();
        backUp("weekly");
        RecyclerView list = activity.findViewById(R.id.recentBackupRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        File photo = new File(vault, "SafeBox1/Photos/Default Folder/a.jpg");
        assertTrue(photo.delete());
        row(list).findViewById(R.id.recentBackupRowContainer).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The photo has to appear while nothing idles the main looper. This shows the unpacking
        // needs no main-thread tasks to finish.
        for (int i = 0; i < 100 && !photo.exists(); i++) Thread.sleep(50); // the main looper does not run meanwhile
        assertTrue(photo.exists());
        // waitFor idles the looper, so the success toast posted after unpacking can now show.
        waitFor(() -> "Your backup is successfully restored.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDamagedBackupIsNotReportedAsRestored() throws Exception {
        // A file whose contents are not a zip is uploaded directly through DriveServiceHelper with
        // the zipped export type. This skips the backup button, so the one listed backup is
        // damaged.
        File damaged = new File(vault, "damaged.zip");
        Files.write(damaged.toPath(), "not a zip".getBytes());
        Task<?> upload = new DriveServiceHelper(activity, DriveServiceHelper.getGoogleDriveService(activity, null, "PicLock"))
                .uploadFile(damaged, DriveServiceHelper.EXPORT_TYPE_HTML_ZIPPED, null, "damaged");
        waitFor(upload::isSuccessful);
        // Signing in after the upload makes the screen list the damaged backup as its only entry.
        signIn();
        RecyclerView list = activity.findViewById(R.id.recentBackupRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list).findViewById(R.id.recentBackupRowContainer).performClick();
        clickPositive();
        // The restore must fail with a ZipException message in a toast instead of reporting
        // success.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ZipException"));
    }

    @Test
    public void afterSigningInAgainAFailedUploadIsRetriedOnTheNewDriveAndTheNextBackupZipsAfresh() throws Exception {
        // The server is stopped right after it is created, so its root URL has nothing listening
        // and the first upload fails.
        LocalDriveServer gone = new LocalDriveServer();
        gone.stop();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("drive_root_url", gone.getRootUrl()).commit();
        signIn();
        backUp("weekly");
        // The hidden progress container marks the end of the failed upload.
        waitFor(() -> activity.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        activity.findViewById(R.id.driveLogout).performClick();
        clickPositive();
        // Pointing drive_root_url back at the live server before signing in again sends the retry
        // to that server.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("drive_root_url", server.getRootUrl()).commit();
        signIn();
        activity.findViewById(R.id.gdriveBackupBtn).performClick(); // the retry asks no name
        RecyclerView list = activity.findViewById(R.id.recentBackupRecyclerView);
        // The retried upload lands on the live server as its only entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        backUp("monthly");
        // A new named backup becomes a second, separate entry beside the retried one.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
