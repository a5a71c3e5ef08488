package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.tm.datamodel.TMJobInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cache engine of the TM cache server. Each transfer manager asked for is registered and its
 * transaction list is then kept up to date by a background thread, which asks the transfer manager
 * every refresh interval for the transactions changed since its last answer (all of them again when
 * the transfer manager's start time changes). A transfer manager nobody asked for within the
 * maximum age is dropped. Every other call goes straight to the worker.
 */
public class CachingClient implements CacheClient {

	/** What is cached for one transfer manager. */
	private static class Entry {
		Client.TransferManagerAddress mTM;
		/** transaction ID -> TransactionStatus */
		Map mTransactions = new LinkedHashMap();
		Date mStartTime = null;
		/** The transfer manager's time of its last answer, null until the first full list. */
		Date mServerTime = null;
		long mLastAsked;
		IOException mError = null;

		Entry(Client.TransferManagerAddress tm) {
			mTM = tm;
		}
	}

	private TMClient mWorker;
	private long mRefreshInterval;
	private long mMaxAge;
	private Map mEntries = new HashMap();
	private Thread mRefresher = null;
	private Logger mLogger = Logger.getLogger("com.dratetro.tm.CacheServer");

	/**
	 * @param worker the client that talks to the transfer managers
	 * @param refreshInterval milliseconds between two refreshes of the cached lists
	 * @param maxAge milliseconds after which a transfer manager nobody asked for is dropped
	 */
	public CachingClient(TMClient worker, long refreshInterval, long maxAge) {
		mWorker = worker;
		mRefreshInterval = refreshInterval;
		mMaxAge = maxAge;
	}

	public TxResponse getCachedTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws IOException, Client.ServerException, CacheClient.ConnectionException {
		Entry entry;
		synchronized (mEntries) {
			entry = (Entry) mEntries.get(tm);
			if (entry == null) {
				entry = new Entry(tm);
				mEntries.put(tm, entry);
				startRefresher();
			}
			entry.mLastAsked = System.currentTimeMillis();
		}
		synchronized (entry) {
			if (entry.mServerTime == null && entry.mError == null) {
				refresh(entry);
			}
			if (entry.mError != null) {
				throw entry.mError;
			}
			List list = new ArrayList();
			for (Iterator i = entry.mTransactions.values().iterator(); i.hasNext();) {
				TransactionStatus ts = (TransactionStatus) i.next();
				if (modifiedSince == null || ts.getTimestamp().after(modifiedSince)) {
					list.add(ts);
				}
			}
			return new TxResponse(list, new Date(entry.mStartTime.getTime()));
		}
	}

	/**
	 * Asks the transfer manager for the transactions changed since its last answer, or for all of
	 * them on the first call and after the transfer manager restarted.
	 */
	private void refresh(Entry entry) {
		synchronized (entry) {
			try {
				boolean full = entry.mServerTime == null;
				Date startTime = new Date(0);
				List changed = mWorker.getTransactionStatusList(entry.mTM, full ? new Date(0) : entry.mServerTime, startTime);
				if (!full && !startTime.equals(entry.mStartTime)) {
					mLogger.info("[" + entry.mTM.mHost + "] restarted, reading all transactions again");
					full = true;
					changed = mWorker.getTransactionStatusList(entry.mTM, new Date(0), startTime);
				}
				if (full) {
					entry.mTransactions.clear();
				}
				for (Iterator i = changed.iterator(); i.hasNext();) {
					TransactionStatus ts = (TransactionStatus) i.next();
					entry.mTransactions.put(new Integer(ts.getTransactionID()), ts);
					if (entry.mServerTime == null || ts.getTimestamp().after(entry.mServerTime)) {
						entry.mServerTime = ts.getTimestamp();
					}
				}
				if (entry.mServerTime == null) {
					entry.mServerTime = new Date(0);
				}
				entry.mStartTime = startTime;
				entry.mError = null;
			}
			catch (Exception e) {
				mLogger.log(Level.FINE, "[" + entry.mTM.mHost + "] refresh failed", e);
				entry.mError = e instanceof IOException ? (IOException) e : new IOException(e.toString(), e);
				entry.mServerTime = null;
				entry.mTransactions.clear();
			}
		}
	}

	private void startRefresher() {
		if (mRefresher != null) {
			return;
		}
		mRefresher = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(mRefreshInterval);
					}
					catch (InterruptedException e) {
						return;
					}
					List entries;
					synchronized (mEntries) {
						long now = System.currentTimeMillis();
						for (Iterator i = mEntries.values().iterator(); i.hasNext();) {
							Entry entry = (Entry) i.next();
							if (now - entry.mLastAsked > mMaxAge) {
								mLogger.fine("[" + entry.mTM.mHost + "] no longer asked for, dropped from the cache");
								i.remove();
							}
						}
						entries = new ArrayList(mEntries.values());
					}
					for (Iterator i = entries.iterator(); i.hasNext();) {
						refresh((Entry) i.next());
					}
				}
			}
		});
		mRefresher.setName("TM cache refresher");
		mRefresher.setDaemon(true);
		mRefresher.start();
	}

	public List getTransactionStatusList(Client.TransferManagerAddress tm) throws IOException, Client.ServerException {
		return mWorker.getTransactionStatusList(tm);
	}

	public List getTransactionStatusList(Client.TransferManagerAddress tm, Date modifiedSince) throws IOException, Client.ServerException {
		return mWorker.getTransactionStatusList(tm, modifiedSince);
	}

	public void cancelTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException {
		mWorker.cancelTransaction(tm, username, transaction_id);
	}

	public void retryTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException {
		mWorker.retryTransaction(tm, username, transaction_id);
	}

	public void pauseTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException {
		mWorker.pauseTransaction(tm, username, transaction_id);
	}

	public void resumeTransaction(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException {
		mWorker.resumeTransaction(tm, username, transaction_id);
	}

	public void sendTransactionToHistory(Client.TransferManagerAddress tm, String username, int transaction_id) throws IOException, Client.ServerException {
		mWorker.sendTransactionToHistory(tm, username, transaction_id);
	}

	public List getDeviceList(Client.TransferManagerAddress tm, Client.DeviceType type) throws IOException, Client.ServerException {
		return mWorker.getDeviceList(tm, type);
	}

	public int sendToWorkgroup(Client.TransferManagerAddress tm, String username, String destination, String workspace, byte[] buffer) throws IOException, Client.ServerException {
		return mWorker.sendToWorkgroup(tm, username, destination, workspace, buffer);
	}

	public int sendToPlayback(Client.TransferManagerAddress tm, String username, String destination, Boolean overwrite, String priority, byte[] buffer) throws IOException, Client.ServerException {
		return mWorker.sendToPlayback(tm, username, destination, overwrite, priority, buffer);
	}

	public int getFromIngestFile(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, byte[] buffer) throws IOException, Client.ServerException {
		return mWorker.getFromIngestFile(tm, username, source, destination, workspace, buffer);
	}

	public int getFromIngest(Client.TransferManagerAddress tm, String username, String source, String destination, String workspace, String project, byte[] buffer) throws IOException, Client.ServerException {
		return mWorker.getFromIngest(tm, username, source, destination, workspace, project, buffer);
	}

	public String getTransactionStatus(Client.TransferManagerAddress tm, String transactionID) throws IOException, Client.ServerException {
		return mWorker.getTransactionStatus(tm, transactionID);
	}

	public TMJobInfo getTMJobInfo(Client.TransferManagerAddress tm, String transactionID) throws IOException, Client.ServerException {
		return mWorker.getTMJobInfo(tm, transactionID);
	}

	public Client.DeviceCapabilities getDeviceCapabilities(Client.TransferManagerAddress tm, String deviceName) throws IOException, Client.ServerException {
		return mWorker.getDeviceCapabilities(tm, deviceName);
	}

	public String getTMParm(Client.TransferManagerAddress tm, String parmName) throws IOException, Client.ServerException {
		return mWorker.getTMParm(tm, parmName);
	}
}
