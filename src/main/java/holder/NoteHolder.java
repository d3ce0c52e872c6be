/*
 * Stores one string given at construction and returns it from getNote.
 */
package holder;

/**
 * Keeps a note string.
 */
public class NoteHolder {

    public NoteHolder(String note){
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    private String note;
}
