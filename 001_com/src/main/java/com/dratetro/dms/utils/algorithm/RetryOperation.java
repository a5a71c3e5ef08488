package com.dratetro.dms.utils.algorithm;

import java.util.logging.Logger;

public class RetryOperation<T> 
{
    private final static Logger s_logger = Logger.getLogger(RetryOperation.class.getPackage().getName());
	
	private int retryInterval = 1000;
	private int retryMax = 3;
	
	public RetryOperation() 
	{
		
	}
	
	public RetryOperation(int retryMax, int retryInterval) 
	{
		this.retryInterval = retryInterval;
		this.retryMax = retryMax;
	}
	
	/**
	 * Calls cmd up to retryMax + 1 times and returns the last result, even when success() stays
	 * false.
	 */
	public T execute(IRetryOperation<T> cmd) throws Exception 
	{
		// Performing initial call
		T result = cmd.call();
		
		// Executing retries until we get a success or we reach the maximum number of retries
		for(int retry_num=0; (!cmd.success()) && retry_num < retryMax ; retry_num++) 
		{
			// The following formula just massage the time interval between retry
			long timeInterval = System.currentTimeMillis() % 10; // Generating a random time interval in function of current timestamp
			// Delay is 0 to 9 times retryInterval, so 0 to 9000 ms by default; a zero delay
			// retries at once.
			long totalTimeInterval = (timeInterval*retryInterval);
			
			s_logger.info("RetryOperation, failed and retrying in " + totalTimeInterval + " milliseconds, TimeInterval=" + timeInterval);
			// Sleeping for the time interval										
			try {Thread.sleep(totalTimeInterval);} catch (InterruptedException e) {Thread.currentThread().interrupt(); throw e;}
			// Retrying the operation
			result = cmd.call();
		}
		
		return result;
    }

}
