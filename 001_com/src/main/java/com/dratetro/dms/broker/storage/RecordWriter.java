package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Keeps one FileBrokerStore table in the file &lt;basePath&gt;&lt;table&gt;.dat: each record's ID,
 * deleted mark and serialized document.
 */
public class RecordWriter {

	private final File file;

	public RecordWriter(String basePath, String tableName) {
		file = new File(basePath + tableName + ".dat");
	}

	/** writes the table's records; the file is replaced only once they are all written */
	public synchronized void write(Vector<StoredRecord> records) throws BrokerStoreException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new BrokerStoreException("Cannot create store directory " + parent);
		}
		File temp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
			synchronized (records) {
				out.writeInt(records.size());
				for (StoredRecord record : records) {
					out.writeInt(record.getRecordId());
					out.writeBoolean(record.isDeleted());
					out.writeObject(record.getBase());
				}
			}
		} catch (IOException e) {
			throw new BrokerStoreException("Cannot write " + file + ": " + e);
		}
		if (!temp.renameTo(file)) {
			file.delete();
			if (!temp.renameTo(file)) {
				throw new BrokerStoreException("Cannot replace " + file);
			}
		}
	}

	/** the records written before, none when the table has no file yet */
	public Vector<StoredRecord> read() throws BrokerStoreException {
		Vector<StoredRecord> records = new Vector<StoredRecord>();
		if (!file.exists()) {
			return records;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				boolean deleted = in.readBoolean();
				records.addElement(new StoredRecord(id, (DMSBase) in.readObject(), deleted, this));
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new BrokerStoreException("Cannot read " + file + ": " + e);
		}
		return records;
	}
}
