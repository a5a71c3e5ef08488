package com.dratetro.inews.gnews.converters;

import com.dratetro.inews.INewsException;

/**
 * Exception class that is dedicated to denote errors with incorrectly formatted byte arrays.
 * Limitation:
 *   Not localized. 
 * 
 */
public class InvalidByteFormatException extends INewsException {
  
  /**
   * Needed for serialzation.
   */
  private static final long serialVersionUID = -5289383306263336130L;


  /**
   * Constructor.
   * 
   */
  public InvalidByteFormatException() {
    super();
  }

  /**
   * Constructor.
   * @param aMessage the message.
   */
  public InvalidByteFormatException(final String aMessage) {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage the message.
   * @param aException the underlying exception.
   */
  public InvalidByteFormatException(final String aMessage, final Throwable aException) {
    super(aMessage, aException);
  }

  /**
   * Constructor.
   * @param aException the underlying exception.
   */
  public InvalidByteFormatException(final Throwable aException) {
    super(aException);
  }
}
