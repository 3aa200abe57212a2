/*
 * Keeps the notes in one SQLite table with five text columns and no key, so a row is matched only
 * by its title or content text. Calls need an order: createDB makes the file and table, then
 * openDB holds one read-write handle in db that every query, insert, update and delete uses, and
 * close releases it. All writes build their row through values, so an update always rewrites all
 * five columns of each matched row.
 */
package com.fenletia.piclock.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes database: one SQLite file in the vault folder that the screen hands in (with a trailing
 * separator), so the notes follow the vault and its decoy. Rows are found by title or content.
 */
public class NoteDBHelper {
    private static final String TABLE = "notes";
    private final String path;
    private SQLiteDatabase db;

    public NoteDBHelper(Context context, String folder) {
        // folder is joined to the file name as is, with no separator added.
        path = folder + "notes.db";
    }

    public void createDB() {
        // Opens just long enough to make the file and table; openDB then reopens it read-write
        // without the create flag, which fails if createDB has never run for this folder.
        SQLiteDatabase created = SQLiteDatabase.openOrCreateDatabase(path, null);
        created.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (time TEXT, title TEXT, content TEXT, extra1 TEXT, extra2 TEXT)");
        created.close();
    }

    public void openDB() {
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        // db is set only by openDB, so this needs openDB first.
        db.close();
    }

    public boolean CheckTitleExist(String title) {
        // Counts matching rows instead of reading them; true for one or more duplicates.
        return DatabaseUtils.queryNumEntries(db, TABLE, "title=?", new String[]{title}) > 0;
    }

    public boolean CheckContentExist(String content) {
        return DatabaseUtils.queryNumEntries(db, TABLE, "content=?", new String[]{content}) > 0;
    }

    public void insertNote(String time, String title, String content, String extra1, String extra2) {
        db.insert(TABLE, null, values(time, title, content, extra1, extra2));
    }

    /** Rewrites the note whose title was oldTitle. */
    public void updateContentAndTitleNote(String time, String title, String content, String extra1, String extra2, String oldTitle) {
        // Matches on oldTitle, so a changed title still finds its row; every row with that title
        // is overwritten.
        db.update(TABLE, values(time, title, content, extra1, extra2), "title=?", new String[]{oldTitle});
    }

    /** Rewrites the note with this title. */
    public void updateContentNote(String time, String title, String content, String extra1, String extra2) {
        db.update(TABLE, values(time, title, content, extra1, extra2), "title=?", new String[]{title});
    }

    /** Rewrites the note with this content. */
    public void updateTitleNote(String time, String title, String content, String extra1, String extra2) {
        // Matches on content, so here the title may change while the content stays as the key.
        db.update(TABLE, values(time, title, content, extra1, extra2), "content=?", new String[]{content});
    }

    public List<NoteData> getAllNotes() {
        List<NoteData> notes = new ArrayList<>();
        Cursor cursor = db.query(TABLE, new String[]{"time", "title", "content", "extra1", "extra2"},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            notes.add(new NoteData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return notes;
    }

    public void deleteNote(NoteData note) {
        // Needs both title and content to match, and removes every row that matches both.
        db.delete(TABLE, "title=? AND content=?", new String[]{note.title, note.content});
    }

    private static ContentValues values(String time, String title, String content, String extra1, String extra2) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("title", title);
        values.put("content", content);
        values.put("extra1", extra1);
        values.put("extra2", extra2);
        return values;
    }
}
