package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import javax.swing.JTextArea;

/**
 * Storage contract for the broker. Index constants and table-name constants run in the same order,
 * 0 to 13, so adding a table means adding both.
 */
public interface IBrokerStore
	
{
	public final static int kJobTableIndex 			= 0;
	public final static int kConnectionTableIndex 	= 1;
	public final static int kServiceTableIndex 		= 2;
	public final static int kProviderTableIndex 	= 3;
	public final static int kMessageTableIndex 		= 4;
	public final static int kMessageHistoryTableIndex = 5;
	public final static int kUserTableIndex 	= 6;
	public final static int kCapabilityTableIndex = 7;
	public final static int kServiceINTableIndex = 8;
	public final static int kServiceOUTTableIndex = 9;
	public final static int kJobParamsTableIndex	= 10;
	public final static int kJobResultsTableIndex	= 11;
	public final static int kProfilesTableIndex	= 12;
	public final static int kParametersTableIndex	= 13;

	/**
	 * HSQLBrokerStore writes jobs, jobparameters, jobresults and parameters as literals in its
	 * SQL, so renaming these constants does not change those queries.
	 */
	public final static String kJobTable 			= "jobs";
	public final static String kConnectionTable 	= "connections";
	public final static String kServiceTable 		= "services";
	public final static String kProviderTable 		= "providers";
	public final static String kMessageTable 		= "messages";
	public final static String kMessageHistoryTable 		= "messagehistory";
	public final static String kUserTable 	= "users";
	public final static String kCapabilityTable = "capabilities";
	public final static String kServiceINTable = "serviceinparams";
	public final static String kServiceOUTTable = "serviceoutparams";
	public final static String kJobParamsTable = "jobparameters";
	public final static String kJobResultsTable = "jobresults";
	public final static String kProfilesTable = "profiles";
	public final static String kParametersTable = "parameters";
	
	public final static String Flat_DB = "File";
	
	public final static String SQL_DB = "SQL";

	/**
	 * BeginTransaction, CommitTransaction and RollBackTransaction declare no checked exception,
	 * unlike the session and record methods, so their failures cannot reach callers as
	 * BrokerStoreException.
	 */
	public void BeginTransaction();

	/**
	 * Begin reading or writing to database
	 * @throws BrokerStoreException if the session failed to be initialized
	 */
	public void StartSession(boolean ReadOnly) throws BrokerStoreException;

	/**
	 * Stop reading or writing 
	 * @throws BrokerStoreException if the session failed to be closed
	 */
	public void EndSession() throws BrokerStoreException;	

	/**
	 * Add record to database
	 * @return Record ID
	 */
	public int AddRecord(int aTableID, DMSBase aToSave) throws BrokerStoreException;

	/**
	 * Get one record which conforms with criteria if it exists
	 */
	public BrokerStoreRecord GetRecord(int aTableID, DMSBase aFieldsValues) throws BrokerStoreException;

	/**
	 * Get all records which meet criteria
	 */
	public BrokerStoreRecord[] GetRecords(int aTableID, DMSBase aValues, String[] aErrors) throws BrokerStoreException;	

	/**
	 * Update entire record
	 */
	public boolean UpdateRecord(int aTableID, int aRec, DMSBase aToSave) throws BrokerStoreException;

	/**
	 * Delete entire record
	 */
	public boolean DeleteRecord(int aTableID, int aID) throws BrokerStoreException;

	/**
	 * Delete multiple records
	 */
	public int DeleteRecords(int aTableID, int[] aID) throws BrokerStoreException;

	/**
	 * Get single record
	 */
	public BrokerStoreRecord GetRecord(int aTableID, int aIndex) throws BrokerStoreException;

	/**
	 * Get all available records
	 */
	public BrokerStoreRecord[] AllRecords(int aTableID, String[] aFields) throws BrokerStoreException;

	/**
	 * Deletes selected table
	 */
	public void DeleteTable(String aTable) throws BrokerStoreException;

	/**
	 * Backup all tables
	 */
	public boolean backUp(int type);

	/**
	 * Gets total number of records in selected table
	 */
	public long GetNumRecords(int aTableID) throws BrokerStoreException;

	/**
	 * Dumps selected table to screen
	 */
	public void DumpTable(String aTable, JTextArea aConsole) throws BrokerStoreException;

	/**
	 * Reorders selected table by selected criteria
	 */
	public void SetOrder(int aTableID, String[] OrderByFields) throws BrokerStoreException; 
	
	public void RollBackTransaction();
	
	public void CommitTransaction();
	
	public void SetLoging(boolean isLog);
	
	public void setBackupTimer(int backupMInutes);
	
	public String GetDBtype();

    }
