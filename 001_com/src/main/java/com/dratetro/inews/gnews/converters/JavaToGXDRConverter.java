package com.dratetro.inews.gnews.converters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Supports static and instance methods for converting java to gxdr.
 * 
 */
public class JavaToGXDRConverter {

  /**
   * Only to be instantiated by the ConverterFactory class.
   */
  JavaToGXDRConverter() {

  }

  /**
   * Compresses a long integer into it's GXDR compressed form.
   * Throws IllegalArgumentException if the number exceeds 4 bytes or is negative.
   * @return the compressed long as byte array.
   * @param aNumber the number to compress.
   */
  public static byte[] compressLong(final long aNumber) {
    if (aNumber > 2147483647) {
      throw new IllegalArgumentException("Cannot compress longs that exceed 4 bytes.");
    } else if (aNumber <= -1) {
      throw new IllegalArgumentException("Cannont compress negative longs.");
    }
    if (aNumber < 128) {
      // just 1 byte
      byte[] retval = new byte[1];
      retval[0] = (byte) aNumber;
      return retval;
    } else if (aNumber < 16384) {
      // 2 bytes
      byte[] retval = new byte[2];
      retval[0] = (byte) (0x80 + (aNumber & 0x7F));
      retval[1] = (byte) (aNumber >> 7);
      return retval;
    } else if (aNumber < 2097152) {
      // 3 bytes
      byte[] retval = new byte[3];
      retval[0] = (byte) (0x80 + (aNumber & 0x7F));
      retval[1] = (byte) (0x80 + ((aNumber >> 7) & 0x7F));
      retval[2] = (byte) (aNumber >> 14);
      return retval;
    } else {
      // 4 bytes
      byte[] retval = new byte[4];
      retval[0] = (byte) (0x80 + (aNumber & 0x7F));
      retval[1] = (byte) (0x80 + ((aNumber >> 7) & 0x7F));
      retval[2] = (byte) (0x80 + ((aNumber >> 14) & 0x7F));
      retval[3] = (byte) (aNumber >> 21);
      return retval;
    }
  }

  /**
   * Converts a java long integer into a byte[] representation of a
   * 4 byte ubik long with a gxdr type indicator prepended.
   * Limitation:
   *   the native data types of java however do not allow native long
   *   data types to exceed 8 bytes.
   * @param aNumber the decimal representation of the long.
   * @return a byte-array representation of the 4 bytes long.
   */
  public static byte[] javaToGxdrLong(final long aNumber) {
      byte[] retval = new byte[5];
      for (int count = 1, shift = 0; count < 5; count++, shift += 8) {
        retval[count] = (byte) ((0xFF & (aNumber >> shift)));
      }
      // type indicator for GXDR long (4)
      retval[0] = 0x4;
      return retval;
  }

  /**
   * Converts a java short integer into a byte[] representation of a
   * 2 byte ubik short with a gxdr type indicator prepended.
   * @param aNumber the decimal representation of the short.
   * @return a byte-array representation of the 2 byte short.
   */
  public static byte[] javaToGxdrShort(final short aNumber) {
    byte[] retval = new byte[3];
    for (int count = 1, shift = 0; count < 3; count++, shift += 8) {
      retval[count] = (byte) (0xFF & (aNumber >> shift));
    }
    // type indicator for GXDR short (2)
    retval[0] = 0x2;
    return retval;
  }

  /**
   * Converts a java unsigned char (byte) into a byte[] representation of
   * a GXDR unsigned char with a gxdr type indicator prepended.
   * @param aNumber the decimal representation of the number.
   *        the int will be converted to an unsigned char, i.e. anything above 255 will be lost.
   * @return a byte-array representation  of the GXDR unsigned char.
   */
  public static byte[] javaToGxdrUChar(final int aNumber) {
    byte[] retval = new byte[2];
    // type indicator for unsigned char (1 byte)
    retval[0] = 0x1;
    retval[1] = (byte) aNumber;
    return retval;
  }
  
  /**
   * Converts a java long integer into a byte[] representation of a
   * 4 byte ubik long with no gxdr marker data.
   * Limitation:
   *   the native data types of java however do not allow native long
   *   data types to exceed 8 bytes.
   * @param aNumber the decimal representation of the long.
   * @return a byte-array representation of the 4 bytes long.
   */
  public static byte[] javaToGxdrLongNoMarker(final long aNumber) {
      byte[] retval = new byte[4];
      for (int count = 0, shift = 0; count < 4; count++, shift += 8) {
        retval[count] = (byte) ((0xFF & (aNumber >> shift)));
      }
      return retval;
  }
  
  /**
   * Converts a java short integer into a byte[] representation of a
   * 2 byte ubik short with no gxdr marker data.
   * @param aNumber the decimal representation of the short.
   * @return a byte-array representation of the 2 byte short.
   */
  public static byte[] javaToGxdrShortNoMarker(final short aNumber) {
    byte[] retval = new byte[2];
    for (int count = 0, shift = 0; count < 2; count++, shift += 8) {
      retval[count] = (byte) (0xFF & (aNumber >> shift));
    }
    return retval;
  }

  /**
   * Converts a java unsigned char (byte) into a byte[] representation of
   * a GXDR unsigned char with no gxdr marker data.
   * @param aNumber the decimal representation of the number.
   *        the int will be converted to an unsigned char, i.e. anything above 255 will be lost.
   * @return a byte-array representation  of the GXDR unsigned char.
   */
  public static byte[] javaToGxdrUCharNoMarker(final int aNumber) {
    byte[] retval = new byte[1];
    retval[0] = (byte) aNumber;
    return retval;
  }
  
  /**
   * Prepends the length of the byte array with a compact long-indicator.
   * Compared to the gxdr format no terminating bytes are added.
   * @param aString the String to convert.
   * @param aCharset the charset to be used in generating the byte array.
   * @param aCharSize the number of bytes that correspond to a character.
   *          For 1 byte characters this number is one as each element in the byte array corresponds
   *          to a character. For 2 byte characters it is 2 and for 4 byte it 4 (not used yet).
   * @return the prepended byte array.
   * @throws IOException in case of errors reading the string.
   */
  public static byte[] javaStringToGxdrArray(final String aString,
                                             final Charset aCharset,
                                             final byte aCharSize)
                                             throws IOException {
    // encode the string
    byte[] encodedByteArray = aString.getBytes(aCharset);
    // compress the length
    byte[] size = compressLong(encodedByteArray.length / aCharSize) ;
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    oStream.write(size);
    // write the size indicator
    oStream.write(aCharSize);
    // write the actual string
    oStream.write(encodedByteArray);
    return oStream.toByteArray();
  }

  /**
   * Converts a java string of n characters length to a ubik string with a maximum length of n (max string).
   * @param aString the String to convert to gxdr.
   * @param aCharset the character set of the java string.
   * @param aCharSize the number of bytes that correspond to a character.
   * @return the ubik byte array.
   * @throws IOException in case the operation fails.
   */
  public static byte[] javaStringToGxdrMaxString(final String aString,
                                                 final Charset aCharset,
                                                 final byte aCharSize)
                                                 throws IOException {
    byte[] encodedByteArray = aString.getBytes(aCharset);
    byte[] size = compressLong(encodedByteArray.length / aCharSize) ;
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    oStream.write(size);
    oStream.write(encodedByteArray);
    return oStream.toByteArray();
  }  
  
  /**
   * Instance method. Converts a java long integer into a byte[] representation of a
   * 4 byte ubik long with a gxdr type indicator prepended.
   * Limitation:
   *   the native data types of java however do not allow native long
   *   data types to exceed 8 bytes.
   * @param aNumber the decimal representation of the long.
   * @return a byte-array representation of the 4 bytes long.
   */
  public byte[] instanceJavaToGxdrLong(final long aNumber) {
    return javaToGxdrLong(aNumber);
  }

  /**
   * Instance method. Converts a short java integer into a byte[] representation of a
   * 2 byte ubik short with a GXDR type indicator prepended.
   * @param aNumber the decimal representation of the short.
   * @return a byte-array representation of the 2 byte short.
   */
  public byte[] instanceJavaToGxdrShort(final short aNumber) {
    return javaToGxdrShort(aNumber);
  }
}
