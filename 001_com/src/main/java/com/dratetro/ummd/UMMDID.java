package com.dratetro.ummd;

import java.io.Serializable;

/**
 * The id of a channel of the media indexer's table.
 */
public class UMMDID implements Serializable {
	static final long serialVersionUID = 1L;

	private final long m_id;

	public UMMDID(long id) {
		m_id = id;
	}

	public boolean equals(Object o) {
		return o instanceof UMMDID && ((UMMDID) o).m_id == m_id;
	}

	public int hashCode() {
		return Long.hashCode(m_id);
	}

	public String toString() {
		return Long.toString(m_id);
	}
}
