package com.dratetro.workgroup.tm;

import java.io.IOException;
import java.util.Date;

/**
 * A client whose transaction lists come from a cache of the transfer managers' lists.
 */
public interface CacheClient extends Client {

	/**
	 * The cache server cannot be reached.
	 */
	public static class ConnectionException extends IOException {
		public ConnectionException(String message) {
			super(message);
		}
	}

	/**
	 * @param tm the transfer manager
	 * @param modifiedSince null for all cached transactions, else only those changed after it
	 * @return the cached transactions and the start time of the transfer manager
	 */
	public TxResponse getCachedTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws IOException, Client.ServerException, CacheClient.ConnectionException;
}
