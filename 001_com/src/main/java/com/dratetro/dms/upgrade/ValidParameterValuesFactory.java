package com.dratetro.dms.upgrade;

/**
 * Creates the default-value source of the profile upgrade.
 */
public class ValidParameterValuesFactory {
	public static IDefaultParameterValue createDefaultParameterValue() {
		return new ValidParameterValues();
	}
}
