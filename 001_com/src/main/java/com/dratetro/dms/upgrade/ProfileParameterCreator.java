/*
 * Produces a copy of a profile that carries one new parameter built from a service's parameter
 * declaration. The parameter takes the declaration's shape, a default value supplied by the
 * IDefaultParameterValue for the service and parameter name, and the given subjob ID. It is
 * appended to the input profile's parameter list, which is then set on the copy.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.utils.Profile;

/**
 * This class adds a Parameter to the profile.
 * The default value of the parameter is obtained and inserted.
 *
 */
public class ProfileParameterCreator implements IProfileParameterCreator {
	IDefaultParameterValue defaultParameterValue;

	/**
	 * Constructor
	 * @param defaultValue an instance of IDefaultParameterValue
	 */
	public ProfileParameterCreator(IDefaultParameterValue defaultValue) {
		defaultParameterValue = defaultValue;
	}

	public Profile addMissingProfileParameter(Profile pfile, Parameter parameterDeclaration, String subjobID) {		
		Profile newProfile = copyOldProfile(pfile);
		ParameterList paramList = pfile.getParameters();

		Parameter newParam = createParameter(parameterDeclaration, pfile.getServiceName(), subjobID); 
		ParameterList newParamList = addParamToParameterList(paramList,newParam);
		newProfile.setParameters(newParamList);

		return newProfile;
	}

	private Parameter createParameter(Parameter parameterDeclaration,
			String serviceName, String subjobID) {
		Parameter newParam = new Parameter();

		newParam.setCanBeArray(parameterDeclaration.getCanBeArray());
		newParam.setConstraints(parameterDeclaration.getConstraints());
		newParam.setName(parameterDeclaration.getName());
		newParam.setRequired(parameterDeclaration.getRequired());
		newParam.setType(parameterDeclaration.getType());
		// Only the value comes from the default lookup; constraints, type, required flag and UI
		// text are taken from the declaration.
		newParam.setValue(defaultParameterValue.defaultParameterValue(serviceName,newParam.getName()));
		newParam.setUIDescription(parameterDeclaration.getUIDescription());
		newParam.setUIName(parameterDeclaration.getUIName());
		newParam.setProfileSubJobID(subjobID);

		return newParam;
	}

	private ParameterList addParamToParameterList(ParameterList listToChange,
			Parameter paramToAdd) {
		// Appends in place to the list obtained from the input profile instead of building a new
		// one.
		listToChange.addElement(paramToAdd);
		return listToChange;

	}

	private Profile copyOldProfile(Profile pfile) {
		Profile newProfile = new Profile();
		if(newProfile != null && pfile != null)
			newProfile.copy(pfile);

		return newProfile;
	} 
}
