/*
 * An external service that checks that a configured list of other services is running.
 * setProperties reads the list once from SERVICE.DEPENDENCYSERVICES, split on semicolons. Each
 * getStatus call asks ServicesMgr to start any of these services that is not up. It reports DONE,
 * or ERROR with the exception message. doRun does no work.
 */
package com.dratetro.dmfengine.services;

import com.dratetro.dmfengine.services.mediaservice.DefaultServiceJobInfo;
import com.dratetro.dmfengine.services.mediaservice.IMediaService;
import com.dratetro.dmfengine.services.mediaservice.IMediaServiceJobInfo;
import com.dratetro.dmfengine.util.ServicesMgr;
import com.dratetro.dmfservice.IServiceProperties;

public class DependencyServices extends ExternalService {

    /**
     * Static, so the first setProperties call that finds it null fills it, and all instances share
     * that list from then on.
     */
    private static String[] services = null;  //!< list of services to check

    //!< default constructor
    public DependencyServices() {
    }

    @Override
    public void doRun(IMediaServiceJobInfo jobInfo) throws IllegalStateException {
        // nothing to do.
    }

    @Override
    public IMediaServiceJobInfo getStatus() {
        IMediaServiceJobInfo result = new DefaultServiceJobInfo();  //!< will return an empty one till there is something to report
        if (services != null && services.length > 0) {
            try {
                ServicesMgr.startService(services, ServicesMgr.ControlCode.StartIfNotUp, 10000L);

            } catch (Exception e) {
                result.setValue(IMediaServiceJobInfo.JOB_DETAILS, e.getMessage());
                result.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.ERROR);
                return result;
            }

        }
        result.setValue(IMediaServiceJobInfo.JOB_STATUS, IMediaService.STATUS.DONE);
        return result;
    }

    @Override
    public void setProperties(IServiceProperties prop) {
        if (services == null) {
            String servicesString = ((prop == null) ? "" : prop.getProperty("SERVICE.DEPENDENCYSERVICES", ""));
            s_logger.info("DependencyServicesChecker servicesString = " + servicesString);
            // An empty setting gives an empty array, so getStatus reports DONE without calling
            // ServicesMgr.
            services = (servicesString.length() == 0) ? new String[0] : servicesString.split(";");
            s_logger.info("DependencyServicesChecker services length = " + services.length);
        }
    }

    @Override
    public IExternalService newInstance(String key) throws IllegalArgumentException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
