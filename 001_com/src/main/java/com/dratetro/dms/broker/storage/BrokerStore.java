package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;

/**
 * Base of the broker stores. GetBrokerStore opens the store the broker works on: the SQL store
 * on the HyperSQL server, since the Broker casts its store to SQLBrokerStore.
 */
public abstract class BrokerStore implements IBrokerStore {

	/** table names by table index (IBrokerStore k*TableIndex) */
	protected static String[] _tableNames = { kJobTable, kConnectionTable, kServiceTable,
			kProviderTable, kMessageTable, kMessageHistoryTable, kUserTable, kCapabilityTable,
			kServiceINTable, kServiceOUTTable, kJobParamsTable, kJobResultsTable, kProfilesTable,
			kParametersTable };

	/** HyperSQL server port, when it is not the default one */
	public static final String PORT_PROPERTY = "com.dratetro.dms.broker.db.Port";

	private static final Logger s_storeLogger = Logger.getLogger(BrokerStore.class.getPackage().getName());

	protected boolean _IsOpen = false;
	protected String _dbType = SQL_DB;
	private boolean logging = true;

	/**
	 * Opens the broker store on the database server at dbHost (user and password are those of
	 * the server's own account, see HSQLBrokerStore). With cleanStart the tables are created
	 * anew. Returns null when the server cannot be reached.
	 */
	public static IBrokerStore GetBrokerStore(String dbHost, String user, String pw, String options, boolean cleanStart) {
		try {
			SQLBrokerStore store = new HSQLBrokerStore(dbHost, System.getProperty(PORT_PROPERTY), "dmsdb", options);
			store.connect(cleanStart);
			return store;
		} catch (Exception e) {
			s_storeLogger.log(Level.SEVERE, "GetBrokerStore failed on " + dbHost + ": " + e.getMessage(), e);
			return null;
		}
	}

	protected void initLogging() {
		logging = true;
	}

	protected void Log(String routine, String text) {
		if (logging) {
			s_storeLogger.fine(getClass().getSimpleName() + "." + routine + ": " + text);
		}
	}

	protected void LogError(String routine, String text) {
		s_storeLogger.severe(getClass().getSimpleName() + "." + routine + ": " + text);
	}

	/** index of a table name, -1 when there is none */
	protected int getTableIndex(String tableName) {
		for (int i = 0; i < _tableNames.length; i++) {
			if (_tableNames[i].equalsIgnoreCase(tableName)) {
				return i;
			}
		}
		return -1;
	}

	public void EndSession() throws BrokerStoreException {
		Log("EndSession", _dbType);
	}

	public abstract int UpdateRecords(int tableID, int[] recIds, DMSBase[] records) throws BrokerStoreException;

	public int DeleteRecords(int tableID, int[] recIds) throws BrokerStoreException {
		int count = 0;
		for (int i = 0; i < recIds.length; i++) {
			if (DeleteRecord(tableID, recIds[i])) {
				count++;
			}
		}
		return count;
	}

	public void BeginTransaction() {
	}

	public void CommitTransaction() {
	}

	public void RollBackTransaction() {
	}

	public void SetLoging(boolean isLog) {
		logging = isLog;
	}

	public void setBackupTimer(int backupMinutes) {
	}

	public String GetDBtype() {
		return _dbType;
	}

	public boolean backUp(int type) {
		return false;
	}

	public void DumpTable(String table, JTextArea console) throws BrokerStoreException {
		BrokerStoreRecord[] records = AllRecords(getTableIndex(table), null);
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				console.append(records[i].GetRecID() + ": " + records[i].GetXMLDoc() + "\n");
			}
		}
	}

	public void SetOrder(int tableID, String[] orderByFields) throws BrokerStoreException {
	}
}
