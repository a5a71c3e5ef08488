/*
 * Sends text commands, one per line, over a single socket to a service on localhost and reads back
 * one line per command. initSocket opens the connection lazily under socketLock and opens a new
 * one once the old socket is closed. sendCommand holds the same lock across the write and the
 * read, so each reply pairs with its request. When the peer ends the stream or an IOException
 * occurs, close() shuts the connection, and the next call reconnects.
 */
package com.dratetro.dmfengine.natives.oop;

import com.dratetro.dmfengine.util.WorkflowUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client for a line-based UTF-8 text protocol to a service on localhost, port 58886 unless the
 * setting nativehostport names another. One connection is opened lazily and reused for all later
 * calls.
 */
public class SocketClient {
    protected final static Logger logger = Logger.getLogger(SocketClient.class.getName());

    /**
     * Stays null until a connection succeeds and is set back to null when opening one fails;
     * close() leaves it set, and initSocket detects that through isClosed().
     */
    private Socket socket        = null;
    private final Object socketLock = new Object();
    /**
     * Created with autoflush on, so each println is sent at once and the service can answer
     * without waiting for more output.
     */
    private PrintWriter         out = null;
    private BufferedReader      in  = null;

    /**
     * Returns true only if a socket exists after the check, reusing an open one or else trying
     * once to open a new one.
     */
    private boolean initSocket() {
        synchronized(socketLock)
        {
            // If the socket has been killed w/o us knowing about it then nullify it so that we try this again
            if (null != socket && (!socket.isConnected() || socket.isClosed()))
                socket = null;

            if (null == socket) {
                try {
                    // The port setting must be a decimal integer; a non-numeric value throws
                    // NumberFormatException, which neither catch block handles.
                    socket = new Socket("localhost", Integer.parseInt(WorkflowUtils.getProperties().getProperty("nativehostport", "58886")));
                    out = new PrintWriter(
                            new OutputStreamWriter(socket.getOutputStream(), "UTF8"),
                            true);
                    in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), "UTF8"));
                } catch (UnknownHostException ex) {
                    logger.log(Level.SEVERE, "UnknownHostException encountered when creating socket to native code service, ex: {0}", new Object[] {ex});
                    socket = null;
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "IOException encountered when creating socket to native code service, ex: {0}", new Object[] {ex});
                    socket = null;
                }
            }
        }
        if (null == socket) {
            logger.log(Level.SEVERE, "Error creating socket to native code service, unable to call native code!");
        }
        return null != socket;
    }

    /**
     * Closes the streams before the socket; the fields keep their references, so initSocket sees a
     * closed socket on the next call and reconnects.
     */
    public void close() {
        logger.log(Level.INFO, "closing socket");
        try {
            if (null != out)
                out.close();
            if (null != in)
                in.close();
            if (null != socket)
                socket.close();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception while closing socket: {0}", ex.getMessage());
        }
    }

    /**
     * Returns "" when no connection can be made, when the peer ends the stream, or on an
     * IOException, so callers cannot tell an empty reply from a failure.
     */
    public String sendCommand(String command) {
        String result = "";
        String res;
        if (!initSocket())
            return result;
        
        // Holding the lock from println through readLine stops two callers' commands and replies
        // from interleaving on the shared streams.
        synchronized(socketLock)
        {
            try
            {
                logger.log(Level.FINER, "sending command: "+command+"...");
                out.println(command);
                logger.log(Level.FINER, "SENT");
                logger.log(Level.FINER, "reading response...");
                res = in.readLine();
                logger.log(Level.FINER, "response from command: {0}", res);
                // A null from readLine means the service closed its end; closing here forces a
                // fresh connection on the next call.
                if (null != res)
                    result = res;
                else
                    close();
            }
            catch (IOException ex)
            {
                logger.log(Level.SEVERE, "Exception while sending command to native server: {0}", ex.getMessage());
                result = "";
                close();
            }
        }

        return result;
    }
    
    /**
     * Unlike sendCommand, this throws when no connection can be opened, and it reads no reply
     * line.
     */
    public void sendCommandNoResponse(String command)
    {
        if (!initSocket())
        {
            throw new RuntimeException("cannot initialize socket");
        }
                    
        logger.log(Level.FINER, "sending NoResponse command: "+command+"...");
        out.println(command);
        logger.log(Level.FINER, "SENT");
    }
}
