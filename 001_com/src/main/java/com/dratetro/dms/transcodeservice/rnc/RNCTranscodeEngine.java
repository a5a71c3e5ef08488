/*
 * Extends the generic transcode engine so that init also sets the RNC mode parameter to its value.
 * When deferInit is set, init also runs at each job start. One shared instance is kept, created on
 * the first getInstance call, and a failed API initialization ends the process with status 1.
 */
package com.dratetro.dms.transcodeservice.rnc;

import com.dratetro.dms.transcodeservice.GenericTranscodeEngine;
import com.dratetro.dms.transcodeservice.TranscodeEngineWorkerInterface;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;

public class RNCTranscodeEngine extends GenericTranscodeEngine {

	private static final String RNC_MODE_VALUE_PARAM= "SetRNCModeValue";
	private static final String RNC_MODE_PARAM = "SetRNCMode";

	private boolean deferInit = false;
	private static RNCTranscodeEngine instance = null;
	
	
	public RNCTranscodeEngine(LoggerInterface l, TranscodeEngineWorkerInterface tewi, boolean deferInit) {
		super(l, tewi);
		this.deferInit = deferInit;

	}

	@Override
	protected void init() {
		super.init();
		SetParamInterfaceWrapper(RNC_MODE_PARAM,RNC_MODE_VALUE_PARAM );
	}

	@Override
	public void StartJob(JOB j) throws ProviderException{
		// With deferInit true, init is called again before each job is handed to the generic
		// start, so the RNC mode parameter is set anew per job.
		if ( deferInit ) {
			init();
		}
		super.StartJob(j);
	}

	/**
	 * Later calls return the first instance and ignore their arguments, including a different
	 * deferInit.
	 */
	public static RNCTranscodeEngine getInstance(LoggerInterface l,TranscodeEngineWorkerInterface tewi, boolean deferInit) {
		if ( instance == null) {
			instance = new RNCTranscodeEngine(l,tewi,deferInit);
		}
		return instance;
	}

	@Override
	protected void FailedToInitializeAPIAndExit() {
		Log( "Engine CRITICAL ERROR", "initAPI  failed" );
		System.exit( 1 );
	}


}
