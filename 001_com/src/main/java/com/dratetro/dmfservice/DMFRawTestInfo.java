package com.dratetro.dmfservice;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB-annotated class representing a raw test info object.
 *
 */
@XmlRootElement(name = "dmfRawTestInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dmfRawTestInfo")
@XStreamAlias("dmfRawTestInfo")
public class DMFRawTestInfo {
	/**
	 * The annotation names, not the Java field names, set the element names in both JAXB and
	 * XStream output. Renaming an annotation changes the wire format.
	 */
	@XmlElement(name = "ID", required = true)
	@XStreamAlias("ID")
	private int ID = 0;	
	
	public void setID(int id){
		this.ID = id;
	}
	 
	public int getID(){
		return ID;
	}

	@XmlElement(name = "watchFolderPath", required = true)
	@XStreamAlias("watchFolderPath")
	private String watchFolderPath = "";
	
	/**
	 * Getter for watch folder path value.
	 * 
	 * @return watchFolderPath.
	 */
	public String getWatchFolderPath(){
		return watchFolderPath;
	}
	
	/**
	 * Setter for watch folder path.
	 * 
	 * @param path
	 */
	public void setWatchFolderPath(String path){
		this.watchFolderPath = path;
	}
	
	@XmlElement(name = "profileName", required = true)
	@XStreamAlias("profileName")
	private String profileName = "";
	
	/**
	 * Getter for profile name value.
	 * 
	 * @return profileName
	 */
	public String getProfileName(){
		return profileName;
	}
	
	/**
	 * Setter for profile name.
	 * 
	 * @param val
	 */
	public void setProfileName(String val){
		this.profileName = val;
	}
	
	/**
	 * These are the status strings this class uses. setWatchFolderStatus accepts any string and
	 * does not check it against them.
	 */
	static final String WatchFolderStatus_Unknown = "Unknown";
	static final String WatchFolderStatus_NonExist = "NonExist";
	static final String WatchFolderStatus_Empty = "Empty";
	static final String WatchFolderStatus_NonEmpty = "NonEmpty";
	
	/**
	 * The status reads Unknown until one is set.
	 */
	@XmlElement(name = "watchFolderStatus", required = true)
	@XStreamAlias("watchFolderStatus")
	private String watchFolderStatus = WatchFolderStatus_Unknown;
	
	/**
	 * Getter for watch folder status value.
	 * 
	 * @return watchFolderStatus
	 */
	public String getWatchFolderStatus(){
		return watchFolderStatus;
	}
	
	/**
	 * Setter for watch folder status.
	 * 
	 * @param sta
	 */
	public void setWatchFolderStatus(String sta){
		this.watchFolderStatus = sta;
	}

    /**
     * Primitive booleans default to false and are always written, since they can never be absent.
     */
    @XmlElement(name = "enabled", required = true)
    @XStreamAlias("enabled")
    private boolean enabled = false;
    
	/**
	 * Getter for enabled flag.
	 * 
	 * @return enabled
	 */
    public boolean getEnabled(){
    	return enabled;
    }
    
    /**
     * Setter for enabled flag.
     * 
     * @param enabled
     */
    public void setEnabled(boolean enabled){
    	this.enabled = enabled;
    }
    
    @XmlElement(name = "atStaging", required = true)
    @XStreamAlias("atStaging")
    private boolean atStaging = false;
    
	/**
	 * Getter for atStaging flag.
	 * 
	 * @return atStaging
	 */
    public boolean getAtStaging(){
    	return atStaging;
    }
    
    /**
     * Setter for atStaging flag.
     * 
     * @param staging
     */
    public void setAtStaging(boolean staging){
    	this.atStaging = staging;
    }
    
    @XmlElement(name = "inProgress", required = true)
    @XStreamAlias("inProgress")
    private boolean inProgress = false;
    
	/**
	 * Getter for inProgress flag.
	 * 
	 * @return inProgress
	 */
    public boolean getInProgress(){
    	return inProgress;
    }
    
    /**
     * Setter for inProgress flag.
     * 
     * @param val
     */
    public void setInProgress(boolean val){
    	this.inProgress = val;
    }
    
    /**
     * The element is named "gtest", while the accessors use IsGtest.
     */
    @XmlElement(name = "gtest", required = true)
    @XStreamAlias("gtest")
    private boolean gtest = false;
    
	/**
	 * Getter for Gtest flag.
	 * 
	 * @return gtest
	 */
    public boolean getIsGtest(){
    	return gtest;
    }
    
    /**
     * Setter for Gtest flag.
     * 
     * @param val
     */
    public void setIsGtest(boolean val){
    	this.gtest = val;
    }

    /**
     * This element is optional. A null UUID is left out of JAXB output, and an absent element
     * reads back as null.
     */
    @XmlElement(name = "uuidProfile", required = false)
    @XStreamAlias("uuidProfile")
    private UUID uuidProfile = null;
    
    public void setUuidProfile(UUID id){
    	this.uuidProfile = id;
    }
    
    public UUID getUuidProfile(){
    	return this.uuidProfile;
    }
    
    // GUID for the folder
    @XmlElement(name = "uuidFolder", required = false)
    @XStreamAlias("uuidFolder")
    private UUID uuid = null;
    
    /**
     * This field is written as the element "uuidFolder", not "uuid".
     */
    public void setUuid(UUID id){
    	this.uuid = id;
    }
    
    public UUID getUuid(){
    	return this.uuid;
    }
}
