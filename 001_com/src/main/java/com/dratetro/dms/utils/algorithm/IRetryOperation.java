package com.dratetro.dms.utils.algorithm;

/**
* An operation RetryOperation calls again until it reports success.
*/
public interface IRetryOperation<T>
{
	T call() throws Exception;

	boolean success();
}
