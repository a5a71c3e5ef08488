package com.dratetro.dms.broker.aifprovider;

import java.net.URL;

import net.jini.entry.AbstractEntry;

public class BrokerServiceEntry extends AbstractEntry
{
  private static final long serialVersionUID = 256L;
	
	/** The URL of the broker. */
	public URL m_brokerURL = null;


	/**
	 * Returns a string containing the values of this object
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("com.dratetro.dms.broker.aifprovider.BrokerServiceEntry(URL=");
		buf.append(  m_brokerURL!=null ? m_brokerURL.toString() : "<null>"  );
		buf.append(")");
		return buf.toString();
	}
	
	/* (non-Javadoc)
	 * @see net.jini.entry.AbstractEntry#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		boolean result = false;
		
		if (this == obj) {
			result = true;
		} 
		else if (obj instanceof BrokerServiceEntry)	{
			BrokerServiceEntry that = (BrokerServiceEntry) obj;
			
			if(this.m_brokerURL == null && that.m_brokerURL !=null)
				result = false;
			else
			if(this.m_brokerURL != null && !this.m_brokerURL.equals( that.m_brokerURL)){
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
	
	 /* (non-Javadoc)
	 * @see net.jini.entry.AbstractEntry#hashCode()
	 */
	public int hashCode(){
		int hashcode = 17;
		if (m_brokerURL != null) {
			hashcode = (37 * hashcode) + m_brokerURL.hashCode();
		}		
		return hashcode;
	}
	
	
	/**
	 * Default constructor
	 */
	public BrokerServiceEntry()	{}
	
	/**
	 * Copy constructor
	 */
	public BrokerServiceEntry(BrokerServiceEntry other)	{
		m_brokerURL = other.m_brokerURL;
	}
	
	/**
	 * Creates an entry for the given broker URL
	 */
	public BrokerServiceEntry(URL aBrokerURL){
		m_brokerURL = aBrokerURL;
	}	
}
