/*
 * Holds a box as four JRational values (x, y, width, height) and serializes them as a fixed
 * sequence: writeExternal writes them in the order x, y, width, height, and read or readExternal
 * fill the existing JRational objects in that same order. The no-arg constructor creates empty
 * JRational objects so that readExternal has targets to fill. The four-argument constructor and
 * the getters pass the very same objects in and out.
 */
package com.dratetro.ummd;

import java.io.DataInput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class represents a bounding box. It's composed of 4 rational numbers: <br>
 * - the x position <br>
 * - the y position <br>
 * - the width <br>
 * - the height <br>
 */
public
class BoundsBox
implements Externalizable
{
	//================================
	// serialization
	//----------------------------------------
	static final long serialVersionUID = 1L;
	//================================
	//================================
	// member data
	//----------------------------------------
	private JRational m_positionX;
	private JRational m_positionY;
	private JRational m_width;
	private JRational m_height;
	//================================
	//================================
	// Region Simple Operations
	//----------------------------------------
	public
	BoundsBox()
	{
		m_positionX = new JRational();
		m_positionY = new JRational();
		m_width = new JRational();
		m_height = new JRational();
	}
	/**
	 * The given objects are stored without copying, so changes made through them show in this box;
	 * they must be non-null for writeExternal and read to work.
	 */
	public
	BoundsBox( JRational x, JRational y, JRational width, JRational height )
	{
		m_positionX = x;
		m_positionY = y;
		m_width = width;
		m_height = height;
	}
	/**
	 * This field order is the stream format, and read must consume it in the same order, or a
	 * round trip mixes up the values.
	 */
	public void
	writeExternal(
		ObjectOutput out
	)
	throws
		IOException	// IOException
	{
		m_positionX.writeExternal( out );
		m_positionY.writeExternal( out );
		m_width.writeExternal( out );
		m_height.writeExternal( out );
	}
	public void
	read(
		DataInput in
	)
	throws
		IOException	// IOException
	{
		m_positionX.read( in );
		m_positionY.read( in );
		m_width.read( in );
		m_height.read( in );
	}
	public void
	readExternal(
		ObjectInput in
	)
	throws
		IOException	// IOException
	,	ClassNotFoundException	// base class
	{
		read( in );
	}
	//================================
	//================================
	// Region Getters
	//----------------------------------------
	public JRational
	getPositionX()
	{
		return m_positionX;
	}
	public JRational
	getPositionY()
	{
		return m_positionY;
	}
	public JRational
	getWidth()
	{
		return m_width;
	}
	public JRational
	getHeight()
	{
		return m_height;
	}
	//================================
	@Override
	public String
	toString()
	{
		// Gives text like "x=…, y=…, w=…, h=…" from each JRational's toString.
		final StringBuffer sb = new StringBuffer( 128 );
		sb	.append( "x=" ).append( m_positionX ).append( ", " )
			.append( "y=" ).append( m_positionY ).append( ", " )
			.append( "w=" ).append( m_width ).append( ", " )
			.append( "h=" ).append( m_height )
		;

		return sb.toString();
	}

}
