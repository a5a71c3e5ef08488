package com.dratetro.dms.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
* Class to read properties file and get the property values.
*/
public class PropertyFileReader
{
	Properties m_paramProperties = null;

	/**
	* Constructor.
	* Initializes m_paramProperties to an empty Properties object.
	*/
	public PropertyFileReader()
	{
		m_paramProperties = new Properties();
	}

	/**
	* Read the contents of properties file.
	* @param fileName properties file name.
	* @return boolean - true if file read successfully, else false
	*/
	public boolean
	readPropertyFile( String fileName )
	throws IOException {
		File f = new File( fileName );
		boolean isFileRead = false;

		// Tries the working directory, then jar/, then two application bundle paths; the first
		// existing file is used.
		if ( !f.exists() )
			f = new File( "jar/" + fileName );
		if ( !f.exists() )
			f = new File( "InterplayAccess.app/Contents/Resources/Java/" + fileName );
		if ( !f.exists() )
			f = new File( "InterplayAdministrator.app/Contents/Resources/Java/" + fileName );

		if( f.exists() ) {
			try {
	            // Loading into the same Properties object means repeated calls accumulate keys,
	            // and a later file overrides earlier values for the same key.
	            FileInputStream in = new FileInputStream( f );
	            try {
	                m_paramProperties.load( in );
	            }
	            finally {
	                in.close();
	            }
				isFileRead = true;
			}
			catch( IOException e )
			{
				System.out.println( e.getMessage() );
			}
	    }
	    else {
			// This message names parameters.properties whatever fileName was.
			System.out.println( "File: parameters.properties not found" );
			isFileRead = false;
	    }
	    return isFileRead;
	}

    /**
    * Check whether a property exists in properties file.
    * @param	service	name of dms service.
    * @param	parameterName	name of property.
    * @return	boolean - true if a property exists, false if a property does not exist.
    */
	public boolean
	doesQualifiedPropertyExist(
			String service,
            String parameterName
            ) {
		boolean hasProperty = false;

		if ( null != service && null !=
			m_paramProperties.getProperty( service + "." + parameterName ) ) {
			hasProperty = true;
		}

		return hasProperty;
    }

    public boolean
	doesNonQualifiedPropertyExist(
		 String parameterName
		 )
	{
		boolean hasProperty = false;

		if ( null != m_paramProperties.getProperty( parameterName ) )
			hasProperty = true;

		return hasProperty;
    }

    /**
     * A null service gives false even if the unqualified name exists. An empty service checks only
     * the unqualified name; otherwise "service.name" is tried first.
     */
    public boolean
	doesPropertyExist(
		String service,
		String parameterName
		) {
		boolean hasProperty = false;

		if ( null != service )
		{
			if ( service.length() > 0 )
				hasProperty = doesQualifiedPropertyExist( service, parameterName );
			if ( !hasProperty )  // if we don't find with qualified name, look for non-qualified name
				hasProperty = doesNonQualifiedPropertyExist( parameterName );
		}

		return hasProperty;
	}

    /**
    * Get property value of a property.
    * @param	service	name of dms service.
    * @param	parameterName	name of property.
    * @return	String - String representation of property value, or null if property not found.
    */
	public String
	getProperty(
			   String service,
			   String parameterName
			   ) {
		String propertyName = null;

		// Unlike doesPropertyExist, there is no fallback: a non-empty service looks up only
		// "service.name", and a null service returns null.
		if ( null != service )
		{
			if ( service.length() > 0 )
				propertyName = m_paramProperties.getProperty( service + "." + parameterName );
			else
				propertyName = m_paramProperties.getProperty( parameterName );
		}

		return propertyName;
	}

	public boolean
	doesPropertyValueExist(
						   String service,
						   String parameterName,
						   String parameterValue
						   )
	{
		boolean propertyValueExists = false;

		String paramValue = null;
		// Values live under numbered keys such as name1, name2. The first missing number ends the
		// search, so a gap hides all later entries.
		int index = 1;			// start at index 1 and go up

		do
		{
			paramValue = getProperty( service, parameterName + index );

			if ( paramValue != null )
			{
				// Matching ignores case. A null parameterValue throws once any numbered key
				// exists.
				propertyValueExists = parameterValue.equalsIgnoreCase( paramValue );
				index++;
			}
		}
		while ( null != paramValue && !propertyValueExists );

		return propertyValueExists;
	}

	/**
	 * Returns the 1-based number of the matching key. Null or empty input gives 1. With no match
	 * it returns one past the last key, e.g. 3 when only name1 and name2 exist.
	 */
	public int
    	getPropertyValueIndex(
    							   String service,
    							   String parameterName,
    							   String parameterValue,
    							   boolean stripWhiteSpace
    							   )
        {
            boolean propertyValueExists = false;

            String paramValue = null;
            int index = 1;			// start at index 1 and go up

            if ( parameterValue == null ||
                 parameterValue.length() == 0 ||
                 parameterValue.equalsIgnoreCase( "" ) )
            {
                return 1;
            }

            do
            {
                paramValue = getProperty( service, parameterName + index );

                if ( paramValue != null )
                {
                    if ( stripWhiteSpace )
                        propertyValueExists = parameterValue.trim().equalsIgnoreCase( paramValue.trim() );
                    else
                        propertyValueExists = parameterValue.equalsIgnoreCase( paramValue );

                    if ( !propertyValueExists )
                        index++;
                }
            }
            while ( null != paramValue && !propertyValueExists );

            return index;
        }
}
