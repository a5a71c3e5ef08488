package com.dratetro.ummd;

import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordLease;

import net.jini.id.Uuid;

/**
 * A listener lease on one channel of the media indexer's table.
 */
public class UMMDChannelLease extends LandlordLease {
	static final long serialVersionUID = 1L;

	final UMMDChannel m_channel;

	public UMMDChannelLease(Uuid cookie, Landlord landlord, Uuid landlordUuid, long expiration, UMMDChannel channel) {
		super(cookie, landlord, landlordUuid, expiration);
		m_channel = channel;
	}
}
