/*
 * Collects plain strings under the root element amaMediaFolderURIs and writes each one as a
 * repeated amaMediaFolderURI child. XStream's implicit collection gives the same flat layout, with
 * no wrapper element.
 */
package com.dratetro.dmfengine.appdata.amamediafolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "amaMediaFolderURIs")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "amaMediaFolderURIs")
@XStreamAlias("amaMediaFolderURIs")
public class AMAMediaFolderURIs
{
    @XmlElement(name = "amaMediaFolderURI", required = true)
    @XStreamImplicit(itemFieldName = "amaMediaFolderURI")
    protected List<String> amaMediaFolderURIs = new LinkedList<String>();

    /**
     * Returns the live list itself, so changes made by the caller show up in later serialization.
     */
    public List<String> getAMAMediaFolderURIs()
    {
    	return amaMediaFolderURIs;
    }
    public void addAMAMediaFolderURI(String amaMediaFolderURI)
    {
    	amaMediaFolderURIs.add(amaMediaFolderURI);
    }
    
    /**
     * Empties the list in place; the list object stays the same, so references obtained earlier
     * see it empty.
     */
    public void deleteAMAMediaFolderURIs()
    {
    	amaMediaFolderURIs.clear();
    }

}
