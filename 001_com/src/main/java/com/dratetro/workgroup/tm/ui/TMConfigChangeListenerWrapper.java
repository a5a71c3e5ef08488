/*
 * Turns any object and a reflected method into a config change listener by invoking that method on
 * each event.
 */
package com.dratetro.workgroup.tm.ui;

import java.lang.reflect.Method;

public class TMConfigChangeListenerWrapper implements TMConfigChangeListener
{
	private Object mObject = null;
	private Method mMethod = null;

	public TMConfigChangeListenerWrapper( Object o, Method m )
	{
		mObject = o;
		mMethod = m;
	}

	public void configChanged( TMConfigChangeEvent e )
	{
		try
		{
			// The event is not passed on, so the method must take no parameters; whatever invoke
			// throws is caught here.
			mMethod.invoke( mObject, null );
		}
		catch ( Throwable t )
		{
			// report the failure and carry on
			t.printStackTrace();
		}
	}
}
