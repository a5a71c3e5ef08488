package com.dratetro.workgroup.tm;

import com.dratetro.workgroup.tm.datamodel.CacheInfo;
import com.dratetro.workgroup.tm.datamodel.TMInfo;
import com.dratetro.workgroup.tm.datamodel.WGInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The transfer status view's client: one RemoteClientAdapter per TM cache server of the workgroup,
 * each asked for the transaction lists of the transfer managers configured under it. A studio
 * "name[n]" stands for the transfer managers name-1 ... name-n.
 */
public class MultiCacheClient {
	/** TM name -> the RemoteClientAdapter of its cache server */
	private Map mCacheForTM = new HashMap();
	private List mTMNames = new ArrayList();
	private Logger mLogger = Logger.getLogger("com.dratetro.workgroup.tm.MultiCacheClient");

	public MultiCacheClient(WGInfo wgi) {
		for (Iterator cit = wgi.cacheServerIterator(); cit.hasNext();) {
			String cacheHost = (String) cit.next();
			CacheInfo cinfo = wgi.getCacheInfo(cacheHost);
			RemoteClientAdapter cache = new RemoteClientAdapter(cinfo.mHost);
			for (Iterator tit = cinfo.tmServerIterator(); tit.hasNext();) {
				TMInfo tinfo = (TMInfo) cinfo.mTMMap.get(tit.next());
				if (tinfo.mStudio) {
					for (int i = 1; i <= tinfo.mServerCount; i++) {
						addTM(tinfo.mStudioName + "-" + i, cache);
					}
				}
				else {
					addTM(tinfo.mHost, cache);
				}
			}
		}
	}

	private void addTM(String name, RemoteClientAdapter cache) {
		if (!mCacheForTM.containsKey(name)) {
			mTMNames.add(name);
			mCacheForTM.put(name, cache);
		}
	}

	/**
	 * @return the names of the workgroup's transfer managers (Strings)
	 */
	public List getTMNameList() {
		return new ArrayList(mTMNames);
	}

	/**
	 * Asks every transfer manager's cache server for its current transaction list.
	 *
	 * @param offlineList receives the name of each transfer manager whose list could not be had
	 *        (its cache server or the transfer manager is not reachable)
	 * @return the transactions of all transfer managers that answered
	 */
	public List getConsolidatedStatusList(List offlineList) throws IOException {
		List all = new ArrayList();
		for (Iterator i = mTMNames.iterator(); i.hasNext();) {
			String name = (String) i.next();
			RemoteClientAdapter cache = (RemoteClientAdapter) mCacheForTM.get(name);
			try {
				TxResponse resp = cache.getCachedTransactionStatusList(new Client.TransferManagerAddress(name), null);
				all.addAll(resp.getTxList());
			}
			catch (IOException e) {
				mLogger.log(Level.FINE, "No transaction list for " + name, e);
				offlineList.add(name);
			}
		}
		return all;
	}

	/**
	 * @return the client that carries commands for the given transfer manager (its cache
	 *         server), or null for a transfer manager not in the workgroup
	 */
	public Client getClientForHost(Client.TransferManagerAddress tma) {
		for (Iterator i = mCacheForTM.keySet().iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (name.equalsIgnoreCase(tma.mHost)) {
				return (Client) mCacheForTM.get(name);
			}
		}
		return null;
	}
}
