/*
 * Defines the operations a concrete processing engine exposes to GenericEngine: parameter get and
 * set, job lifecycle control, progress and state queries, and error reporting. Start, Stop, Delete
 * and similar calls return int codes from the constants below, where NO_ERROR means success.
 */
package com.dratetro.dms.providerlib;

public interface IDMSProviderEngine 
{
	/**
	 * GetState may return the negative ENGINE_ERROR or ENGINE_WARNING as well as a job state;
	 * GenericEngine checks those before JOB_COMPLETE.
	 */
	static int NO_ERROR					=  0;
	static int ENGINE_ERROR				= -1;
	static int ENGINE_WARNING			= -2;
	
	static int JOB_PROCESSING			= 1;
	static int JOB_COMPLETE				= 2;
	static int JOB_STOPPED				= 4;
	static int JOB_DOESNOTEXIST			= 5;
	static int JOB_FAILED				= 6;
	static int JOB_PAUSED				= 7;
	
	static int PARAMETER_INVALID		= 20;
	static int PARAMETER_MISSING		= 21;
	static int PARAMTER_DOESNOTEXIST	= 22;
	static int METHOD_NOT_IMPLEMENTED	= 40;
	static int ENGINE_NOT_INITIALIZED	= 100;
	static int ENGINE_INITIALIZING		=101;
	static int ENGINE_INITIALIZE_COMPLETE=102;
	static int ENGINE_INITIALIZE_FAILED	=103;
	
	String GetAPIVersion(); // Returns api version if supported, else null
	String GetReleaseVersion(); // Returns API release version

	int InitAPI();
	int Destroy();
	
	int SetParam(String param, String value);
	String GetParam(String param);


	int Start();
	int Stop();
	int Delete();
	int Pause();  // call resume to reactivate
	int Resume();

	int GetState();
	void SetState(int i);
	String GetStateString(int i);			

	int GetPercentCompleted();
	void SetPercentCompleted(int i);


	int GetLastError();
	String GetErrorString(int i);

}
