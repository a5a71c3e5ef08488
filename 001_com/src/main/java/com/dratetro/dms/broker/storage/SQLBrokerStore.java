/*
 * Stores broker records in SQL tables through a ConnectionManager, with one table per entry of
 * _tableNames. On write, Table.wrap turns a plain record into a dbInfo: its field names and values
 * fill the key columns, and the serialized record fills iDoc. On read, Table.A rebuilds the record
 * from the row and then reloads its parameter rows. Searches compare a search object's field
 * values with those of Table.empty, so only changed fields become conditions. connect must run
 * before any record call, or checkOpen throws.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Broker store on a SQL database. Each table keeps its key columns and the serialized record
 * (iDoc); the parameters of parameter lists and profiles also stand one per row in the
 * parameters table, under iParentIndx = (table index << 24) + iRec, where the stored procedures
 * of the subclass find them. Records are searched by the key columns their search object sets.
 */
public abstract class SQLBrokerStore extends BrokerStore {

	protected static Logger s_logger = Logger.getLogger(SQLBrokerStore.class.getName());

	/**
	 * This is the column holding the serialized record. AddRecord and UpdateRecord always write it
	 * after the key columns.
	 */
	private static final String DOC = "iDoc";

	/** the row reader of each table, by table index */
	protected Table[] _tables;

	private final String _ip;
	private final String _dbName;
	/**
	 * Stays null until connect succeeds, and while it is null checkOpen rejects every record
	 * operation.
	 */
	private ConnectionManager _connectionManager;

	public SQLBrokerStore(String ip, String port, String dbName, String options) throws BrokerStoreException {
		initLogging();
		_dbType = SQL_DB;
		_ip = ip;
		_dbName = dbName;
		// There is one Table per table name, so _tables[i] reads rows of _tableNames[i], and i is
		// the switch key inside Table.
		_tables = new Table[_tableNames.length];
		for (int i = 0; i < _tables.length; i++) {
			_tables[i] = new Table(i);
		}
	}

	/**
	 * Creates the connection manager of this store.
	 *
	 * @param createTable true to create the tables anew
	 */
	protected abstract ConnectionManager createConnectionManager(String ip, String dbName, boolean createTable) throws SQLException;

	/** connects to the database; with createTables the tables are created anew */
	void connect(boolean createTables) throws BrokerStoreException {
		try {
			// The subclass chooses the driver and URL. Any SQLException is wrapped, so callers see
			// only BrokerStoreException.
			_connectionManager = createConnectionManager(_ip, _dbName, createTables);
		} catch (SQLException e) {
			throw new BrokerStoreException("Cannot open the broker database: " + e.getMessage());
		}
	}

	public ConnectionManager get_connectionManager() {
		return _connectionManager;
	}

	/**
	 * Row reader of one table; A(ResultSet) gives the record of the current row as a dbInfo.
	 */
	protected class Table {
		/**
		 * This index picks the dbInfo type in A, wrap and empty.
		 */
		private final int index;

		Table(int index) {
			this.index = index;
		}

		public DMSBase A(ResultSet row) throws SQLException {
			dbInfo record;
			// Message and message history rows share dbMessageInfo, as do the two service
			// parameter tables and the two job parameter tables. Any other index throws
			// SQLException.
			switch (index) {
				case kJobTableIndex:
					record = new dbJobInfo(row);
					break;
				case kConnectionTableIndex:
					record = new dbConnectionInfo(row);
					break;
				case kServiceTableIndex:
					record = new dbServiceInfo(row);
					break;
				case kProviderTableIndex:
					record = new dbProviderInfo(row);
					break;
				case kMessageTableIndex:
				case kMessageHistoryTableIndex:
					record = new dbMessageInfo(row);
					break;
				case kUserTableIndex:
					record = new dbUserInfo(row);
					break;
				case kCapabilityTableIndex:
					record = new dbCapabilitiesParameterList(row);
					break;
				case kServiceINTableIndex:
				case kServiceOUTTableIndex:
					record = new dbServiceParameterList(row);
					break;
				case kJobParamsTableIndex:
				case kJobResultsTableIndex:
					record = new dbJobParameterList(row);
					break;
				case kProfilesTableIndex:
					record = new dbProfile(row);
					break;
				default:
					throw new SQLException("Table " + _tableNames[index] + " holds no records");
			}
			// Parameter lists, and profiles through iParams, get their list set from the
			// parameters table, keyed by this table index and the row's iRec.
			ParameterList params = parametersOf((DMSBase) record);
			if (params != null) {
				params.setList(readParameters(index, row.getInt("iRec")));
			}
			return (DMSBase) record;
		}

		/** the search or update object for a plain record of this table */
		dbInfo wrap(DMSBase base, boolean full) throws BrokerStoreException {
			// A record that is already a dbInfo is used as is, so the full flag applies only to
			// plain records.
			if (base instanceof dbInfo) {
				return (dbInfo) base;
			}
			// A record of the wrong class hits the ClassCastException, and an unknown index hits
			// default. Both end in the exception below, which names the record's class.
			try {
				switch (index) {
					case kJobTableIndex:
						return new dbJobInfo((com.dratetro.dms.utils.JobInfo) base, full);
					case kConnectionTableIndex:
						return new dbConnectionInfo((com.dratetro.dms.utils.ConnectionInfo) base);
					case kServiceTableIndex:
						return new dbServiceInfo((com.dratetro.dms.utils.ServiceInfo) base, full);
					case kProviderTableIndex:
						return new dbProviderInfo((com.dratetro.dms.utils.ProviderInfo) base, full);
					case kMessageTableIndex:
					case kMessageHistoryTableIndex:
						return new dbMessageInfo((com.dratetro.dms.utils.MessageInfo) base);
					case kUserTableIndex:
						return new dbUserInfo((com.dratetro.dms.utils.UserInfo) base, full);
					case kCapabilityTableIndex:
						return new dbCapabilitiesParameterList((com.dratetro.dms.utils.CapabilitiesParameterList) base);
					case kServiceINTableIndex:
					case kServiceOUTTableIndex:
						return new dbServiceParameterList((com.dratetro.dms.utils.ServiceParameterList) base, full);
					case kJobParamsTableIndex:
					case kJobResultsTableIndex:
						return new dbJobParameterList((com.dratetro.dms.utils.JobParameterList) base, full);
					case kProfilesTableIndex:
						return new dbProfile((Profile) base, full);
					default:
						break;
				}
			} catch (ClassCastException e) {
				// reported below
			}
			throw new BrokerStoreException("Record " + (base == null ? null : base.getClass().getName())
					+ " does not belong in table " + _tableNames[index]);
		}

		/** an empty record of this table, whose key values are the defaults */
		dbInfo empty() throws BrokerStoreException {
			// GetRecords compares a search object's values with these to tell fields that were set
			// from untouched ones.
			switch (index) {
				case kJobTableIndex:
					return new dbJobInfo();
				case kConnectionTableIndex:
					return new dbConnectionInfo();
				case kServiceTableIndex:
					return new dbServiceInfo();
				case kProviderTableIndex:
					return new dbProviderInfo();
				case kMessageTableIndex:
				case kMessageHistoryTableIndex:
					return new dbMessageInfo();
				case kUserTableIndex:
					return new dbUserInfo();
				case kCapabilityTableIndex:
					return new dbCapabilitiesParameterList();
				case kServiceINTableIndex:
				case kServiceOUTTableIndex:
					return new dbServiceParameterList();
				case kJobParamsTableIndex:
				case kJobResultsTableIndex:
					return new dbJobParameterList();
				case kProfilesTableIndex:
					return new dbProfile();
				default:
					throw new BrokerStoreException("Table " + _tableNames[index] + " holds no records");
			}
		}
	}

	private static ParameterList parametersOf(DMSBase record) {
		// A parameter list is its own list, and a profile keeps its list in iParams. Any other
		// record, or null, gives null, which means no parameter rows.
		if (record instanceof ParameterList) {
			return (ParameterList) record;
		}
		if (record instanceof Profile) {
			return ((Profile) record).iParams;
		}
		return null;
	}

	private static int parentIndex(int tableID, int recID) {
		// The table index sits in the high bits: table 2, record 5 gives 2 * 16777216 + 5 =
		// 33554437. Each table therefore owns the range from tableID << 24 up to (tableID + 1) <<
		// 24.
		return (tableID << 24) + recID;
	}

	static byte[] serialize(Object value) throws SQLException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Java serialization of the whole object; the bytes go into the iDoc columns of
			// records and parameter rows.
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new SQLException("Cannot serialize " + value.getClass().getName() + ": " + e.getMessage());
		}
	}

	static Object deserialize(byte[] data) throws SQLException {
		// A NULL column reads as null instead of failing.
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new SQLException("Cannot read stored record: " + e.getMessage());
		}
	}

	/** the record stored in the current row */
	static DMSBase readDoc(ResultSet row) throws SQLException {
		return (DMSBase) deserialize(row.getBytes(DOC));
	}

	private Vector<Parameter> readParameters(int tableID, int recID) throws SQLException {
		Vector<Parameter> params = new Vector<Parameter>();
		// Parameter rows come back in the iRec order of the parameters table. Each is rebuilt from
		// its own iDoc, not from the name and value columns.
		try (PreparedStatement select = _connectionManager.prepareStatement(
				"SELECT iDoc FROM parameters WHERE iParentIndx = ? ORDER BY iRec")) {
			select.setInt(1, parentIndex(tableID, recID));
			try (ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					params.addElement((Parameter) deserialize(rows.getBytes(1)));
				}
			}
		}
		return params;
	}

	private void writeParameters(int tableID, int recID, DMSBase record) throws SQLException {
		// Existing parameter rows are always deleted first, so a write replaces the whole list. A
		// null record, or one without parameters, ends with none stored.
		try (PreparedStatement delete = _connectionManager.prepareStatement("DELETE FROM parameters WHERE iParentIndx = ?")) {
			delete.setInt(1, parentIndex(tableID, recID));
			delete.executeUpdate();
		}
		ParameterList params = parametersOf(record);
		if (params == null) {
			return;
		}
		try (PreparedStatement insert = _connectionManager.prepareStatement(
				"INSERT INTO parameters (iParentIndx, iName, iValue, iProfileSubJobID, iDoc) VALUES (?, ?, ?, ?, ?)")) {
			// Name, value and sub job ID are copied into their own columns, next to the serialized
			// Parameter, for the stored procedures of the subclass.
			for (int i = 0; i < params.size(); i++) {
				Parameter p = params.elementAt(i);
				insert.setInt(1, parentIndex(tableID, recID));
				insert.setString(2, p.getName());
				insert.setString(3, p.getValue());
				insert.setString(4, p.getProfileSubJobID());
				insert.setBytes(5, serialize(p));
				insert.executeUpdate();
			}
		}
	}

	private void checkTable(int tableID) throws BrokerStoreException {
		// Valid IDs run from 0 up to, but not including, kParametersTableIndex, so the record
		// methods never address the parameters table directly.
		if (tableID < 0 || tableID >= kParametersTableIndex) {
			throw new BrokerStoreException("Store Error - Table Index Out Of Range! " + tableID);
		}
	}

	private void checkOpen() throws BrokerStoreException {
		if (_connectionManager == null) {
			throw new BrokerStoreException("Store Fatal Error - no database connection");
		}
	}

	private static BrokerStoreException storeError(String routine, SQLException e) {
		s_logger.log(Level.SEVERE, routine + " SQL Exception occured." + e.getMessage(), e);
		// Logs the full exception, then returns the store exception rather than throwing it, so
		// callers write throw storeError(...).
		return new BrokerStoreException(routine + ": " + e.getMessage());
	}

	public void StartSession(boolean clearTables) throws BrokerStoreException {
		checkOpen();
		// The store is marked open before clearing. With clearTables, every name in _tableNames is
		// emptied through DeleteTable, one at a time.
		_IsOpen = true;
		if (clearTables) {
			for (int i = 0; i < _tableNames.length; i++) {
				DeleteTable(_tableNames[i]);
			}
		}
	}

	public synchronized int AddRecord(int tableID, DMSBase toSave) throws BrokerStoreException {
		checkTable(tableID);
		checkOpen();
		// Wrapped as a full record, so every key column gets a value.
		dbInfo record = _tables[tableID].wrap(toSave, true);
		String[] names = record.getFieldNames();
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			columns.append(names[i]).append(", ");
			marks.append("?, ");
		}
		// With fields a and b this gives INSERT INTO table (a, b, iDoc) VALUES (?, ?, ?), so iDoc
		// always takes place names.length + 1.
		String sql = "INSERT INTO " + _tableNames[tableID] + " (" + columns + DOC + ") VALUES (" + marks + "?)";
		try (PreparedStatement insert = _connectionManager.prepareStatement(sql)) {
			Object[] values = record.getFieldValues();
			for (int i = 0; i < values.length; i++) {
				insert.setObject(i + 1, values[i]);
			}
			DMSBase base = record.getBase();
			insert.setBytes(values.length + 1, serialize(base));
			insert.executeUpdate();
			int recID;
			// The generated key is the new iRec, which relies on
			// ConnectionManager.prepareStatement asking for generated keys. Parameter rows are
			// written under it only after the insert succeeds.
			try (ResultSet keys = insert.getGeneratedKeys()) {
				keys.next();
				recID = keys.getInt(1);
			}
			writeParameters(tableID, recID, base);
			Log("AddRecord", _tableNames[tableID] + " Index ID=" + recID);
			return recID;
		} catch (SQLException e) {
			throw storeError("AddRecord", e);
		}
	}

	public BrokerStoreRecord GetRecord(int tableID, DMSBase fieldsValues) throws BrokerStoreException {
		BrokerStoreRecord[] records = GetRecords(tableID, fieldsValues, null);
		// Returns only the first match in iRec order, or null when nothing matches.
		return records == null ? null : records[0];
	}

	/**
	 * Records whose key columns equal those the search object sets (differing from an empty
	 * record's), in the order they were added; null when none matches.
	 */
	public synchronized BrokerStoreRecord[] GetRecords(int tableID, DMSBase values, String[] excluded) throws BrokerStoreException {
		checkTable(tableID);
		checkOpen();
		List<Object> conditionValues = new ArrayList<Object>();
		StringBuilder where = new StringBuilder();
		if (values != null) {
			// Wrapped as not full, because a search object may set only some fields.
			dbInfo search = _tables[tableID].wrap(values, false);
			Object[] defaults = _tables[tableID].empty().getFieldValues();
			Object[] set = search.getFieldValues();
			String[] names = search.getFieldNames();
			for (int i = 0; i < set.length; i++) {
				// A field becomes a condition only if it is non-null and differs from the empty
				// record's value. Setting one key field gives one "WHERE name = ?", and setting
				// none returns every row. A value equal to its default therefore can never be
				// searched for.
				if (set[i] != null && !Objects.equals(set[i], defaults[i])) {
					where.append(where.length() == 0 ? " WHERE " : " AND ").append(names[i]).append(" = ?");
					conditionValues.add(set[i]);
				}
			}
		}
		String sql = "SELECT * FROM " + _tableNames[tableID] + where + " ORDER BY iRec";
		return select(tableID, sql, conditionValues.toArray());
	}

	private BrokerStoreRecord[] select(int tableID, String sql, Object[] values) throws BrokerStoreException {
		List<BrokerStoreRecord> found = new ArrayList<BrokerStoreRecord>();
		try (PreparedStatement select = _connectionManager.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				select.setObject(i + 1, values[i]);
			}
			try (ResultSet rows = select.executeQuery()) {
				while (rows.next()) {
					// Table.A reads the row together with its parameter rows, and the record ID
					// comes from the row's iRec column.
					dbInfo record = (dbInfo) _tables[tableID].A(rows);
					found.add(new BrokerStoreRecord(rows.getInt("iRec"), record.getBase()));
				}
			}
		} catch (SQLException e) {
			throw storeError("GetRecords", e);
		}
		// An empty result is null, not an empty array, and both GetRecord methods test for that
		// null.
		return found.isEmpty() ? null : found.toArray(new BrokerStoreRecord[found.size()]);
	}

	public BrokerStoreRecord GetRecord(int tableID, int recID) throws BrokerStoreException {
		checkTable(tableID);
		checkOpen();
		// Looks the record up by iRec directly, skipping the search-object comparison.
		BrokerStoreRecord[] records = select(tableID, "SELECT * FROM " + _tableNames[tableID] + " WHERE iRec = ?",
				new Object[] { Integer.valueOf(recID) });
		return records == null ? null : records[0];
	}

	public BrokerStoreRecord[] AllRecords(int tableID, String[] fields) throws BrokerStoreException {
		// Without a search object there is no WHERE clause, so every row of the table comes back,
		// or null when the table is empty.
		return GetRecords(tableID, null, fields);
	}

	/**
	 * A full record replaces the stored one; otherwise the stored record is updated with the
	 * fields the given one sets. False when there is no record recID.
	 */
	public synchronized boolean UpdateRecord(int tableID, int recID, DMSBase toSave) throws BrokerStoreException {
		checkTable(tableID);
		checkOpen();
		dbInfo record = _tables[tableID].wrap(toSave, false);
		// A partial record is merged into the stored one via update and then rewrapped as full, so
		// the UPDATE always writes every key column. A missing record returns false before any SQL
		// runs.
		if (!record.isFullRecord()) {
			BrokerStoreRecord stored = GetRecord(tableID, recID);
			if (stored == null) {
				return false;
			}
			DMSBase merged = stored.GetXMLDoc();
			merged.update(record.getBase());
			record = _tables[tableID].wrap(merged, true);
		}
		String[] names = record.getFieldNames();
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			set.append(names[i]).append(" = ?, ");
		}
		// Column values fill places 1 to n, iDoc takes n + 1 and the iRec condition n + 2. With
		// two fields those are places 1, 2, 3 and 4.
		String sql = "UPDATE " + _tableNames[tableID] + " SET " + set + DOC + " = ? WHERE iRec = ?";
		try (PreparedStatement update = _connectionManager.prepareStatement(sql)) {
			Object[] values = record.getFieldValues();
			for (int i = 0; i < values.length; i++) {
				update.setObject(i + 1, values[i]);
			}
			DMSBase base = record.getBase();
			update.setBytes(values.length + 1, serialize(base));
			update.setInt(values.length + 2, recID);
			// No updated row means there is no such iRec, and the parameter rows are then left
			// untouched.
			if (update.executeUpdate() == 0) {
				return false;
			}
			writeParameters(tableID, recID, base);
			return true;
		} catch (SQLException e) {
			throw storeError("UpdateRecord", e);
		}
	}

	public int UpdateRecords(int tableID, int[] recIds, DMSBase[] records) throws BrokerStoreException {
		int count = 0;
		// Each pair is updated on its own, and the count covers only those that returned true.
		// records must be at least as long as recIds.
		for (int i = 0; i < recIds.length; i++) {
			if (UpdateRecord(tableID, recIds[i], records[i])) {
				count++;
			}
		}
		return count;
	}

	public synchronized boolean DeleteRecord(int tableID, int recID) throws BrokerStoreException {
		checkTable(tableID);
		checkOpen();
		try (PreparedStatement delete = _connectionManager.prepareStatement(
				"DELETE FROM " + _tableNames[tableID] + " WHERE iRec = ?")) {
			// Parameter rows are deleted before the record row, inside the same try, so a failure
			// there leaves the record row in place.
			writeParameters(tableID, recID, null);
			delete.setInt(1, recID);
			// True only when a row with this iRec existed.
			return delete.executeUpdate() > 0;
		} catch (SQLException e) {
			throw storeError("DeleteRecord", e);
		}
	}

	public synchronized void DeleteTable(String table) throws BrokerStoreException {
		checkOpen();
		// The name is matched ignoring case. Unlike the record methods, this also accepts the
		// parameters table.
		int tableID = getTableIndex(table);
		if (tableID < 0) {
			throw new BrokerStoreException("Unknown table " + table);
		}
		try {
			_connectionManager.executeUpdate("DELETE FROM " + _tableNames[tableID]);
			// For any other table, this also removes its parameter rows, whose iParentIndx lies
			// from tableID << 24 up to (tableID + 1) << 24. For table 1 that is 16777216 up to
			// 33554432.
			if (tableID != kParametersTableIndex) {
				try (PreparedStatement delete = _connectionManager.prepareStatement(
						"DELETE FROM parameters WHERE iParentIndx >= ? AND iParentIndx < ?")) {
					delete.setInt(1, parentIndex(tableID, 0));
					delete.setInt(2, parentIndex(tableID + 1, 0));
					delete.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw storeError("DeleteTable", e);
		}
	}

	public long GetNumRecords(int tableID) throws BrokerStoreException {
		checkOpen();
		// There is no checkTable here. An out-of-range index fails when _tableNames is indexed and
		// is reported as the same out-of-range error.
		try (ResultSet count = _connectionManager.executeQuery("SELECT COUNT(*) FROM " + _tableNames[tableID])) {
			count.next();
			return count.getLong(1);
		} catch (SQLException e) {
			throw storeError("GetNumRecords", e);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new BrokerStoreException("Store Error - Table Index Out Of Range! " + tableID);
		}
	}

	/* Stored procedures: the subclass writes them for its database. */

	public abstract int spDeleteJob(String jobID) throws BrokerStoreException;

	public abstract int spPurgeJobs(int states, String service, String user) throws BrokerStoreException;

	/** purges the jobs in the given states (mask as spPurgeJobs) older than age */
	public abstract int spAutoPurgeJobs(int age, int states) throws BrokerStoreException;

	public abstract int spMoveBatchJobsToQueued(String batchJobID, long currentTime) throws BrokerStoreException;

	/** percentage (0 to 100) of the batch's sub jobs that have finished */
	public abstract double spCalculateBatchPercentageDone(String batchID, JobID jobID);

	public abstract int spCountJobs();

	public abstract BrokerStoreRecord[] spSmallJobsList(int tableIndex, dbJobInfo condition, String[] excluded, Vector<Integer> count) throws BrokerStoreException;

	public abstract BrokerStoreRecord[] spListRequests(String service) throws BrokerStoreException;
}
