package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.UserInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A user as stored in the users table, keyed by user name. Built empty or with false it is a
 * search object (or an update of the fields it sets); with true it is the whole record.
 */
public class dbUserInfo extends UserInfo implements dbInfo {

	private static final long serialVersionUID = 1L;

	private boolean fullRecord = false;

	public dbUserInfo() {
	}

	public dbUserInfo(UserInfo info, boolean fullRecord) {
		copy(info);
		this.fullRecord = fullRecord;
	}

	dbUserInfo(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
		fullRecord = true;
	}

	public DMSBase getBase() {
		UserInfo base = new UserInfo();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iUserName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { getUserName() };
	}

	public boolean isFullRecord() {
		return fullRecord;
	}
}
