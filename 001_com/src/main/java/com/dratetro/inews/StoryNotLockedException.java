package com.dratetro.inews;

/**
 * This indicates that an attempt to modify or save data was
 * received when the story was not locked.
 */
public class StoryNotLockedException extends INewsException {

	private static final long serialVersionUID = -3285203099504382413L;

	public StoryNotLockedException(String message) {
		super(message);
	}

	public StoryNotLockedException(String message, Throwable cause) {
		super(message, cause);
	}

	public StoryNotLockedException(Throwable cause) {
		super(cause);
	}

}
