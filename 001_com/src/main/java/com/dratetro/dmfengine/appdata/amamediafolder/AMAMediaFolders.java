/*
 * Serializes a list of AMAMediaFolder entries under the root element amaMediaFolderList, writing
 * each folder as a repeated amaMediaFolder child, through JAXB or through XStream's implicit
 * collection. The list starts empty and keeps insertion order.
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

@XmlRootElement(name = "amaMediaFolderList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "amaMediaFolderList")
@XStreamAlias("amaMediaFolderList")
public class AMAMediaFolders
{
    @XmlElement(name = "amaMediaFolder", required = true)
    @XStreamImplicit(itemFieldName = "amaMediaFolder")
    protected List<AMAMediaFolder> folderList = new LinkedList<AMAMediaFolder>();

    public List<AMAMediaFolder> getFolderList()
    {
    	return folderList;
    }

    /**
     * There is no duplicate or null check, so the same folder can be added twice.
     */
    public void addFolder(AMAMediaFolder folder)
    {
    	folderList.add(folder);
    }
    
    public void deleteFolders()
    {
    	folderList.clear();
    }
}
