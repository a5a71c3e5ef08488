package com.dratetro.dms.upgrade;

/**
 * The stored outcome of one parameter of one subjob of a profile (see ResolvedParameter).
 */
public interface IResolvedParameter {
	String getProfileName();
	String getParameterName();
	String getSubJobID();
	IResolvedParameterResult.OutCome getOutcome();
	boolean wasResolved();
}
