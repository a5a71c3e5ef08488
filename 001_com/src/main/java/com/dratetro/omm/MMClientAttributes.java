/*
 * Holds one mob's attributes in a single string-keyed table. Standard attributes are stored under
 * the decimal string of an Integer code from 100 to 143, and user attributes under arbitrary
 * names. Because both kinds share one key space, the typed getters, setters and key listings only
 * differ in how they convert or filter keys.
 */
package com.dratetro.omm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MMClientAttributes
{
	public static final int ATTRIBUTE_TYPE_SYSTEM = 0;
	public static final int ATTRIBUTE_TYPE_USER   = 1;
	public static final int ATTRIBUTE_TYPE_ALL    = 2;

	/**
	 * Each code is stored under its decimal string, so ATTRIBUTE_Audio's value lives under the key
	 * "100".
	 */
	public static final Integer ATTRIBUTE_Audio          = new Integer( 100 );
	public static final Integer ATTRIBUTE_AudioFormat    = new Integer( 101 );
	public static final Integer ATTRIBUTE_AuxiliaryInk   = new Integer( 102 );
	public static final Integer ATTRIBUTE_AuxiliaryTC1   = new Integer( 103 );
	public static final Integer ATTRIBUTE_AuxiliaryTC2   = new Integer( 104 );
	public static final Integer ATTRIBUTE_AuxiliaryTC3   = new Integer( 105 );
	public static final Integer ATTRIBUTE_AuxiliaryTC4   = new Integer( 106 );
	public static final Integer ATTRIBUTE_AuxiliaryTC5   = new Integer( 107 );
	public static final Integer ATTRIBUTE_CFPS           = new Integer( 108 );
	public static final Integer ATTRIBUTE_FilmTC         = new Integer( 109 );
	public static final Integer ATTRIBUTE_Color          = new Integer( 110 );
	public static final Integer ATTRIBUTE_Camroll        = new Integer( 111 );
	public static final Integer ATTRIBUTE_ColorFraming   = new Integer( 112 );
	public static final Integer ATTRIBUTE_Drive          = new Integer( 113 );
	public static final Integer ATTRIBUTE_Duration       = new Integer( 114 );
	public static final Integer ATTRIBUTE_End            = new Integer( 115 );
	public static final Integer ATTRIBUTE_FPS            = new Integer( 116 );
	public static final Integer ATTRIBUTE_Frame          = new Integer( 117 );
	public static final Integer ATTRIBUTE_IN_OUT         = new Integer( 118 );
	public static final Integer ATTRIBUTE_InkNumber      = new Integer( 119 );
	public static final Integer ATTRIBUTE_KNDuration     = new Integer( 120 );
	public static final Integer ATTRIBUTE_KNEnd          = new Integer( 121 );
	public static final Integer ATTRIBUTE_KNStart        = new Integer( 122 );
	public static final Integer ATTRIBUTE_Labroll        = new Integer( 123 );
	public static final Integer ATTRIBUTE_Lock           = new Integer( 124 );
	public static final Integer ATTRIBUTE_MarkIN         = new Integer( 125 );
	public static final Integer ATTRIBUTE_MarkOUT        = new Integer( 126 );
	public static final Integer ATTRIBUTE_Offline        = new Integer( 127 );
	public static final Integer ATTRIBUTE_Perf           = new Integer( 128 );
	public static final Integer ATTRIBUTE_Pullin         = new Integer( 129 );
	public static final Integer ATTRIBUTE_Pullout        = new Integer( 130 );
	public static final Integer ATTRIBUTE_Scene          = new Integer( 131 );
	public static final Integer ATTRIBUTE_ShootDate      = new Integer( 132 );
	public static final Integer ATTRIBUTE_SoundTC        = new Integer( 133 );
	public static final Integer ATTRIBUTE_Soundroll      = new Integer( 134 );
	public static final Integer ATTRIBUTE_Start          = new Integer( 135 );
	public static final Integer ATTRIBUTE_Take           = new Integer( 136 );
	public static final Integer ATTRIBUTE_Tape           = new Integer( 137 );
	public static final Integer ATTRIBUTE_TapeID         = new Integer( 138 );
	public static final Integer ATTRIBUTE_Tracks         = new Integer( 139 );
	public static final Integer ATTRIBUTE_VITC           = new Integer( 140 );
	public static final Integer ATTRIBUTE_Video          = new Integer( 141 );
	public static final Integer ATTRIBUTE_ModifiedDate   = new Integer( 142 );
	public static final Integer ATTRIBUTE_CreationDate   = new Integer( 143 );
	
	/**
	 * Keys are always strings, so a user attribute named "105" and ATTRIBUTE_AuxiliaryTC3 occupy
	 * the same entry. Hashtable rejects null keys and values with NullPointerException.
	 */
	private Hashtable<String,String> iAttributes = new Hashtable<String,String>();
	
	/**
	 * Returns the value previously stored for the key, or null if there was none, as Hashtable.put
	 * does.
	 */
	public String setUserValue(String id, String value )
	{
		return iAttributes.put(id, value);
	}

	public String getUserValue(String id)
	{
		return iAttributes.get(id);
	}

	/**
	 * setStandardValue("101", v) and setStandardValue(ATTRIBUTE_AudioFormat, v) write the same
	 * entry.
	 */
	public String setStandardValue(Integer id, String value )
	{
		return iAttributes.put(id.toString(), value );
	}

	public String setStandardValue(String id, String value )
	{
		return iAttributes.put(id, value );
	}

	public String getStandardValue(String id)
	{
		return iAttributes.get(id);
	}
	
	public String getStandardValue(Integer id)
	{
		return iAttributes.get(id.toString());
	}

	
	/**
	 * SYSTEM accepts only an Integer id and USER only a String id. A mismatched id type,
	 * ATTRIBUTE_TYPE_ALL or any other type value returns null without a lookup.
	 */
	public String get(Object id, int type)
	{
		String result = null;
		switch( type )
		{
		case ATTRIBUTE_TYPE_SYSTEM:
			if( id instanceof Integer )
			{
				result = iAttributes.get(id.toString());
			}
			break;
		case ATTRIBUTE_TYPE_USER:
			if( id instanceof String )
			{
				result = iAttributes.get(id);
			}
			break;

		}
		return result;
	}
	
	/**
	 * Returns every key that parses as an integer, as Integer objects, in Hashtable enumeration
	 * order. User keys made only of digits are included too.
	 */
	public Vector getStandardKeys()
	{
		Vector<Integer> result = new Vector<Integer>();
		
	    Enumeration keys = iAttributes.keys();
	    while (keys.hasMoreElements())
	    {
	    	Object aKey = keys.nextElement();
	    	try
	    	{
	    		// Keys that are not numeric throw NumberFormatException here and are skipped.
	    		result.addElement( Integer.valueOf( (String)aKey ) );
	    	}
	    	catch( NumberFormatException e )
	    	{
	    	}
	    }

	    return result;
	}

	public Vector getUserKeys()
	{
		Vector<String> result = new Vector<String>();
		
	    Enumeration keys = iAttributes.keys();
	    while (keys.hasMoreElements())
	    {
	    	Object aKey = keys.nextElement();
	    	// Every key is a String, so this test always passes and the result holds all keys,
	    	// standard codes included.
	    	if( aKey instanceof String )
	    	{
	    		result.addElement( (String)aKey );
	    	}
	    }

	    return result;
	}

	public String deleteStandardAttribute(Integer id)
	{
		// Returns the removed value, or null if the key was absent.
		return iAttributes.remove(id.toString());
	}

	public String deleteUserAttribute(String id)
	{
		return iAttributes.remove(id);
	}

	public int getSize()
	{
		return iAttributes.size();
	}

	public boolean isEmpty()
	{
		return iAttributes.isEmpty();
	}
}
