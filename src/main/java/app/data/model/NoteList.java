/*
 * Collects note strings and tag strings in insertion order, together with an AttributesList that
 * is created empty and handed out through getExtras.
 */
package app.data.model;

import java.util.ArrayList;

public class NoteList {
    ArrayList<String> notes;
    ArrayList<String> tags;
    AttributesList extras;

    public NoteList() {
        notes = new ArrayList<String>();
        tags = new ArrayList<String>();
        extras = new AttributesList();
    }

    public void addNote(String note) {
        notes.add(note);
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Concatenates the notes in order with no separator, e.g. "a" and "b" give "ab"; with no notes
     * the result is "".
     */
    public String joinNotes() {
        int size = notes.size();
        String unified = "";
        for (int i = 0; i < size; i++) {
            unified += notes.get(i);
        }
        return unified;
    }

    public AttributesList getExtras() {
        return extras;
    }

    public boolean hasNotes() {
        return notes.size() > 0;
    }
}
