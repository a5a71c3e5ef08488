/*
 * Answers whether a profile, or one of its parameters in a subjob, was resolved.
 */
package com.dratetro.dms.upgrade;

public interface IResolvedParameterLookup {

	boolean profileHasResolvedParameters(String profileName);
	boolean profileParameterWasResolved(String profileName, String parameterName, String subjobID);
}
