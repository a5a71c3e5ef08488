/*
 * Wraps one mutable int; toString gives its decimal text, so 42 becomes "42".
 */
package com.dratetro.dms.utils;

/**
* An int as a record field.
*/
public class SimpleInteger extends DMSBase
{
	/**
	 * Primitive, so it is never null and starts at the constructor's argument.
	 */
	public int iValue;

	public SimpleInteger( int value )
	{
		iValue = value;
	}

	public int getValue()
	{
		return( iValue );
	}

	public void setValue( int value )
	{
		iValue = value;
	}

	public String toString()
	{
		return( String.valueOf( iValue ) );
	}
}
