/*
 * Listens on a TCP port on a daemon thread and hands each accepted connection to a cached thread
 * pool. There, a ServerRequest reads one request after another from the same socket. For each
 * request it parses the request line and headers, reads a Content-Length payload, passes the
 * request to the shared ServerRequestProcessor, and writes back a status line, headers and
 * payload. startup stores the callback before the listener starts. shutdown sets a volatile flag,
 * interrupts the listener and closes its server socket, so a blocked accept or retry sleep returns
 * and the loop ends.
 */
package com.dratetro.workgroup.tm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Java socket implementation of ServerBackend.
 */
public class SocketServerBackend implements ServerBackend
{

    /** The logger for this package */
    private static Logger s_logger = Logger.getLogger(SocketServerBackend.class.getPackage().getName());

    /**
     * Set by startup; shutdown reaches the listener's current server socket through it.
     */
    private ServerThread m_serverThread = null;
    private ServerRequestProcessor m_callback = null;
    /**
     * Written by shutdown and polled by the listener thread, hence volatile; it does not stop
     * connections already handed to the pool.
     */
    private volatile boolean m_shutdown = false;

    /**
     * Builds the request-line pattern of each ServerRequest, so clients must send the same type
     * and version, e.g. "XMGRP/1.0" by default.
     */
    private String m_serverType = "XMGRP";
    private String m_serverVersion = "1.0";

    /**
     * Listener loop: opens and binds a server socket whenever there is none or it has been closed,
     * and accepts connections until shutdown.
     */
    private class ServerThread extends Thread
    {
        private final int m_port;
        /**
         * A cached pool adds threads as needed, and each open connection holds one for as long as
         * the client keeps sending requests.
         */
        private final ExecutorService m_exec = Executors.newCachedThreadPool();
        /**
         * Published so shutdown, running on another thread, can close the socket and unblock
         * accept().
         */
        private volatile ServerSocket m_serverSocket = null;

        public ServerThread(int port)
        {
            super.setName("TM Server socket listener");
            // Daemon, so the listener alone does not keep the JVM running.
            super.setDaemon(true);
            m_port = port;
        }

        @Override
        public void run()
        {
            s_logger.info(getName() + ": started");

            // Max size of the buffer of reading server.
            int iServerRecieveBufferSize = 65536;
            // Max size of the buffer of connection socket.
            int iConnectionSendBufferSize = 65536;

            /* start socket */
            ServerSocket serverSocket = null;
            try
            {
                while(m_shutdown == false)
                {
                    // Open a socket for the passive connection from the peer
                    // in socket opening phase.
                    if(serverSocket == null || serverSocket.isClosed())
                    {
                        try
                        {
                            // All interfaces, unless -Dcom.dratetro.workgroup.tm.bindAddress names one.
                            String bindAddress = System.getProperty("com.dratetro.workgroup.tm.bindAddress");
                            // Binds to one interface only when the system property is set;
                            // otherwise uses the wildcard address.
                            InetSocketAddress address = bindAddress == null
                                ? new InetSocketAddress(m_port) : new InetSocketAddress(bindAddress, m_port);
                            serverSocket = new ServerSocket();
                            // Published before bind, so shutdown can close a socket that is still
                            // being set up.
                            m_serverSocket = serverSocket;
                            // Set the received buffer size.
                            serverSocket.setReceiveBufferSize(iServerRecieveBufferSize);
                            serverSocket.bind(address);
                        }
                        catch(IOException e)
                        {
                            // Every 30 secs it will check if that port is available
                            s_logger.log(Level.SEVERE, "Can't open socket on port: " + m_port + ", details: " + e, e);
                            // Retries the bind after a pause. An interrupt from shutdown during
                            // this sleep throws InterruptedException, which leaves the whole loop.
                            Thread.sleep(30000); // 30 seconds
                        }
                    }

                    // If we don't have a socket, go back to the top and try to get one.
                    if(serverSocket != null && !m_shutdown)
                    {
                        try
                        {
                            // Blocks until a client connects; when shutdown closes the socket,
                            // this throws and the catch below handles it.
                            Socket socket = serverSocket.accept();
                            // set the client's socket buffer size.
                            socket.setSendBufferSize(iConnectionSendBufferSize);
                            s_logger.info("Client connected on port: " + socket.getLocalPort());
                            // Each connection runs on a pool thread, so the listener goes straight
                            // back to accept.
                            m_exec.submit(new ServerRequest(socket));
                        }
                        catch(IOException e)
                        {
                            s_logger.log(Level.SEVERE, "accept() failed on socket, details: " + e, e);

                            try
                            {
                                // A closed socket makes the next pass of the loop open and bind a
                                // new one, unless shutdown has been requested.
                                serverSocket.close();
                            }
                            catch(IOException exc2)
                            {
                                // ignore
                            }
                        }
                    }
                }
            }
            catch(InterruptedException e)
            {
                // nothing
            }
            finally
            {
                try
                {
                    // Runs whether the loop ends through the flag or through an interrupt, so the
                    // port is released either way.
                    if(serverSocket != null && !serverSocket.isClosed())
                    {
                        serverSocket.close();
                    }

                    serverSocket = null; // help the GC
                }
                catch(IOException ignore)
                {

                }
                serverSocket = null; // help the GC
            }

            s_logger.info(getName() + ": stopped");
        }
    }

    /**
     * Serves one client connection, handling any number of requests in sequence, with a 60-second
     * timeout on each read.
     */
    private class ServerRequest implements Runnable
    {
        private final Socket m_socket;
        /**
         * Compiled per connection from the outer type and version; the command must consist only
         * of uppercase letters and is captured as group 1, e.g. "LIST XMGRP/1.0" gives "LIST".
         */
        private final Pattern m_RequestPattern = Pattern.compile("([A-Z]*)\\s" + m_serverType + "/" + m_serverVersion);

        private static final int SOCKET_TIMEOUT = 60; // in seconds

        public ServerRequest(Socket socket)
        {
            m_socket = socket;
        }

        public void run()
        {
            BufferedStreamReader reader = null;
            PrintWriter writer = null;

            try
            {
                // set a timeout for reading our socket.
                m_socket.setSoTimeout(SOCKET_TIMEOUT * 1000);

                InputStream streamIn = m_socket.getInputStream();
                OutputStream streamOut = m_socket.getOutputStream();
                reader = new BufferedStreamReader(streamIn);
                // The PrintWriter encodes the reply's header text with the platform default
                // charset, while request lines are decoded as UTF-8 by the reader.
                writer = new PrintWriter(streamOut);

                while(true)
                {
                    String line = reader.readLine();
                    // readLine returns an empty string at end of stream, so a closed connection
                    // ends the loop here, as does any line shorter than 11 characters.
                    if(line == null || line.length() < 11)
                    {
                        break;
                    }

                    Matcher requestMatcher = m_RequestPattern.matcher(line);
                    if(!requestMatcher.matches())
                    {
                        // Leaves the loop, so a malformed request line closes the connection
                        // without any reply.
                        throw new IOException("Malformed request: " + line);
                    }

                    Request request = new MapBackedRequestResponse();
                    String command = requestMatcher.group(1);

                    request.setCommand(command);

                    // Default Content-Length, gets set explicitly below
                    request.setParameter("Content-Length", "0");

                    // Headers end at the first line without a colon, normally the empty line. A
                    // repeated key overwrites the earlier value, and a sent Content-Length
                    // replaces the default "0".
                    while(true)
                    {
                        line = reader.readLine();

                        // stop at <EOH>
                        if(line == null)
                        {
                            break;
                        }
                        int colonIndex = line.indexOf(':');
                        if(colonIndex < 0)
                        {
                            break;
                        }

                        // Key and value are both trimmed, so "Content-Length:42" and
                        // "Content-Length: 42" parse alike.
                        String key = line.substring(0, colonIndex).trim();
                        // discard space after ':'
                        String value = line.substring(colonIndex + 1).trim();
                        request.setParameter(key, value);
                    }

                    // Get any payload. Get the content length
                    int len = 0;
                    // A non-numeric value leaves len at 0, so the request is processed with an
                    // empty payload rather than rejected.
                    try
                    {
                        len = Integer.parseInt(request.getParameter("Content-Length"));
                    }
                    catch(NumberFormatException e)
                    {
                        // ignore
                    }
                    // let len be zero on number format exception
                    if(len < 0)
                    {
                        throw new IOException("Bad 'Content-Length' header: " + request.getParameter("Content-Length"));
                    }

                    // Read that many bytes, growing the buffer as data arrives
                    int totalread = 0;
                    ByteArrayOutputStream payloadBuf = new ByteArrayOutputStream(Math.min(len, 65536));
                    byte[] chunk = new byte[8192];
                    // Stops early if the client closes mid-payload; the request then carries only
                    // the bytes that arrived, e.g. 5000 of a declared 8000.
                    while(totalread < len)
                    {
                        int numread = reader.read(chunk, 0, Math.min(chunk.length, len - totalread));
                        if(numread == -1)
                        {
                            break;
                        }
                        payloadBuf.write(chunk, 0, numread);
                        totalread += numread;
                    }
                    byte[] payload = payloadBuf.toByteArray();
                    request.setPayload(payload);

                    // Called concurrently from every connection thread. A ServerException here
                    // ends the connection without a reply.
                    Response response = m_callback.processRequest(request);

                    // Write the status line
                    writer.print("1.0 ");
                    writer.print(response.getStatus());

                    String status;
                    // Only the code comes from the response; the text is fixed per code and
                    // getMessage() is not sent. Codes without a case are written with "Unknown",
                    // e.g. "1.0 404 Unknown".
                    switch(response.getStatus())
                    {
                        case Response.STATUS_OK:
                            status = "OK";
                            break;

                        case Response.STATUS_PWT_IN_USE:
                            status = "PWT In Use";
                            break;

                        case Response.STATUS_NO_PERMISSION:
                            status = "No permission to perform operation";
                            break;

                        case Response.STATUS_NOT_SUPPORTED:
                            status = "Not supported";
                            break;

                        case Response.STATUS_NOT_FOUND:
                            status = "Not found";
                            break;

                        case Response.STATUS_BAD_REQUEST:
                            status = "Bad Request";
                            break;

                        case Response.STATUS_FRAME_SENDER:
                            status = "Frame Sender Error";
                            break;

                        case Response.STATUS_INTERNAL_ERROR:
                            status = "Internal Server Error";
                            break;

                        case Response.STATUS_DENIED_FOR_INCOMING:
                            status = "Operation not allowed on receiver";
                            break;

                        case Response.STATUS_NOT_IMPLEMENTED:
                            status = "Not Implemented";
                            break;

                        default:
                            status = "Unknown";
                            break;
                    }

                    writer.print(" " + status + "\r\n");

                    // Output the parameters
                    Iterator parameterKeys = response.parameterKeysIterator();
                    // One "key: value" line per parameter, in the map's iteration order.
                    while(parameterKeys.hasNext())
                    {
                        String key = (String)parameterKeys.next();
                        String value = response.getParameter(key);
                        writer.print(key);
                        writer.print(": ");
                        writer.print(value);
                        writer.print("\r\n");
                    }

                    // Output the payload, if any
                    byte[] content = response.getPayload();
                    // Content-Length is written only for a non-empty payload, so an empty payload
                    // reaches the client as no payload at all.
                    if(content != null && content.length > 0)
                    {
                        writer.print("Content-Length: ");
                        writer.print(Integer.toString(content.length));
                        writer.print("\r\n");

                        // <EOH>
                        writer.print("\r\n");
                        // Flushes the header text out of the writer before raw bytes go to the
                        // same stream; otherwise the payload would be sent ahead of the headers.
                        writer.flush();
                        streamOut.write(content);
                    }
                    else
                    {
                        // <EOH>
                        writer.print("\r\n");
                        writer.flush();
                    }

                    // Pushes the whole reply out before the loop blocks waiting for the next
                    // request line.
                    streamOut.flush();
                }
            }
            catch(SocketException e)
            {
                s_logger.log(Level.SEVERE, "Socket error, details: " + e, e);
            }
            catch(IOException e)
            {
                s_logger.log(Level.SEVERE, "read() failed on socket, details: " + e, e);
            }
            catch(ServerException e)
            {
                s_logger.log(Level.SEVERE, "processRequest() failed, details: " + e, e);
            }
            catch(Throwable t)
            {
                // Also catches runtime errors from the processor, so they are logged and the
                // connection is still closed in the finally.
                s_logger.log(Level.SEVERE, "processRequest() failed, details: " + t, t);
            }
            finally
            {
                try
                {
                    // Closing the reader and writer closes the socket streams; the socket is
                    // closed separately below in case either of them was never created.
                    if(reader != null)
                    {
                        reader.close();
                    }
                    if(writer != null)
                    {
                        writer.close();
                    }
                }
                catch(IOException exc)
                {
                    // ignore
                }

                try
                {
                    m_socket.close();
                }
                catch(IOException e)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Create a new instance.
     */
    public SocketServerBackend()
    {

    }

    /**
     * Create a new instance.
     */
    public SocketServerBackend(String serverType, String serverVersion)
    {
        m_serverType = serverType;
        m_serverVersion = serverVersion;
    }

    /**
     * Start the server backend and start receiving incoming
     * requests over the network.
     *
     * @param port BE listen on
     * @param callback The callback that processes incoming requests.
     */
    public void startup(int port, ServerRequestProcessor callback)
    {
        // Stored before the listener thread starts, so every ServerRequest it creates sees the
        // callback.
        m_callback = callback;
        m_serverThread = new ServerThread(port);
        m_serverThread.start();
    }

    /**
     * Shutdown the server back end.
     */
    public void shutdown()
    {
        // Each step releases a different wait: the flag stops the loop, interrupt() ends the
        // 30-second retry sleep, and closing the socket makes a blocked accept() throw.
        m_shutdown = true;
        if(m_serverThread != null)
        {
            m_serverThread.interrupt();
            // Null until the listener has created its first socket.
            ServerSocket serverSocket = m_serverThread.m_serverSocket;
            if(serverSocket != null)
            {
                try
                {
                    serverSocket.close();
                }
                catch(IOException e)
                {
                    // ignore
                }
            }
        }
    }
}
