package com.dratetro.utils;

import java.util.StringTokenizer;

public class IPAddress {
	/**
	 * Four octets, each 0-255 or kIPWildcard; a new object starts as 0.0.0.0.
	 */
	private int [] iBytes;
	
	public IPAddress() {
		iBytes = new int[4];
	}
	
	public IPAddress(String address) {
		this();
		boolean haveNumericAddress = false;
		if (address == null) address = "";
		StringTokenizer st = new StringTokenizer(address,".");
		// Only exactly four dot-separated tokens are parsed, e.g. "10.*.0.5" gives {10,256,0,5};
		// anything else stays 0.0.0.0.
		if(st.countTokens() == 4) {
			// There was a valid number of parts; address
			// may be numeric
			int i = 0;
			for(; i < 4; i++) {
				String token = st.nextToken();
				if(token.equals(kIPWildcardChar)) {
					iBytes[i] = kIPWildcard;	// This is a wildcard in value
				} else {
					// A non-numeric token throws NumberFormatException out of the constructor.
					iBytes[i] = Integer.parseInt(token);
					if(iBytes[i] < 0 || iBytes[i] > 255) {
						// this is an error if it's out of range
						haveNumericAddress = false;
						iBytes = new int[4];
						break;
					}
				}
			}
		}
	}
	
	public boolean equals(IPAddress compareTo) {
		boolean addressesAreEqual = true;
		// Will return true if the passed IPAddress is the same as me
		// takes wildcards into consideration.
		if(compareTo != null) {
			for(int i = 0; i < 4; i++) {
				if(iBytes[i] != kIPWildcard &&
				   compareTo.iBytes[i] != kIPWildcard) {
					if(iBytes[i] != compareTo.iBytes[i]) {
						addressesAreEqual = false;
						break;
					}
				}
			}
		} else {
			addressesAreEqual = false;
		}
		return addressesAreEqual;
	}
	
	// We support one character wildcards - others get ignored since that's all a
	// client will send.
	private static final String kIPWildcardChar = "*";
	/**
	 * 256 lies outside 0-255, so it can never collide with a parsed octet.
	 */
	private static final int kIPWildcard = 256;
}
