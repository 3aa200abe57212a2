package com.fenletia.piclock.notes;

/** One row of the notes database, as the notes list reads it. */
public class NoteData {
    public String time, title, content, extra1, extra2;

    public NoteData(String time, String title, String content, String extra1, String extra2) {
        this.time = time;
        this.title = title;
        this.content = content;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }
}
