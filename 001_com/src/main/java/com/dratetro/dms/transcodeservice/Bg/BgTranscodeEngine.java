/*
 * Subclasses the generic transcode engine without changing init or job start. It keeps one shared
 * instance, created on the first getInstance call. When API initialization fails, it ends the
 * process with exit status 1.
 */
package com.dratetro.dms.transcodeservice.Bg;

import com.dratetro.dms.transcodeservice.GenericTranscodeEngine;
import com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;

public class BgTranscodeEngine extends GenericTranscodeEngine {

	private static BgTranscodeEngine instance = null;

	public BgTranscodeEngine(LoggerInterface l, TranscodeEngineWorkerInterface tewi) {
		super(l,tewi);

	}

	protected void init() {
		super.init();
		
	}


	
	
	public void StartJob(JOB j) throws ProviderException{

		super.StartJob(j);

	}
		

	/**
	 * Later calls return the first instance and ignore their logger and worker arguments.
	 */
	public static BgTranscodeEngine getInstance(LoggerInterface l,TranscodeEngineWorkerInterface tewi) {
		if ( instance == null) {
			instance = new BgTranscodeEngine(l,tewi);
		}
		return instance;
	}
	
	/**
	 * Ends the whole JVM with status 1, which also runs any registered shutdown hooks.
	 */
	protected void FailedToInitializeAPIAndExit() {
		Log( "Engine CRITICAL ERROR", "initAPI  failed" );
		System.exit( 1 );
	}

}
