/*
 * Sends each request over its own TCP connection and parses the reply into a
 * MapBackedRequestResponse. sendRequest resolves the host, checking a static cache of fallback
 * addresses shared by every instance, then calls trySendRequest. trySendRequest writes a UTF-8
 * header block followed by any raw payload bytes, then reads a status line, header lines and a
 * payload sized by Content-Length. If the exchange fails with an I/O error, sendRequest retries
 * once on another non-loopback address for the same name and caches that address for later calls.
 */
package com.dratetro.workgroup.tm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Java socket implementation of ClientBackend.
 * Socket reads time out after SOCKET_TIMEOUT seconds.
 */
public class SocketClientBackend implements ClientBackend
{
    /**
     * Group 1 is the numeric code and group 2 the rest of the line, e.g. "1.0 200 OK" gives 200
     * and "OK".
     */
    private static final Pattern mStatusPattern = Pattern.compile("^1.0 (\\d+) (.*)");
    /**
     * Written after the command as "<command> <type>/<version>", so with the defaults the request
     * line ends in " XMGRP/1.0".
     */
    private String m_serverType = "XMGRP";
    private String m_serverVersion = "1.0";

    // The time a socket read may block with nothing happening
    private static final int SOCKET_TIMEOUT = 60; // in seconds

    /**
     * Create a new instance.
     */
    public SocketClientBackend()
    {

    }

    /**
     * Create a new instance.
     */
    public SocketClientBackend(String serverType, String serverVersion)
    {
        m_serverType = serverType;
        m_serverVersion = serverVersion;
    }

    /**
     * Guarded by synchronizing on the map itself. Keys are lowercased host names, and entries are
     * added only after a failed exchange, so hosts that have never failed are resolved with
     * getByName on every call.
     */
    private static Map<String, InetAddress> s_hostToIP = new HashMap<String, InetAddress>();

    public Response sendRequest(String tmhost, int tmport, Request req) throws IOException
    {
        InetAddress addr = null;

        synchronized(s_hostToIP)
        {
            addr = s_hostToIP.get(tmhost.toLowerCase());
        }

        try
        {
            if(addr == null)
            {
                addr = InetAddress.getByName(tmhost);
            }
            return trySendRequest(addr, tmport, req);
        }
        catch(UnknownHostException e)
        {
            // UnknownHostException is a subclass of IOException, so it is rethrown here first and
            // never reaches the address fallback below.
            throw e;
        }
        catch(IOException e)
        {
            // The first known address for the host may be bad, so try
            // another non-loopback address for the name and remember it.
            InetAddress addrs[] = InetAddress.getAllByName(tmhost);
            if(addrs != null && addrs.length > 0)
            {
                for(InetAddress alt: addrs)
                {
                    // Skips loopback addresses and the address that just failed; only the first
                    // remaining candidate is cached and tried.
                    if(!alt.isLoopbackAddress() && !alt.equals(addr))
                    {
                        synchronized(s_hostToIP)
                        {
                            s_hostToIP.put(tmhost.toLowerCase(), alt);
                        }
                        // Try the first one in the list, and give up immediately on any error then
                        return trySendRequest(alt, tmport, req);
                    }
                }
            }
            throw e;
        }
    }

    private Response trySendRequest(InetAddress addr, int port, Request req) throws IOException
    {
        Response resp = new MapBackedRequestResponse();

        // Connects before the try, so the finally only closes a socket that was actually opened.
        Socket s = new Socket(addr, port);
        try
        {
        // Bounds each blocking read of the reply to 60 seconds; a stalled server causes a
        // SocketTimeoutException, which is an IOException.
        s.setSoTimeout(SOCKET_TIMEOUT * 1000);
        InputStream input = s.getInputStream();
        OutputStream output = s.getOutputStream();

        BufferedStreamWriter pw = new BufferedStreamWriter(output);

        pw.writeLine(req.getCommand());
        pw.writeLine(" " + m_serverType + "/" + m_serverVersion + "\r\n");

        // Send the request parameters
        Iterator parameterKeys = req.parameterKeysIterator();
        while(parameterKeys.hasNext())
        {
            String key = (String)parameterKeys.next();
            String value = req.getParameter(key);
            pw.writeLine(key);
            pw.writeLine(": ");
            pw.writeLine(value);
            pw.writeLine("\r\n");
        }

        // Send the payload, if any
        boolean haspayload = (req.getPayload() != null && req.getPayload().length > 0);
        // Content-Length is sent only for a non-empty payload, so a null payload and a zero-length
        // payload look the same on the wire.
        if(haspayload)
        {
            pw.writeLine("Content-Length: ");
            pw.writeLine(Integer.toString(req.getPayload().length));
            pw.writeLine("\r\n");
        }

        // <EOH>
        pw.writeLine("\r\n");
        // Flushes the buffered header text before the raw payload goes to the underlying stream;
        // otherwise the payload would reach the socket ahead of the headers.
        pw.flush();
        output.flush();

        if(haspayload)
        {
            output.write(req.getPayload());
        }
        output.flush();

        // Read the status response line

        BufferedStreamReader reader = new BufferedStreamReader(input);

        // readLine strips CR and LF and returns an empty string at end of stream, which this
        // length check rejects.
        String line = reader.readLine();
        if(line == null || line.length() < 7)
        {
            throw new IOException("Bad status response from server: " + line);
        }

        Matcher statusMatcher = mStatusPattern.matcher(line);
        if(!statusMatcher.matches())
        {
            throw new IOException("Malformed status response from server: " + line);
        }

        int statuscode = Integer.parseInt(statusMatcher.group(1));
        String statusmsg = statusMatcher.group(2);

        resp.setMessage(statusmsg);

        // Recognised codes are kept and any other value, e.g. 999, becomes STATUS_UNKNOWN; the
        // server's message text is stored in either case.
        switch(statuscode)
        {
            case Response.STATUS_OK:
                resp.setStatus(Response.STATUS_OK);
                break;

            case Response.STATUS_PWT_IN_USE:
                resp.setStatus(Response.STATUS_PWT_IN_USE);
                break;

            case Response.STATUS_NO_PERMISSION:
                resp.setStatus(Response.STATUS_NO_PERMISSION);
                break;

            case Response.STATUS_NOT_SUPPORTED:
                resp.setStatus(Response.STATUS_NOT_SUPPORTED);
                break;

            case Response.STATUS_NOT_FOUND:
                resp.setStatus(Response.STATUS_NOT_FOUND);
                break;

            case Response.STATUS_BAD_REQUEST:
                resp.setStatus(Response.STATUS_BAD_REQUEST);
                break;

            case Response.STATUS_FRAME_SENDER:
                resp.setStatus(Response.STATUS_FRAME_SENDER);
                break;

            case Response.STATUS_INTERNAL_ERROR:
                resp.setStatus(Response.STATUS_INTERNAL_ERROR);
                break;

            case Response.STATUS_DENIED_FOR_INCOMING:
                resp.setStatus(Response.STATUS_DENIED_FOR_INCOMING);
                break;

            case Response.STATUS_NOT_IMPLEMENTED:
                resp.setStatus(Response.STATUS_NOT_IMPLEMENTED);
                break;

            case Response.STATUS_BAD_METHOD:
            case Response.STATUS_BAD_PROTOCOL:
            case Response.STATUS_BAD_VERSION:
            case Response.STATUS_BAD_COMPOSITON:
            case Response.STATUS_ITEM_EXISTS:
            case Response.STATUS_INVALID_NAME:
            case Response.STATUS_NO_DISK_SPACE:
            case Response.STATUS_BAD_MEDIA_FORMAT:
            case Response.STATUS_METADATA_ERROR:
                resp.setStatus(statuscode);
                break;

            default:
                resp.setStatus(Response.STATUS_UNKNOWN);
                break;
        }

        int linecount = 1;  // starts at 1 since the status line was already read (above)

        // Read the response headers until an empty line
        line = reader.readLine();
        // An empty line ends the headers; readLine also returns one if the connection closes here.
        while(line != null && line.length() > 0)
        {
            int paramidx = line.indexOf(':');
            if(paramidx < 1)
            {
                throw new IOException("Malformed header on line " + linecount + ": " + line);
            }
            String key = line.substring(0, paramidx);
            // Expects "key: value" and skips the colon plus one space, e.g. "Content-Length: 42"
            // gives key "Content-Length" and value "42".
            String value = line.substring(paramidx + 2, line.length());
            resp.setParameter(key, value);
            line = reader.readLine();
            linecount++;
        }

        String contentlen = resp.getParameter("Content-Length");
        if(contentlen != null)
        {
            // Left at -1 when parsing fails, so a non-numeric value is rejected by the same check
            // as a negative one.
            int len = -1;

            try
            {
                len = Integer.parseInt(contentlen);
            }
            catch(NumberFormatException e)
            {
            }
            if(len < 0)
            {
                throw new IOException("Bad 'Content-Length' header: " + contentlen);
            }

            // Caps the initial capacity at 64 KiB so a large declared length is not allocated up
            // front; the buffer grows as data arrives.
            ByteArrayOutputStream payloadBuf = new ByteArrayOutputStream(Math.min(len, 65536));
            byte[] chunk = new byte[8192];
            int totalread = 0;
            while(totalread < len)
            {
                // Reads through the same reader as the headers because it may already hold the
                // start of the payload; e.g. a length of 20000 takes reads of at most 8192, 8192
                // and 3616 bytes.
                int numread = reader.read(chunk, 0, Math.min(chunk.length, len - totalread));
                if(numread == -1)
                {
                    throw new IOException("Connection closed after " + totalread + " of " + len + " payload bytes");
                }
                payloadBuf.write(chunk, 0, numread);
                totalread += numread;
            }
            byte[] payload = payloadBuf.toByteArray();
            resp.setPayload(payload);
        }

        }
        finally
        {
            s.close();
        }

        return resp;
    }
}
