package com.dratetro.dms.broker.storage;

import java.util.Vector;

/**
 * The tables of a FileBrokerStore. select() loads a table's state into the public fields, which
 * the store works on; save() puts them back and marks the table for writing. A table is read from
 * its file when it is added.
 */
public class TableRegistry {

	public int cursor;
	public int nextRecordId;
	public int numRecords;
	public RecordWriter writer;
	public Vector<StoredRecord> records;

	private final Vector<Table> tables = new Vector<Table>();
	private int selected = -1;

	private static class Table {
		String name;
		int cursor;
		int nextRecordId = 1;
		int numRecords;
		RecordWriter writer;
		Vector<StoredRecord> records;
		boolean dirty;
	}

	public synchronized int select(int index) {
		Table table = tables.elementAt(index);
		selected = index;
		cursor = table.cursor;
		nextRecordId = table.nextRecordId;
		numRecords = table.numRecords;
		writer = table.writer;
		records = table.records;
		return index;
	}

	public synchronized int indexOf(String name) {
		for (int i = 0; i < tables.size(); i++) {
			if (tables.elementAt(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** adds the table, with the records its file under basePath holds */
	public synchronized int addTable(String name, String basePath) throws BrokerStoreException {
		Table table = new Table();
		table.name = name;
		table.writer = new RecordWriter(basePath, name);
		table.records = table.writer.read();
		for (StoredRecord record : table.records) {
			table.nextRecordId = Math.max(table.nextRecordId, record.getRecordId() + 1);
			if (!record.isDeleted()) {
				table.numRecords++;
			}
		}
		tables.addElement(table);
		return tables.size() - 1;
	}

	public synchronized int size() {
		return tables.size();
	}

	public synchronized void save() {
		Table table = tables.elementAt(selected);
		table.cursor = cursor;
		table.nextRecordId = nextRecordId;
		table.numRecords = numRecords;
		table.writer = writer;
		table.records = records;
		table.dirty = true;
	}

	/** writes the tables changed since they were last written */
	synchronized void writeChanged() throws BrokerStoreException {
		for (Table table : tables) {
			if (table.dirty) {
				table.writer.write(table.records);
				table.dirty = false;
			}
		}
	}
}
