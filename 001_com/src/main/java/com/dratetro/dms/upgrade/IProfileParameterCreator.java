package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;

/**
 * Adds a parameter that a profile lacks, with its default value (see ProfileParameterCreator).
 */
public interface IProfileParameterCreator {
	Profile addMissingProfileParameter(Profile pfile, Parameter parameterDeclaration, String subjobID);
}
