package com.dratetro.ummd;

import java.io.Serializable;

/**
 * A channel of the media indexer's table; ALL_CHANNEL_ID names all channels at once.
 */
public class UMMDChannel implements Serializable {
	static final long serialVersionUID = 1L;

	public static final UMMDID ALL_CHANNEL_ID = new UMMDID(-1L);

	private final UMMDID m_id;

	public UMMDChannel(UMMDID id) {
		m_id = id;
	}

	public UMMDID getId() {
		return m_id;
	}

	public boolean isAllChannels() {
		return ALL_CHANNEL_ID.equals(m_id);
	}
}
