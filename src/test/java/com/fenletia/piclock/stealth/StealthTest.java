/*
 * Tests the stealth features under Robolectric. The StealthActivity button switches the Splash1
 * launcher component between disabled and default state, and its labels and toasts follow. The
 * stealth note URL resolves to PassWordEntry, and an outgoing call to a star followed by the PIN
 * opens that lock screen. StealthActivityQ shows its message and subtitle.
 */
package com.fenletia.piclock.stealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenletia.piclock.R;
import com.fenletia.piclock.Splash1;
import com.fenletia.piclock.activities.PassWordEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class StealthTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void buttonHidesAndShowsTheLauncher() {
        StealthActivity stealth = Robolectric.buildActivity(StealthActivity.class).setup().get();
        ComponentName launcher = new ComponentName(app, Splash1.class);
        PackageManager pm = app.getPackageManager();
        assertEquals(app.getString(R.string.current_status_unhidden_msg), stealth.hiddenStatus.getText().toString());
        assertEquals(app.getString(R.string.hide_app), stealth.stealthTV.getText().toString());

        stealth.stealthBtn.performClick();
        // The first click disables the Splash1 component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(app.getString(R.string.current_status_hidden_msg), stealth.hiddenStatus.getText().toString());
        assertEquals(app.getString(R.string.unhide_app), stealth.stealthTV.getText().toString());
        assertEquals(app.getString(R.string.stealth_mode_activated_new), ShadowToast.getTextOfLatestToast());

        stealth.stealthBtn.performClick();
        // The second click puts the component back to the default state, not to explicitly
        // enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(launcher));
        assertEquals(app.getString(R.string.current_status_unhidden_msg), stealth.hiddenStatus.getText().toString());
        assertEquals(app.getString(R.string.stealth_mode_deactivated_new), ShadowToast.getTextOfLatestToast());
        // The note text carries the URL that the next test resolves.
        assertTrue(stealth.note1.getText().toString().contains(app.getString(R.string.stealth_note_url)));
    }

    @Test
    public void stealthUrlOpensTheLockScreen() {
        // A browsable VIEW intent for the note URL has to resolve, through the manifest's filters,
        // to PassWordEntry.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.stealth_note_url)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(PassWordEntry.class.getName(), target.activityInfo.name);
    }

    /** Sends the outgoing-call broadcast as the phone does, with the number as its result data. */
    private String dial(String number) {
        // "unset" tells apart a final receiver that never ran from result data that was set to
        // null.
        final String[] result = {"unset"};
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The number goes in as the ordered broadcast's initial result data, as it does for a real
        // call. This final receiver runs after the app's receivers and records the result data
        // they left.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Idling delivers the queued broadcast before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void dialStarPinOpensTheLockScreenOtherNumbersPass() {
        // The stored PIN is 1234.
        app.getSharedPreferences("Password", 0).edit().putString("pass", "1234").commit();
        // An ordinary number passes through unchanged and starts no activity.
        assertEquals("5551234", dial("5551234"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // "*1234" is the star followed by the PIN. Clearing the result data to null cancels the
        // outgoing call, and PassWordEntry is started instead.
        assertNull(dial("*1234"));
        assertEquals(PassWordEntry.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stealthQShowsItsExplanation() {
        StealthActivityQ q = Robolectric.buildActivity(StealthActivityQ.class).setup().get();
        // innerText collects the text of every view under the content root, so the message may sit
        // in any child view.
        assertTrue(ShadowView.innerText(q.findViewById(android.R.id.content)).contains(app.getString(R.string.stealth_q_msg)));
        assertEquals(app.getString(R.string.Stealth_mode_title), q.toolbar.getSubtitle().toString());
    }
}
