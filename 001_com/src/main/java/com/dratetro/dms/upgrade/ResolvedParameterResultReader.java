package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

import java.util.List;
import java.util.Vector;

/**
 * Reads the resolution outcomes of the profile parameters of all services.
 *
 */
public class ResolvedParameterResultReader implements IResolvedParameterResultReader  {

	/**
	 * Builds the outcome list by reading every profile of every service through the broker.
	 */
	private BrokerProxy mBroker;
	private ConnectionID mConnectionID;
	private ServiceList mServiceList = null;
	private Vector<ServiceInfo> mServices = null;

	/**
	 * Just pass in the DMSServer's BrokerProxy and ConnectionID
	 */
	public ResolvedParameterResultReader(BrokerProxy broker, ConnectionID connectionID) {
		mConnectionID = connectionID;
		mBroker = broker;
	}

	/**
	 * read all the profiles from the DB
	 */
	public List<IResolvedParameter> resolvedProfileParameters() {
		Vector<IResolvedParameter> result = new Vector<IResolvedParameter>();
		// Makes one broker call per service. The result holds one entry per parameter, including
		// those whose outcome is NONE.
		addServicesProfilesResolvedParameters(loadServiceList(), result);
		return result;
	}

	private void addServicesProfilesResolvedParameters(Vector<ServiceInfo> serviceList, Vector<IResolvedParameter> result) {
		for (ServiceInfo info : serviceList) {
			String serviceName = info.getName();
			Vector<Profile> profiles = new Vector<Profile>();
			// The broker fills the supplied vector with the service's profiles.
			mBroker.ListProfilesInfo(mConnectionID, serviceName, profiles);
			addServiceProfilesResolvedParameters(serviceName, profiles, result);
		}
	}

	/**
	 * add the parameters of all the profiles of a service
	 */
	private void addServiceProfilesResolvedParameters(String serviceName, Vector<Profile> profiles, Vector<IResolvedParameter> result) {
		for (Profile p : profiles) {
			ParameterList parameters = p.getParameters();
			addProfileResolvedParameters(p.getName(), parameters, result);
		}
	}

	/**
	 * add the parameters of a profile with their outcomes
	 */
	public void addProfileResolvedParameters(String profileName, ParameterList parameters, Vector<IResolvedParameter> result) {
		// walk the list of parameters for the profile and read the outcome.
		for(int i=0; i < parameters.size() ; i++) {

			Parameter parameter = parameters.elementAt(i);
			// Stored ordinals that match no OutCome become NONE.
			int p = parameter.getOutcome();
			IResolvedParameterResult.OutCome outcome = IResolvedParameterResult.OutCome.toOutCome(p);
			result.add(new ResolvedParameter(profileName, parameter.getName(), parameter.getProfileSubJobID(), outcome));
		}
	}

	/**
	 * The service list is fetched once per reader and cached. Callers must not modify the returned
	 * vector.
	 */
	private synchronized Vector<ServiceInfo> loadServiceList()
	{
		if(mServiceList == null) {
			mServiceList = new ServiceList();
			mServiceList.SetProxy(mBroker);
			mServiceList.SetCID(mConnectionID);
			mServices = mServiceList.GetServiceList();
		}

		return mServices;
	}

}
