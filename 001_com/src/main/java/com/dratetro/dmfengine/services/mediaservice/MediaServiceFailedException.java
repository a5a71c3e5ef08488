package com.dratetro.dmfengine.services.mediaservice;

/**
 * Exception indicating a specific problem with the media services.
 */
public class MediaServiceFailedException extends RuntimeException
{
	/**
	 * Unchecked, so the throws clauses in IMediaService do not force callers to catch it.
	 */
	public MediaServiceFailedException()
	{
	}

	public MediaServiceFailedException(String string)
	{
		super(string);
	}

	public MediaServiceFailedException(Throwable cause)
	{
		super(cause);
	}

	public MediaServiceFailedException(String string, Throwable cause)
	{
		super(string, cause);
	}
}
