/*
 * Holds the Config pairs that ConfigListResource serialises, and can fill itself from every key of
 * an IServiceProperties.
 */
package com.dratetro.dmfservice.config;

import com.dratetro.dmfservice.IServiceProperties;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "configList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configList")
@XStreamAlias("configList")
public class ConfigList
{
	/**
	 * XStreamImplicit writes each entry as a repeated configs element directly under configList,
	 * with no wrapping list element.
	 */
	@XmlElement(name = "configs", required = true)
	@XStreamImplicit(itemFieldName = "configs")
	protected List<Config> configLinkedList = new LinkedList<Config>();

	public ConfigList() {}
	public ConfigList(IServiceProperties sp)
	{
		Set<Object> ks = sp.getKeySet();
		for(Object object : ks)
		{
			// The key's string form is used for the lookup; a key with no value yields a Config
			// whose value is null.
			String value = sp.getProperty(object.toString(), null);
			addConfig(Config.valueOf(object.toString(), value));
		}
	}
	public void addConfig(Config config) { configLinkedList.add(config); }
	public List<Config> getConfigList()  { return configLinkedList; }
}
