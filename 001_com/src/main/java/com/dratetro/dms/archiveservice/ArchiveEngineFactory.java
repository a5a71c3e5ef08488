package com.dratetro.dms.archiveservice;

import com.dratetro.dms.archivemgr.ArchiveManagerStandIn;
import com.dratetro.dms.providerlib.GenericEngine;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.workgroup.services.LoggerInterface;

/**
 * Makes the engines of the archive service: a GenericEngine over the archive manager, which
 * reacts to media errors as ArchiveErrorSetting gives.
 */
public class ArchiveEngineFactory implements IEngineFactory
{
    public IEngine CreateEngine(LoggerInterface logger)
    {
        GenericEngine engine = new GenericEngine(logger);
        engine.SetEngine(new ArchiveManagerStandIn(ArchiveManagerStandIn.Operation.ARCHIVE, ArchiveErrorSetting.getInstance()));
        return engine;
    }
}
