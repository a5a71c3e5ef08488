/*
 * Holds a server name and an integer status (unknown, offline or online) and renders them for
 * display, marking offline servers with a localized label.
 */
package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.io.Serializable;

public class TMServerStatus implements Serializable {
	public static final int TM_UNKNOWN = -1;
	public static final int TM_OFFLINE = 0;
	public static final int TM_ONLINE = 1;
	/**
	 * Looked up once when the class is initialised and reused by every toString call.
	 */
	protected static final String mLclOfflineString = LocalizationHelper.getString("Offline");

	private String mTmServerName = "";
	private int mStatus = 0;

	/**
	 * A no-argument instance gets an empty name and TM_UNKNOWN status, replacing the field default
	 * of 0, which would mean TM_OFFLINE.
	 */
	public TMServerStatus() {
		mTmServerName = "";
		mStatus = TM_UNKNOWN;
	}

	public TMServerStatus(String tmServerName, int status) {
		mTmServerName = tmServerName;
		mStatus = status;
	}

	public TMServerStatus(TMServerStatus tms) {
		mTmServerName = tms.getTmServerName();
		mStatus = tms.getStatus();
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setTmServerName(String tmServerName) {
		mTmServerName = tmServerName;
	}

	public String getTmServerName() {
		return mTmServerName;
	}

	/**
	 * Equality compares the names only, so two entries with the same name but different statuses
	 * are equal.
	 */
	public boolean equals(Object o) {
		if ((o instanceof TMServerStatus) && (o != null)) {
			TMServerStatus tm2 = (TMServerStatus) o;
			return tm2.getTmServerName().equals(mTmServerName);
		}
		return false;
	}

	public String toString() {
		// An empty name gives an empty string whatever the status. Otherwise only TM_OFFLINE adds
		// the label: name alpha with status 0 gives alpha followed by the label in parentheses.
		if (mTmServerName.length() <= 0) {
			return "";
		}
		return mTmServerName + (mStatus == 0 ? " (" + mLclOfflineString + ")" : "");
	}
}
