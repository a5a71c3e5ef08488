/*
 * Compares a profile's parameters for one subjob with a service's declared parameters and reports
 * each finding through the IResolvedParameterResult callback. A first pass over the declarations
 * inserts missing parameters through the IProfileParameterCreator and reports changed ones. A
 * second pass over the profile's parameters reports those the service no longer declares. Both
 * passes only report, leaving persistence to the callback.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceParameterList;

public class ProfileParametersResolver implements IProfileParametersResolver {
	private IResolvedParameterResult resultCallBack;
	private IProfileParameterCreator parameterCreator;

	public ProfileParametersResolver(IResolvedParameterResult rc,  IProfileParameterCreator pc) {
		resultCallBack = rc;
		parameterCreator = pc;
	}

	/**
	 * Returns the number of inserted plus updated parameters; deletions and unchanged parameters
	 * add nothing. For example, declarations {A, B} against profile parameters {A with a new type,
	 * C} in this subjob report A UPDATED, B INSERTED and C DELETED, and return 2.
	 */
	public int resolveParameters(Profile profile, ParameterList profileParameterList, String subjobID, ServiceParameterList serviceParameterDeclaration)
	{
		// A null list is treated as empty, so with both null nothing is reported and 0 is
		// returned.
		if(profileParameterList == null) profileParameterList = new ParameterList();
		if(serviceParameterDeclaration == null) serviceParameterDeclaration = new ServiceParameterList();

		int totalResolved = 0;
		profile.getName();

		// 1) For parameters in the JobService signature: missing ones are INSERTED into the profile,
		// changed ones are UPDATED.
		totalResolved += compareDeclarationToParameters(profile, profileParameterList, subjobID, serviceParameterDeclaration);
		// 2) For parameters that are in the profile but not in the JobService signature for a given subjob,
		// the parameter is DELETED.
		totalResolved += compareParametersToDeclaration( profile, profileParameterList, subjobID, serviceParameterDeclaration);
		return totalResolved;
	}

	private int compareDeclarationToParameters(Profile profile, ParameterList profileParameterList, String subjobID, ServiceParameterList serviceParameterDeclaration) {
		int totalResolved = 0;
		for (int i = 0; i < serviceParameterDeclaration.size(); i++) {
			Parameter declaration = serviceParameterDeclaration.elementAt(i);
			// The lookup is by name within the given subjob, so the same name under another subjob
			// counts as missing here.
			Parameter p = profileParameterList.GetParameter(declaration.getName(),subjobID);
			if ( p == null) totalResolved += resolveNewParameter(profile, declaration, subjobID);
			else totalResolved += resolveChangedParameter(profile, declaration, p, subjobID);
		}
		return totalResolved; 
	}

	private int compareParametersToDeclaration(Profile profile, ParameterList profileParameterList, String subjobID, ServiceParameterList serviceParameterDeclaration)
	{
		int totalResolved = 0;
		
		// Only parameters of this subjob are checked, and the declaration lookup is by name alone.
		for(int i=0; i < profileParameterList.size() ; i++) {
			Parameter p = profileParameterList.elementAt(i);
			// if the profileSubJobID is different, we don't care about it here
			if (p.getProfileSubJobID().equals(subjobID) && !isUndeclaredParameter(p)) { 
				Parameter declaration = serviceParameterDeclaration.GetParameter(p.getName());
				if (declaration == null) {
					totalResolved += resolveDeletedParameter(profile, p, subjobID);
				}
			}
		}
		return totalResolved;
	}

	/**
	 * Priority, matched case-insensitively, is never reported as deleted, even when the service
	 * does not declare it.
	 */
	private boolean isUndeclaredParameter(Parameter p)
	{
		// These are some parameters that are not part of the signature
		return p.getName().compareToIgnoreCase("Priority") == 0;
	}

	private int resolveNewParameter(Profile profile, Parameter declaration, String subjobID) {
		Profile newProfile = parameterCreator.addMissingProfileParameter(profile, declaration, subjobID);
		// The callback receives the profile copy that holds the new parameter, together with the
		// declaration rather than the created parameter.
		resultCallBack.resolvedParameter(newProfile, declaration, subjobID, IResolvedParameterResult.OutCome.INSERTED);
		return 1;
	}

	/**
	 * Unchanged parameters are still reported, with outcome NONE, so the callback hears about
	 * every declared parameter.
	 */
	private int resolveChangedParameter(Profile profile, Parameter declaration, Parameter p, String subjobID) {
		if(parametersAreDifferent(declaration, p)) {
			resultCallBack.resolvedParameter(profile, p, subjobID, IResolvedParameterResult.OutCome.UPDATED);
			return 1;
		}
		else {
			resultCallBack.resolvedParameter(profile, p, subjobID, IResolvedParameterResult.OutCome.NONE);
			return 0;
		}
	}

	private int resolveDeletedParameter(Profile profile, Parameter p,
			String subjobID) {

		resultCallBack.resolvedParameter(profile, p, subjobID, IResolvedParameterResult.OutCome.DELETED);
		return 0;
	}

	/**
	 * Only the type, compared with equals, and the required flag count; differences in value,
	 * constraints or UI text are ignored.
	 */
	private boolean parametersAreDifferent(Parameter declaration, Parameter p) {
		if(!declaration.getType().equals(p.getType())) {
			return true;
		}
		else if (declaration.getRequired() != p.getRequired()) {
			return true;
		}
		else {
			return false;
		}
	}

}
