package com.dratetro.dms.upgrade;

/**
 * Creates the parameter creator of the profile upgrade.
 */
public class ProfileParameterCreatorFactory {
	public static IProfileParameterCreator createParameterCreator(IDefaultParameterValue defaultValue) {
		return new ProfileParameterCreator(defaultValue);
	}
}
