package com.sun.jini.reggie;

/**
 * Checked exception, so callers must catch or declare it; the constructors taking a cause keep the
 * underlying failure available through getCause().
 */
public class AvidRegistrarException extends Exception {
	
	/**
	 * Constructs a new AvidRegistrarException with null as its detail message.
	 */
	public AvidRegistrarException() {
		super();
	}

	/**
	 * Constructs a new AvidRegistrarException with the specified detail message.
	 * 
	 * @param message The specific detail message
	 */
	public AvidRegistrarException(String message) {
		super(message);
	}

	/**
	 * Constructs a new AvidRegistrarException with the specified cause.
	 * 
	 * @param cause The specified cause 
	 */
	public AvidRegistrarException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new AvidRegistrarException with the specified detail message and cause.
	 * 
	 * @param message The specified detail message
	 * @param cause The specified cause
	 */
	public AvidRegistrarException(String message, Throwable cause) {
		super(message, cause);
	}

}
