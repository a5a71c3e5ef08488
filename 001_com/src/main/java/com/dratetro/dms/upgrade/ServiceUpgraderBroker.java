/*
 * Runs the same profile resolution as the proxy-based upgrader, but reads profiles and service
 * parameters through the given profile and service interfaces under the broker's internal
 * connection ID, for the service named at construction. resolveProfiles builds the resolver chain,
 * lists the profiles and passes each one to the inherited doResolve, with no progress display and
 * no counting of results.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.IProfiles;
import com.dratetro.dms.broker.IServices;
import com.dratetro.dms.utils.BrokerInternalConnectionID;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceParameterList;

import java.util.Vector;

public class ServiceUpgraderBroker extends ServiceUpgrader {
    IProfiles profiles;
    IServices services;
    String serviceName;

    public ServiceUpgraderBroker(IProfiles b, IServices s, String serviceName ) {
        profiles = b;
        services = s;
        this.serviceName = serviceName;
    }

    @Override
    protected IResolvedParameterResult getResolvedParameterResult() {
        // Results are written through the same profile interface that is used for listing.
        return ResolvedParameterResultWriterFactory.createResolvedParameterResultWriter(profiles);
    }

    @Override
    protected void getServiceParameterList(ServiceParameterList baseParamList) {
        services.GetServiceInputParameterList(BrokerInternalConnectionID.BROKER_INTERNAL_ID, serviceName.trim(), baseParamList);
    }

    @Override
    protected void getProfileList(Vector<Profile> pList) {
        profiles.ListProfilesInfo(BrokerInternalConnectionID.BROKER_INTERNAL_ID, serviceName.trim(), pList);
    }

    @Override
    public void resolveProfiles() {
        IResolvedParameterResult resolutionLogger = getResolvedParameterResult();
        IDefaultParameterValue defaultParameterValue = ValidParameterValuesFactory.createDefaultParameterValue();
        IProfileParameterCreator newParamAdder = ProfileParameterCreatorFactory.createParameterCreator(defaultParameterValue);
        IProfileParametersResolver resolver = ProfileParametersResolverFactory.createResolver(resolutionLogger, newParamAdder);
        Vector<Profile> profiles = new Vector<Profile>(); 
        getProfileList(profiles);
        String profileName = "";
        try {
            for (Profile p : profiles) {
                profileName = p.getName();
                // The returned count is ignored; the first exception ends the loop and is rethrown
                // wrapped with the failing profile's name.
                doResolve(p, resolver);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Error in resolving profile:" + profileName, ex);
        }
    }
}
