/*
 * Tests the hide-contact screen under Robolectric against PhoneContacts, an in-memory provider
 * registered at the ContactsContract authority. setUp points the vault at the app's files
 * directory, grants both contacts permissions and seeds one contact with id 7. open reaches
 * HideContact through the contacts tile on MainClass, and add replays a pick result for a phone
 * URI. Each call to open builds new activities, so a second call shows what was stored.
 */
package com.fenletia.piclock.hidecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenletia.piclock.MainClass;
import com.fenletia.piclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HideContactTest {

    /** The phone's contacts for the test: one phone number per contact, contact id = raw contact id. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each row is {id, name, number}. The id serves as both contact id and raw contact id.
         */
        final List<String[]> rows = new ArrayList<>(); // {id, name, number}
        /**
         * Raw contacts inserted by the app get ids from here, starting at 1. The seeded row 7
         * never advances it, so the first restored contact gets id "1".
         */
        int next = 1;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns follow whatever projection the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                // Phone.CONTENT_URI lists every row. Any other URI returns only the row whose id
                // equals its last path segment, so Phone.CONTENT_URI with 7 appended returns the
                // seeded row.
                if (!uri.equals(Phone.CONTENT_URI) && !uri.getLastPathSegment().equals(row[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DISPLAY_NAME gets the name, NUMBER gets the number, and any other column
                    // gets the id.
                    values[i] = projection[i].equals(Phone.DISPLAY_NAME) ? row[1] : projection[i].equals(Phone.NUMBER) ? row[2] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserting a raw contact adds a blank row and returns its URI with the id appended.
            // next is incremented after use.
            if (uri.equals(RawContacts.CONTENT_URI)) {
                rows.add(new String[]{String.valueOf(next), null, null});
                return ContentUris.withAppendedId(uri, next++);
            }
            // Any other insert fills the row whose id matches RAW_CONTACT_ID. The phone MIME type
            // sets the number, and anything else sets the name from StructuredName.DISPLAY_NAME.
            for (String[] row : rows) {
                if (!row[0].equals(values.getAsString(Data.RAW_CONTACT_ID))) continue;
                if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) row[2] = values.getAsString(Phone.NUMBER);
                else row[1] = values.getAsString(StructuredName.DISPLAY_NAME);
            }
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only deletes on RawContacts.CONTENT_URI remove anything, matching the row id to the
            // first argument. The result is 1 if any row went and 0 otherwise.
            return rows.removeIf(row -> uri.equals(RawContacts.CONTENT_URI) && row[0].equals(args[0])) ? 1 : 0;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;
    private PhoneContacts phone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", app.getFilesDir().getPath()).commit();
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Registering at ContactsContract.AUTHORITY sends the app's contact queries and writes to
        // this provider.
        phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        phone.rows.add(new String[]{"7", "Ann", "555 0101"});
    }

    /** Opens the screen from the home screen's contacts tile. */
    private HideContact open() {
        MainClass home = Robolectric.buildActivity(MainClass.class).setup().get();
        // Idling after setup lets work that the home screen posts finish before the tile is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.rl_contact).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HideContact.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HideContact.class, started).setup().get();
    }

    private void add(HideContact screen, long id) {
        shadowOf(screen).clickMenuItem(R.id.add_contact);
        // The screen must ask for a pick for result. The reply below carries a phone URI ending in
        // the chosen id.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, id)));
    }

    @Test
    public void opensWithTheEmptyMessage() {
        HideContact screen = open();
        assertEquals(0, screen.lv.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_contacts).getVisibility());
    }

    @Test
    public void addedContactLeavesThePhoneAndShows() {
        HideContact screen = open();
        add(screen, 7);
        // Hiding removes the contact from the phone, through the RawContacts delete.
        assertTrue(phone.rows.isEmpty());
        // A list item is the name and number separated by a newline.
        assertEquals("Ann\n555 0101", screen.lv.getItemAtPosition(0));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_contacts).getVisibility());
        assertEquals(1, open().lv.getCount());
    }

    @Test
    public void restoredContactReturnsToThePhone() {
        HideContact screen = open();
        add(screen, 7);
        // Tapping the item asks for confirmation, and the positive button restores the contact.
        shadowOf(screen.lv).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The contact comes back as a new raw contact with its name and number, taking id "1" from
        // next.
        assertEquals(1, phone.rows.size());
        assertEquals("Ann", phone.rows.get(0)[1]);
        assertEquals("555 0101", phone.rows.get(0)[2]);
        assertEquals(0, screen.lv.getCount());
        assertEquals(0, open().lv.getCount());
    }

    @Test
    public void addWithoutContactsPermissionAsksForIt() {
        shadowOf(app).denyPermissions("android.permission.WRITE_CONTACTS");
        HideContact screen = open();
        shadowOf(screen).clickMenuItem(R.id.add_contact);
        // The permission request's second entry must be WRITE_CONTACTS.
        assertEquals("android.permission.WRITE_CONTACTS", shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
        // Every started activity is drained, and none of them may be a contact pick.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, started.getAction());
        }
    }

    @Test
    public void decoyModeKeepsItsOwnList() {
        add(open(), 7);
        // With checkfake set to this value, a new screen shows none of the contacts hidden in
        // normal mode.
        app.getSharedPreferences("FakePassword", 0).edit().putString("checkfake", "true1").commit();
        assertEquals(0, open().lv.getCount());
    }
}
