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
        while(inint != -1)
        {
            int bufpos = 0;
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
                byte[] shortbuf = new byte[bufpos];
                for(int i = 0; i < bufpos; i++)
                {
                    shortbuf[i] = bbuf[i];
                }

                String in = new String(shortbuf, "UTF-8");
                sbuf.append(in);
            }
        }

        return sbuf.toString();
    }

}
