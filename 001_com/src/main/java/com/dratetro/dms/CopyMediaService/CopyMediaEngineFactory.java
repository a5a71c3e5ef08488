package com.dratetro.dms.CopyMediaService;

import com.dratetro.dms.archivemgr.ArchiveManagerStandIn;
import com.dratetro.dms.providerlib.GenericEngine;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.workgroup.services.LoggerInterface;

/**
 * Makes the engines of the copy service: a GenericEngine over the archive manager, which
 * reacts to media errors as CopyMediaErrorSetting gives.
 */
public class CopyMediaEngineFactory implements IEngineFactory
{
    public IEngine CreateEngine(LoggerInterface logger)
    {
        GenericEngine engine = new GenericEngine(logger);
        engine.SetEngine(new ArchiveManagerStandIn(ArchiveManagerStandIn.Operation.COPY, CopyMediaErrorSetting.getInstance()));
        return engine;
    }
}
