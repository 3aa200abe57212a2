/*
 * Tests the notes list and editor under Robolectric, with the vault in the app's files directory.
 * openList builds DisplayNotes and lays out its RecyclerView so rows exist. editorFrom builds
 * CreateUpdateNote from the intent the list actually started, so the editor gets the list's own
 * extras. notes reads the stored notes directly from the NoteDBHelper database under a box's
 * Database folder. The tests cover the seeded first note, refusal of empty fields, editing,
 * renaming onto another note's title, the back-press dialog, persistence of a delete, and decoy
 * mode.
 */
package com.fenletia.piclock.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.piclock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private Application app;
    private File vault;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        vault = app.getFilesDir();
        app.getSharedPreferences("CURRENT_PATH", 0).edit().putString("PATH", vault.getPath()).commit();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
    }

    private DisplayNotes openList() {
        DisplayNotes list = Robolectric.buildActivity(DisplayNotes.class).setup().get();
        // Exact 1000 by 2000 bounds give every row room, so findViewHolderForAdapterPosition can
        // return holders for them.
        list.lst_note.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.lst_note.layout(0, 0, 1000, 2000);
        return list;
    }

    private View row(DisplayNotes list, int position, int id) {
        // The holder is null when the row was never laid out, which is why every caller gets the
        // list from openList.
        RecyclerView.ViewHolder holder = list.lst_note.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(id);
    }

    /** The editor that a click on the list started, as the list started it. */
    private CreateUpdateNote editorFrom(DisplayNotes list) {
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateUpdateNote.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CreateUpdateNote.class, started).setup().get();
    }

    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<NoteData> notes(String box) {
        // The path passed in ends with a separator. Each call opens and then closes its own
        // helper, so it reads what the activities have already written.
        NoteDBHelper db = new NoteDBHelper(app, new File(vault, box + "/Database").getPath() + File.separator);
        db.createDB();
        db.openDB();
        List<NoteData> notes = db.getAllNotes();
        db.close();
        return notes;
    }

    @Test
    public void firstOpenShowsMyFirstNote() {
        DisplayNotes list = openList();
        // A first open seeds one note titled "My First Note", and the empty message is set
        // INVISIBLE rather than GONE.
        assertEquals(1, list.lst_note.getAdapter().getItemCount());
        assertEquals("My First Note", ((TextView) row(list, 0, R.id.txt_title)).getText().toString());
        assertEquals(View.INVISIBLE, list.emptyNotes.getVisibility());
    }

    @Test
    public void addNoteRefusesEmptyFieldsThenSaves() {
        DisplayNotes list = openList();
        list.btn_add_note.performClick();
        CreateUpdateNote editor = editorFrom(list);
        editor.txt_title.setText("Shopping");
        // Only the title is filled in, so saving shows the empty-field toast and the editor stays
        // open.
        shadowOf(editor).clickMenuItem(R.id.save_note);
        assertEquals(app.getString(R.string.toast_message_empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        editor.txt_content.setText("milk");
        shadowOf(editor).clickMenuItem(R.id.save_note);
        assertEquals(app.getString(R.string.success_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // Index 1 holds the new note, after the seeded note at index 0.
        assertEquals("Shopping", notes("SafeBox1").get(1).title);
        assertEquals(2, openList().lst_note.getAdapter().getItemCount());
    }

    @Test
    public void editNoteAndSave() {
        DisplayNotes list = openList();
        // Tapping a row's title opens the editor on that note's content.
        row(list, 0, R.id.txt_title).performClick();
        CreateUpdateNote editor = editorFrom(list);
        assertEquals("My note here.", editor.txt_content.getText().toString());
        editor.txt_content.setText("Changed");
        shadowOf(editor).clickMenuItem(R.id.save_note);
        List<NoteData> notes = notes("SafeBox1");
        // Saving an edit leaves one note and replaces its content instead of adding another note.
        assertEquals(1, notes.size());
        assertEquals("My First Note", notes.get(0).title);
        assertEquals("Changed", notes.get(0).content);
    }

    /** Renaming a note to another note's title, or saving it unchanged, leaves the other note alone. */
    @Test
    public void editToAnotherNotesTitleKeepsThatNote() {
        // Opening the list first seeds "My First Note" into SafeBox1 before the second note is
        // inserted.
        openList();
        NoteDBHelper db = new NoteDBHelper(app, new File(vault, "SafeBox1/Database").getPath() + File.separator);
        db.createDB();
        db.openDB();
        db.insertNote("t", "Other", "other text", "null", "null");
        db.close();
        // This edit intent is built by hand, with MODE 1 and the first note's title and content.
        Intent edit = new Intent(app, CreateUpdateNote.class).putExtra("MODE", 1)
                .putExtra("title", "My First Note").putExtra("content", "My note here.");
        CreateUpdateNote editor = Robolectric.buildActivity(CreateUpdateNote.class, edit).setup().get();
        editor.txt_title.setText("Other");
        editor.txt_content.setText("new text");
        shadowOf(editor).clickMenuItem(R.id.save_note);
        List<NoteData> notes = notes("SafeBox1");
        // Afterwards two notes share the title "Other". Only the edited note at index 0 changed,
        // and the other note keeps its text.
        assertEquals("other text", notes.get(1).content);
        assertEquals("Other", notes.get(0).title);
        assertEquals("new text", notes.get(0).content);
    }

    @Test
    public void leaveEditorWithChangesSaveOrDiscard() {
        DisplayNotes list = openList();
        // A tap on the card container also opens the editor.
        row(list, 0, R.id.card_item_note).performClick();
        CreateUpdateNote editor = editorFrom(list);
        editor.txt_content.setText("Discarded");
        editor.onBackPressed();
        // The positive button of the back-press dialog discards, so the stored content stays "My
        // note here."; the negative button saves instead.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals("My note here.", notes("SafeBox1").get(0).content);

        // A tap on the row's time view also opens the editor.
        row(list, 0, R.id.txt_time).performClick();
        editor = editorFrom(list);
        editor.txt_content.setText("Kept");
        editor.onBackPressed();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals("Kept", notes("SafeBox1").get(0).content);
    }

    @Test
    public void deletedNoteStaysDeleted() {
        DisplayNotes list = openList();
        row(list, 0, R.id.delete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The delete takes effect in the open list at once.
        assertEquals(0, list.lst_note.getAdapter().getItemCount());
        list = openList();
        // A new list stays empty, so the first note is not seeded again once it has been deleted.
        assertEquals(0, list.lst_note.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.emptyNotes.getVisibility());
    }

    @Test
    public void decoyModeUsesTheDecoyVaultsNotes() {
        // Opening in normal mode first seeds SafeBox1, which is the one note checked at the end of
        // the test.
        openList();
        app.getSharedPreferences("FakePassword", 0).edit().putString("checkfake", "true1").commit();
        DisplayNotes list = openList();
        // The decoy list starts with zero notes, even though the normal vault holds one.
        assertEquals(0, list.lst_note.getAdapter().getItemCount());
        list.btn_add_note.performClick();
        CreateUpdateNote editor = editorFrom(list);
        editor.txt_title.setText("Secret");
        editor.txt_content.setText("decoy");
        shadowOf(editor).clickMenuItem(R.id.save_note);
        // The new note is stored in SafeBoxfake, and SafeBox1 still holds only its seeded note.
        assertEquals("Secret", notes("SafeBoxfake").get(0).title);
        assertEquals(1, notes("SafeBox1").size());
    }
}
