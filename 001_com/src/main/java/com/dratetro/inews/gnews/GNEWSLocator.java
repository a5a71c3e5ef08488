package com.dratetro.inews.gnews;

import com.dratetro.inews.Locator;
import com.dratetro.inews.gnews.converters.ConverterFactory;
import com.dratetro.inews.gnews.converters.InvalidByteFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implementation of the {@link Locator} interface used by the gnews package.  It handles
 * all conversions to and from the various String/byte forms of the GNEWS locator.
 */
public class GNEWSLocator implements Locator
{
    /**
     * Laid out as stamp, block and record bytes in that order; toString reads them back in
     * QSTAMP_SIZE, QRECORD_BLOCK_SIZE and QRECORD_NUMBER_SIZE slices.
     */
    private byte[]  mLocatorAsBytes;

    protected static final int QSTAMP_SIZE         = 5;
    protected static final int QRECORD_BLOCK_SIZE  = 5;
    protected static final int QRECORD_NUMBER_SIZE = 3;

    /**
     * Constructor takes a bytearray locator representation and constructs
     * a GNEWSLocator.
     * 
     * @param aLocatorAsBytes
     */
    public GNEWSLocator(byte[] aLocatorAsBytes)
    {
        // 5 + 5 + 3 = 13 bytes. Any other length is rejected rather than padded or truncated.
        int expectedSize = QSTAMP_SIZE + QRECORD_BLOCK_SIZE + QRECORD_NUMBER_SIZE;

        // If it doesn't match exactly, barf.
        if ( aLocatorAsBytes == null || aLocatorAsBytes.length != expectedSize )
        {
            throw new IllegalArgumentException( "Provided byte array must be exactly " + expectedSize + " bytes long." );
        }

        // The caller's array is stored as passed, and getBytes returns this same array.
        mLocatorAsBytes = aLocatorAsBytes;
    }


    /**
     * Second constructor takes a string locator representation and constructs
     * the appropriate byte array.
     * 
     * @param aLocatorAsString
     */
    public GNEWSLocator(String aLocatorAsString)
    {
        // If they passed null, DON'T WASTE OUR TIME.
        if ( aLocatorAsString == null )
        {
            throw new IllegalArgumentException( "Cannot pass null locator string into GNEWSLocator constructor." );
        }

        // Need to pull out the various pieces of the locator:
        String dqstampString = "";
        String rsBlockString = "";
        String rsRecordString = "";

        // First off, get the position of the first period:
        int positionOfFirstDot = 0;

        // The expected form is "stamp.block.record", for example "1234.56.7". A missing dot or a
        // leading dot fails here.
        positionOfFirstDot = aLocatorAsString.indexOf( "." );

        // If it's not there, or in position zero, bail.
        if ( positionOfFirstDot < 1 )
        {
            throw new IllegalArgumentException( "Invalid locator string." );
        }

        // Check the last dot too.  If it's at the end, or in the same place, that's an error.
        int positionOfSecondDot = 0;

        positionOfSecondDot = aLocatorAsString.lastIndexOf( "." );

        if ( positionOfSecondDot != positionOfFirstDot && positionOfSecondDot != aLocatorAsString.length() - 1 )
        {
            // Otherwise, we have three pieces.
            dqstampString = aLocatorAsString.substring( 0, positionOfFirstDot );

            rsBlockString = aLocatorAsString.substring( positionOfFirstDot + 1, positionOfSecondDot );

            rsRecordString = aLocatorAsString.substring( positionOfSecondDot + 1 );
        }
        else
        {
            // Otherwise, we don't have two dots, so bail.
            throw new IllegalArgumentException( "Invalid locator string." );
        }

        // Now we've got those strings.  Convert 'em to numbers, then convert those to GXDR bytes.
        try
        {
            // parseLong accepts a leading sign, so "-1.2.3" parses. The record part must fit a
            // short (-32768 to 32767), or the NumberFormatException is rethrown as
            // IllegalArgumentException.
            long dqstampLong = Long.parseLong( dqstampString );
            long rsBlockLong = Long.parseLong( rsBlockString );
            short rsRecordShort = Short.parseShort( rsRecordString );

            ByteArrayOutputStream boStream = new ByteArrayOutputStream();

            // These are written in the same stamp, block, record order that toString reads them
            // back in.
            boStream.write( ConverterFactory.getInstance().getJavaToGXDRConverter()
                                            .instanceJavaToGxdrLong( dqstampLong ) );
            boStream.write( ConverterFactory.getInstance().getJavaToGXDRConverter()
                                            .instanceJavaToGxdrLong( rsBlockLong ) );
            boStream.write( ConverterFactory.getInstance().getJavaToGXDRConverter()
                                            .instanceJavaToGxdrShort( rsRecordShort ) );

            mLocatorAsBytes = boStream.toByteArray();
        }
        catch ( IOException e )
        {
        	// This can never happen in practice.
            throw new IllegalArgumentException( "Invalid locator string.", e );
        }
        catch ( NumberFormatException e )
        {
            throw new IllegalArgumentException( "Invalid locator string.", e );
        }

    }


    /**
     * Takes no arguments and returns a byte array representing the locator.
     */
    public byte[] getBytes()
    {
        return mLocatorAsBytes;
    }


    /**
     * Takes no arguments and returns a String representation of the locator
     * or a blank string if an error has occurred.
     */
    public String toString()
    {
        String retval = "";

        try
        {
            byte[] dqstampBytes = new byte[QSTAMP_SIZE];
            byte[] rsBlockBytes = new byte[QRECORD_BLOCK_SIZE];
            byte[] rsrecordBytes = new byte[QRECORD_NUMBER_SIZE];

            // The stream is read in fixed 5, 5 and 3 byte slices, following the layout order.
            ByteArrayInputStream biStream = new ByteArrayInputStream( mLocatorAsBytes );

            // Will read QSTAMP_SIZE bytes into the array.
            biStream.read( dqstampBytes );

            // Will read QRECORD_BLOCK_SIZE bytes into the array.
            biStream.read( rsBlockBytes );

            // Will read QRECORD_NUMBER_SIZE bytes into the array.
            biStream.read( rsrecordBytes );

            long dqstamp = ConverterFactory.getInstance().getGXDRToJavaConverter()
                                           .instanceGxdrToJavaLong( dqstampBytes );

            long rsBlock = ConverterFactory.getInstance().getGXDRToJavaConverter().instanceGxdrToJavaLong( rsBlockBytes );

            short rsRecord = ConverterFactory.getInstance().getGXDRToJavaConverter()
                                             .instanceGxdrToJavaShort( rsrecordBytes );

            retval = dqstamp + "." + rsBlock + "." + rsRecord;
        }
        catch ( InvalidByteFormatException e )
        {
            // Bytes the converter cannot decode give an empty string instead of an exception, so
            // callers must check for "".
            retval = "";
        }
        catch ( IOException e )
        {
        	// This can never happen in practice.
            retval = "";
        }

        return retval;
    }


    public boolean equals(Object obj)
    {
        boolean retval = true;

        // A null or non-GNEWSLocator argument is never equal. Otherwise, bytes are compared
        // position by position over the argument's length, and the first difference gives false.
        if ( obj instanceof GNEWSLocator )
        {
            GNEWSLocator objAsLocator = ( GNEWSLocator )obj;

            for ( int i = 0; i < objAsLocator.getBytes().length; i++ )
            {
                if ( this.getBytes()[i] != objAsLocator.getBytes()[i] )
                {
                    retval = false;
                    break;
                }
            }
        }
        else
        {
            retval = false;
        }

        return retval;
    }


    public int hashCode()
    {
        return Arrays.hashCode( mLocatorAsBytes );
    }
}
