/*
 * Identifies a story as raw bytes, as passed to the session's story lookup.
 */
package com.dratetro.inews;

public interface Locator {
	
	public byte[] getBytes();
}
