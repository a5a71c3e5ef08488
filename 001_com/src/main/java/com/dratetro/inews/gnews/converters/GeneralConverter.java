package com.dratetro.inews.gnews.converters;

public class GeneralConverter {

  /**
   * Converts an integer to its byte representation.
   * @param aValue the value to convert.
   * @return the byte array.
   */
  public static byte[] convertIntToBytes(final int aValue) {
    byte[] retval = new byte[4];
    for (int count = 0, shift = 0; count < 4; count++, shift+=8) {
      retval[count] = (byte) (0xFF & (aValue >> shift));
    }
    return retval;
  }
}
