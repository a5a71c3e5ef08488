package com.dratetro.dms.broker;

/**
 * Logging of the broker.
 * Implemented by Broker.
 */
public interface ILogging
{
	void Log(String message);
	void Log(String message, Throwable p_throwable);
}
