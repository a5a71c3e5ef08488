package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobParameterList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The parameters or results of a job as stored in the jobparameters and jobresults tables,
 * keyed by job ID. An update replaces the whole list.
 */
public class dbJobParameterList extends JobParameterList implements dbInfo {

	private static final long serialVersionUID = 1L;

	public dbJobParameterList() {
	}

	public dbJobParameterList(JobParameterList info, boolean fullRecord) {
		copy(info);
	}

	dbJobParameterList(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
	}

	public DMSBase getBase() {
		JobParameterList base = new JobParameterList();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iJobID" };
	}

	public Object[] getFieldValues() {
		return new Object[] { dbJobInfo.text(getJobID()) };
	}

	public boolean isFullRecord() {
		return true;
	}
}
