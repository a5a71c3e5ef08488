package com.dratetro.workgroup.tm.net;

import java.io.IOException;

/**
 * The interface for the back-end that sends Request
 * objects to a server and receives corresponding Response
 * objects.
 */
public interface ClientBackend
{

    /**
     * Send a request to a server and block until
     * the response is received.
     *
     * @param host The hostname of the server to connect to
     * @param port The port number of the server to connect to
     * @param request The request to send to the server
     * @return THe server response
     *
     * @throws java.io.IOException On failure to connect to the server,
     *                  or other network error
     */
    public Response sendRequest(String host, int port, Request request) throws IOException;
}
