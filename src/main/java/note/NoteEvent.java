package note;

/**
 * The note text, posted when the note editor closes.
 */
public class NoteEvent {
    public String note;

    public NoteEvent(String note) {
        this.note = note;
    }
}
