package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.DMSResult;

/**
 * The state of a bean ("Bean Running" once it has a broker and a connection) and its last error
 * with its severity (message or err).
 */
public class Status
{
	/** Severities */
	public static final int message = 1;
	public static final int err = 2;

	public static final String RUNNING = "Bean Running";
	public static final String NOT_CONNECTED = "Bean Not Connected";

	private String _state = NOT_CONNECTED;
	private DMSResult _error = DMSResult.errNone;
	private int _severity = message;

	public synchronized boolean equalsState(String state)
	{
		return _state.equals(state);
	}

	public synchronized String getState()
	{
		return _state;
	}

	public synchronized void setState(String state)
	{
		_state = state;
	}

	public synchronized void setError(DMSResult error)
	{
		_error = error;
	}

	public synchronized void setSeverity(int severity)
	{
		_severity = severity;
	}
}
