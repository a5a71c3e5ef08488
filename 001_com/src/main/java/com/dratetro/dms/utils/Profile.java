package com.dratetro.dms.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
* A named set of job parameters for a service. Each parameter belongs to a sub job ("0", "1",
* ...); a job submitted with the profile runs once per sub job. The broker also keeps here how
* many compatible providers are connected, and their names ('|'-separated).
*/
public class Profile extends DMSBase
{
	public String iName;
	public String iServiceName;
	/**
	 * A new profile's list is empty: the broker fills it with the service's input parameters.
	 */
	public ParameterList iParams = new ParameterList();
	public SimpleInteger iCompatibleConnectedProviders;
	public String iConnectedProviderNames;
	public Boolean iDeleted;
	public Boolean iDirty;
	public Boolean iIsNewProfile;

	public Profile()
	{
	}

	public String getName()
	{
		return( iName );
	}

	public void setName( String name )
	{
		iName = name;
	}

	public String getServiceName()
	{
		return( iServiceName );
	}

	public void setServiceName( String serviceName )
	{
		iServiceName = serviceName;
	}

	public ParameterList getParameters()
	{
		return( iParams );
	}

	public void setParameters( ParameterList params )
	{
		iParams = params;
	}

	/**
	 * Splits the parameters by sub job: element i holds the parameters of the i-th sub job, in
	 * the order of their numeric sub job IDs.
	 */
	public Vector<ParameterList> buildSubJobs()
	{
		Map<String, ParameterList> bySubJob = new TreeMap<>( ( a, b ) -> {
			try
			{
				return( Integer.compare( Integer.parseInt( a ), Integer.parseInt( b ) ) );
			}
			catch ( NumberFormatException e )
			{
				return( a.compareTo( b ) );
			}
		} );

		if ( iParams != null )
		{
			for ( int i = 0; i < iParams.size(); i++ )
			{
				Parameter p = iParams.elementAt( i );
				ParameterList subJob = bySubJob.get( p.getProfileSubJobID() );
				if ( subJob == null )
				{
					subJob = new ParameterList();
					bySubJob.put( p.getProfileSubJobID(), subJob );
				}
				subJob.addElement( p );
			}
		}

		return( new Vector<>( bySubJob.values() ) );
	}

	/**
	 * Makes the profile's parameters the sub jobs' lists joined in order.
	 */
	public void buildParamList( Vector subJobs )
	{
		ParameterList params = new ParameterList();
		for ( Object subJob : subJobs )
			params.Append( ( ParameterList )subJob );
		iParams = params;
	}

	public void AddProviderConnection( String provider )
	{
		RemoveProviderConnection( provider );
		iConnectedProviderNames = ( iConnectedProviderNames == null || iConnectedProviderNames.length() == 0 )
				? provider : iConnectedProviderNames + "|" + provider;
		iCompatibleConnectedProviders = new SimpleInteger( connectedProviders().size() );
	}

	public void RemoveProviderConnection( String provider )
	{
		Vector<String> names = connectedProviders();
		names.remove( provider );
		iConnectedProviderNames = String.join( "|", names );
		iCompatibleConnectedProviders = new SimpleInteger( names.size() );
	}

	public void RemoveProvider( String provider )
	{
		RemoveProviderConnection( provider );
	}

	private Vector<String> connectedProviders()
	{
		Vector<String> names = new Vector<>();
		if ( iConnectedProviderNames != null )
		{
			for ( String name : iConnectedProviderNames.split( "\\|" ) )
			{
				if ( name.length() > 0 )
					names.add( name );
			}
		}
		return( names );
	}

	public void SetDeletedFlag( boolean deleted )
	{
		iDeleted = Boolean.valueOf( deleted );
	}

	public boolean GetDirty()
	{
		return( iDirty != null && iDirty.booleanValue() );
	}

	public void SetDirty( boolean dirty )
	{
		iDirty = Boolean.valueOf( dirty );
	}

	public boolean IsNewProfile()
	{
		return( iIsNewProfile != null && iIsNewProfile.booleanValue() );
	}

	public void SetIsNewProfile( boolean isNew )
	{
		iIsNewProfile = Boolean.valueOf( isNew );
	}

	/**
	 * An empty parameter list, like a null field, is not set: compareTo does not match on it and
	 * update does not take it, so a profile with only its key fields set is a search object.
	 */
	public int compareTo( DMSBase matchThis )
	{
		return( super.compareTo( withoutEmptyParams( matchThis ) ) );
	}

	public void update( DMSBase updateFrom )
	{
		super.update( withoutEmptyParams( updateFrom ) );
	}

	private static DMSBase withoutEmptyParams( DMSBase record )
	{
		if ( !( record instanceof Profile ) || ( ( Profile )record ).iParams == null || ( ( Profile )record ).iParams.size() > 0 )
			return( record );
		Profile keys = new Profile();
		keys.copy( record );
		keys.iParams = null;
		return( keys );
	}

	/**
	 * The profile's name (the broker matches it against a provider's private info).
	 */
	public String toString()
	{
		return( iName );
	}
}
