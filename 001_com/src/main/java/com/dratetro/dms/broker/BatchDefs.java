/*
 * Names the broker's built-in batch service and registers it with a Broker when needed.
 * InitializeBatchService asks the broker for the service's info. Only when that answer equals
 * errUnknownService does it call InstallBatchService, which adds the service under the
 * broker-internal connection ID. Any other result, whether success or a different error, is passed
 * back unchanged.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ServiceInfo;

/**
 * <p>Description: Definitions for the Batch Service</p>
 */

public class BatchDefs
{
	public static final String svcnameBatch = "com.dratetro.dms.Batch";
	public static final String svcuinameBatch = "Batch Processor";
	public static final String svcuidescBatch = "The batch job processor built into the DMS Broker";
	public static final String svcversBatch = "1.0";
	public static final String svcmfgrBatch = "Example Media Systems Ltd.";
	public static final String paramSubordinateJobID = "SubJobID";
	
	private BatchDefs()
	{
	}

    public static DMSResult InstallBatchService(Broker tofill_broker)
    {
	  	ServiceInfo sinfo = new ServiceInfo();
	    // The ServiceInfo passed in is freshly constructed and nothing is set on it here, so the
	    // UI name, description, version and maker constants are not copied into it by this method.
	    DMSResult res = tofill_broker.AddService(com.dratetro.dms.utils.BrokerInternalConnectionID.BROKER_INTERNAL_ID, 
	    										 com.dratetro.dms.broker.BatchDefs.svcnameBatch,
	    										 sinfo);
	    return res;
    }

    public static DMSResult InitializeBatchService(Broker tofill_broker)
    {
	  	ServiceInfo sinfo = new ServiceInfo();
	    DMSResult res = tofill_broker.GetServiceInfo(null, 
	    										 	 com.dratetro.dms.broker.BatchDefs.svcnameBatch,
	    										 	 sinfo);
		if(res.equals(DMSResult.errUnknownService))
			res = InstallBatchService(tofill_broker);
	
	    return res;
    }
}
