package com.dratetro.dms.upgrade;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker_interface.ServiceList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceInfo;

import java.util.Vector;

/**
 * Persists each outcome by writing the whole profile back through the broker.
 */
public class ResolvedParameterResultWriter implements IResolvedParameterResult {

	private BrokerProxy mBroker;
	private ConnectionID mConnectionID;
	private ServiceList mServiceList = null;
	private Vector<ServiceInfo> mServices = null;

	/**
	 * Lets a subclass override updateProfile without a broker.
	 */
	protected ResolvedParameterResultWriter() {
	}

	public ResolvedParameterResultWriter(BrokerProxy broker, ConnectionID connectionID) {
		mConnectionID = connectionID;
		mBroker = broker;
	}

	/**
	 * something that can be stubbed...
	 */
	protected DMSResult updateProfile(String serviceName, Profile newProfile) {
		// The profile is matched by its name within the given service.
		return mBroker.UpdateProfile(mConnectionID, serviceName, newProfile.getName(), newProfile);
	}

	/**
	 * persist the resolved parameter
	 */
	public void resolvedParameter(Profile pfile, Parameter resolvedParam, String subjobID, IResolvedParameterResult.OutCome outcome) {
		String serviceName = pfile.getServiceName();
		// update the parameter list
		ParameterList newPList = null;
		ParameterList paramList = pfile.getParameters();
		String paramName = resolvedParam.getName();
		// The parameter must already exist in pfile's list for this subjob. For INSERTED this
		// means the profile passed in must be the one that already holds the new parameter.
		Parameter updatedParam = paramList.GetParameter(paramName, subjobID);
		// A deleted parameter with several values went with its first value's deletion.
		if (updatedParam == null && outcome == IResolvedParameterResult.OutCome.DELETED)
			return;
		// update the outcome
		updatedParam.setOutcome(outcome.ordinal());
		// do the update
		newPList = updateParameterList(paramList, updatedParam, subjobID, outcome);
		// update the profile
		Profile newProfile = copyOldProfile(pfile);
		// updateParameterList edits and returns the same list it was given.
		newProfile.setParameters(newPList);
		// write it in the DB
		updateProfile(serviceName, newProfile);
	}

	/**
	 * update the parameter in the parameters list
	 */
	private ParameterList updateParameterList(ParameterList ListToChange,
			Parameter ParamToChange, String subjobID, IResolvedParameterResult.OutCome outcome) {
		// for a deleted parameter remove it from the parameter list
		if(outcome.equals(IResolvedParameterResult.OutCome.DELETED)){
			removeFromParameterList(ListToChange,ParamToChange, subjobID);
		}
		// for any other parameter just update its values in the parameter list
		else {
			for(int i=0; i < ListToChange.size() ; i++) {
				Parameter parameter = ListToChange.elementAt(i);
				if(parameter.getName().equals(ParamToChange.getName()) && 
						parameter.getProfileSubJobID().equals(subjobID)) {
					// Every entry with this name and subjob is replaced.
					ListToChange.setElementAt(ParamToChange, i);
				}
			}
		}
		return ListToChange;
	}

	private void removeFromParameterList(ParameterList ListToChange, Parameter ParamToRemove, String subjobID ) {
		for(int i=0; i < ListToChange.size() ; i++) {
			Parameter parameter = ListToChange.elementAt(i);
			if(parameter.getName().equals(ParamToRemove.getName()) && 
					parameter.getProfileSubJobID().equals(subjobID)) {
				ListToChange.removeElementAt(i);
				i--;
			}
		}
	}

	private Profile copyOldProfile(Profile pfile) {
		Profile newProfile = new Profile();
		if(newProfile != null && pfile != null)
			newProfile.copy(pfile);

		return newProfile;
	}
}
