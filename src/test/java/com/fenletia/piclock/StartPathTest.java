/*
 * Drives the app's screens under Robolectric along their start and unlock paths, checking which
 * activity each step starts, the toasts it shows and the shared preferences it writes. Each test
 * seeds preferences, builds a screen with start, presses keys found by their visible text through
 * tap and find, and follows a started intent into the next screen with next, which also asserts
 * the target class. The main looper is idled after each start and tap so that work posted by the
 * screens runs before the checks. Other tests send sensor events and system broadcasts and check
 * what the app starts or reports in response.
 */
package com.fenletia.piclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletia.piclock.activities.ConfigureSecurityQuestionsActivity;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.stealth.HomeWatcher;
import com.fenletia.piclock.stealth.OnHomePressedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private YTD app;

    @Before
    public void setUp() {
        app = (YTD) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // AsyncTask work runs inline on the calling thread, so its results are in place before the
        // next assertion without waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // any messages those callbacks posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen that `from` started last, started with the intent it sent. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a later call yields the next
        // start or null; the assertNull checks in the tests depend on this.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", sent);
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        return start(screen, sent);
    }

    /** The view that shows `text`: a key (clickable) or a label. */
    private static View find(View view, String text, boolean clickable) {
        // A match needs both the text and the expected clickability, so a label that reads like a
        // key is skipped when looking for the key, and the reverse. The search is depth-first and
        // returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners() == clickable) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps keys: digits one by one, or a key such as "Ok". */
    private static void tap(Activity activity, String... keys) {
        for (String k : keys) {
            // A run of digits becomes one tap per digit, so "1234" taps "1", "2", "3", "4";
            // anything else, such as "Ok" or "Del", is tapped as a single key. A key that cannot
            // be found makes find return null and the tap throws.
            for (String key : k.matches("\\d+") ? k.split("") : new String[]{k}) {
                find(activity.getWindow().getDecorView(), key, true).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PassWordEntry lockScreen() {
        // With a PIN stored, Splash goes straight to the lock screen instead of the first-run
        // screen.
        prefs("Password").edit().putString("pass", "1234").commit();
        return next(start(Splash.class, new Intent()), PassWordEntry.class);
    }

    @Test
    public void splashLogsNoStoredPin() {
        prefs("Password").edit().putString("pass", "1234").commit();
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        // Autoflush is on, so everything Splash prints during its start is in the buffer before it
        // is searched for the PIN.
        System.setOut(new java.io.PrintStream(log, true));
        try {
            start(Splash.class, new Intent());
        } finally {
            // Restored in finally so that later output goes to the real stream even if starting
            // Splash throws.
            System.setOut(out);
        }
        assertFalse(log.toString().contains("1234"));
    }

    @Test
    public void photoAndVideoTilesOpenTheirScreenOnceWhenTheAdLoadFailsLater() {
        MainClass home = start(MainClass.class, new Intent());
        for (int tile : new int[]{R.id.rl_pic, R.id.rl_video}) {
            home.findViewById(tile).performClick();
            assertNotNull(shadowOf(home).getNextStartedActivity());
            // The ad load still running at the tap fails afterwards.
            home.mInterstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void firstRunGoesFromLauncherToRegistration() throws InterruptedException {
        Splash1 launcher = start(Splash1.class, new Intent());
        Intent sent = null;
        // Polls real time for up to about two seconds (40 × 50 ms) for the delayed start; if
        // nothing arrives, sent stays null and the next line throws.
        for (int i = 0; i < 40 && sent == null; i++) {
            Thread.sleep(50);
            sent = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(Splash.class.getName(), sent.getComponent().getClassName());
        // Reaching Splash on first run leaves the decoy flag at "false1".
        assertEquals("false1", prefs("FakePassword").getString("checkfake", null));
        Splash splash = start(Splash.class, sent);
        splash.findViewById(R.id.button1).performClick();
        next(splash, Registration.class);
    }

    @Test
    public void registrationRefusesShortAndMismatchedPins() {
        Registration registration = start(Registration.class, new Intent());
        // "123" has three digits and is refused; then "1234" followed by the confirmation "1235"
        // is refused as a mismatch, and neither attempt stores a PIN or leaves the screen.
        tap(registration, "123", "Ok");
        assertEquals(registration.getString(R.string.Password_min_char), ShadowToast.getTextOfLatestToast());
        tap(registration, "1234", "Ok", "1235", "Ok");
        assertEquals(registration.getString(R.string.Password_Wrong), ShadowToast.getTextOfLatestToast());
        assertNull(prefs("Password").getString("pass", null));
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void registrationSavesPinAndRefusesInvalidEmail() {
        Registration registration = start(Registration.class, new Intent());
        // "12345" with Del becomes "1234"; Ok clears the field for the confirmation, and the
        // matching "1234" below stores the PIN and moves on to ConfigureMail.
        tap(registration, "12345", "Del", "Ok");
        assertEquals("", ((EditText) registration.findViewById(R.id.editText1)).getText().toString());
        tap(registration, "1234", "Ok");
        assertEquals("1234", prefs("Password").getString("pass", null));
        ConfigureMail mail = next(registration, ConfigureMail.class);

        ((EditText) mail.findViewById(R.id.email_text1)).setText("name@host");
        mail.findViewById(R.id.submit_button1).performClick();
        assertEquals(mail.getString(R.string.valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(mail.isFinishing());
        assertNull(prefs("Email").getString("mail", null));
        ((EditText) mail.findViewById(R.id.email_text1)).setText("name@host.org");
        mail.findViewById(R.id.submit_button1).performClick();
        assertEquals("name@host.org", prefs("Email").getString("mail", null));
        assertTrue(mail.isFinishing());
    }

    @Test
    public void rightPinOpensHomeScreenOnTheStoredVault() {
        // With this flag stored as false the right PIN leads to MainClass; with no value stored,
        // as in firstUnlockAsksForSecurityQuestions, it leads to
        // ConfigureSecurityQuestionsActivity.
        prefs("SECURITY_QUESTIONS").edit().putBoolean("IS_QUESTIONS_ANSWERED", false).commit();
        PassWordEntry lock = lockScreen();
        tap(lock, "1234");
        // Unlocking writes the vault root, which here is the app's files directory, and MainClass
        // then uses that same directory as the application's main dir.
        String root = prefs("CURRENT_PATH").getString("PATH", null);
        assertEquals(app.getFilesDir().getAbsolutePath(), root);
        assertEquals("false1", prefs("FakePassword").getString("checkfake", null));
        next(lock, MainClass.class);
        assertEquals(root, app.getMain_dir().getAbsolutePath());
        assertEquals("false1", app.getFake());
    }

    @Test
    public void firstUnlockAsksForSecurityQuestions() {
        PassWordEntry lock = lockScreen();
        tap(lock, "1234");
        assertEquals(ConfigureSecurityQuestionsActivity.class.getName(),
                shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPinKeepsTheLockScreen() {
        PassWordEntry lock = lockScreen();
        tap(lock, "9999");
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());
        // The wrong PIN shows the try-again text as a plain label, not a key, and the lock screen
        // stays open.
        assertNotNull(find(lock.getWindow().getDecorView(), lock.getString(R.string.pass_try_again), false));
    }

    @Test
    public void decoyPinOpensHomeScreenInDecoyMode() {
        prefs("SECURITY_QUESTIONS").edit().putBoolean("IS_QUESTIONS_ANSWERED", false).commit();
        // A decoy PIN of "5678" beside the real "1234"; entering it sets checkfake to "true1",
        // which the application then reports through getFake.
        prefs("Password").edit().putString("fakepass", "5678").commit();
        prefs("CLEAR_FAKE_PASS_ONCE").edit().putBoolean("ISCLEARED", true).commit();
        PassWordEntry lock = lockScreen();
        tap(lock, "5678");
        assertEquals("true1", prefs("FakePassword").getString("checkfake", null));
        next(lock, MainClass.class);
        assertEquals("true1", app.getFake());
    }

    @Test
    public void shakeOnTheLockScreenGoesHome() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be registered before the lock screen starts, so that the screen's
        // listener finds a sensor to attach to.
        shadowOf(sensors).addSensor(accelerometer);
        app.setShake_state(true);
        PassWordEntry lock = lockScreen();
        // A reading of gravity alone (z = 9.8) starts nothing; the later x = 30 reading starts a
        // HOME-category intent, and an identical third reading must not start another.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).setTimestamp(1).build());
        assertNull(shadowOf(lock).getNextStartedActivity());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 9.8f}).setTimestamp(2).build());
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 9.8f}).setTimestamp(3).build());
        assertNull("one shake is reported once", shadowOf(lock).getNextStartedActivity());
        app.setShake_state(false);
    }

    @Test
    public void dialingStarPinOpensTheLockScreen() {
        prefs("Password").edit().putString("pass", "1234").commit();
        // A number that merely ends in the PIN starts nothing; "*12 34", with a leading star and a
        // space among the digits, opens PassWordEntry.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*12 34"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PassWordEntry.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeWatcherReportsHomeAndRecentsWhileWatching() {
        List<String> seen = new ArrayList<>();
        HomeWatcher watcher = new HomeWatcher(app);
        watcher.setOnHomePressedListener(new OnHomePressedListener() {
            public void onHomePressed() {
                seen.add("home");
            }

            public void onHomeLongPressed() {
                seen.add("recents");
            }
        });
        watcher.startWatch();
        // The reason extra picks the callback: "homekey" calls onHomePressed and "recentapps"
        // calls onHomeLongPressed. The broadcast sent after stopWatch is not reported, so the list
        // holds exactly the two entries.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        watcher.stopWatch();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("home", "recents"), seen);
    }
}
