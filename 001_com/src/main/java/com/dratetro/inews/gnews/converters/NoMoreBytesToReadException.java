package com.dratetro.inews.gnews.converters;

import com.dratetro.inews.INewsException;

/**
 * Exception class that is dedicated to denote that no more bytes are left to read from a stream.
 * Limitation:
 *   Not localized. 
 * 
 */
public class NoMoreBytesToReadException extends INewsException {
  
  /**
   * Needed for serialzation.
   */
  private static final long serialVersionUID = -6241118721046202198L;


  /**
   * Constructor.
   * 
   */
  public NoMoreBytesToReadException() {
    super();
  }

  /**
   * Constructor.
   * @param aMessage the message.
   */
  public NoMoreBytesToReadException(final String aMessage) {
    super(aMessage);
  }

  /**
   * Constructor.
   * @param aMessage the message.
   * @param aException the underlying exception.
   */
  public NoMoreBytesToReadException(final String aMessage, final Throwable aException) {
    super(aMessage, aException);
  }

  /**
   * Constructor.
   * @param aException the underlying exception.
   */
  public NoMoreBytesToReadException(final Throwable aException) {
    super(aException);
  }
}
