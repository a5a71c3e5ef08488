package com.dratetro.workgroup.tm.net;

/**
 * A ServerRequestProcessor could not process a request.
 */
public class ServerException extends Exception
{
    public ServerException(String message)
    {
        super(message);
    }

    public ServerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
