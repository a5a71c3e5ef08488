package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

/**
 * One record of a FileBrokerStore table: its ID, its document and whether it is deleted. Deleted
 * records stay in the table so that their IDs are not given out again.
 */
public class StoredRecord {

	private final int recordId;
	private DMSBase base;
	private boolean deleted = false;
	private final RecordWriter writer;

	public StoredRecord(int recordId, DMSBase base, RecordWriter writer) {
		this.recordId = recordId;
		this.base = base;
		this.writer = writer;
	}

	StoredRecord(int recordId, DMSBase base, boolean deleted, RecordWriter writer) {
		this(recordId, base, writer);
		this.deleted = deleted;
	}

	public int getRecordId() {
		return recordId;
	}

	public DMSBase getBase() {
		return base;
	}

	public void setBase(DMSBase base) {
		this.base = base;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void markDeleted() {
		deleted = true;
	}

	/** this record's document when it matches the search object (null matches all), else null */
	public DMSBase matchBase(DMSBase search) {
		if (search == null || base.compareTo(search) == 0) {
			return base;
		}
		return null;
	}
}
