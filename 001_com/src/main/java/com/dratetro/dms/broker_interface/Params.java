package com.dratetro.dms.broker_interface;

/**
 * One name/value line of the details the beans read from the broker (job, provider, service and
 * user details).
 */
public class Params
{
	private String _name;
	private String _value;

	public Params(String name, String value)
	{
		_name = name;
		_value = value == null ? "" : value;
	}

	public String GetName()
	{
		return _name;
	}

	public String GetValue()
	{
		return _value;
	}

	public void SetValue(String value)
	{
		_value = value;
	}
}
