package com.dratetro.dms.providerlib;

import com.dratetro.dms.workgroup.services.LoggerInterface;

/*
 * a factory for creating IEngine objects
 */
public interface IEngineFactory 
{
	   /**
	    * May throw any exception. The logger passed in becomes the engine's log target.
	    */
	   IEngine CreateEngine(LoggerInterface logger)throws Exception;
}
