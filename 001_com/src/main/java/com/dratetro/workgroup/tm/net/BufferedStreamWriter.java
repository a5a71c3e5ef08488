package com.dratetro.workgroup.tm.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An extension of BufferedOutputStream that provides reliable
 * string-writing for our TM protocol.
 * java.io.PrintWriter doesn't work for us because they force the java
 * "native charset" without giving an option to specify a
 * different one (UTF-8).
 * @see java.io.PrintWriter
 * @see java.io.BufferedReader
 */
public class BufferedStreamWriter extends BufferedOutputStream
{

    /**
     * Create a new instance.
     * @param output The real OutputStream to write to.
     */
    public BufferedStreamWriter(OutputStream output)
    {
        super(output);
    }

    /**
     * Write to the stream (with no newline added)
     * @param str The string to write
     * @throws java.io.IOException On write error
     */
    public void writeLine(String str) throws IOException
    {
        byte[] utf8 = str.getBytes("UTF-8");
        write(utf8);
    }
}
