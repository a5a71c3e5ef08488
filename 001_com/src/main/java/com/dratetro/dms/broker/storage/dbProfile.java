package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Profile;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A profile as stored in the profiles table, keyed by service and profile name; its parameters
 * stand in the parameters table. Built empty or with false it is a search object (or an update of
 * the fields it sets); with true, or from a Profile alone, it is the whole record.
 */
public class dbProfile extends Profile implements dbInfo {

	private static final long serialVersionUID = 1L;

	private boolean fullRecord = false;

	public dbProfile() {
	}

	public dbProfile(Profile profile) {
		this(profile, true);
	}

	public dbProfile(Profile profile, boolean fullRecord) {
		copy(profile);
		this.fullRecord = fullRecord;
	}

	dbProfile(ResultSet row) throws SQLException {
		copy(SQLBrokerStore.readDoc(row));
		fullRecord = true;
	}

	/** takes the provider connections of the given profile, for an update of the stored one */
	public void AddProvider(Profile profile) {
		iConnectedProviderNames = profile.iConnectedProviderNames;
		iCompatibleConnectedProviders = profile.iCompatibleConnectedProviders;
	}

	public DMSBase getBase() {
		Profile base = new Profile();
		base.copy(this);
		return base;
	}

	public String[] getFieldNames() {
		return new String[] { "iServiceName", "iName" };
	}

	public Object[] getFieldValues() {
		return new Object[] { getServiceName(), getName() };
	}

	public boolean isFullRecord() {
		return fullRecord;
	}
}
