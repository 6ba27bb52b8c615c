import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

///////////////////////////////////////////////////////////////
//
// File:		SettingsStore.java
//
// Description: 	This class can be used to save a specific set of settings.
//
///////////////////////////////////////////////////////////////

public class SettingsStore {
    /**
     * One byte per key is kept in a record store named from the first three characters of
     * MIDlet-Name plus "_settings". Key index i is record i+1, because RMS record ids start at 1.
     */
    private String storeName;
    private int[] keys;
    private byte[] values;

    // Note: this class only supports byte settings right now.
    public SettingsStore(MIDlet midlet, int[] arrayKeys) {
        // MIDlet-Name must have at least 3 characters, or substring throws. A name starting with
        // "Cra" gives "Cra_settings".
        storeName = midlet.getAppProperty("MIDlet-Name").substring(0, 3);
        keys = arrayKeys;
        values = new byte[keys.length];
        // Load the settings from the selected record store.
        // Create it if necessary
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName + "_settings", true);
            // Check if any records already exist, create a set if not
            if(rs.getNumRecords() == 0){
                for(int i = 0; i < keys.length; i++){
                    // -1 marks a setting as unset. getSetting replaces it with the caller's
                    // default on first read.
                    rs.addRecord(new byte[]{(byte)-1}, 0, 1);
                    // The default values are uninitialized
                    values[i] = (byte)-1;
                }
            } else{
                // There were initial values, so load them
                for(int i = 0; i < keys.length; i++){
                    // Note: record #1 refers to record #0, etc.  This is by design.
                    // A key with no record yet, added since the store was made, gets an unset one.
                    if (i == rs.getNumRecords()) rs.addRecord(new byte[]{(byte)-1}, 0, 1);
                    values[i] = rs.getRecord(i + 1)[0];
                }
            }
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
            // On failure, values keep whatever was set before the exception, which is 0 for
            // anything not yet read.
            e.printStackTrace();
        }
    }

    // The default value must be passed in because with lazy initialization,
    // it is impossible to know before hand what the correct value is.
    public byte getSetting(int key, byte defaultValue) {
        for (int i = 0; i < keys.length; i++) {
            if(keys[i] == key){
                // If the value is not yet set, set it to default.
                if(values[i] == (byte)-1){
                    values[i] = defaultValue;
                    saveRecord(i);
                    return values[i];
                }
                // Otherwise all is well.
                else{
                    return values[i];
                }
            }
        }
        // If the selected setting cannot be found,
        // return the values passed in.
        return defaultValue;
    }

    /**
     * A key that is not in the list is ignored. Every write opens, writes and closes the store.
     */
    public void setSetting(int key, byte value) {
        for (int i = 0; i < keys.length; i++) {
            if(keys[i] == key){
                // Set the value
                values[i] = value;
                saveRecord(i);
            }
        }
    }

    private void saveRecord(int index){
        try{
            // Opened without create, so if the store is missing the error is printed and the value
            // stays only in memory.
            RecordStore rs = RecordStore.openRecordStore(storeName + "_settings", false);
            // Save the changed setting using the array index
            try {
                rs.setRecord(index + 1, new byte[]{values[index]}, 0, 1);
            }
            finally {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
