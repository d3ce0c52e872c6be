package holder;

/**
 * Keeps a note string; nothing in this class reads it back.
 */
public class NoteHolder {

    public NoteHolder(String note){
        this.note = note;
    }

    private String note;
}
