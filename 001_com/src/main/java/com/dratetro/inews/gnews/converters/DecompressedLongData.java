package com.dratetro.inews.gnews.converters;

/**
 * Simple class that wraps a decompressed long.
 * The class contains the long integer value as well as the number
 * of bytes read from the stream to derive the long value.
 * 
 */
public class DecompressedLongData {

  /**
   * Long value.
   */
  long mLong = 0;

  /**
   * Bytes read.
   */
  int mBytesRead = 0;

  /**
   * Constructor.
   * @param aLong the long value of the decompressed data.
   * @param aBytesRead the number of bytes read from the input stream.
   */
  protected DecompressedLongData(final long aLong, final int aBytesRead) {
    mLong = aLong;
    mBytesRead = aBytesRead;
  }

  /**
   * Get the long integer value of the object.
   * @return the long value.
   */
  public long getLongValue() {
    return mLong;
  }

  /**
   * Get the nnumber of bytes read from stream to derive the object's long value.
   * @return the number of bytes read.
   */
  public int getNumberOfBytesRead() {
    return mBytesRead;
  }
}
