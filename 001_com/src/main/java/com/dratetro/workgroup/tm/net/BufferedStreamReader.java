package com.dratetro.workgroup.tm.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An extension of BufferedInputStream that provides readLine().
 * java.io.BufferedReader doesn't work for us because they force the java
 * "native charset" without giving an option to specify a different
 * one (UTF-8).
 * @see java.io.BufferedReader
 * @see java.io.BufferedInputStream
 */
public class BufferedStreamReader extends BufferedInputStream
{

    /**
     * Create a new instance.
     * @param input  The real input stream to use.
     */
    public BufferedStreamReader(InputStream input)
    {
        super(input);
    }

    /**
     * Read the next line from the stream. Newline chars are
     * gobbled and discarded.
     *
     * @return  The next line from the stream, or an empty string if
     *              EOF was reached.
     * @throws java.io.IOException  On read error
     */
    public String readLine() throws IOException
    {
        StringBuffer sbuf = new StringBuffer();
        byte[] bbuf = new byte[256];

        int inint = 0;
        int carry = 0;
        while(inint != -1)
        {
            int bufpos = carry;
            while(bufpos < bbuf.length)
            {
                inint = read();

                if(inint < 0 || inint == '\n')
                {
                    inint = -1;
                    break;
                }
                else if(inint == '\r')
                {
                    // Skip
                }
                else
                {
                    bbuf[bufpos++] = (byte)inint;
                }
            }

            if(bufpos > 0)
            {
                int len = (inint != -1) ? completeLength(bbuf, bufpos) : bufpos;
                byte[] shortbuf = new byte[len];
                for(int i = 0; i < len; i++)
                {
                    shortbuf[i] = bbuf[i];
                }

                String in = new String(shortbuf, "UTF-8");
                sbuf.append(in);

                carry = bufpos - len;
                for(int i = 0; i < carry; i++)
                {
                    bbuf[i] = bbuf[len + i];
                }
            }
        }

        return sbuf.toString();
    }

    private static int completeLength(byte[] buf, int len)
    {
        for(int p = len - 1; p >= 0 && p >= len - 4; p--)
        {
            int b = buf[p] & 0xFF;
            if((b & 0xC0) != 0x80)
            {
                int need = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
                return (p + need > len) ? p : len;
            }
        }
        return len;
    }

}
