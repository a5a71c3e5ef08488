/*
 * Wraps a CapabilitiesParameterList as a dbInfo record, copied from a list or from the document in
 * a result row. Its key columns are service and provider name, and it always counts as a full
 * record, so an update replaces the stored list. getBase strips the wrapper back to a plain
 * CapabilitiesParameterList.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSBase;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The capabilities of a provider as stored in the capabilities table, keyed by service and
 * provider name. An update replaces the whole list.
 */
public class dbCapabilitiesParameterList extends CapabilitiesParameterList implements dbInfo {

	private static final long serialVersionUID = 1L;

	public dbCapabilitiesParameterList() {
	}

	dbCapabilitiesParameterList(CapabilitiesParameterList list) {
		copy(list);
	}

	dbCapabilitiesParameterList(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
	}

	public void SetServiceName(String serviceName) {
		iServiceName = serviceName;
	}

	public void SetProviderName(String providerName) {
		iProviderName = providerName;
	}

	public DMSBase getBase() {
		CapabilitiesParameterList base = new CapabilitiesParameterList();
		base.copy(this);
		return base;
	}

	/**
	 * The order must match getFieldValues, which pairs each name with its value by position.
	 */
	public String[] getFieldNames() {
		return new String[] { "iServiceName", "iProviderName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { iServiceName, iProviderName };
	}

	public boolean isFullRecord() {
		return true;
	}
}
