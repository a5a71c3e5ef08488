package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ServiceParameterList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The input or output parameters of a service as stored in the serviceinparams and
 * serviceoutparams tables, keyed by service name. An update replaces the whole list.
 */
public class dbServiceParameterList extends ServiceParameterList implements dbInfo {

	private static final long serialVersionUID = 1L;

	public dbServiceParameterList() {
	}

	public dbServiceParameterList(ServiceParameterList info, boolean fullRecord) {
		copy(info);
	}

	dbServiceParameterList(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
	}

	public DMSBase getBase() {
		ServiceParameterList base = new ServiceParameterList();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iServiceName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { getServiceName() };
	}

	public boolean isFullRecord() {
		return true;
	}
}
