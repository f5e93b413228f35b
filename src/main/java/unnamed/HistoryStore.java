package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps one string per record store, in its first record: the dogs' history under "history",
 * and the balance, which the MIDlet stores under "balance".
 */
final class HistoryStore {
    static void save(final String history) {
        write("history", history);
    }

    // null before anything was saved
    static String load() {
        return read("history");
    }

    static void write(final String name, final String value) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            final byte[] bytes = value.getBytes();
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            }
            else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static String read(final String name) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            String value = null;
            if (store.getNumRecords() > 0) {
                value = new String(store.getRecord(1));
            }
            store.closeRecordStore();
            return value;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
