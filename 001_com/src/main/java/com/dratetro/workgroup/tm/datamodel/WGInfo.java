/*
 * Parses a workgroup description into cache hosts that each hold TM entries, tracks one primary TM
 * and the cache holding it, and writes the model back out in several string forms. deserialize
 * splits the text on '|', then ':', then ',', and classifies each TM token with the two patterns.
 * toString emits text that deserialize reads back, and setInfo(WGInfo) relies on that round trip
 * to copy. The mutators keep mPrimaryTMHost and mPrimaryCacheHost in step with the TM entries'
 * primary flags, and removing the primary calls findNextPrimaryCandidate to pick another.
 */
package com.dratetro.workgroup.tm.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WGInfo {
	private String mName;
	private String mPrimaryTMHost = null;
	private String mPrimaryCacheHost = null;
	/**
	 * Maps each cache host to its CacheInfo; as a HashMap, it makes every output string follow
	 * hash order rather than input order.
	 */
	private HashMap mCacheMap = new HashMap();
	
	/**
	 * Matches studio tokens as name, server count and an optional '+'; since matches() needs the
	 * whole token, "newsstudio[4]+" gives "newsstudio", "4" and "+".
	 */
	private Pattern mStudioPattern = Pattern.compile("(\\S+)\\[(\\d+)\\](\\+??)");
	/**
	 * Matches transfer tokens such as "tm4(wgt_r)", giving host "tm4" and letter "r".
	 */
	private Pattern mWGTxPattern = Pattern.compile("(\\S+)\\(wgt_(\\S+)\\)");
	
	public WGInfo(String workgroupName) {
		mName = workgroupName;
	}
	
	public WGInfo(final String workgroupName, final String contentsString) {
		mName = workgroupName;
		deserialize(contentsString);
	}
	
	/**
	 * Copies by serializing the source and parsing it again, so only what toString writes carries
	 * over, into newly built entries.
	 */
	public WGInfo(final WGInfo info) {
		mName = info.getName();
		setInfo(info);
	}
	
	public void setInfo(final WGInfo info) {
		setInfo(info.toString());
	}
	
	/**
	 * Clears all state first, so this replaces rather than merges; the constructor calls
	 * deserialize on empty state directly.
	 */
	public void setInfo(final String contentsString) {
		mCacheMap.clear();
		mPrimaryCacheHost = null;
		mPrimaryTMHost = null;
		deserialize(contentsString);
	}
	
	protected void deserialize(String contentsString) {
		// "primarytm:" is 10 characters, hence substring(10): "primarytm:p1@|c1:p1" sets
		// mPrimaryTMHost to "p1" and leaves "|c1:p1" to parse.
		if (contentsString.startsWith("primarytm:")) {
			int separatorIdx = contentsString.indexOf('@');
			if (separatorIdx != -1) {
				mPrimaryTMHost = contentsString.substring(10, contentsString.indexOf('@'));
				contentsString = contentsString.substring(separatorIdx + 1, contentsString.length());
			}
		}
		
		boolean foundprimary = false;
		// A leading '|', as in the primary-prefixed form, yields an empty first element that the
		// next check skips.
		String [] cachelist = contentsString.split("\\|");
		
		for (int i=0; i<cachelist.length; i++) {
			String cachestring = cachelist[i];
			if ((cachestring == null) || ("".equals(cachestring))) {
				continue;
			}
			
			// split drops trailing empties, so "cache1:" gives one component and the cache is
			// skipped; a cache with no TMs does not survive parsing.
			String [] cachecomponents = cachestring.split(":");
			if (cachecomponents.length < 2) {
				continue;
			}
			
			String [] tmlist = cachecomponents[1].split(",");
			if (tmlist.length <= 0) {
				continue;
			}
			
			String cacheHost = cachecomponents[0];
			// Every parsed cache gets type 1; the type is not part of the text.
			int cacheType = 1;
			
			CacheInfo cinfo = new CacheInfo(cacheHost, cacheType);
			
			for (int j=0; j<tmlist.length; j++) {
				// toString writes "cache1:,tm2", so the first element here is empty and skipped.
				if (tmlist[j] == null || tmlist[j].equals("")) {
					continue;
				}
				
				TMInfo tinfo = new TMInfo();
				Matcher m = mWGTxPattern.matcher(tmlist[j]);
				// The transfer pattern is tried before the studio pattern; any letter other than
				// b, r or s leaves mWGTransfer unassigned here.
				if (m.matches()) { // matches xxxx(wgt_?)
					m.groupCount();
					
					tinfo.mHost = m.group(1);
					tinfo.mStudioName = tinfo.mHost;
					
					String xfertype = m.group(2);
					if ("b".equalsIgnoreCase(xfertype)) {
						tinfo.mWGTransfer = 3;
					} else if ("r".equalsIgnoreCase(xfertype)) {
						tinfo.mWGTransfer = 2;
					} else if ("s".equalsIgnoreCase(xfertype)) {
						tinfo.mWGTransfer = 1;
					}
				} else if ( (m=mStudioPattern.matcher(tmlist[j])).matches() ) {	// matches studioname[#]
					m.groupCount();
					String servercount = m.group(2);
					
					// The map key keeps the brackets ("newsstudio[4]") while mStudioName is the
					// bare name; a count too large for an int makes parseInt throw.
					tinfo.mHost = m.group(1)+"["+servercount+"]";
					tinfo.mStudio = true;
					tinfo.mStudioName = m.group(1);
					tinfo.mServerCount = Integer.parseInt(servercount);
					tinfo.mListStudioServers = m.group(3).equals("+");
				} else { // just xxxx
					tinfo.mHost = tmlist[j];
					tinfo.mStudioName = tinfo.mHost;
				}
				// The primary match ignores case; if several caches list the same host, the last
				// one parsed becomes mPrimaryCacheHost.
				if ((mPrimaryTMHost != null) && (tinfo.mHost.equalsIgnoreCase(mPrimaryTMHost))) {
					tinfo.setPrimary(true);
					foundprimary = true;
					mPrimaryCacheHost = cacheHost;
				}
				// A repeated host within one cache replaces the earlier entry, and a repeated
				// cache host below replaces the whole earlier CacheInfo.
				cinfo.mTMMap.put(tinfo.mHost, tinfo);
			}
			
			mCacheMap.put(cinfo.mHost, cinfo);
		}
		
		// A named primary that matched no TM is dropped, so getPrimaryTM returns null.
		if (mPrimaryTMHost != null) {
			if (!foundprimary) {
				mPrimaryTMHost = null;
				mPrimaryCacheHost = null;
			}
		}
	}
	
	public void setName(final String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}

	public String getPrimaryTM() {
		return mPrimaryTMHost;
	}

	public String getPrimaryCache() {
		return mPrimaryCacheHost;
	}
	
	/**
	 * Acts only when both the cache and the TM exist under exactly these keys; it unflags the
	 * previous primary before flagging the new one.
	 */
	public void setPrimaryTM(final String cachename, final String hostname) {
		if (cachename != null) {
			CacheInfo cinfo = (CacheInfo)mCacheMap.get(cachename);
			if (cinfo != null) {
				TMInfo tm = (TMInfo)cinfo.mTMMap.get(hostname);
				if (tm != null) {
					CacheInfo old_cinfo = (CacheInfo)mCacheMap.get(mPrimaryCacheHost);
					if (old_cinfo != null) {
						TMInfo old_primarytm = (TMInfo)old_cinfo.mTMMap.get(mPrimaryTMHost);
						if (old_primarytm != null) {
							old_primarytm.setPrimary(false);
						}
					}
					tm.setPrimary(true);
					mPrimaryTMHost = hostname;
					mPrimaryCacheHost = cachename;
				}
			}
		}
	}
	
	public CacheInfo getCacheInfo(final String cachename) {
		return (CacheInfo)mCacheMap.get(cachename);
	}
	
	public void addCacheServer(final CacheInfo cinfo) {
		mCacheMap.put(cinfo.mHost, cinfo);
	}
	
	/**
	 * Replaces any entry with the same host and leaves the primary fields untouched.
	 */
	public boolean addTMServer(final String cacheHost, final TMInfo tinfo) {
		CacheInfo cinfo = (CacheInfo)mCacheMap.get(cacheHost);
		if (cinfo == null) {
			return false;
		}
		
		cinfo.mTMMap.remove(tinfo.mHost);
		cinfo.mTMMap.put(tinfo.mHost, tinfo);
		return true;
	}
	
	public void removeTMServer(final String cacheHost, final String tmHost) {
		CacheInfo cinfo = (CacheInfo)mCacheMap.get(cacheHost);
		if (cinfo == null) {
			return;
		}
		
		cinfo.mTMMap.remove(tmHost);
		
		// Removing the primary, compared ignoring case, triggers re-election.
		if (mPrimaryTMHost != null) {
			if (tmHost.equalsIgnoreCase(mPrimaryTMHost)) {
				findNextPrimaryCandidate();
			}
		}
	}
	
	public void addCacheServer(final String cacheHost, final CacheInfo cinfo) {
		mCacheMap.remove(cinfo.mHost);
		mCacheMap.put(cinfo.mHost, cinfo);
	}
	
	public void removeCacheServer(final String cacheHost) {
		CacheInfo cinfo = (CacheInfo)mCacheMap.get(cacheHost);
		if (cinfo == null) {
			return;
		}
		HashMap tmmap = cinfo.mTMMap;
		mCacheMap.remove(cacheHost);
		
		if (mPrimaryTMHost != null) {
			// Re-elects if the removed cache held the primary TM or was recorded as the primary
			// cache.
			if (tmmap.containsKey(mPrimaryTMHost) || cacheHost.equals(mPrimaryCacheHost)) {
				findNextPrimaryCandidate();
			}
		}
	}
	
	/**
	 * Walks caches in hash order and accepts a TM with transfer 2, or a non-studio TM with 3;
	 * which TM is "first" depends on its cache's map order. It returns the chosen host, or clears
	 * both primary fields and returns null.
	 */
	public String findNextPrimaryCandidate() {
		Iterator it = cacheServerIterator();
		while (it.hasNext()) {
			String cachename = (String)it.next();
			CacheInfo cinfo = (CacheInfo)mCacheMap.get(cachename);
			if (cinfo == null) {
				continue;
			}
			
			LinkedList l = new LinkedList(cinfo.mTMMap.values());
			if (l.size() <= 0) {
				continue;
			}

			// only the first TM of each cache server is considered
			TMInfo tinfo = (TMInfo)l.getFirst();
			if (tinfo != null) {
				if ((!tinfo.mStudio && tinfo.mWGTransfer == 3) || tinfo.mWGTransfer == 2) {
					tinfo.setPrimary(true);
					mPrimaryTMHost = tinfo.mHost;
					mPrimaryCacheHost = cinfo.mHost;
					return tinfo.mHost;
				}
			}
		}
		
		mPrimaryTMHost = null;
		mPrimaryCacheHost = null;
		return null;
	}
	
	public Iterator cacheServerIterator() {
		return mCacheMap.keySet().iterator();
	}
	
	/**
	 * Returns a new list each call, or null for an unknown cache.
	 */
	public List getTMList(final String cacheHost) {
		CacheInfo cinfo = (CacheInfo)mCacheMap.get(cacheHost);
		if (cinfo != null) {
			return new LinkedList(cinfo.mTMMap.values());
		}
		return null;
	}
	
	public List getWGTransferReceiverTMList() {
		return getWGTransferTMList(2);
	}
	
	public List getWGTransferSenderTMList() {
		return getWGTransferTMList(1);
	}
	
	/**
	 * Collects map keys, so studio entries appear with their brackets.
	 */
	private List getWGTransferTMList(final int mode) {
		ArrayList tmlist = new ArrayList();
		
		Iterator cit = cacheServerIterator();
		while (cit.hasNext()) {
			String cachehost = (String)cit.next();
			CacheInfo cinfo = (CacheInfo)mCacheMap.get(cachehost);
			Iterator tmit = cinfo.tmServerIterator();
			while (tmit.hasNext()) {
				String tmhost = (String) tmit.next();
				TMInfo tinfo = (TMInfo)cinfo.mTMMap.get(tmhost);
				// bidirectional TMs (3) count as both sender and receiver
				if ((tinfo.mWGTransfer == 3) || (tinfo.mWGTransfer == mode)) {
					tmlist.add(tmhost);
				}
			}
		}
		
		return tmlist;
	}
	
	/**
	 * Produces e.g. "primarytm:p1@|cache1:,p1(wgt_b),newsstudio[4]+"; the '|' also follows the
	 * prefix because the buffer is already non-empty.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		
		if (mPrimaryTMHost != null) {
			b.append("primarytm:");
			b.append(mPrimaryTMHost);
			b.append('@');
		}
		
		Iterator cit = cacheServerIterator();
		while (cit.hasNext()) {
			String cachehost = (String)cit.next();
			CacheInfo cinfo = (CacheInfo)mCacheMap.get(cachehost);
			if (b.length() > 0) {
				b.append("|");
			}
			b.append(cinfo.mHost+":");
			
			Iterator tit = cinfo.tmServerIterator();
			while (tit.hasNext()) {
				String tmhost = (String)tit.next();
				TMInfo tinfo = (TMInfo)cinfo.mTMMap.get(tmhost);
				StringBuffer name = new StringBuffer(tinfo.mHost);
				
				if ((tinfo.mStudio) && (tinfo.mListStudioServers)) {
					name.append("+");
				}
				switch (tinfo.mWGTransfer) {
				case 1:
					name.append("(wgt_s)");
					break;
				case 2:
					name.append("(wgt_r)");
					break;
				case 3:
					name.append("(wgt_b)");
					break;
				default:
					break;
				}
				b.append("," + name.toString());
			}
		}
		
		return b.toString();
	}
	
	public String toWGTransferReceiversString() {
		return toWGTransferString(2);
	}
	
	public String toWGTransferSendersString() {
		return toWGTransferString(1);
	}
	
	/**
	 * Returns the matching host keys joined by commas, or "" if none match.
	 */
	private String toWGTransferString(final int mode) {
		StringBuffer b = new StringBuffer();
		boolean first = true;
		
		Iterator cit = cacheServerIterator();
		while (cit.hasNext()) {
			String cachehost = (String)cit.next();
			CacheInfo cinfo = (CacheInfo)mCacheMap.get(cachehost);

			Iterator tmit = cinfo.tmServerIterator();
			while (tmit.hasNext()) {
				String tmhost = (String) tmit.next();
				TMInfo tinfo = (TMInfo)cinfo.mTMMap.get(tmhost);
				if ((tinfo.mWGTransfer == 3) || (tinfo.mWGTransfer == mode)) {
					if (!first) {
						b.append(',');
					}
					b.append(tmhost);
					first = false;
				}
			}
		}
		
		return b.toString();
	}
	
	/**
	 * Puts the primary first and skips it in the list below; with no primary,
	 * equalsIgnoreCase(null) is false and nothing is skipped. A studio with '+' expands, so
	 * "newsstudio[4]" becomes "newsstudio[4],newsstudio-1,...,newsstudio-4".
	 */
	public String toTMClientString() {
		StringBuffer b = new StringBuffer();
		
		if (mPrimaryTMHost != null) {
			b.append("primarytm:");
			b.append(mPrimaryTMHost);
			b.append("|");
		}
		
		boolean first = true;
		Iterator cit = cacheServerIterator();
		while (cit.hasNext()) {
			String cachehost = (String)cit.next();
			CacheInfo cinfo = (CacheInfo)mCacheMap.get(cachehost);

			Iterator tmit = cinfo.tmServerIterator();
			while (tmit.hasNext()) {
				String tmhost = (String) tmit.next();
				
				if (tmhost.equalsIgnoreCase(mPrimaryTMHost)) {
					continue;
				}
				
				TMInfo tinfo = (TMInfo)cinfo.mTMMap.get(tmhost);
				StringBuffer name = new StringBuffer(tinfo.mHost);
				if ((tinfo.mStudio) && (tinfo.mListStudioServers)) {
					for (int i=1; i<=tinfo.mServerCount; i++) {
						name.append("," + tinfo.mStudioName + "-" + i);
					}
				}
				if (!first) {
					b.append(',');
				}
				b.append(name.toString());
				first = false;
			}
		}
		
		return b.toString();
	}
	
	/**
	 * Builds a sample whose '|' after '@' produces an empty segment, then prints each output form
	 * for comparison.
	 */
	public static void main(String[] args) {
		StringBuffer config = new StringBuffer("primarytm:myprimarytm@");
		config.append("|cache1:myprimarytm(wgt_b),tm2,newsstudio[4]+,sportsstudio[2]");
		config.append("|cache2:tm3(wgt_b),tm4(wgt_r),tm5(wgt_s),tm6");
		
		WGInfo wgi = new WGInfo("MyWorkgroup", config.toString());
		System.out.println("Original string = "+config.toString());
		System.out.println("Config string = "+wgi.toString());
		System.out.println("WG Senders string = "+wgi.toWGTransferSendersString());
		System.out.println("WG Receivers string = "+wgi.toWGTransferReceiversString());
		System.out.println("TMClient string = "+wgi.toTMClientString());
	}
}
