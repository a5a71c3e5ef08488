/*
 * Declares native bindings named like the worker calls GenericTranscodeEngine makes, plus version
 * and state-string queries. The class loads no native library itself, so any call needs the
 * library to have been loaded beforehand or the JVM raises UnsatisfiedLinkError.
 */
package com.dratetro.dms.transcodeservice;

public class TranscodeEngine
{
	// These calls are wrappers to native DLL calls
	protected native void InitAPI(String s);
	protected native void InitAPI2(String s,String s2);
	protected native void Destroy();
	protected native int Start();
	protected native int Delete();
	protected native int Stop();
	protected native String GetAPIVersion();
	protected native String GetReleaseVersion();
	protected native int GetState();
	protected native String GetStateString(int s);
	protected native int GetPercentCompleted();
	protected native int SetParam(String paramToSet, String paramValue);
	protected native String GetParam(String str);
	protected native int GetLastError();
	protected native String GetErrorString(int err);

	protected TranscodeEngine()
	{
	}

	/**
	 * Returns a new object on every call; the constructor does no work.
	 */
	public static TranscodeEngine getInstance()
	{
	    return new TranscodeEngine();
	}
}
