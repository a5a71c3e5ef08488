package com.dratetro.ummd;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 128-bit id of a quality descriptor; (0, 0) means not computed yet.
 */
public class UMMDQID implements Serializable {
	static final long serialVersionUID = 1L;

	private final long m_high;
	private final long m_low;

	public UMMDQID(long high, long low) {
		m_high = high;
		m_low = low;
	}

	/**
	 * From the 16 bytes of a content hash (Global.getDataAlias).
	 */
	public UMMDQID(byte[] alias) {
		ByteBuffer buf = ByteBuffer.wrap(alias);
		m_high = buf.getLong();
		m_low = buf.getLong();
	}

	public boolean equals(Object o) {
		return o instanceof UMMDQID && ((UMMDQID) o).m_high == m_high && ((UMMDQID) o).m_low == m_low;
	}

	public int hashCode() {
		return Long.hashCode(m_high) * 31 + Long.hashCode(m_low);
	}

	public String toString() {
		return String.format("%016x%016x", m_high, m_low);
	}
}
