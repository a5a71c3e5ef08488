package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceParameterList;

import java.util.Vector;

/**
 * Resolves profile settings against the parameters of an upgraded service.
 */
public abstract class ServiceUpgrader {

    protected ServiceUpgrader() {
    }

    protected abstract IResolvedParameterResult getResolvedParameterResult();
    protected abstract void getServiceParameterList(ServiceParameterList baseParamList);

    /**
     * Strategy or Template method
     * 
     * Resolve all of profile settings implied with new parameters of updated service
     * by invoking and delegating to Strategy
     */
    public abstract void resolveProfiles();
    /**
     * Returns the sum of the resolver results over the profile's subjobs, or 0 when there are
     * none.
     */
    protected int doResolve(Profile p, IProfileParametersResolver resolver) {
        int resolutions = 0;
        Vector<ParameterList> subjobParams = p.buildSubJobs();
        for (ParameterList oldParamList :  subjobParams) {
            
            // An empty parameter list falls back to subjob "0".
            String subjobID = "0";
            if( oldParamList.size() > 0 )
                subjobID = oldParamList.elementAt(0).getProfileSubJobID();
            
            // The service list is fetched anew for each subjob, so each resolver call gets its own
            // list with the implicit parameters already removed.
            ServiceParameterList baseParamList = new ServiceParameterList();
            getServiceParameterList(baseParamList);
            
            removeImplicitParameters(baseParamList);
            // resolve & call specific implementation of behavior
            resolutions += resolver.resolveParameters(p, oldParamList, subjobID, baseParamList);
        }
        return resolutions;
    }

    /**
     * Remove implicit parameters mobid, mmCredentials and mob, if they exist
     */
    private void removeImplicitParameters(ServiceParameterList parameterList)
    {
        for (int k = 0; k < parameterList.size(); ++k )
        {
            Parameter p = parameterList.elementAt(k);
            // Names are matched without regard to case.
            if (( p.getName().compareToIgnoreCase("mobid") == 0 ) ||
                ( p.getName().compareToIgnoreCase("mmCredentials") == 0 ) ||
                ( p.getName().compareToIgnoreCase("mob") == 0 ) )
            {
                parameterList.remove(k);
                // Step back so the element that shifted into index k is checked as well.
                k--;
            }
        }
    }

    protected abstract void getProfileList(Vector<Profile> pList);
}
