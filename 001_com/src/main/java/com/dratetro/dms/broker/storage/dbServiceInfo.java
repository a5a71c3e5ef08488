package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ServiceInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A service as stored in the services table, keyed by its name. Built empty or with false it is
 * a search object (or an update of the fields it sets); with true it is the whole record.
 */
public class dbServiceInfo extends ServiceInfo implements dbInfo {

	private static final long serialVersionUID = 1L;

	private boolean fullRecord = false;

	public dbServiceInfo() {
	}

	public dbServiceInfo(ServiceInfo info, boolean fullRecord) {
		copy(info);
		this.fullRecord = fullRecord;
	}

	dbServiceInfo(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
		fullRecord = true;
	}

	public DMSBase getBase() {
		ServiceInfo base = new ServiceInfo();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { getName() };
	}

	public boolean isFullRecord() {
		return fullRecord;
	}
}
