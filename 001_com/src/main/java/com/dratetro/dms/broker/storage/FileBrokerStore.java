package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.util.Vector;

/**
 * Implements a file-based storage system to be used by DMS Objects.
 * 
 * Records are held per table in memory and written out to files below the
 * base path given at construction.
 * 
 * @see BrokerStore
 */
public class FileBrokerStore extends BrokerStore {
	private TableRegistry tables;

	/**
	 * The fields from here to writer are a working copy of the table chosen by the last
	 * selectTable(); saveState() copies them back to the registry.
	 */
	private int cursor; // position after the last record fetched
	/**
	 * Counts live records only; records.size() also counts records marked deleted, which stay in
	 * the vector.
	 */
	private int numRecords;
	private int nextRecordId; // id that goes with the next rec
	private Vector<StoredRecord> records; // all the records in the current table
	private RecordWriter writer; // writes the current table's records
	private String basePath;

	private static final int NOT_FOUND = -1;

	/**
	 * Initialise the store object
	 * 
	 * @param baseId
	 *            -- the root of the store. This should point NOT to the
	 *            containing directory, but to the directory which contains stored
	 *            elements.
	 * 
	 */
	public FileBrokerStore(final String baseId) throws BrokerStoreException {
		initStore(baseId);
	}

	public FileBrokerStore(final String baseId, final String option)
			throws BrokerStoreException {
		initStore(baseId);
	}

	/**
	 * Delete a table by deleting all of its records
	 * 
	 * @param tableName
	 *            The name of the table
	 * @see BrokerStore#DeleteTable(String)
	 */
	@Override
	public void DeleteTable(final String tableName) throws BrokerStoreException {
		Log("DeleteTable", tableName);
		final int tableId = getTableIndex(tableName);
		final BrokerStoreRecord[] brkRecs = AllRecords(tableId, null);
		// AllRecords() returns null, not an empty array, when the table has no live records.
		if ((brkRecs != null) && (brkRecs.length > 0)) {
			for (int iRec = 0; iRec < brkRecs.length; iRec++) {
				DeleteRecord(tableId, brkRecs[iRec].GetRecID());
			}
		}
	}

	/**
	 * Terminate the Persistence object's use of a base.
	 * 
	 * @see BrokerStore#EndSession()
	 */
	@Override
	public void EndSession() throws BrokerStoreException {
		super.EndSession();
		Log("EndSession", "");

		// write out the records of every table
		for (int ii = 0; ii < tables.size(); ii++) {
			selectTable(ii);
			writer.write(records);
		}
	}

	/**
	 * Get the number of records being held in the given table.
	 * 
	 * @return the number of records
	 * @throws BrokerStoreException
	 */
	@Override
	public long GetNumRecords(final int tableID) throws BrokerStoreException {
		checkTableIndex(tableID);
		// numRecords excludes records marked deleted, so this is the live count.
		return countRecords(_tableNames[tableID]);
	}

	/**
	 * Open a "persistence session". This means that the application is now ready to start either load the table from the
	 * archived session, or the application is provided with a store session and files within the store is created, so
	 * that at the end of the session, the persistent layer can archive the store for a later session.
	 * 
	 * @param clearStores
	 *            Indicates what to do. <b>TRUE:-</b> clear all previous stored records and start with a clean slate.
	 *            <b>FALSE:-</b> get all the elements needed from an existing store
	 * @see BrokerStore#StartSession(boolean)
	 */
	@Override
	public void StartSession(final boolean clearStores)
			throws BrokerStoreException {
		// Only the first call has any effect; later calls leave the tables alone whatever
		// clearStores is.
		if (!_IsOpen) { // only once
			// Must be set before the table loop, because selectTable() throws while the session is
			// not open.
			_IsOpen = true;
			if (clearStores) {
				Log("StartSession", "Clear Tables");
				for (int ii = 0; ii < _tableNames.length; ii++) {
					// Records are only marked deleted, so ids already handed out are not reused.
					DeleteTable(_tableNames[ii]);
				}
			} else {
				Log("StartSession", "Existing Store");
			}
		} // end of if the first time for setup
	}

	/**
	 * Add a record to the list.
	 * 
	 * @param tableID
	 *            -- the index to the table name, as previously accessed in the
	 *            Storage interface.
	 * @param object
	 *            -- an object of type DMSBase.
	 * 
	 * @return The record's ID, which uniquely identifies the record in the list
	 * 
	 * @exception BrokerStoreException
	 *                An error occurred with accessing the store underlying the
	 *                persistence algorithm
	 * 
	 * @see BrokerStore#AddRecord(int, DMSBase)
	 */
	@Override
	public synchronized int AddRecord(final int tableID, final DMSBase object)
			throws BrokerStoreException {
		checkTableIndex(tableID);

		Log("AddRecord", _tableNames[tableID]);
		selectTable(_tableNames[tableID]);

		final int id = nextRecordId;

		DMSBase rec = object;
		// A dbInfo is unwrapped so that the inner base is what gets stored.
		if (object instanceof dbInfo) {
			rec = ((dbInfo) object).getBase();
		}
		if (!_IsOpen) {
			LogError("AddRecord", "Session Not Open");
			throw new BrokerStoreException(
					"Store Fatal Error - Store Session NOT Open! @AddRecord");
		}
		final StoredRecord stored = new StoredRecord(id, rec, writer);
		records.addElement(stored);
		Log("AddRecord", "Index ID=" + id);

		// The id was read before this increment, so each call in a table returns the next id in
		// turn.
		numRecords++;
		nextRecordId++;

		// Without this the new record and counters stay only in the working copy and are
		// overwritten by the next selectTable().
		saveState();
		return id;
	}

	/*
	 * Get all the records in the store
	 * 
	 * @see com.dratetro.dms.broker.storage.BrokerStore#AllRecords(int, String[])
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized BrokerStoreRecord[] AllRecords(final int tableID, final String[] returnFields) throws BrokerStoreException
	{
		BrokerStoreRecord elem;

		checkTableIndex(tableID);
		selectTable(_tableNames[tableID]);
		Log("AllRecords", _tableNames[tableID]);
		// The result keeps storage order, which is the order the records were added.
		final Vector returnset = new Vector(records.size());

		for (int ii = 0; ii < records.size(); ii++) {
			final StoredRecord prec = records.elementAt(ii);
			if (!prec.isDeleted()) {
				final DMSBase dBase = prec.getBase();
				returnset.addElement(new BrokerStoreRecord(prec.getRecordId(),
						dBase));
			}
		}
		if (returnset.size() == 0) {
			Log("AllRecords", "!NO Records Found");
			return null;
		} else {
			Log("AllRecords", "" + returnset.size() + " Records Found=");
			final BrokerStoreRecord[] vfsrecset = new BrokerStoreRecord[returnset
					.size()];
			for (int ii = 0; ii < returnset.size(); ii++) {
				elem = (BrokerStoreRecord) returnset.elementAt(ii);
				vfsrecset[ii] = elem;
			}
			return vfsrecset;
		}
	}

	/**
	 * Mark a record as deleted in the persistence store.
	 * 
	 * @param recID
	 *            -- the ID to access the record persisted in the list.
	 * 
	 * @return TRUE if the deletion could be performed and FALSE if an error
	 *         occurred, for instance attempting to delete a non-existing record
	 */
	@Override
	public synchronized boolean DeleteRecord(final int tableID, final int recID)
			throws BrokerStoreException {
		boolean ans = true; // assume it works

		checkTableIndex(tableID);
		selectTable(_tableNames[tableID]);

		Log("DeleteRecord", "" + recID + " from " + _tableNames[tableID]);

		// Ids start above zero, so zero or a negative id is a caller error rather than a lookup
		// miss.
		if (recID <= 0) {
			LogError("DeleteRecord", "Bad RecID");
			throw new BrokerStoreException(
					"Store Error - Parameter is wrong type or invalid! @DeleteRecord");
		}

		// NOT_FOUND covers both an unknown id and an id whose record is marked deleted.
		int index = findRecordIndex(recID);

		if (index < 0) {
			LogError("DeleteRecord", "Record Not Found");
			ans = false;
		} else {
			final StoredRecord trec = records.elementAt(index);
			trec.markDeleted();
			// Only a live record reaches here, so numRecords cannot be decremented twice for the
			// same record.
			numRecords--;
		}
		saveState();
		return ans;
	}

	/**
	 * Delete a list of records, based on their ID.
	 * 
	 * @return the number of records deleted
	 */
	public synchronized int DeleteRecords(final int tableID, final int[] lRecIds, final boolean deldb) throws BrokerStoreException {
		int recCount;
		int nTobeDeleted;

		recCount = 0;
		checkTableIndex(tableID);

		selectTable(_tableNames[tableID]);
		Log("DeleteRecords", _tableNames[tableID]);
		nTobeDeleted = lRecIds.length;

		for (int ii = 0; ii < records.size(); ii++) {
			final StoredRecord trec = records.elementAt(ii);
			// Records already deleted are skipped, so asking for them again does not count; a
			// repeated id in lRecIds also counts only once, leaving recCount below lRecIds.length.
			if (!trec.isDeleted()) {
				int retid = trec.getRecordId();
				NextID: for (int jj = 0; jj < nTobeDeleted; jj++) {
					if (retid == lRecIds[jj]) {
						trec.markDeleted();
						numRecords--;
						recCount++;
						Log("DeleteRecords", "Deleted " + retid);
						// Leaves only the inner loop and goes on to the next stored record.
						break NextID; // match for this record
					}
				}
			}

		} // end of loop over records

		if (recCount != nTobeDeleted) {
			Log("DeleteRecords", ""
					+ (nTobeDeleted - recCount)
					+ " Records Left UN-Deleted");
		} else {
			Log("DeleteRecords", "All Requested Recs Deleted");
		}
		saveState();
		return recCount;
	}

	/**
	 * Get a specified record, given its ID.
	 * 
	 * @param tableID
	 *            -- instance ties the search target
	 * @param recID
	 *            -- instance identifies a specified record
	 * 
	 * @return a record, if one can be found and null otherwise.
	 * 
	 */
	@Override
	public synchronized BrokerStoreRecord GetRecord(final int tableID,
			final int recID) throws BrokerStoreException {
		int index;

		checkTableIndex(tableID);
		selectTable(_tableNames[tableID]);
		BrokerStoreRecord foundRecord = null;

		Log("GetRecord", "by ID " + recID + "From " + _tableNames[tableID]);
		if (recID <= 0) {
			LogError("GetRecord", "RecID<=0");
			throw new BrokerStoreException(
					"Store Error - Parameter is wrong type or invalid! @GetRecord");
		}
		// An empty table throws here, while an unknown or deleted id falls through and returns
		// null.
		if (numRecords < 1) {
			LogError("GetRecord", "numRecs<1");
			throw new BrokerStoreException("Store Error - No Records Found!@GetRecord");
		}

		index = findRecordIndex(recID);
		if (index < 0) {
			LogError("GetRecord", "No index found for rec");
		} else {
			// Marks the position just after the record fetched.
			cursor = index + 1;
			final StoredRecord stored = null;
			StoredRecord tstored = records.elementAt(index);
			if (tstored.isDeleted()) {
				LogError("GetRecord", "rec is marked deleted");
			} else {
				Log("GetRecord", "Found Rec " + stored);
				foundRecord = new BrokerStoreRecord(tstored.getRecordId(),
						tstored.getBase());
			}
		}
		saveState();
		return foundRecord;
	}

	/**
	 * Find the first matching record, given a DMS base. See SearchRecord(), which
	 * has similar functionality but returns all matching records.
	 * 
	 * @param tableID
	 *            -- instance ties the search target
	 * @param searchBase
	 *            -- the search base - can be null to return all records.
	 * 
	 * @return BrokerStoreRecord - a record, if one can be found and null otherwise.
	 * 
	 */
	@Override
	public synchronized BrokerStoreRecord GetRecord(final int tableID, final DMSBase searchBase) throws BrokerStoreException {
		return findFirstMatch(tableID, searchBase);
	}

	/**
	 * Search for all records that match the given DMS base
	 * 
	 * @param tableID
	 *            -- instance ties the search target
	 * @param searchBase
	 *            -- A DMSBase-derived object which is expected to encapsulate the
	 *            key values to be searched.
	 * 
	 * @return an array of records/references from the persistence set which match the
	 *         given constraints, and null otherwise.
	 * 
	 * @see BrokerStore#GetRecords(int, DMSBase, String[])
	 */
	@Override
	public BrokerStoreRecord[] GetRecords(final int tableID, final DMSBase searchBase, String[] getOptions) throws BrokerStoreException {
		return SearchRecord(tableID, searchBase, false);
	}

	/**
	 * Update a set of records, given the record IDs in a list.
	 * 
	 * @return the number of records updated
	 */
	@Override
	public int UpdateRecords(final int tableID, final int[] recIds,
			final DMSBase[] records) throws BrokerStoreException {
		int rc = 0;
		// recIds and records are parallel arrays; extra entries in records are ignored, and a
		// shorter records array throws ArrayIndexOutOfBoundsException.
		for (int ii = 0; ii < recIds.length; ii++) {
			if (UpdateRecord(tableID, recIds[ii], records[ii])) {
				rc++;
			}
		}

		return rc;
	}

	/**
	 * Compact a store by writing out the records of every table.
	 * 
	 * @throws BrokerStoreException
	 */
	public synchronized void Compact() throws BrokerStoreException {
		Log("Compact", "");

		for (int ii = 0; ii < tables.size(); ii++) {
			selectTable(ii);
			writer.write(records);
		}
	}

	/**
	 * This is the implementation method for searching for a single matching record,
	 * given the DMSBase.
	 * 
	 * @param tableID
	 *            -- instance ties the search target
	 * @param matchObject
	 *            -- An object derived from DMSBase. This is the description of an
	 *            object which is being searched for, and it can represent a
	 *            complete DMS Object as well as a more sparse object with only
	 *            key attributes set.
	 * 
	 * 
	 * @return BrokerStoreRecord - a representation of a record or NULL if no match
	 *         can be found.
	 */
	private synchronized BrokerStoreRecord findFirstMatch(final int tableID, final DMSBase matchObject) throws BrokerStoreException {
		checkTableIndex(tableID);
		selectTable(_tableNames[tableID]);

		Log("GetSingleRecMatch", _tableNames[tableID]);
		BrokerStoreRecord rc = null;
		DMSBase recObject = matchObject;

		try {
			if (matchObject instanceof dbInfo) {
				recObject = ((dbInfo) matchObject).getBase();
			}
			// The unwrapped object is not passed on; SearchRecord() does its own dbInfo
			// unwrapping.
			BrokerStoreRecord result[] = SearchRecord(tableID, matchObject, true);
			if ((result != null) && (result.length != 0)) {
				rc = result[0];
			}
		} catch (BrokerStoreException ve) {
			rc = null;
		}
		return rc;
	}

	/**
	 * This is the implementation method for searching for a record or records,
	 * given a search DMSBase
	 * 
	 * @param tableID
	 *            -- instance ties the search target
	 * @param searchObject
	 *            -- An object derived from DMSBase. This is the description of an
	 *            object which is being searched for, and it can represent a
	 *            complete DMS Object as well as a more sparse object with only
	 *            key attributes set. Each stored record is matched against it
	 *            with matchBase().
	 * @param justOne
	 *            -- set to true to stop at the first match
	 * 
	 * @return BrokerStoreRecord - a representation of the records or NULL if no
	 *         matches can be found.
	 */
	@SuppressWarnings("unchecked")
	public synchronized BrokerStoreRecord[] SearchRecord(final int tableID, final DMSBase searchObject, final boolean justOne) throws BrokerStoreException
	{
		BrokerStoreRecord recarray[] = null;
		try {
			checkTableIndex(tableID);
			selectTable(_tableNames[tableID]);

			Log("SearchRecord", _tableNames[tableID] + " ... #=" + records.size());
			final Vector result = new Vector(10, 10);
			StoredRecord prec;
			DMSBase recObject = searchObject;
			DMSBase newbase;
			for (int ii = 0; ii < records.size(); ii++) {
				prec = records.elementAt(ii);
				if (!prec.isDeleted()) {
					recObject = searchObject;
					if (searchObject instanceof dbInfo) {
						recObject = ((dbInfo) searchObject).getBase();
					}
					newbase = prec.matchBase(recObject);
					try {
						// A null search object matches every live record.
						if ((searchObject == null) || (newbase != null)) {
							result.addElement(new BrokerStoreRecord(prec
									.getRecordId(), newbase));
							// With justOne the result holds at most one record, the first live
							// match in storage order.
							if (justOne) {
								break;
							}
						}
					} catch (Exception ve) {
						LogError("SearchRecord", "BadDMSBase Err");
						throw new BrokerStoreException(
								"Store Fatal Error Reported from Utilities "
										+ ve);
					}

				}
			}
			// No match gives null rather than an empty array, the same as AllRecords().
			if (result.size() == 0) {
				Log("SearchRecord", "!NO Mathcing Records Found");
				return recarray;
			} else {
				Log("SearchRecord", "" + result.size()
						+ " Mathcing Records Found");

				recarray = new BrokerStoreRecord[result.size()];
				BrokerStoreRecord nextrec;
				for (int ii = 0; ii < result.size(); ii++) {
					nextrec = (BrokerStoreRecord) result.elementAt(ii);
					recarray[ii] = nextrec;
				}
				return recarray;
			}
		} catch (Exception e) {
			LogError("SearchRecord", "Exception " + e);
			e.printStackTrace();
			if (e instanceof BrokerStoreException) {
				throw (BrokerStoreException) e;
			}
			throw new BrokerStoreException("Store Fatal Error - " + e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		EndSession();
	}

	private int selectTable(final int tindex) throws BrokerStoreException {
		if (!_IsOpen) {
			throw new BrokerStoreException("Store Fatal Error - Store Session NOT Open! @MapQ");
		}
		int retval = NOT_FOUND;
		// NOT_FOUND leaves the current working state as it was.
		if (tindex != NOT_FOUND) {
			// load the selected table's state into this store
			retval = tables.select(tindex);
			// Loading replaces every working field, so any change made since the last saveState()
			// on the previous table is lost unless it was saved first.
			cursor = tables.cursor;
			nextRecordId = tables.nextRecordId;
			numRecords = tables.numRecords;
			writer = tables.writer;

			records = tables.records;
		}
		return retval;
	}

	private void selectTable(final String tableName) throws BrokerStoreException {
		if (!_IsOpen) {
			throw new BrokerStoreException("Store Fatal Error - Store Session NOT Open! @MapQ");
		}
		// An unknown name is never an error here; a new table is added under basePath.
		int index = tables.indexOf(tableName);
		if (index == NOT_FOUND) {
			Log("MapQ", "Adding queue " + tableName + " (" + basePath + ")");
			index = tables.addTable(tableName, basePath);
		}
		selectTable(index);
	}

	/*
	 * Save the currently selected values (having been updated prior to this method
	 * being called), back into the table holder.
	 */
	private void saveState() throws BrokerStoreException {
		// bring the local copy back into the table store
		tables.cursor = cursor;
		tables.numRecords = numRecords;
		tables.nextRecordId = nextRecordId;
		tables.writer = writer;

		tables.records = records;

		tables.save();
	}

	private int findRecordIndex(final int recID) {
		StoredRecord prec;
		int rc = NOT_FOUND;

		// must search from the start!
		for (int ii = 0; ii < records.size(); ii++) {
			prec = records.elementAt(ii);
			if (prec.getRecordId() == recID) {
				if (!prec.isDeleted()) {
					rc = ii;
				}
				break;
			}
		}

		return rc;
	}

	private void checkTableIndex(final int tableID) throws BrokerStoreException {
		// check the index is reasonable
		if (tableID < 0 || tableID >= _tableNames.length) {
			LogError("Bad Table Index " + tableID, "checkTableIndex");

			throw new BrokerStoreException("Store Error - Table Index Out Of Range! ");
		}
	}

	private synchronized long countRecords(String qname) throws BrokerStoreException {
		selectTable(qname);
		Log("GetNumRecords", qname + "..(" + numRecords + ")");
		return numRecords;
	}

	private void initStore(final String baseId) throws BrokerStoreException {
		initLogging();
		Log("FBS init", "");
		// Only a starting value; selectTable() replaces it with the selected table's own counter.
		nextRecordId = 1;
		// Table files are placed directly under baseId, so it must name the directory holding the
		// stored elements, not its parent.
		basePath = baseId + "/";
		tables = new TableRegistry();
		new StateSaver(tables).start();
		_dbType = "File";
	}

	/**
	 * Updates a record. The record is matched on the DMSBase passed in, and all
	 * non-null elements get updated.
	 * 
	 * @param tableID
	 *            -- instance ties the search target
	 * @param recRef
	 *            -- the ID of the record to be updated
	 * @param newBase
	 *            -- A derivative of DMSBase which will be matched to the persisted
	 *            stored elements.
	 * 
	 * @return boolean -- set to TRUE if update was performed, and FALSE if the
	 *         record was not found, is deleted or did not match.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized boolean UpdateRecord(final int tableID, final int recRef, final DMSBase newBase)
			throws BrokerStoreException {
		selectTable(_tableNames[tableID]);

		Log("FBS:UpdateRecord", _tableNames[tableID]);
		StoredRecord stored = null;
		boolean validRc = true;
		dbInfo dbInfoBase = null;
		DMSBase rec = newBase;

		if (!_IsOpen) {
			LogError("FBS:UpdateRecord", "Session Not Open");
			throw new BrokerStoreException("Store Fatal Error - Store Session NOT Open! @UpdateRecord");
		}
		if (recRef <= 0) {
			LogError("FBS:UpdateRecord", "recordID <=0");
			throw new BrokerStoreException("Store Error - Parameter is wrong type or invalid! @UpdateRecord");
		}
		int recIndex = findRecordIndex(recRef);
		if (recIndex < 0) {
			LogError("FBS:UpdateRecord", "Rec index not found");
			validRc = false;

		} else {
			stored = records.elementAt(recIndex);
			if (stored.isDeleted()) {
				LogError("FBS:UpdateRecord", "Rec is marked deleted");
				validRc = false;

			} else {
				// can update
				DMSBase fullBase = stored.getBase();
				if (newBase instanceof dbInfo) {
					dbInfoBase = (dbInfo) newBase;
					rec = dbInfoBase.getBase();
				}

				// A non-zero result means the new values did not match; fullBase is then left as
				// stored.
				if (fullBase.updateIfMatches(fullBase, rec) != 0) {
					LogError("FBS:UpdateRecord", "Match Failed");
					validRc = false;

				} else {
					// Writing the updated base back into the record and the vector keeps the
					// stored copy and the vector entry the same.
					stored.setBase(fullBase);
					records.setElementAt(stored, recIndex);
					Log("FBS:UpdateRecord", "Rec Updated");
					// State is saved only after a successful update; a failed match changes
					// nothing.
					saveState();
					Log("FBS:UpdateRecord", "Exit");
				}
			}
		}

		return validRc;
	}
}
