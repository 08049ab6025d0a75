package unnamed;

import com.sodita.engine.framework.IUMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * SaveStore wraps RecordStore to provide game data persistence:
 * - Enumerate records by string key
 * - Cache RecordRef objects for lookup speed
 * - Implement RecordFilter to match records by key string
 */
public final class SaveStore implements RecordFilter {
    /**
     * Static and shared by every SaveStore. matches reads it during enumerateRecords, so two key
     * lookups must not run at the same time.
     */
    private static String recordKeyFilter;  // key string for record filtering (set before enumeration)
    public javax.microedition.rms.RecordStore store;
    private String storeName;         // current store name
    /**
     * openStore creates this together with store, and release clears it before store is closed, so
     * it is non-null whenever store is.
     */
    private Vector cachedRecords;    // cached RecordRef objects for lookups

    /**
     * Create SaveStore using the default store name.
     */
    public SaveStore() {
        this.initStore(IUMidlet.getStoreName());
    }

    /**
     * Create SaveStore for a specific store and open it.
     *
     * @param storeName Name of the record store.
     */
    public SaveStore(String storeName) {
        this.initStore(storeName);
    }

    /**
     * Initialize and open the record store.
     */
    private void initStore(String name) {
        this.storeName = name;
        openStore(this);
    }

    public static final boolean storeExists(String name) {
        String[] stores;
        // listRecordStores returns null when the suite owns no record stores.
        if ((stores = javax.microedition.rms.RecordStore.listRecordStores()) == null)
            return false;
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].equals(name)) return true;
        }
        return false;
    }

    /**
     * Close and release RecordStore resources.
     */
    public final void release() {
        if (this.cachedRecords != null) {
            this.cachedRecords.removeAllElements();
            this.cachedRecords = null;
        }
        closeStore(this);
    }

    /**
     * Safely delete a RecordStore by name.
     */
    public static final void deleteStore(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
            // A missing store is only logged; no exception leaves this method.
            e.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreException e) {
            // Open and close the store, then retry deletion
            SaveStore temp = new SaveStore(name);
            temp.release();
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException e2) {
                e2.printStackTrace();
            } catch (javax.microedition.rms.RecordStoreException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Open the underlying RecordStore (idempotent).
     */
    public static final void openStore(SaveStore manager) {
        // Opens only when not already open, so repeated calls keep the same handle. A failed open
        // leaves store null, and lookups then return null or false.
        if (manager.store == null && manager.storeName != null) {
            try {
                // Passing true creates the store when it does not exist yet.
                manager.store = javax.microedition.rms.RecordStore.openRecordStore(manager.storeName, true);
                if (manager.store != null)
                    manager.cachedRecords = new Vector();
            } catch (javax.microedition.rms.RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close the underlying RecordStore.
     */
    public static final void closeStore(SaveStore manager) {
        if (manager.store != null) {
            try {
                manager.store.closeRecordStore();
            } catch (javax.microedition.rms.RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (javax.microedition.rms.RecordStoreException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when closing throws, so a later openStore opens afresh.
        manager.store = null;
    }

    /**
     * Get or create a record by string key.
     * If record exists (found by key filter), return it. If not, create new.
     *
     * @param key String key to identify the record.
     * @return RecordRef for the found or new record.
     */
    public final RecordRef getRecord(String key) {
        return this.findRecord(key, true);
    }

    /**
     * Find a record by string key in the cache or the store, creating it when absent.
     *
     * @param key String key to identify the record.
     * @param exists Not used.
     * @return RecordRef for the found or new record; null if the store is not open.
     */
    private RecordRef findRecord(String key, boolean exists) {
        // Also returns null when enumeration or record creation throws.
        if (this.store == null) return null;
        int cachedCount = this.cachedRecords.size();
        // Check cache first
        if (this.cachedRecords != null) {
            for (int k = 0; k < cachedCount; k++) {
                RecordRef ref;
                if ((ref = (RecordRef) this.cachedRecords.elementAt(k)).key.equals(key))
                    return ref;
            }
        }

        RecordRef ref = null;
        RecordEnumeration iter;
        // Must be set before enumerateRecords, which calls matches on this object for every
        // record.
        SaveStore.recordKeyFilter = key;
        try {
            if ((iter = this.store.enumerateRecords(this, null, false)) != null &&
                    iter.numRecords() > 0) {
                // Where several records share a key, only the first id returned is used; no
                // comparator is given, so which one comes first is not defined.
                int recordId = iter.nextRecordId();
                ref = new RecordRef(this, key, recordId);
                if (this.cachedRecords != null)
                    this.cachedRecords.addElement(ref);
            } else {
                ref = this.addRecord(key);
            }
        } catch (javax.microedition.rms.RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        }
        return ref;
    }

    /**
     * Add a new empty record with the given key as its string header.
     *
     * @param key String key to store in the record.
     * @return RecordRef for the newly created record.
     */
    private RecordRef addRecord(String key) {
        if (this.store == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordRef ref = null;
        try {
            // Every record starts with its key written by writeUTF, and matches reads this header
            // back. A key whose encoding exceeds 65535 bytes makes writeUTF throw, and null is
            // returned.
            dos.writeUTF(key);
            byte[] data = baos.toByteArray();
            int recordId = this.store.addRecord(data, 0, data.length);
            ref = new RecordRef(this, key, recordId);
            this.cachedRecords.addElement(ref);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreFullException e) {
            e.printStackTrace();
        } catch (javax.microedition.rms.RecordStoreException e) {
            e.printStackTrace();
        }
        return ref;
    }

    /**
     * Check if a record with the given key exists.
     *
     * @param key String key to search for.
     * @return true if found, false otherwise.
     */
    public final boolean has(String key) {
        if (this.store == null) return false;
        // Check cache first
        if (this.cachedRecords != null) {
            int cacheSize = this.cachedRecords.size();
            for (int j = 0; j < cacheSize; j++) {
                if (key.equals(((RecordRef) this.cachedRecords.elementAt(j)).key))
                    return true;
            }
        }

        // Search store by key filter
        SaveStore.recordKeyFilter = key;
        try {
            RecordEnumeration iter = this.store.enumerateRecords(this, null, false);
            if (iter != null && iter.numRecords() > 0) {
                int recordId = iter.nextRecordId();
                RecordRef ref = new RecordRef(this, key, recordId);
                // Caching the hit lets later lookups of this key skip the full enumeration.
                this.cachedRecords.addElement(ref);
                return true;
            }
        } catch (javax.microedition.rms.RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * RecordFilter.matches: check if a record matches the key filter.
     *
     * @param data The record bytes to check.
     * @return true if the first UTF string in data matches the key filter.
     */
    public final boolean matches(byte[] data) {
        // Records too short or not starting with a UTF string fail readUTF and are never matched.
        if (SaveStore.recordKeyFilter == null || data == null) return false;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        String recordKey = null;
        try {
            recordKey = dis.readUTF();
        } catch (java.io.EOFException e) {
            e.printStackTrace();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        try {
            dis.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        if (recordKey == null) return false;
        return SaveStore.recordKeyFilter.equals(recordKey);
    }
}
