/*
 * Identifies a name server in one of two ways. It is either the system-configured resolver, held
 * only by the OS_CONFIG_REFERENCE constant, or a four-byte IPv4 address kept as a private copy
 * plus its dotted text. Equality and hashing cover type, bytes and text.
 */
package com.dratetro.workgroup.network.tester;

import java.util.Arrays;

public class NameServerReference {
	
	public enum Type {
		OS_CONFIGURED,
		BY_IP
	}

	private NameServerReference( ) {
		m_type = Type.OS_CONFIGURED;
		m_ip = null;
		m_stringIP = "";
	}
	
	public NameServerReference(byte[] ip) {
		if (ip != null && ip.length == 4) {
			m_type = Type.BY_IP;
			m_ip = ip.clone();
			// Masking with 0xFF makes each signed byte 0 to 255, e.g. (byte)-64 prints as 192.
			m_stringIP = String.format("%d.%d.%d.%d", m_ip[0] & 0xFF, m_ip[1] & 0xFF, m_ip[2] & 0xFF, m_ip[3] & 0xFF);
		} else {
			// Null and any length other than four, such as a 16-byte IPv6 address, are rejected.
			throw new IllegalArgumentException("IP should be specified as a quartet of bytes");
		}
	}
	
	public static final NameServerReference OS_CONFIG_REFERENCE = new NameServerReference();
	
	public Type getType() {
		return m_type;
	}
	
	/**
	 * Only for BY_IP references; m_ip is null on OS_CONFIG_REFERENCE. A fresh copy is returned on
	 * each call.
	 */
	public byte[] getIP() {
		return m_ip.clone();
	}
	
	public String getStringIP() {
		return m_stringIP;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) return false;
		if (object == this) return true;
		if (object.getClass() != getClass()) return false;
		return equals((NameServerReference) object);
	}
	
	public boolean equals(NameServerReference other) {
		if ( (m_type != other.m_type) || 
			 (!Arrays.equals(m_ip,   other.m_ip)) ||
			 (m_stringIP == null ? (other.m_stringIP != null)
					 			 : !m_stringIP.equals(other.m_stringIP))
 		   ) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public int hashCode() {
		int result = m_type.hashCode();
		result = 31 * result + Arrays.hashCode(m_ip);
		result = 31 * result + (m_stringIP == null ? 0: m_stringIP.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		if (m_type == Type.OS_CONFIGURED) {
			return "OS";
		} else {
			return m_stringIP;
		}
	}
	
	private final Type     m_type;
	private final byte[]   m_ip;
	private final String   m_stringIP;
}
