package com.dratetro.dms.restoreservice;

import com.dratetro.dms.archivemgr.ArchiveManagerStandIn;
import com.dratetro.dms.providerlib.GenericEngine;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.workgroup.services.LoggerInterface;

/**
 * Makes the engines of the restore service: a GenericEngine over the archive manager, which
 * reacts to media errors as RestoreErrorSetting gives.
 */
public class RestoreEngineFactory implements IEngineFactory
{
    public IEngine CreateEngine(LoggerInterface logger)
    {
        GenericEngine engine = new GenericEngine(logger);
        engine.SetEngine(new ArchiveManagerStandIn(ArchiveManagerStandIn.Operation.RESTORE, RestoreErrorSetting.getInstance()));
        return engine;
    }
}
