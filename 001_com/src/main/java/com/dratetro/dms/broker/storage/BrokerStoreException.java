package com.dratetro.dms.broker.storage;

/**
 * Raised by the broker stores when a record or session operation fails.
 */
public class BrokerStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public BrokerStoreException(String message) {
		super(message);
	}
}
