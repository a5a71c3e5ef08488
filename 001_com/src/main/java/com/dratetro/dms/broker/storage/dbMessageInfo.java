package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.Recipient;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A message as stored in the messages and messagehistory tables, keyed by message ID and
 * recipient (type, service and name).
 */
public class dbMessageInfo extends MessageInfo implements dbInfo {

	private static final long serialVersionUID = 1L;

	public dbMessageInfo() {
	}

	dbMessageInfo(MessageInfo info) {
		copy(info);
	}

	dbMessageInfo(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
	}

	public DMSBase getBase() {
		MessageInfo base = new MessageInfo();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iID", "iTo" };
	}

	public Object[] getFieldValues() {
		Recipient to = getTo();
		return new Object[] { dbJobInfo.text(getID()),
				to == null ? null : to.getType() + "|" + to.getService() + "|" + to.getName() };
	}

	public boolean isFullRecord() {
		return true;
	}
}
