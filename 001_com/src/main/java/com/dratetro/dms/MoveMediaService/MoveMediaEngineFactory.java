package com.dratetro.dms.MoveMediaService;

import com.dratetro.dms.archivemgr.ArchiveManagerStandIn;
import com.dratetro.dms.providerlib.GenericEngine;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.workgroup.services.LoggerInterface;

/**
 * Makes the engines of the move service: a GenericEngine over the archive manager, which
 * reacts to media errors as MoveMediaErrorSetting gives.
 */
public class MoveMediaEngineFactory implements IEngineFactory
{
    public IEngine CreateEngine(LoggerInterface logger)
    {
        GenericEngine engine = new GenericEngine(logger);
        engine.SetEngine(new ArchiveManagerStandIn(ArchiveManagerStandIn.Operation.MOVE, MoveMediaErrorSetting.getInstance()));
        return engine;
    }
}
