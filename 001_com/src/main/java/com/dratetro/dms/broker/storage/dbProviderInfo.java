package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ProviderInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A provider as stored in the providers table, keyed by service and provider name. Built empty
 * or with false it is a search object (or an update of the fields it sets); with true it is the
 * whole record.
 */
public class dbProviderInfo extends ProviderInfo implements dbInfo {

	private static final long serialVersionUID = 1L;

	private boolean fullRecord = false;

	public dbProviderInfo() {
	}

	public dbProviderInfo(ProviderInfo info, boolean fullRecord) {
		copy(info);
		this.fullRecord = fullRecord;
	}

	dbProviderInfo(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
		fullRecord = true;
	}

	public DMSBase getBase() {
		ProviderInfo base = new ProviderInfo();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iServiceName", "iProviderName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { getServiceName(), getProviderName() };
	}

	public boolean isFullRecord() {
		return fullRecord;
	}
}
