/*
 * Holds one string, which JAXB writes as the text content of an amaMediaFolderURI element with no
 * child elements or attributes.
 */
package com.dratetro.dmfengine.appdata.amamediafolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "amaMediaFolderURI")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "amaMediaFolderURI")
@XStreamAlias("amaMediaFolderURI")
public class AMAMediaFolderURI
{
    @XmlValue
    protected String value = null;

    public String getValue()
    {
    	return value;
    }

    /**
     * Despite its name, addValue replaces the stored string rather than appending to it.
     */
    public void addValue(String value)
    {
    	this.value = value;
    }

    public AMAMediaFolderURI()
    {
    }
    
    public AMAMediaFolderURI(String value)
    {
    	this.value = value;
    }

}
