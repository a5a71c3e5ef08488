/*
 * Adapts the shared Broker base into a singleton for an editor transcode mode, whose constructor
 * passes true to the base. The base class calls its hooks. Only the transcode and batch service
 * names are accepted, and the provider name is dropped from provider lookups. The class also
 * supplies the result reported when a provider already exists, and exits the process when the
 * database cannot be reached.
 */
package com.dratetro.dms.broker.bg;

import com.dratetro.dms.broker.Broker;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.ProviderInfo;

import java.util.logging.Logger;

public class AvidEditorBroker extends Broker
{

    private static AvidEditorBroker theInstance = null;
    private static final Logger s_logger = Logger.getLogger(AvidEditorBroker.class.getPackage().getName());
    private AvidEditorBroker()
    {
        super(true);
    }

    public static AvidEditorBroker getInstance() {
        if (theInstance == null) {
            theInstance = new AvidEditorBroker();
        }
        return theInstance;
    } // getInstance

    protected boolean CheckIfServiceIsValid( String serviceName )
    {
        boolean result = false;
        // The match ignores case; a null serviceName throws NullPointerException.
        if ( serviceName.equalsIgnoreCase("com.dratetro.dms.transcodeservice")
                || serviceName.equalsIgnoreCase("com.dratetro.dms.Batch"))
        {
            result = true;
        }
        return result;
    }

    // the provider name is ignored on lookup
    @Override
    protected int LookUpProvider2( String serviceName, String providerName, ProviderInfo providerinfo )
    {
        // Passing null in place of providerName means every lookup for a service resolves the same
        // way, whatever provider the caller names.
        return super.LookUpProvider2(serviceName, null, providerinfo);
    }

    protected DMSResult returnProviderExist()
    	{
    		return new DMSResult("Only one provider is supported for Avid Editor Transcode Mode");
    	}

    	protected void FailToConnectToDBAndExit()
    	{
    		// Exit status 1 marks an abnormal end, unlike the status-0 exits in the license check.
    		s_logger.severe("Database could not be contacted. Please check your DB configuration and restart Media Services Engine.");

    		//go ahead and Die.
    		System.exit(1);

    	}
}
