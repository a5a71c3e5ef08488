package com.dratetro.dms.upgrade;

import java.util.List;

/**
 * Source of stored outcomes for every parameter of every profile.
 */
public interface IResolvedParameterResultReader {
	/**
	 * returns all the profile parameters and their outcomes
	 */
	List<IResolvedParameter> resolvedProfileParameters();	

}
