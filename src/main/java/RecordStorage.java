/*
 * Saves and loads byte arrays by 1-based record number in one named RMS record store, opening the
 * store at the start of each call and closing it before returning.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
	private RecordStore store;
	String recordSetName;

	public RecordStorage(String name) {
		this.recordSetName = name;
	}

	/**
	 * Creates the store if needed; failure to open returns false. An index past the record count
	 * appends copies of input until the count reaches it, so with 2 records, index 5 fills records
	 * 3, 4 and 5 alike. An index of 1 up to the count replaces that record, and 0 or less writes
	 * nothing yet returns true.
	 */
	public boolean saveRecord(int index, byte[] input) {
		boolean saved = true;
		try {
			store = RecordStore.openRecordStore(recordSetName, true);
		} catch (RecordStoreException ex) {
			store = null;
		}
		if (store == null) {
			return false;
		}
		try {
			if (index > store.getNumRecords()) {
				while (index > store.getNumRecords()) store.addRecord(input, 0, input.length);
			} else {
				for (int i = 1; i <= store.getNumRecords(); i++) {
					if (i == index) {
						store.setRecord(i, input, 0, input.length);
					}
				}
			}
		} catch (RecordStoreException ex) {
			saved = false;
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		return saved;
	}

	/**
	 * Opens without creating, so a missing store gives null, as does any index outside 1 to the
	 * record count.
	 */
	public byte[] loadRecord(int index) {
		boolean found = false;
		try {
			store = RecordStore.openRecordStore(recordSetName, false);
		} catch (RecordStoreException ex) {
			store = null;
		}
		if (store == null) {
			return null;
		}
		byte[] result = null;
		try {
			for (int i = 1; i <= store.getNumRecords(); i++) {
				if (i == index) {
					result = store.getRecord(i);
					found = true;
				}
			}
		} catch (RecordStoreException ex) {
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		if (found) {
			return result;
		}
		return null;
	}
}
