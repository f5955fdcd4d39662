package app.keychain;

import android.content.Context;
import android.util.Log;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import java.util.ArrayList;

public class Keychain {
    /**
     * Internal key value storage to be used with serializable object
     */

    private Boolean initialized = false;
    private ArrayList<KeyValueEntry> entries = new ArrayList<>();
    private Context context;

    /**
     * Load stored entries, creating an empty store if none can be read
     */
    @SuppressWarnings("unchecked")
    private void loadEntries() {
        // Entries already in memory are never reread, so the file is read only while the list is
        // empty.
        if(entries.size() > 0) return;
        try {
            // Any read or cast failure is treated like a missing file. An empty list is created
            // and written back over the stored file.
            entries = (ArrayList<KeyValueEntry>) FileStorage.readObject(AppConfig.KEYCHAIN_FILENAME.getValue(), context);
        } catch ( Exception ignored) {
            entries = null;
        }
        if(entries == null){
            entries = new ArrayList<>();
            saveEntries();
        }
    }

    /*
     * Save entries into file storage
     */
    private void saveEntries(){
        FileStorage.saveObject(AppConfig.KEYCHAIN_FILENAME.getValue(), entries, context);
    }


    /**
     * Return initialized flag
     * @return boolean
     */
    public Boolean isInitialized() {
        return initialized;
    }

    /**
     * Initialize the keychain and load stored entries
     * @param context application context
     */
    public void init(Context context){
        this.context = context;
        loadEntries();
        initialized = true;
    }

    /**
     * Remove an entry using id
     * @param id key ID
     */
    public void removeEntry(String id){
        // Before init the entry is never touched. The call at most loads entries, or logs, and
        // returns.
        if(!initialized) {
            if(context != null) {
                loadEntries();
            }
            else{
                Log.e(AppConfig.TAG.getValue(),"Keychain not initialized");
            }
            return;
        }

        if(id == null || id.isEmpty()) return;
        for (int idx=0; idx< entries.size(); idx++) {
            if(entries.get(idx).getId().equals(id)) {
                entries.remove(idx);
            }
        }
        // The whole list is written back even when no entry matched.
        saveEntries();
    }

    /**
     * Put an entry into keychain
     * @param id key Name
     * @param value value
     */
    public void putEntry(String id, String value) {
        if(!initialized) {
            if(context != null) {
                loadEntries();
            }
            else{
                Log.e(AppConfig.TAG.getValue(),"Keychain not initialized");
            }
            return;
        }
        // Null or empty ids and values are ignored, so a value cannot be blanked here; removeEntry
        // is the way to drop an entry.
        if(id == null || id.isEmpty() || value == null || value.isEmpty()) {
            return;
        }

        boolean entryExists = false;

        // Every entry with this id gets the new value. A new entry is appended only when none
        // matched.
        for (int idx=0; idx< entries.size(); idx++) {
            if(entries.get(idx).getId().equals(id)) {
                entries.get(idx).setValue(value);
                entryExists = true;

            }
        }

        if(!entryExists) {
            entries.add(new KeyValueEntry(id,value));
        }
        saveEntries();
    }

    /**
     * Load entry using id
     * @param id key ID
     * @return return key value entry
     */
    public KeyValueEntry getEntry(String id){
        if(!initialized) {
            if(context != null) {
                loadEntries();
            }
            else{
                Log.e(AppConfig.TAG.getValue(),"Keychain not initialized");
            }
            return null;
        }
        if(id == null || id.isEmpty()) {
            return null;
        }

        for (KeyValueEntry entry : entries){
            // An entry whose value is empty is reported as absent.
            if(entry.getId().equals(id) && !entry.getValue().isEmpty()) {
                return entry;
            }
        }
        return null;
    }
}
