package com.dratetro.dms.upgrade;

/**
 * Creates the resolver of the profile upgrade.
 */
public class ProfileParametersResolverFactory {
	public static IProfileParametersResolver createResolver(IResolvedParameterResult result, IProfileParameterCreator creator) {
		return new ProfileParametersResolver(result, creator);
	}
}
