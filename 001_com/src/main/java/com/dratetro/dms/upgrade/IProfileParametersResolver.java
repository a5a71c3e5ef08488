package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ServiceParameterList;

/**
 * Reconciles one subjob of a stored profile with its JobService signature. Deleted parameters are
 * reported but not counted in the returned number.
 */
public interface IProfileParametersResolver {
	/**
	 * Resolves the ConfigParameters of a profile against the current signature of its JobService.
	 * There are 4 specific resolution outcomes:
	 * 1) If a signature has parameters which do not exist in the profile, 
	 * the resolution is for the profile will get the default value for that parameter assigned.
	 * 
	 * 2) If the type or the required flag of an existing parameter has changed, the 
	 * parameter is reported as updated.
	 * 
	 * 3) If a parameter exists in the profile but not in the signature, the
	 * parameter is reported as deleted.
	 * 
	 * 4) If no resolution rules apply the parameter remains as it was originally.
	 * 
	 * 
	 * @param profile The profile whose parameters are resolved.
	 * @param profileParameters This is the list of ConfigParameters to resolve.
	 * @param subjobID The subjob of the profile.
	 * @param ServiceParameters This is a collection of Parameter instances for a JobService
	 * @return Number of ConfigParameters that were inserted or updated. 
	 */
	int resolveParameters(Profile profile, ParameterList profileParameters, String subjobID, ServiceParameterList ServiceParameters);

}
