package com.dratetro.dms.upgrade;

/**
 * Creates the lookup of the outcomes stored by the profile upgrade.
 */
public class ResolvedParameterLookupFactory {
	public static IResolvedParameterLookup createResolvedParameterLookup(IResolvedParameterResultReader reader) {
		return new ResolvedParameterLookup(reader);
	}
}
