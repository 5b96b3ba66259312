package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Saves and loads one record (record 1) per record store. */
public final class Utils
{
	/** The store openRecord left open for closeRecord. */
	private static RecordStore store;

	private Utils()
	{
	}

	/** Record 1 of an existing store, or null when there is no store or no record. */
	public static DataInputStream openRecord(String name)
	{
		closeRecord();
		try {
			store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() > 0) {
				return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			}
		} catch (Exception e) {
			// no store yet, or no record 1
		}
		closeRecord();
		return null;
	}

	public static void closeRecord()
	{
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				// already closed
			}
			store = null;
		}
	}

	/** Writes data as record 1, creating the store if needed. */
	public static void saveRecord(String name, ByteArrayOutputStream data) throws RecordStoreException
	{
		closeRecord();
		byte[] bytes = data.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			if (rs.getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}
}
