/*
 * Key/value pair that both JAXB and XStream map to a config element with key and value children.
 * ConfigList builds one per application property through valueOf, because the two-argument
 * constructor is private.
 */
package com.dratetro.dmfservice.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config")
@XStreamAlias("config")
public class Config
{
	@XmlElement(name = "key", required = true)
	@XStreamAlias("key")
	private String key;
	
	@XmlElement(name = "value", required = true)
	@XStreamAlias("value")
	private String value;
	
	public void setKey	(String key) 		{ this.key   = key; }
	public void setValue(String value) 	{ this.value = value; }
	public String getKey()		{ return key; }
	public String getValue() 	{ return value; }
	
	private Config(String key, String value) { this.key = key; this.value = value; }
	
	/**
	 * Factory that builds a Config with both fields set; outside the class, the private
	 * constructor cannot be called directly.
	 */
	public static Config valueOf(String key, String value) 
	{
		return new Config(key, value);
	}
}
