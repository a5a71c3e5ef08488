/*
 * Holds a material id's bytes with value equality and lowercase hex text.
 */
package com.dratetro.ummd;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A 32-byte material id.
 */
public class UMID implements Serializable {
	static final long serialVersionUID = 1L;

	private final byte[] m_bytes;

	public UMID(byte[] bytes) {
		// The array is cloned, so later changes to the caller's array don't alter the id.
		m_bytes = bytes.clone();
	}

	public boolean equals(Object o) {
		return o instanceof UMID && Arrays.equals(((UMID) o).m_bytes, m_bytes);
	}

	public int hashCode() {
		return Arrays.hashCode(m_bytes);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Negative bytes format as unsigned, e.g. -1 gives "ff", so each byte takes exactly two
		// digits.
		for (byte b : m_bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
