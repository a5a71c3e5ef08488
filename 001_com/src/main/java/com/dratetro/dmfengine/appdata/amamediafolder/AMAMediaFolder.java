package com.dratetro.dmfengine.appdata.amamediafolder;

import com.dratetro.dmfengine.appdata.OutputAMAFile;
import com.dratetro.dmfengine.appdata.OutputAMAFiles;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The AMAMediaFolder class represents a filesystem folder that is to
 * be monitored for media files that can then be analyzed for metadata. 
 * The class is serialiable to and from XML using the JAXB annotations.
 */
@XmlRootElement(name = "amaMediaFolder")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "amaMediaFolder")
@XStreamAlias("amaMediaFolder")
public class AMAMediaFolder
{
	
    /**
     * Unique identifier of the monitored folder
     */
    @XmlAttribute(name = "id", required = false)
    @XStreamAlias("id")
    @XStreamAsAttribute
    private UUID id                         = null;
    
    /**
     * The id is an optional XML attribute. It is null for folders built with either constructor
     * until set.
     */
    public void setId(UUID id)
    {
    	this.id = id;
    }
    
    public UUID getId()
    {
    	return id;
    }
        
    /**
     * String containing the folder path to be monitored
     */
    @XmlElement(name = "path", required = true)
    @XStreamAlias("path")
    private String path                     = null;
    
    public String getPath()
    {
    	return path;
    }

    public void setPath(String path)
    {
    	this.path = path;
    }

    /**
     * UUID representing an Encoding Profile ID
     */
    @XmlElement(name = "profile", required = true)
    @XStreamAlias("profile")
    private UUID profileID                  = null;

    public UUID getProfileID()
    {
    	return profileID;
    }

    public void setProfileID(UUID profileID)
    {
    	this.profileID = profileID;
    }

    /**
     * boolean representing whether this folder should be monitored. Folders start in the
     * disabled state and need to be explicitly enabled for monitoring.
     */
    @XmlElement(name = "enabled", required = true)
    @XStreamAlias("enabled")
    private boolean	enabled                 = false;

    public boolean	getEnabled()
    {
    	return enabled;
    }

    public void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }

    /**
     * List of AMAFiles that represent media files that can then be further sub-analyzed for metadata
     */
    @XmlElement(name = "outputAMAFiles", required = false)
    @XStreamAlias("outputAMAFiles")
    private OutputAMAFiles outputAMAFiles   = null;
    /**
     * Not serialized. Every deserialized folder starts with active set to true.
     */
    @XmlTransient
    @XStreamOmitField
    private boolean active                  = true;
    /**
     * Starts at -1 until setIsVolume is called, and is written to XML as an int.
     */
    @XmlElement(name = "isVolume", required = false)
    @XStreamAlias("isVolume")
    private int isVolume                    = -1;
    @XmlElement(name = "volumeName", required = false)
    @XStreamAlias("volumeName")
    private String volumeName               = "";
    @XmlElement(name = "mounted", required = false)
    @XStreamAlias("mounted")
    private boolean mounted                 = false;
    /**
     * The XML element is named delayProcess, not after the field. Renaming either side breaks
     * existing documents.
     */
    @XmlElement(name = "delayProcess", required = false)
    @XStreamAlias("delayProcess")
    private boolean delayProWhenEnabled     = false;    
    /**
     * Starts as an empty map. setWatchFileList replaces it outright and can leave it null.
     */
    @XmlElement(name = "watchFileList", required = false)
    @XStreamAlias("watchFileList")
	private Map<String, String> watchFileList = new HashMap<String, String>();
    /**
     * Default constructor
     */
    public AMAMediaFolder()
    {
    }
    
    /**
     * Constructor to initialize an AMAMediaFolder object with a path, profile UUID and
     * enabled state.
     * @param path
     * @param profileID
     * @param enabled
     */
    public AMAMediaFolder(String path, UUID profileID, boolean enabled)
    {
    	// id and outputAMAFiles stay null here. Only path, profile and enabled state are set.
    	this.path = path;
    	this.profileID = profileID;
    	this.enabled = enabled;
    }
    
    /**
     * returns the OutputAMAFiles of this folder, creating them first if absent and createIfNull is set
     */
    public OutputAMAFiles getOutputAMAFiles(boolean createIfNull)
    {
    	// With createIfNull false this can return null. With true, the created container is kept,
    	// so later calls return the same instance.
    	if(null == outputAMAFiles && createIfNull)
    	{
    		outputAMAFiles = new OutputAMAFiles();
    	}
    	
		return outputAMAFiles;
    }

    public void setOutputAMAFiles(OutputAMAFiles outputAMAFiles)
    {
    	this.outputAMAFiles = outputAMAFiles;
    }

    /**
     * Creates the container on first use, so callers need not check for null before adding.
     */
    public void addOutputAMAFile(String fileName)
    {
    	if(null == outputAMAFiles)
    	{
    		outputAMAFiles = new OutputAMAFiles();
    	}

    	outputAMAFiles.addOutputAMAFile(new OutputAMAFile(fileName));
    }

	/**
	 * @return the isVolume
	 */
	public int isVolume() {
		return isVolume;
	}

	/**
	 * @param isVolume the isVolume to set
	 */
	public void setIsVolume(int isVolume) {
		this.isVolume = isVolume;
	}

	/**
	 * @return the volumeName
	 */
	public String getVolumeName() {
		return volumeName;
	}

	/**
	 * @param volumeName the volumeName to set
	 */
	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	/**
	 * @return the delayProWhenEnabled
	 */
	public boolean isDelayProWhenEnabled() {
		return delayProWhenEnabled;
	}

	/**
	 * @param delayProWhenEnabled the delayProWhenEnabled to set
	 */
	public void setDelayProWhenEnabled(boolean delayProWhenEnabled) {
		this.delayProWhenEnabled = delayProWhenEnabled;
	}
	/**
	 * @return the watchFileList
	 */
	public Map<String, String> getWatchFileList() {
		// Returns the live map, not a copy. Changes made through it alter this folder.
		return watchFileList;
	}
	/**
	 * @param watchFileList the watchFileList to set
	 */
	public void setWatchFileList(Map<String, String> watchFileList) {
		this.watchFileList = watchFileList;
	}
    /**
	 * @return the isMounted
	 */
	public boolean isMounted() {
		return mounted;
	}

	/**
	 * @param isMounted the isMounted to set
	 */
	public void setMounted(boolean isMounted) {
		this.mounted = isMounted;
	}

}
