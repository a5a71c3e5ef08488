package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

/**
 * One record read from a broker store: its record ID in the table and its document.
 */
public class BrokerStoreRecord {

	private final int recID;
	private final DMSBase xmlDoc;

	public BrokerStoreRecord(int recID, DMSBase xmlDoc) {
		this.recID = recID;
		this.xmlDoc = xmlDoc;
	}

	public int GetRecID() {
		return recID;
	}

	public DMSBase GetXMLDoc() {
		return xmlDoc;
	}
}
