package com.dratetro.utils;

import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.dratetro.dms.utils.DMSResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Contains several methods for launching an application from within the JVM and
 * passing optional command-line args to the launched app.
 */

public class AppLauncher
{
	// Internal
	private static final int 	kUnknown      = 0;
	private static final int 	kMacOS9       = 1;
	private static final int 	kMacOS10      = 2;
	private static final int 	kWin9x        = 3;
	private static final int 	kWinNT        = 4;
	private static final int 	kWin2K        = 5;
	private static final int 	kUnix         = 6;

	/**
	 * Shared by every instance but set only by the constructor, so until one AppLauncher has been
	 * built every launch method treats the platform as non-Mac.
	 */
	private static int s_Platform = kUnknown;

	// Constructors ------------------------------------------/
	/**
	 * The constructor.
	 */

	public AppLauncher()
	{
		String name = System.getProperty( "os.name" );
		// Any os.name containing "Mac" maps to kMacOS9, and Windows names containing "NT" or
		// "2000" map to kWinNT; any other name leaves the previous value unchanged.
		if( name.indexOf( "Mac" ) != -1 ) {
			// Mac
			s_Platform = kMacOS9;
		} else if( name.indexOf("Win") != -1 ) {
			// Windows variants
			if( name.indexOf("NT") != -1) s_Platform = kWinNT;
			else if( name.indexOf("2000") != -1) s_Platform = kWinNT;
			else s_Platform = kWin9x;
		} 
	}

	/**
	 * The path goes at index 0 and the args follow in order, e.g. "/a" with {"-x","y"} gives
	 * {"/a","-x","y"}; null args give a one-element array.
	 */
	private String[] BuildCommandArray(String path, String[] args)
	{
		// First, build an array out of the path and args
		int size = 1;
		if(args != null) size += args.length;
		String[] build = new String[size];
		// The path is first...
		build[0] = path;
		if(args != null) {
			for(int i = 0; i < args.length; i++) {
				build[i + 1] = args[i];
			}
		}
		return build;
	}
	
	public DMSResult LaunchPath(String path)
	{
		return LaunchPath(path, null);
	}

	public DMSResult LaunchPath(String path, String[] args)
	{
		DMSResult res = DMSResult.errNone;
		// build a command out of the path and the arguments
		String cmd[] = BuildCommandArray(path, args);
		// pass to the Runtime for execution
		try {
			// The array form passes each element as its own argument, so spaces inside the path
			// are not split; the call does not wait for the process to finish.
			Runtime.getRuntime().exec(cmd);
		} catch(IOException ioe) {
			// could not execute!
			res = DMSResult.errUnknown;
		}
		return res;
	}

	public DMSResult LaunchCreator(String creator)
	{
		return LaunchCreator(creator, null);
	}

	public DMSResult LaunchCreator(String creator, String[] args)
	{
		// Easiest for Mac. Windows don't do this...
		DMSResult res = DMSResult.errNone;
		// Every other platform, including kUnknown, gets errUnknown.
		if(s_Platform == kMacOS9 || s_Platform == kMacOS10) {
			// macos9 or macos10 - we can do this
			if(creator.length() == 4) {
				// creator 4 bytes
				if(MRJApplicationUtils.isMRJToolkitAvailable()) {
					try {
						File f = MRJFileUtils.findApplication(new MRJOSType(creator));
						res = LaunchPath(f.toString(), args);
					} catch(FileNotFoundException fnfe) {
						// Yikes!
						res = DMSResult.errUnknown;
					}
				} else {
					// we can't
					res = DMSResult.errUnknown;
				}
			} else {
				// invalid creator values
				res = DMSResult.errUnknown;
			}
		} else {
			// windoze
			res = DMSResult.errUnknown;
		}
		return res;
	}

	public DMSResult LaunchBest(String path, String creator)
	{
		return LaunchBest(path, creator, null);
	}

	public DMSResult LaunchBest(String path, String creator, String[] args)
	{
		// If the creator is valid on a Mac, use it, otherwise use the path
		DMSResult res = DMSResult.errUnknown;
		// On a Mac a non-null creator wins, and if that launch fails the path is not tried. With
		// both null the result is errUnknown.
		if(creator != null && (s_Platform == kMacOS9 || s_Platform == kMacOS10)) {
			// this is an app we can try to launch via mac os. Use the creator
			res = LaunchCreator(creator, args);
		} else if(path != null) {
			// windoze case here!
			res = LaunchPath(path, args);
		}
		return res;
	}
	
}
