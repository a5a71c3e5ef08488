package com.dratetro.dms.upgrade;

import java.util.Vector;

/**
 * The valid values of a service's parameter (see ValidParameterValues).
 */
public interface IValidParameterValues {
	Vector<String> validParameterValues(String serviceName, String parameterName);
}
