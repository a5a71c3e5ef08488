package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

/**
 * A record as the broker stores see it: the data object it wraps, and for the SQL store the
 * values of its table's key columns.
 */
public interface dbInfo {

	/** the plain data object the stores keep */
	public DMSBase getBase();

	/** names of the table's key columns, in the order of getFieldValues() */
	public String[] getFieldNames();

	/** values of the key columns taken from this record; null where the record has none */
	public Object[] getFieldValues();

	/** true when an update replaces the whole stored record, false when it only merges the set fields */
	public boolean isFullRecord();
}
