/*
 * Wraps a single AMAMediaFolder in the root element amaMediaFolderRequest, so that a folder
 * definition can travel as one XML document through JAXB or XStream. JAXB treats the nested
 * amaMediaFolder element as required.
 */
package com.dratetro.dmfengine.appdata.amamediafolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "amaMediaFolderRequest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "amaMediaFolderRequest")
@XStreamAlias("amaMediaFolderRequest")
public class AMAMediaFolderRequest
{
    @XmlElement(name = "amaMediaFolder", required = true)
    @XStreamAlias("amaMediaFolder")
    private AMAMediaFolder amaMediaFolder = null;

    public AMAMediaFolder getAMAMediaFolder()
    {
    	return amaMediaFolder;
    }

    public void setAMAMediaFolder(AMAMediaFolder amaMediaFolder)
    {
    	this.amaMediaFolder = amaMediaFolder;
    }

    public AMAMediaFolderRequest()
    {
    }
    
    /**
     * Builds a new folder from the path, profile and enabled flag. The folder's id stays null and
     * all of its other fields keep their defaults.
     */
    public AMAMediaFolderRequest(String path, UUID profileID, boolean enabled)
    {
    	amaMediaFolder = new AMAMediaFolder(path, profileID, enabled);
    }

    public AMAMediaFolderRequest(AMAMediaFolder folder)
    {
    	this.amaMediaFolder = folder;
    }

}
