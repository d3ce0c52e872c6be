/*
 * Process-wide singleton that keeps an in-memory list of key/value/extra triples. addEntry appends
 * one StoredEntry per call, duplicates included, and clear empties the list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class EntryStore {
    private List entries = new ArrayList();

    public static class StoredEntry {
        private String key = "";
        private String value = "";
        private String extra = "";

        public StoredEntry(String key, String value, String extra) {
            this.key = key;
            this.value = value;
            this.extra = extra;
        }
    }

    private static EntryStore instance = null;
    /**
     * Synchronized so that concurrent first calls create only one instance. clear and addEntry are
     * not synchronized.
     */
    public static synchronized EntryStore getInstance() {
        if (instance == null) {
            instance = new EntryStore();
        }

        return instance;
    }

    private EntryStore() {

    }

    public void clear() {
        entries.clear();
    }

    public void addEntry(String key, String value, String extra) {
        StoredEntry entry = new StoredEntry(key, value, extra);
        entries.add(entry);
    }
}
