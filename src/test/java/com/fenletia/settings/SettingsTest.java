/*
 * Robolectric tests that drive the settings, lock, PIN, decoy, security-question, mail, language
 * and shake screens through their real views, then check the SharedPreferences files and started
 * intents they leave behind. setUp seeds every test with the real PIN 1234 and with no answered
 * security questions. tap searches the view tree for a clickable text with a given label, clicks
 * it and drains the main looper so posted work has run before any assertion. type and setPin build
 * on tap to key in PINs, and click finds a preference's row in the settings list. next pops
 * started intents one at a time in start order, so each test must read them in the order the
 * screens launched them.
 */
package com.fenletia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletia.piclock.ComplexPreferences;
import com.fenletia.piclock.ConfigureMail;
import com.fenletia.piclock.Fake_activity;
import com.fenletia.piclock.MainClass;
import com.fenletia.piclock.R;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.YTD;
import com.fenletia.piclock.activities.ConfigureSecurityQuestionsActivity;
import com.fenletia.piclock.activities.PassWordEntry;
import com.fenletia.piclock.activities.SecurityAnswerActivity;
import com.fenletia.piclock.newpasswordview.ChangePassword;
import com.fenletia.piclock.pinView.BlurLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric simulates activities, preferences, toasts, sensors and the package manager on the
 * JVM and gives each test a fresh application; static fields are not reset, as the language test
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application under test; it holds the shake state and backs every prefs file and the
     * queue of started activities.
     */
    private YTD app;

    @Before
    public void setUp() {
        // The cast fails at once if the manifest's application class is not YTD.
        app = (YTD) RuntimeEnvironment.getApplication();
        // The real PIN 1234 lets tests check that an old PIN stops working and that a decoy equal
        // to it is refused.
        prefs("Password").edit().putString("pass", "1234").commit();
        prefs("CLEAR_FAKE_PASS_ONCE").edit().putBoolean("ISCLEARED", true).commit();
        // Questions start unanswered, so the questions screen opens empty and the flag can be seen
        // to turn true.
        prefs("SECURITY_QUESTIONS").edit().putBoolean("IS_QUESTIONS_ANSWERED", false).commit();
    }

    private SharedPreferences prefs(String name) {
        // Opens the same named private files the activities read, so values written here are what
        // the screens see.
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private Intent next() {
        // Removes and returns the oldest intent started since the last call, or null if none; a
        // later call sees the next one.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Works only for explicit intents; an implicit one such as the Rate or FAQ link has no
        // component and throws NullPointerException, so those are checked by data string instead.
        return intent.getComponent().getClassName();
    }

    /** Taps the clickable text (a key) with this label. */
    private static void tap(View view, String label) {
        View key = find(view, label);
        // The label doubles as the failure message when no clickable text matches.
        assertNotNull(label, key);
        key.performClick();
        // Runs what the click posted to the main looper, so its effects are visible to the
        // caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        // A Button is a TextView too, so pad keys and Ok buttons match; text that has no click
        // listener, such as a title reading 1, is skipped.
        if (view instanceof TextView && view.hasOnClickListeners() && label.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    private static void type(Activity pad, String pin) {
        // Each character becomes one key tap inside the blur lock view, e.g. 5678 is the taps 5,
        // 6, 7, 8; ChangePassword and PassWordEntry both use that view id.
        for (char digit : pin.toCharArray()) tap(pad.findViewById(R.id.blurlockview), String.valueOf(digit));
    }

    private static Preference pref(Activity settings, String key) {
        // Returns null when the key is not on the screen, which the decoy test relies on.
        if (settings instanceof PreferenceActivity) return ((PreferenceActivity) settings).findPreference(key);
        // Screens that are not a PreferenceActivity must hold a PreferenceFragment in
        // content_frame, or the cast fails.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference(key);
    }

    /** Clicks the row of this preference in the settings list. */
    private static void click(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == pref(settings, key)) {
                // A null view is passed because only the position and id are needed to reach the
                // preference's click handling.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // Reached only when no row of this screen holds the key.
        throw new AssertionError("no row " + key);
    }

    private static void setPin(Intent changePassword, String pin) {
        ChangePassword pad = Robolectric.buildActivity(ChangePassword.class, changePassword).setup().get();
        // The first entry creates the PIN and the second confirms it.
        type(pad, pin);
        type(pad, pin);
        // Finishing shows that both entries matched and the PIN was accepted.
        assertTrue(pad.isFinishing());
    }

    @Test
    public void changePinThenTheLockScreenTakesOnlyTheNewOne() {
        click(Robolectric.setupActivity(PicLockSettings.class), "ChangePassword");
        Intent change = next();
        assertEquals(ChangePassword.class.getName(), target(change));
        // The default true makes a missing extra fail, so the real-PIN row must send isFake false.
        assertFalse(change.getBooleanExtra("isFake", true));
        setPin(change, "5678");
        assertEquals("5678", prefs("Password").getString("pass", null));

        PassWordEntry lock = Robolectric.setupActivity(PassWordEntry.class);
        // The replaced PIN 1234 must start nothing.
        type(lock, "1234");
        assertNull(next());
        type(lock, "5678");
        // Only the new PIN opens the home screen.
        assertEquals(MainClass.class.getName(), target(next()));
    }

    @Test
    public void decoyPinMustDifferFromThePinAndOpensDecoyMode() {
        click(Robolectric.setupActivity(PicLockSettings.class), "fakePassword");
        Intent change = next();
        // The default false makes a missing extra fail, so the decoy row must send isFake true.
        assertTrue(change.getBooleanExtra("isFake", false));
        ChangePassword pad = Robolectric.buildActivity(ChangePassword.class, change).setup().get();
        // A decoy equal to the real PIN 1234 is refused, so the pad stays open.
        type(pad, "1234");
        type(pad, "1234");
        assertFalse(pad.isFinishing());
        type(pad, "9999");
        type(pad, "9999");
        // The decoy is kept under fakepass in the same Password file as the real pass.
        assertEquals("9999", prefs("Password").getString("fakepass", null));

        type(Robolectric.setupActivity(PassWordEntry.class), "9999");
        // The decoy also unlocks to MainClass, but it writes true1 to checkfake, which later
        // screens read as decoy mode.
        assertEquals(MainClass.class.getName(), target(next()));
        assertEquals("true1", prefs("FakePassword").getString("checkfake", null));
    }

    @Test
    public void fakeActivitySetsTheDecoyPin() {
        Fake_activity fake = Robolectric.setupActivity(Fake_activity.class);
        View root = fake.findViewById(android.R.id.content);
        TextView label = fake.findViewById(R.id.register_tv_pin_create_password);
        // Create 56, then confirm 57: the mismatch shows Password_Wrong and the label goes back to
        // the create prompt.
        for (String key : new String[]{"5", "6", "Ok", "5", "7", "Ok"}) tap(root, key);
        assertEquals(app.getString(R.string.Password_Wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.create_fake_password), label.getText().toString());
        // A matching pair equal to the real PIN 1234 is refused with same_password.
        for (String key : new String[]{"1", "2", "3", "4", "Ok", "1", "2", "3", "4", "Ok"}) tap(root, key);
        assertEquals(app.getString(R.string.same_password), ShadowToast.getTextOfLatestToast());
        // Only a matching pair that differs from the real PIN is stored, and the screen then
        // finishes.
        for (String key : new String[]{"5", "6", "Ok", "5", "6", "Ok"}) tap(root, key);
        assertEquals("56", prefs("Password").getString("fakepass", null));
        assertTrue(fake.isFinishing());
    }

    @Test
    public void shakeToCloseTurnsOnAndOffAndThenClosesTheApp() {
        PicLockSettings settings = Robolectric.setupActivity(PicLockSettings.class);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        // Each click toggles the shake value in the default prefs; turning it on shows
        // shake_toast.
        click(settings, "shake");
        assertTrue(defaults.getBoolean("shake", false));
        assertEquals(app.getString(R.string.shake_toast), ShadowToast.getTextOfLatestToast());
        click(settings, "shake");
        assertFalse(defaults.getBoolean("shake", true));
        // The third click turns shake back on, and creating MainClass must carry that into the
        // app's shake state.
        click(settings, "shake");
        Robolectric.setupActivity(MainClass.class);
        assertTrue(app.isShake_state());

        // The simulated SensorManager has no accelerometer until one is added, and the settings
        // screen is created only after that.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Robolectric.setupActivity(PicLockSettings.class);
        // A reading of 30 on every axis is the shake that the open settings screen must react to.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 30, 30}).setTimestamp(1).build());
        Intent close = next();
        assertTrue(close.getBooleanExtra("NEED_TO_CLOSE_APP", false));
        // The close intent clears the task and carries NEED_TO_CLOSE_APP; its target class is not
        // checked.
        assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void choosingALanguageReloadsTheScreenAndTellsTheHomeScreen() {
        // langChanged is static and outlives earlier tests, so it is reset first.
        MainClass.langChanged = false;
        PicLockSettings settings = Robolectric.setupActivity(PicLockSettings.class);
        click(settings, "lang");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", null));
        assertTrue(MainClass.langChanged);
        // The settings screen finishes and starts itself again to show the new language.
        assertTrue(settings.isFinishing());
        assertEquals(PicLockSettings.class.getName(), target(next()));
        MainClass home = Robolectric.setupActivity(MainClass.class);
        // With langChanged set, MainClass finishes as soon as it is created, and its resources
        // already use the en locale.
        assertTrue(home.isFinishing());
        assertEquals("en", home.getResources().getConfiguration().getLocales().get(0).toString());
    }

    @Test
    public void securityAnswersAreSavedOnceAndEmptyOnesRefused() {
        // The Email row opens the security questions screen.
        click(Robolectric.setupActivity(PicLockSettings.class), "Email");
        Intent configure = next();
        ConfigureSecurityQuestionsActivity questions = Robolectric.buildActivity(ConfigureSecurityQuestionsActivity.class, configure).setup().get();
        // Submitting with every answer empty is refused with please_answer and the screen stays
        // open.
        questions.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.please_answer), ShadowToast.getTextOfLatestToast());
        assertFalse(questions.isFinishing());
        ((EditText) questions.findViewById(R.id.question1)).setText("Rex");
        questions.findViewById(R.id.submit).performClick();
        assertTrue(questions.isFinishing());

        questions = Robolectric.setupActivity(ConfigureSecurityQuestionsActivity.class);
        EditText pet = questions.findViewById(R.id.question1);
        // A new screen loads the saved answers back into their fields.
        assertEquals("Rex", pet.getText().toString());
        pet.setText("Max");
        questions.findViewById(R.id.submit).performClick();
        String stored = prefs("SECURITY_QUESTIONS").getString("SECURITY_QUESTIONS_DATA", null);
        // Saved as a JSON array of question and answer pairs holding only the answered questions,
        // so editing Rex to Max leaves one entry for the pet question.
        assertEquals("[{\"question\":\"What is the name of your first pet?\",\"answer\":\"Max\"}]", stored);
        assertTrue(prefs("SECURITY_QUESTIONS").getBoolean("IS_QUESTIONS_ANSWERED", false));
    }

    @Test
    public void forgotPasswordWithTheRightAnswerLeadsToANewPin() {
        // One saved answer, for the car question, with the answered flag on.
        prefs("SECURITY_QUESTIONS").edit().putBoolean("IS_QUESTIONS_ANSWERED", true)
                .putString("SECURITY_QUESTIONS_DATA", "[{\"question\":\"What was your first car?\",\"answer\":\"Beetle\"}]").commit();
        PassWordEntry lock = Robolectric.setupActivity(PassWordEntry.class);
        ((BlurLockView) lock.findViewById(R.id.blurlockview)).getLeftButton().performClick();
        SecurityAnswerActivity answer = Robolectric.buildActivity(SecurityAnswerActivity.class, next()).setup().get();
        // Only questions with a saved answer are shown, so the pet field is hidden.
        assertEquals(View.GONE, answer.findViewById(R.id.question1).getVisibility());
        EditText car = answer.findViewById(R.id.question2);
        car.setText("Golf");
        answer.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.wrong_answer), ShadowToast.getTextOfLatestToast());
        // A wrong answer starts nothing.
        assertNull(next());
        // Case and surrounding spaces are ignored, so " beetle " matches Beetle.
        car.setText(" beetle ");
        answer.findViewById(R.id.submit).performClick();
        assertTrue(answer.isFinishing());
        // A right answer starts two screens in this order: first the change-PIN pad, then the lock
        // screen.
        Intent change = next();
        assertEquals(PassWordEntry.class.getName(), target(next()));
        // Setting 4321 on that pad replaces the real PIN 1234.
        setPin(change, "4321");
        assertEquals("4321", prefs("Password").getString("pass", null));
    }

    @Test
    public void recoveryMailNeedsAtAndDotOnBothScreens() {
        // Both ConfigureMail classes share the same view ids and the Email prefs file, so one loop
        // checks both.
        for (Class<? extends Activity> screen : new Class[]{ConfigureMail.class, com.fenletia.piclock.activities.ConfigureMail.class}) {
            Activity mail = Robolectric.setupActivity(screen);
            EditText address = mail.findViewById(R.id.email_text1);
            address.setText("me@example");
            mail.findViewById(R.id.submit_button1).performClick();
            // An address with @ but no dot is refused with valid_email.
            assertEquals(app.getString(R.string.valid_email), ShadowToast.getTextOfLatestToast());
            assertFalse(mail.isFinishing());
            address.setText("me@example.org");
            mail.findViewById(R.id.submit_button1).performClick();
            assertTrue(mail.isFinishing());
            assertEquals("me@example.org", prefs("Email").getString("mail", null));
            // Clears the saved mail so the second screen's save is checked against an empty file.
            prefs("Email").edit().clear().commit();
        }
    }

    @Test
    public void decoySettingsOfferOnlyTheirOwnItems() {
        // true1 in checkfake puts the app in decoy mode, so the menu's settings item must open the
        // lower-API decoy settings.
        prefs("FakePassword").edit().putString("checkfake", "true1").commit();
        ComponentName launcher = new ComponentName(app, Splash1.class);
        ComplexPreferences stored = ComplexPreferences.getComplexPreferences(app, "shivamsingh", 0);
        // The launcher component is stored through ComplexPreferences so that the shelth row can
        // find it and disable it.
        stored.putObject("component_name", launcher);
        stored.commit();
        shadowOf(Robolectric.setupActivity(MainClass.class)).clickMenuItem(R.id.settings);
        Intent open = next();
        assertEquals(PicLockSettingsFakeLowerApi.class.getName(), target(open));
        Activity decoy = Robolectric.buildActivity(PicLockSettingsFakeLowerApi.class, open).setup().get();
        // None of these rows exists on the decoy screen.
        for (String key : new String[]{"fakePassword", "Email", "shake", "Home"}) assertNull(key, pref(decoy, key));
        click(decoy, "shelth");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        click(decoy, "ChangePassword");
        Intent change = next();
        assertEquals(ChangePassword.class.getName(), target(change));
        // On the decoy screen, changing the PIN edits the decoy, so isFake is true.
        assertTrue(change.getBooleanExtra("isFake", false));
    }

    @Test
    public void rateAndFaqOpenTheirLinks() {
        PicLockSettings settings = Robolectric.setupActivity(PicLockSettings.class);
        click(settings, "Rate");
        // Rate and FAQ start implicit intents, so they are checked by data string; they open the
        // store page for the app's package and a web page.
        assertEquals("market://details?id=com.fenletia.piclock", next().getDataString());
        click(settings, "faq");
        assertEquals("http://www.xcstech.com/piclock/", next().getDataString());
        // The version row must show a non-empty summary.
        assertTrue(pref(settings, "version").getSummary().length() > 0);

        // From here, startActivity throws when no activity resolves the intent; Rate must catch
        // that and show the google_play toast.
        shadowOf(app).checkActivities(true);
        click(settings, "Rate");
        assertEquals(app.getString(R.string.google_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeClosesTheSettingsScreensOnlyWhileTheyAreShown() {
        // Shake is turned on directly on the app, without going through the settings row.
        app.setShake_state(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Event timestamps are in nanoseconds, and each event is one second after the previous
        // one, counting across all three screens.
        long time = 0;
        for (Class<? extends Activity> screen : new Class[]{PicLockSettings.class, PicLockSettingsFake.class, PicLockSettingsFakeLowerApi.class}) {
            // Created and then paused: a paused screen must ignore the shake and start nothing.
            var settings = Robolectric.buildActivity(screen).setup().pause();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{30, 30, 30}).setTimestamp(time += 1_000_000_000L).build());
            assertNull(screen.getName(), next());
            settings.resume();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{30, 30, 30}).setTimestamp(time += 1_000_000_000L).build());
            // After resume the same shake must start an intent.
            assertNotNull(screen.getName(), next());
            // Pausing again stops this screen from reacting to events meant for the next screen.
            settings.pause();
        }
    }
}
