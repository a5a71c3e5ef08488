/*
 * Carries a configuration change kind as an integer id, 0 for modified and 1 for saved, with
 * shared MODIFIED and SAVED instances; the no-argument constructor gives a modified event, and
 * equals compares only ids, so any two modified events are equal.
 */
package com.dratetro.workgroup.tm.ui;

public class TMConfigChangeEvent
{
	public int mEventId;

	private static int TM_CFG_MODIFIED = 0;
	private static int TM_CFG_SAVED = 1;

	public static TMConfigChangeEvent MODIFIED = new TMConfigChangeEvent( TM_CFG_MODIFIED );
	public static TMConfigChangeEvent SAVED = new TMConfigChangeEvent( TM_CFG_SAVED );

	public TMConfigChangeEvent()
	{
		mEventId = TM_CFG_MODIFIED;
	}

   public TMConfigChangeEvent( TMConfigChangeEvent e)
   {
		mEventId = e.mEventId;
   }

	private TMConfigChangeEvent( int type )
	{
		mEventId = type;
	}

	public boolean equals( Object o )
	{
		boolean retval = false;

		if ( o != null &&
				 o instanceof TMConfigChangeEvent )
		{
			TMConfigChangeEvent e = (TMConfigChangeEvent)o;
			retval = mEventId == e.mEventId;
		}

		return( retval );
	}
}
