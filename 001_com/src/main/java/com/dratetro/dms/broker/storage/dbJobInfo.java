package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Objects;

/**
 * A job as stored in the jobs table. Built empty or from a JobInfo with false, it is a search
 * object whose set fields are the conditions; with true (or from a JobInfo alone) it is the whole
 * record an update writes.
 */
public class dbJobInfo extends JobInfo implements dbInfo {

	private static final long serialVersionUID = 1L;

	/** the columns of the jobs table after iRec; the last, iDoc, holds the whole record */
	private static final String[] kFields = { "iID", "iBatchID", "iName", "iService", "iProfileName", "iState",
			"iProvider", "iConsumer", "iPreferredProvider", "iUser", "iStateTime", "iPriority", "iSubmitTime", "iDoc" };
	private static final int kKeyFields = 13;

	private boolean fullRecord = false;

	public dbJobInfo() {
	}

	public dbJobInfo(JobInfo info) {
		this(info, true);
	}

	public dbJobInfo(JobInfo info, boolean fullRecord) {
		copy(info);
		this.fullRecord = fullRecord;
	}

	/** the job of the current row; the state columns the stored procedures change come over the stored record */
	public dbJobInfo(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
		Object state = row.getObject("iState");
		iState = state == null ? null : Integer.valueOf(((Number) state).intValue());
		setProvider(emptyToNull(row.getString("iProvider")));
		setConsumer(emptyToNull(row.getString("iConsumer")));
		long stateTime = row.getLong("iStateTime");
		setStateTime(row.wasNull() ? null : new Date(stateTime));
		fullRecord = true;
	}

	private static String emptyToNull(String value) {
		return value == null || value.length() == 0 ? null : value;
	}

	public static String getFieldName(int index) {
		return kFields[index];
	}

	/**
	 * The value of key column index as text: with all, whatever the job holds; otherwise only a
	 * value this job sets (one differing from an empty job's), else null.
	 */
	public String getFieldValue(int index, boolean all) {
		Object value = getFieldValues()[index];
		if (value == null || (!all && Objects.equals(value, new dbJobInfo().getFieldValues()[index]))) {
			return null;
		}
		return value.toString();
	}

	/** sets a field the stored job keeps: iStartTime and iCompleteTime (milliseconds) or iPercentDone */
	public void setField(String name, String value) {
		if ("iStartTime".equals(name)) {
			setStartTime(value == null ? null : new Date(Long.parseLong(value)));
		} else if ("iCompleteTime".equals(name)) {
			setCompleteTime(value == null ? null : new Date(Long.parseLong(value)));
		} else if ("iPercentDone".equals(name)) {
			if (iStatus == null) {
				iStatus = new JobStatus();
			}
			iStatus.iPercentDone = Double.parseDouble(value);
		}
	}

	public DMSBase getBase() {
		JobInfo base = new JobInfo();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		String[] names = new String[kKeyFields];
		System.arraycopy(kFields, 0, names, 0, kKeyFields);
		return names;
	}

	public Object[] getFieldValues() {
		return new Object[] { text(iID), text(iBatchID), iName, iService, iProfileName, iState, iProvider, iConsumer,
				iPreferredProvider, iUser, time(iStateTime), iPriority, time(iSubmitTime) };
	}

	static String text(Object value) {
		return value == null ? null : value.toString();
	}

	private static Long time(Date date) {
		return date == null ? null : Long.valueOf(date.getTime());
	}

	public boolean isFullRecord() {
		return fullRecord;
	}
}
