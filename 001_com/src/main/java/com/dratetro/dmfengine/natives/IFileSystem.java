/*
 * Declares exclusive-lock checks for a single path or a list of paths, each returning a String,
 * alongside three status string constants.
 */
package com.dratetro.dmfengine.natives;

import java.util.List;

/**
 * JNI library to check system files state
 *
 */
public interface IFileSystem {
	
	public static final String ACCESS_DENIED = "access denied";	
	public static final String IN_USE = "in use";
	public static final String ACCESS_GRANTED = "access granted";
	

	String canGetExclusiveLock(String filePath);
	String canGetExclusiveLock(List<String> filePaths);
}
