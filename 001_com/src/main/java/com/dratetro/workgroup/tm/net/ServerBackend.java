package com.dratetro.workgroup.tm.net;

/**
 * The interface for the back-end that processes
 * Request objects.
 */
public interface ServerBackend
{

    /**
     * Start the server backend and start receiving incoming
     * requests over the network.
     *
     * @param port BE listen on
     * @param callback The callback that processes incoming requests.
     */
    public void startup(int port, ServerRequestProcessor callback);

    /**
     * Shutdown the server back end.
     */
    public void shutdown();
}
