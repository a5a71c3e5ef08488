package com.dratetro.dms.broker_interface;

/**
 * A boolean the callee can set: an out-parameter of the beans' calls.
 */
public class LTB
{
	public boolean value;

	public LTB(boolean value)
	{
		this.value = value;
	}
}
