/*
 * Wraps a ConnectionInfo as a dbInfo record keyed by connection ID, copied from a ConnectionInfo
 * or from the document in a result row. getBase returns a plain ConnectionInfo copy, and an update
 * always replaces the whole record.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A connection as stored in the connections table, keyed by connection ID.
 */
public class dbConnectionInfo extends ConnectionInfo implements dbInfo {

	private static final long serialVersionUID = 1L;

	public dbConnectionInfo() {
	}

	dbConnectionInfo(ConnectionInfo info) {
		copy(info);
	}

	dbConnectionInfo(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
	}

	public DMSBase getBase() {
		ConnectionInfo base = new ConnectionInfo();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iID" };
	}

	public Object[] getFieldValues() {
		// A connection without an ID gives a null key value instead of failing.
		return new Object[] { getID() == null ? null : getID().getID() };
	}

	public boolean isFullRecord() {
		return true;
	}
}
