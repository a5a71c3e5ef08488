package com.dratetro.workgroup.tm.net;

/**
 * The interface for the Request processor callback for
 * the server back-end.
 */
public interface ServerRequestProcessor
{
    /**
     * Process a request. Implementations must be thread-safe!
     * @param request The request to process
     * @return The response
     *
     * @throws ServerException On processing error
     */
    public Response processRequest(Request request) throws ServerException;

}
