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

	private String serviceName;
	private String providerName;

	public dbCapabilitiesParameterList() {
	}

	dbCapabilitiesParameterList(CapabilitiesParameterList list) {
		copy(list);
	}

	dbCapabilitiesParameterList(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
		serviceName = row.getString("iServiceName");
		providerName = row.getString("iProviderName");
	}

	public void SetServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void SetProviderName(String providerName) {
		this.providerName = providerName;
	}

	public DMSBase getBase() {
		CapabilitiesParameterList base = new CapabilitiesParameterList();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iServiceName", "iProviderName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { serviceName, providerName };
	}

	public boolean isFullRecord() {
		return true;
	}
}
