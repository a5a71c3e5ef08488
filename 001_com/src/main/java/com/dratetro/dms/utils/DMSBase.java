package com.dratetro.dms.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
* The base of all DMS records. The public iXxx fields of a subclass are its data; copy, update
* and compareTo work on them by reflection, so a subclass only overrides them for data that is
* not a plain field.
*
* A field left null is "not set": update skips it and compareTo does not match on it, so a
* record with only its key fields set serves as a search object for the stores.
*/
public abstract class DMSBase implements Serializable
{
	/**
	 * Copies every data field of copyFrom into this object (deep copy).
	 */
	public void copy( DMSBase copyFrom )
	{
		if ( copyFrom == null )
			return;

		for ( Field f : commonFields( this, copyFrom ) )
		{
			setField( f, this, duplicate( getField( f, copyFrom ) ) );
		}
	}

	/**
	 * Copies the data fields that are set (not null) in updateFrom into this object.
	 */
	public void update( DMSBase updateFrom )
	{
		if ( updateFrom == null )
			return;

		for ( Field f : commonFields( this, updateFrom ) )
		{
			Object value = getField( f, updateFrom );
			if ( value != null )
				setField( f, this, duplicate( value ) );
		}
	}

	/**
	 * Returns 0 when every object field set in matchThis holds the same value here, -1
	 * otherwise (see matchFields).
	 */
	public int compareTo( DMSBase matchThis )
	{
		return( matchFields( matchThis ) );
	}

	/**
	 * 0 when every object field set (not null) in matchThis holds the same value here, -1
	 * otherwise. Primitive fields and lists are left to the subclasses (ParameterList compares
	 * its version, DMSList its elements).
	 */
	protected int matchFields( DMSBase matchThis )
	{
		if ( matchThis == null )
			return( -1 );
		if ( !getClass().isInstance( matchThis ) && !matchThis.getClass().isInstance( this ) )
			return( -1 );

		for ( Field f : commonFields( this, matchThis ) )
		{
			if ( f.getType().isPrimitive() || Collection.class.isAssignableFrom( f.getType() ) )
				continue;

			Object matchValue = getField( f, matchThis );
			if ( matchValue == null )
				continue;

			Object value = getField( f, this );
			if ( value == null )
				return( -1 );

			if ( matchValue instanceof DMSBase )
			{
				if ( !( value instanceof DMSBase ) || ( ( DMSBase )value ).compareTo( ( DMSBase )matchValue ) != 0 )
					return( -1 );
			}
			else if ( matchValue instanceof Password )
			{
				if ( !( value instanceof Password ) || !( ( Password )value ).equals( ( Password )matchValue ) )
					return( -1 );
			}
			else if ( !matchValue.equals( value ) )
			{
				return( -1 );
			}
		}

		return( 0 );
	}

	/**
	 * Updates fullRecord from updateRecord when both are records of the same kind.
	 *
	 * @return 0 when they matched and fullRecord was updated, -1 otherwise
	 */
	public int updateIfMatches( DMSBase fullRecord, DMSBase updateRecord )
	{
		if ( fullRecord == null || updateRecord == null )
			return( -1 );
		if ( !fullRecord.getClass().isInstance( updateRecord ) && !updateRecord.getClass().isInstance( fullRecord ) )
			return( -1 );

		fullRecord.update( updateRecord );
		return( 0 );
	}

	protected static int CompareInts( int a, int b )
	{
		if ( a < b )
			return( -1 );
		if ( a > b )
			return( 1 );
		return( 0 );
	}

	/**
	 * The data fields both objects have: those of the less derived of the two classes.
	 */
	private static List<Field> commonFields( DMSBase a, DMSBase b )
	{
		Class<?> c = a.getClass().isInstance( b ) ? a.getClass() : b.getClass();
		if ( !c.isInstance( a ) || !c.isInstance( b ) )
		{
			// Unrelated records: only the fields of their common DMSBase subclass.
			c = a.getClass();
			while ( !c.isInstance( b ) )
				c = c.getSuperclass();
		}

		List<Field> fields = new ArrayList<>();
		for ( ; c != null && c != DMSBase.class; c = c.getSuperclass() )
		{
			for ( Field f : c.getDeclaredFields() )
			{
				int m = f.getModifiers();
				if ( Modifier.isStatic( m ) || Modifier.isTransient( m ) || Modifier.isFinal( m ) || f.isSynthetic() )
					continue;
				f.setAccessible( true );
				fields.add( f );
			}
		}
		return( fields );
	}

	private static Object getField( Field f, Object o )
	{
		try
		{
			return( f.get( o ) );
		}
		catch ( IllegalAccessException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private static void setField( Field f, Object o, Object value )
	{
		try
		{
			f.set( o, value );
		}
		catch ( IllegalAccessException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * A deep copy of a field value; immutable values are shared.
	 */
	protected static Object duplicate( Object value )
	{
		if ( value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum || value instanceof DMSResult )
			return( value );

		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream( bytes );
			out.writeObject( value );
			out.close();
			ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) );
			return( in.readObject() );
		}
		catch ( IOException | ClassNotFoundException e )
		{
			throw new IllegalStateException( "Cannot copy " + value.getClass().getName(), e );
		}
	}
}
