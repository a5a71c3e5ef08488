package com.dratetro.ummd;

/**
 * Thrown when sharing a local path is denied.
 */
public class ShareLocalPathDeniedException extends
		IllegalArgumentException {

	/**
	 * Unchecked, so callers are not forced to catch it. Keep this fixed value so that serialized
	 * instances stay compatible.
	 */
	private static final long serialVersionUID = -5194149527155834778L;

	public ShareLocalPathDeniedException(String msg) {
		super(msg);
	}

}
