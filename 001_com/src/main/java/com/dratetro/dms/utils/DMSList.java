package com.dratetro.dms.utils;

import java.util.Vector;

/**
* A DMS record holding a list of elements; subclasses say which elements are valid.
*/
public class DMSList extends DMSBase
{
	public Vector iList = new Vector();

	public DMSList()
	{
	}

	public void setList( Vector list )
	{
		iList = list;
	}

	public Vector list()
	{
		return( iList );
	}

	public int size()
	{
		return( iList.size() );
	}

	public Object getElementAt( int index )
	{
		return( iList.elementAt( index ) );
	}

	/**
	 * Elements the list does not accept (see isValidObject) are not added.
	 */
	public void addElement( Object obj )
	{
		if ( isValidObject( obj ) )
			iList.addElement( obj );
	}

	public void remove( int index )
	{
		iList.removeElementAt( index );
	}

	public void setElementAt( Object obj, int index )
	{
		if ( isValidObject( obj ) )
			iList.setElementAt( obj, index );
	}

	protected boolean isValidObject( Object obj )
	{
		return( obj != null );
	}

	/**
	 * 0 when both lists hold matching elements in the same order and the other fields set in
	 * matchThis match, -1 otherwise.
	 */
	public int compareTo( DMSBase matchThis )
	{
		if ( !( matchThis instanceof DMSList ) )
			return( -1 );

		Vector other = ( ( DMSList )matchThis ).iList;
		if ( other == null || iList == null )
			return( other == iList ? 0 : -1 );
		if ( other.size() != iList.size() )
			return( -1 );

		for ( int i = 0; i < iList.size(); i++ )
		{
			Object a = iList.elementAt( i );
			Object b = other.elementAt( i );

			if ( a instanceof DMSBase && b instanceof DMSBase )
			{
				if ( ( ( DMSBase )a ).compareTo( ( DMSBase )b ) != 0 )
					return( -1 );
			}
			else if ( a == null ? b != null : !a.equals( b ) )
			{
				return( -1 );
			}
		}

		return( matchFields( matchThis ) );
	}
}
