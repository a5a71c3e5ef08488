package com.dratetro.inews.gnews.converters;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class GXDRToJavaConverter {

  /**
   * Converts a byte array that corresponds to a GXDR compact long to
   * a decimal representation.
   * May only be called if the array is already tested for being of the correct length.
   * @param aLongAsByte the long as byte array.
   * @return long value as decimal.
   */
  public static long decompressLong(final byte[] aLongAsByte) {
    long retval = 0;
    // determine what kind of long we have
    if ((aLongAsByte[0] & 0x80) == 0) {
      // 1 byte (0 to 127)
      retval = aLongAsByte[0];
    } else if ((aLongAsByte[1] & 0x80) == 0) {
     // 2 bytes (128 to 16383)
      retval = (aLongAsByte[0] & 0x7f) + (aLongAsByte[1] << 7);
    } else if ((aLongAsByte[2] & 0x80) == 0) {
      // 3 bytes (16384 to 2097151)
        retval = (aLongAsByte[0] & 0x7f) + 
                 ((aLongAsByte[1] & 0x7f) << 7) + 
                 (aLongAsByte[2] << 14);
    } else {
     // 4 bytes (2097152 to 2147483647)
      retval = (aLongAsByte[0] & 0x7f) + 
               ((aLongAsByte[1] & 0x7f) << 7) + 
               ((aLongAsByte[2] & 0x7f) << 14) +
               (aLongAsByte[3] << 21);
    }
    return retval;
  }

  /**
   * Decompresses a long integer from given GXDR input stream.
   * @param aInStream stream from which to read compressed data.
   * @return the long value.
   * @throws IOException in case of i/o errors.
   * @throws NoMoreBytesToReadException if the stream has no more data to read.
   */
  public static DecompressedLongData decompressLong(final InputStream aInStream)
    throws IOException, NoMoreBytesToReadException {
    try {
      // determine what kind of long we have
      long longToReturn = aInStream.read(); 
      if (longToReturn == -1) {
        throw new NoMoreBytesToReadException("No bytes left in the stream.");
      }
      if ((longToReturn & 0x80) == 0) {
        // 1 byte (0 to 127)
        return new DecompressedLongData(longToReturn, 1);
      }
      long currentByte = readNextByte(aInStream);
      if ((currentByte & 0x80) == 0) {
       // 2 bytes (128 to 16383)
        longToReturn = ((longToReturn & 0x7f) + (currentByte << 7));
        return new DecompressedLongData(longToReturn, 2);
      }
      longToReturn = (longToReturn & 0x7f) + ((currentByte & 0x7f) << 7);
      currentByte = readNextByte(aInStream);
      if ((currentByte & 0x80) == 0) {
        // 3 bytes (16384 to 2097151)
        longToReturn = (longToReturn & 0x7fff) + (currentByte << 14);
        return new DecompressedLongData(longToReturn, 3);
      }
      longToReturn = (longToReturn & 0x7fff) + ((currentByte & 0x7f) << 14);
      currentByte = readNextByte(aInStream);
      // 4 bytes (2097152 to 2147483647)
      longToReturn = (longToReturn & 0x7fffff) + (currentByte << 21);
      return new DecompressedLongData(longToReturn, 4);
    } catch (IOException ex) {
      throw ex;
    }
  }

  /**
   * Reads the next byte from the given stream.
   * @param aInStream stream from which to read.
   * @return the byte value (0 to 255).
   * @throws IOException in case of i/o errors.
   * @throws NoMoreBytesToReadException if the stream has no more data to read.
   */
  private static long readNextByte(final InputStream aInStream)
    throws IOException, NoMoreBytesToReadException {
    long nextByte = aInStream.read();
    if (nextByte == -1) {
      throw new NoMoreBytesToReadException("No bytes left in the stream.");
    }
    return nextByte;
  }


  /**
   * Converts a byte array (corresponding to a 4 byte long in Ubik) to a java long.
   * @param aLongAsByte the long in byte[] form.
   * @return the long as a decimal.
   * @throws InvalidByteFormatException in case the input array does not have the expected format.
   */
  public static long gxdrToJavaLong(final byte[] aLongAsByte) throws InvalidByteFormatException {
    long retval = 0;
    if ((aLongAsByte.length != 5) || (aLongAsByte[0] != 4)) {
      throw new InvalidByteFormatException("Expected a byte array (length 5 with a '4' prepended).");
    }
    retval = GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[1]) + 
             (GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[2]) << 8) +
             (GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[3]) << 16) +
             (GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[4]) << 24);
    return retval;
  }

  /**
   * Converts a byte array (corresponding to a 2 byte short in Ubik) to a java short.
   * @param aShortAsByte the short in byte[] form.
   * @return the short value.
   * @throws InvalidByteFormatException in case the input array does not have the expected format.
   */
  public static short gxdrToJavaShort(final byte[] aShortAsByte) throws InvalidByteFormatException {
    if ((aShortAsByte.length != 3) || (aShortAsByte[0] != 2)) {
      throw new InvalidByteFormatException("Expected a byte array (length 3 with a '2' prepended)");
    }
    return (short) (GXDRToJavaConverter.unsignedByteToInt(aShortAsByte[1]) +
           (GXDRToJavaConverter.unsignedByteToInt(aShortAsByte[2]) << 8));
  }

  /**
   * Converts a byte array (corresponding to a 1 byte integer in Ubik) to a java integer.
   * @param aIntAsByte the int in byte[] form.
   * @return the integer value.
   * @throws InvalidByteFormatException in case the input array does not have the expected format.
   */
  public static int gxdrToJavaInt(final byte[] aIntAsByte) throws InvalidByteFormatException {
    if ((aIntAsByte.length != 2) || (aIntAsByte[0] != 1)) {
      throw new InvalidByteFormatException("Expected a byte array (length 2 with a '1' prepended)");
    }
    return GXDRToJavaConverter.unsignedByteToInt(aIntAsByte[1]);
  }

  /**
   * Converts a compact long-prefixed character array to a Java String.
   * @param aInStream stream from which to read the array.
   * @param aCharsetName the name of the charset to be used in encoding the Java string.
   * @param aCharSize the size of a character as expected in the GXDR of the data.
   *        Allowed values are: 1 and 2.
   * @return the decoded String.
   * @throws IOException in case of reading errors in the input stream.
   * @throws UnsupportedEncodingException in case the specified charset is invalid or unsupported.
   * @throws NoMoreBytesToReadException in case there's nothing left to read in the input stream.
   */
  public static String gxdrArrayToJavaString(final InputStream aInStream,
                                             final String aCharsetName,
                                             final byte aCharSize)
                                             throws IOException, UnsupportedEncodingException,
                                                    NoMoreBytesToReadException {
    // get the length
    DecompressedLongData lengthData = decompressLong(aInStream);
    // skip the size indicator
    decompressLong(aInStream);

    byte[] byteArray = new byte[(int) lengthData.getLongValue() * aCharSize];
    new DataInputStream(aInStream).readFully(byteArray);
    return new String(byteArray, aCharsetName);
  }

  /**
   * Converts a compact long-prefixed character array with a maximum size to a Java String.
   * @param aInStream stream from which to read the array.
   * @param aCharsetName the name of the charset to be used in encoding the Java string.
   * @param aCharSize the size of a character as expected in the GXDR of the data.
   *        Allowed values are: 1 and 2.
   * @return the decoded String.
   * @throws IOException in case of reading errors in the input stream.
   * @throws UnsupportedEncodingException in case the specified charset is invalid or unsupported.
   * @throws NoMoreBytesToReadException in case there's nothing left to read in the input stream.
   */
  public static String gxdrMaxStringToJavaString(final InputStream aInStream,
                                                 final String aCharsetName,
                                                 final byte aCharSize)
                                                 throws IOException, UnsupportedEncodingException,
                                                 NoMoreBytesToReadException {
    // get the length
    DecompressedLongData lengthData = decompressLong(aInStream);
    if (lengthData.getLongValue() == 0) {
      return "";
    }
    byte[] byteArray = new byte[(int) lengthData.getLongValue() * aCharSize];
    aInStream.read(byteArray);
    return new String(byteArray, aCharsetName);
  }

  /**
   * Converts a byte to unsigned integer.
   * @param b the byte.
   * @return the unsigned integer.
   */
  public static int unsignedByteToInt(final byte b) {
    return b & 0xFF;
  }

  /**
   * Converts a byte array of 4 bytes (a 4 byte long in Ubik without type indicator)
   * to a java long.
   * @param aLongAsByte the long in byte[] form.
   * @return the long as a decimal.
   * @throws InvalidByteFormatException in case the array is not of the expected format.
   */
  public long gxdrToJavaLongFourBytes(final byte[] aLongAsByte) throws InvalidByteFormatException {
    long retval = 0;
    if ((aLongAsByte.length != 4)) {
      throw new InvalidByteFormatException("Expected byte array of length 4.");
    }
    retval = GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[0]) + 
             (GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[1]) << 8) +
             (GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[2]) << 16) +
             (GXDRToJavaConverter.unsignedByteToInt(aLongAsByte[3]) << 24);
    return retval;
  }

  /**
   * Converts a byte array (corresponding to a 4 byte long in Ubik) to a java long. This
   * is the instance variant of the static method.
   * @param aLongAsByte the long in byte[] form.
   * @return the long as a decimal.
   * @throws InvalidByteFormatException in case the array is not of the expected format.
   */
  public long instanceGxdrToJavaLong(final byte[] aLongAsByte) throws InvalidByteFormatException {
    return gxdrToJavaLong(aLongAsByte);
  }

  /**
   * Converts a byte array (corresponding to a 2 byte short in Ubik) to a java short. This
   * is the instance variant of the static method.
   * @param aShortAsByte the short in byte[] form.
   * @return the short as a decimal.
   * @throws InvalidByteFormatException in case the array is not of the expected format.
   */
  public short instanceGxdrToJavaShort(final byte[] aShortAsByte) throws InvalidByteFormatException {
    return gxdrToJavaShort(aShortAsByte);
  }
}
