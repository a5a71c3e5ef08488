package com.dratetro.dms.upgrade;

/**
 * The default value of a service's parameter (see ValidParameterValues).
 */
public interface IDefaultParameterValue {
	String defaultParameterValue(String serviceName, String parameterName);
}
