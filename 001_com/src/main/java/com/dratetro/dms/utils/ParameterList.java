/*
 * Holds Parameter objects in insertion order on top of DMSList, with lookups by name and profile
 * sub-job ID, an order-insensitive content comparison and an in-place sort. Lookups without an
 * index return the last matching entry, while the indexed lookup and GetParameterIndex count from
 * the front. iVersion travels with the list through copy and update, and takes part in comparisons
 * only when the other list's version is not -1. compareTo and compareParamValues share the same
 * checks (same type, matching version, equal size) before they pair entries by name and sub-job
 * ID.
 */
package com.dratetro.dms.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
* A class containing a list of parameters -- just a way of parametizing the list of parameters
* a job passes to DMS after the job's profile has gone through the parameter definitions and
* has extracted or filled in values from the media info and user info
*
*/

public class ParameterList extends DMSList implements Serializable
{
	/**
	 * -1 means unversioned; compareTo and compareParamValues skip the version check when the other
	 * list holds -1.
	 */
	public int iVersion = -1;

	/**
	 * Base class constructor -- doesn't do anything special
	 */
	public ParameterList()
	{
		super();
	}

	public ParameterList( Vector<Parameter> params )
	{
		// The Vector copy constructor gives this list its own Vector, so later adds or removes on
		// params do not reach it, though the Parameter objects themselves are shared.
		setList( new Vector<>( params ) );
	}

	public int getVersion()
	{
		return iVersion;
	}

	public void setVersion( int version )
	{
		iVersion = version;
	}

	protected boolean isValidObject( Object obj )
	{
		return ( obj instanceof Parameter );
	}

	public void addElement( Parameter obj )
	{
		super.addElement( obj );
	}

	public void removeElementAt( int index )
	{
		super.remove( index );
	}

	public void setElementAt( Parameter obj, int index )
	{
		super.setElementAt( obj, index );
	}

	public Parameter elementAt( int index )
	{
		return ( Parameter )( getElementAt( index ) );
	}

	/**
	 * Counts entries whose name equals the argument exactly, so case matters; an empty list or no
	 * match gives 0.
	 */
	public int CountInstances( String name )
	{
		int result = 0;

		Vector v = list();
		for ( int i = 0; i < v.size(); i++ )
		{
			Parameter p = ( Parameter )( v.elementAt( i ) );

			if ( p.getName().equals( name ) )
				result++;
		}

		return result;
	}

	/**
	 * index is zero-based among entries with that name only, not a list position: for names [a, b,
	 * a, a], GetParameter("a", 1) returns the entry at position 2, and an index of 3 or more
	 * returns null.
	 */
	public Parameter GetParameter( String name, int index )
	{
		Parameter result = null;

		int internalIndex = -1;
		Vector v = list();
		for ( int i = 0; i < v.size(); i++ )
		{
			Parameter p = ( Parameter )( v.elementAt( i ) );

			if ( p.getName().equals( name ) )
			{
				internalIndex++;

				// The loop keeps running after a hit, but internalIndex only grows, so result is
				// set at most once.
				if ( internalIndex == index )
				{
					result = p;
				}
			}
		}

		return result;
	}

	/**
	 * Scans from the end, so when a name repeats, the most recently added entry wins; for [a=x,
	 * a=y] it returns a=y.
	 */
	public Parameter GetParameter( String name )
	{
		Parameter result = null;

		Parameter p = null;
		Vector v = list();
		for ( int i = v.size(); i > 0; i-- )
		{
			p = ( Parameter )( v.elementAt( i-1 ) );

			if ( p.getName().equals( name ) )
			{
				result = p;
				break;
			}
		}

		return result;
	}

	public Parameter GetParameter( String name, String subJobID )
	{
		Parameter result = null;

		Parameter p = null;
		Vector v = list();
		for ( int i = v.size(); i > 0; i-- )
		{
			p = ( Parameter )( v.elementAt( i-1 ) );

			// Both name and sub-job ID must match exactly; the last such entry is returned, or
			// null if there is none.
			if ( p.getName().equals( name ) && p.getProfileSubJobID().equals( subJobID ) )
			{
				result = p;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the position of the first entry that matches both name and sub-job ID; when nothing
	 * matches, the loop runs out and the result equals size(), so callers must test it against
	 * size() before using it.
	 */
	public int GetParameterIndex( String paramName, Integer SubJobID )
	{
		int index = 0;

		Parameter p = null;
		Vector v = list();
		int subJobIDValue = SubJobID.intValue();
		// Sub-job IDs are held as strings, so the number becomes its decimal text (7 becomes "7")
		// and is compared exactly.
		String subJobID = String.valueOf(subJobIDValue);

		for ( index = 0; index < v.size(); index++ )
		{
			p = ( Parameter )( v.elementAt( index ) );
			if ( p.getName().equals( paramName ) && p.getProfileSubJobID().equals( subJobID ) )
			{
				break;
			}
		}

        return index;
	}

	/**
	 * Adds appendage's entries in their order to the end of this list, sharing the same Parameter
	 * objects; a null or empty appendage leaves the list unchanged.
	 */
	public void Append( ParameterList appendage )
	{
		if ( appendage != null && appendage.size() > 0 )
		{
			for ( int i = 0; i < appendage.size(); i++ )
			{
				Parameter p = appendage.elementAt( i );

				addElement( p );
			}
		}
	}

	/**
	 * Gives 0 when both lists hold the same name, sub-job and value entries in any order,
	 * otherwise -1 or the nonzero version comparison; anything other than a ParameterList gives
	 * -1.
	 */
	public int compareTo( DMSBase matchThis )
	{
		int     matches = 0;

		if ( matchThis instanceof ParameterList )
		{
			matches = super.compareTo( matchThis );

			ParameterList matchParameterList = ( ParameterList )matchThis;
			if ( this == matchParameterList )
				return( matches );

			// Except in the same-object case, the base comparison only decides whether versions
			// are checked; its result is not returned by itself.
			if ( matches == 0 )
			{
				// versions are only compared when the other list is versioned
				// (different than -1, the default); otherwise just compare
				// all of the list contents
				if ( matchParameterList.iVersion != -1 )
				{
					matches = CompareInts( iVersion, matchParameterList.iVersion );
					if ( matches != 0 )
						return( matches );
				}
			}

			if ( this.size() != matchParameterList.size() )
				return( -1 );

			// Each entry here is looked up by name and sub-job ID in the other list, and only the
			// first such match is checked, so this=[a/1=x] against other=[a/1=y] returns -1 even
			// though the sizes agree.
			for ( int i = 0; i < this.size(); i++ )
			{
				Parameter p = ( Parameter )( this.getElementAt( i ) );
				String pName = p.getName();
				String pValue = p.getValue();
				String pSubID = p.getProfileSubJobID();

				boolean bEquals = false;

				for ( int j = 0; j < matchParameterList.size(); j++ )
				{
					Parameter  pT  = ( Parameter )( matchParameterList.getElementAt( j ) );

					if ( pName.equals( pT.getName() ) && pSubID.equals( pT.getProfileSubJobID() ) )
					{
						if ( pValue.equals( pT.getValue() ) )
							bEquals = true;
						break;
					}
				}

				if ( bEquals == false )
					return( -1 );
			}

			return( 0 );
		}
		else
		{
			matches = -1;
		}

		return( matches );
	}

	/**
	 * Maps positions in matchThis to its entries whose value differs from the entry here with the
	 * same name and sub-job ID; this=[a/1=x] against other=[b/1=z, a/1=y] gives {1: a/1=y}. An
	 * empty map comes back both when all values agree and when the lists cannot be compared (other
	 * type, version or size mismatch), so it does not prove equality.
	 */
	public HashMap compareParamValues( DMSBase matchThis )
	{
		int     matches = 0;

		HashMap<Integer, Parameter> differentParamValuesHash = new HashMap<>();

		if ( matchThis instanceof ParameterList )
		{
			matches = super.compareTo( matchThis );

			ParameterList matchParameterList = ( ParameterList )matchThis;
			if ( this == matchParameterList )
				return( differentParamValuesHash );

			if ( matches == 0 )
			{
				// versions are only compared when the other list is versioned
				// (different than -1, the default); otherwise just compare
				// all of the list contents
				if ( matchParameterList.iVersion != -1 )
				{
					matches = CompareInts( iVersion, matchParameterList.iVersion );
					if ( matches != 0 )
						return( differentParamValuesHash );
				}
			}

			if ( this.size() != matchParameterList.size() )
				return( differentParamValuesHash );

			for ( int i = 0; i < this.size(); i++ )
			{
				Parameter p = ( Parameter )( this.getElementAt( i ) );
				String pName = p.getName();
				String pValue = p.getValue();
				String pSubID = p.getProfileSubJobID();


				// Unlike compareTo there is no break here, so every match in the other list is
				// checked and recorded.
				for ( int j = 0; j < matchParameterList.size(); j++ )
				{
					Parameter  pT  = ( Parameter )( matchParameterList.getElementAt( j ) );

					if ( pName.equals( pT.getName() ) && pSubID.equals( pT.getProfileSubJobID() ) )
					{
						if ( pValue.equals( pT.getValue() ) == false )
						{
							differentParamValuesHash.put( new Integer( j ), pT );
						}
					}
				}
			}
		}

		return( differentParamValuesHash );
	}

	public void update( DMSBase updateFrom )
	{
		if ( updateFrom instanceof ParameterList )
		{
			super.update( updateFrom );
			ParameterList updateFromParameterList = ( ParameterList )updateFrom;

			// After the base class has taken over the state, the version is carried over too; an
			// argument that is not a ParameterList is ignored.
			iVersion = updateFromParameterList.iVersion;

		}
	}

	public void copy( DMSBase copyFrom )
	{
		if ( copyFrom instanceof ParameterList )
		{
			super.copy( copyFrom );
			ParameterList copyFromParameterList = ( ParameterList )copyFrom;

			// Same rule as update: the version follows the base copy, and other types are ignored.
			iVersion = copyFromParameterList.iVersion;
		}
	}

	/**
	 * Yields text such as "Count=2, [0]:..., [1]:..." built from each entry's own toString.
	 */
	public String toString()
	{
		StringBuffer b = new StringBuffer();

		b.append( "Count=" + size() + ", " );

		for ( int i = 0; i < size(); i++ )
		{
			if ( i > 0 )
				b.append( ", " );

			Parameter p = elementAt( i );

			b.append( "[" + i + "]:" );
			b.append( p != null ? p.toString() : "null" );
		}

		return ( b.toString() );
	}

	public String debugFormat()
	{
		StringBuffer b = new StringBuffer();

		b.append( "There are " + size() + " parameters in this list." + "\r\n" );

		if ( size() > 0 )
		{
			for ( int i = 0; i < size(); i++ )
			{
				Parameter p = elementAt( i );

				if ( p != null )
					b.append( p.debugFormat() );
				else
					b.append( "param #" + ( i + 1 ) + " is null" + "\r\n" );
			}
		}

		return ( b.toString() );
	}

	/**
	 * Sorts in place in two stages: by name ignoring case, then by profile sub-job ID within each
	 * run of equal names.
	 */
	public void sortParams()
	{
		ParameterList pL = this;

		// For each j, any element that sorts after p is swapped into position j, and p follows the
		// element now at j; this double loop leaves the whole list in ascending name order.
		for ( int j = 0; j < pL.size(); j++ )
		{
			Parameter p = ( Parameter )( pL.getElementAt( j ) );
			String pName = p.getName();

			for ( int m = 0; m < pL.size(); m++ )
			{
				Parameter pT = ( Parameter )( pL.getElementAt( m ) );
				String pNameT = pT.getName();
				if ( pName.compareToIgnoreCase( pNameT ) < 0 )
				{
					pL.setElementAt( p, m );
					pL.setElementAt( pT, j );
					p = pT;
					pName = pNameT;
				}
			}
		}

		int start = 0;
		int end = 0;
		int k = 0;

		// Walks the runs of equal names: k counts how far the current run reaches past start, and
		// when the next name differs, end steps back to the run's last index, that run is sorted
		// and start jumps past it. For names [a, a, b] it sorts positions 0–1, then 2–2, then
		// stops; an empty list skips the loop.
		while ( start < pL.size() ) {
			Parameter p = ( Parameter )( pL.getElementAt( start+k ) );
			String pName = p.getName();

			end = start+k+1;
			k++;
			if ( end < pL.size() )
			{
			    Parameter pT = ( Parameter )( pL.getElementAt( end ) );
			    String pNameT = pT.getName();

			    if ( pName.compareToIgnoreCase( pNameT ) == 0 )
			    {
			    	continue;  // not ready to sort subjobs yet
			    }

			    // go sort the sub jobs between start and end
			    end--;
			    sortSubJobs( pL, start, end );
			    System.out.println( "sort start " + start + " end: " + end);
			    start+=k;
			    end = start+k;
			    k=0;
			}
			else
			{
				// Reaching the end of the list closes the final run.
				end--;
				sortSubJobs( pL, start, end );
				System.out.println( "sort start " + start + " end: " + end);
				System.out.println( "sort done" );
				break;
			}
		}

		return;
	}

	/**
	 * Uses the same swapping sort as the name pass, limited to the inclusive range start..end and
	 * keyed on sub-job ID ignoring case; the comparison is textual, so "10" sorts before "9".
	 */
	private void sortSubJobs( ParameterList pL, int start, int end )
	{
		for ( int j = start; j <= end; j++ ) {
			Parameter p = ( Parameter )( pL.getElementAt( j ) );
			String pID = p.getProfileSubJobID();

			for ( int m = start; m <= end; m++ ) {
				Parameter pT = ( Parameter )( pL.getElementAt( m ) );
				String pIDT = pT.getProfileSubJobID();

				if ( pID.compareToIgnoreCase( pIDT ) < 0 ) {
					pL.setElementAt( p, m );
					pL.setElementAt( pT, j );
					p = pT;
					pID = pIDT;
				}
			}
		}
		return;
	}

}
