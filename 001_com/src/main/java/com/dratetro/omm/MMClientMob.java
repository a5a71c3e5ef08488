package com.dratetro.omm;

import java.util.Vector;

/**
 * Plain holder for one mob's fields. The Vector fields and the attributes stay null until they are
 * set; addAttribute is the exception and creates the attributes itself. Getters return the stored
 * object itself, so a caller's changes show through.
 */
public class MMClientMob {

	// These are the possible states for the mob's source files.
	
	//unknown (default value, use this if the query does not support status).
	public static final int STATUS_UNKNOWN = -1;
	
	//offline
	public static final int STATUS_OFFLINE = 0;
	
	//online
	public static final int STATUS_ONLINE = 1;
	
	//partial - i.e. Some of the components are online, and some offline.
	public static final int STATUS_PARTIAL = 2;
	
	//remote
	public static final int STATUS_REMOTE = 3;
	
	//archive
	public static final int STATUS_ARCHIVE = 4;
	
	
	// These are the possible mob types.
 	public static final int MOB_TYPE_ALL = -100;
 	
 	/**
 	 * Concrete mob types run from 0 to 7. MMClient_dummy.ConvertTypeStrToInt maps type names onto
 	 * these values.
 	 */
 	public static final int MOB_TYPE_MASTERCLIP = 0; 
 	public static final int MOB_TYPE_SUBCLIP = 1; 
 	public static final int MOB_TYPE_SEQUENCE = 2; 
 	public static final int MOB_TYPE_EFFECT = 3; 
 	public static final int MOB_TYPE_MOTIONEFFECT = 4; 
 	public static final int MOB_TYPE_RENDEREDEFFECT = 5; 
 	public static final int MOB_TYPE_GROUP = 6; 
 	public static final int MOB_TYPE_FILE = 7; 

  	private String iName;  
	private String iID;  
	private int iType;
	/**
	 * Starts at STATUS_UNKNOWN (-1) rather than the int default 0, which would read as
	 * STATUS_OFFLINE.
	 */
	private int iStatus = STATUS_UNKNOWN; 
	private boolean iAudioOnly;
	
	//These are the locators
	//for the MobInfo
	private Vector iLocators;
	
	//These are the mob IDs of
	//all of the dependents for a 
	//mob.
	private Vector iDependents;
	
	//These are the attributes 
	//for the mob
	private MMClientAttributes iAttributes;
	
	//These are the actual names of the
	//source files a mob refers to.
	private Vector iStoredFiles;
	
	//These are the storage specifications
	//for a mob
	private Vector iStorageSpecifications;
	
	
	private void commonInit()
	{
		// reset status and type to their default values.
 		iStatus = STATUS_UNKNOWN;
		iType = MOB_TYPE_ALL; 
		
	}
	
	public MMClientMob()
	{
		// Every constructor funnels into the two-argument one, so all of them set the type the
		// same way.
		this(null,null); 
	}

	public MMClientMob(String id)
	{
		this(null,id); 
	}

	public MMClientMob(String name, String id)
	{
 		// MOB_TYPE_ALL (-100) lies outside 0..7, so an unset type can't be mistaken for a real one
 		// such as MOB_TYPE_MASTERCLIP (0).
 		iType = MOB_TYPE_ALL; 
 		iName = name;
		iID = id;
	}
	
	public String getName()
	{
		return iName;
	}
	
	public void setName(String name)
	{
		iName = name;
	}
	
	public String getID()
	{
		return iID;
	}
	
	public void setID(String id)
	{
		iID = id;
	}

	public int getType()
	{
		return iType;
	}
	
	public void setType(int type)
	{
		iType = type;
	}
	
	public int getStatus()
	{
		return iStatus;
	}
	
	public void setStatus(int status)
	{
		iStatus = status;
	}
	
	public boolean getAudioOnly()
	{
		return iAudioOnly;
	}
	
	public void setAudioOnly(boolean audioOnly)
	{
		iAudioOnly = audioOnly;
	}
	
	/**
	 * @return a Vector of the locators of this mob
	 */
	public Vector getLocators()
	{
		return iLocators;
	}
	
	/**
	 * @param locators The locators to set.
	 */
	public void setLocators(Vector locators)
	{
		iLocators = locators;
	}
	
	/**
	 * @return Returns all of the mobid's of this mob's dependents in a Vector.
	 */
	public Vector getDependents()
	{
		return iDependents;
	}
	
	/**
	 * @param dependents The dependents to set.
	 */
	public void setDependents(Vector dependents)
	{
		iDependents = dependents;
	}
	
	/**
	 * @return Returns an object holding all of this mob's attributes
	 */
	public MMClientAttributes getAttributes()
	{
		return iAttributes;
	}
	
	/**
	 * @param attributes The attributes to set.
	 */
	public void setAttributes(MMClientAttributes attributes)
	{
		iAttributes = attributes;
	}
	
	/** Adds an attribute/value pair to the object holding the mobs attributes. 
	 * @param name The name of this attribute to add
	 * @param value The value of the attribute
	 * @param attrType The type of the attribute - 0 for standard, anything else for user
	 */
	public void addAttribute(String name, String value, int attrType)
	{
		// Attributes are created on the first add, so getAttributes() returns null until this runs
		// or setAttributes is called.
		if( iAttributes == null)
		{
			iAttributes = new MMClientAttributes();
		}
			
		// Only exactly 0 counts as standard. Every other value, including negatives, is stored as
		// a user value.
		if(attrType == 0)
		{
			iAttributes.setStandardValue(name, value);		
		}
		else
		{
			iAttributes.setUserValue(name, value);		
		}
	}
	
	/**
	 * @return Returns all actual filenames this mob refers to in a Vector.
	 */
	public Vector getStoredFiles()
	{
		return iStoredFiles;
	}
	
	/**
	 * @param storedFiles The storedFiles filenames to set.
	 */
	public void setStoredFiles(Vector storedFiles)
	{
		iStoredFiles = storedFiles;
	}
	
	/**
	 * @return Returns all Storage Specifications.
	 */
	public Vector getStorageSpecifications()
	{
		return iStorageSpecifications;
	}
	
	/**
	 * @param storageSpecifications The storage specifications to set.
	 */
	public void setStorageSpecifications(Vector storageSpecifications)
	{
		iStorageSpecifications = storageSpecifications;
	}
}
