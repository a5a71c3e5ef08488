/*
 * Answers resolution questions by scanning, in order, the outcome list from the reader. That list
 * is fetched on first use and kept, so later changes are not seen.
 */
package com.dratetro.dms.upgrade;

import java.util.List;

/**
 * @see IResolvedParameterLookup
 *
 */
public class ResolvedParameterLookup implements IResolvedParameterLookup {
	private IResolvedParameterResultReader _reader = null;
	private List<IResolvedParameter> _parameters = null;

	ResolvedParameterLookup(IResolvedParameterResultReader reader) {
		_reader = reader;
	}

	/**
	 * Entries with outcome NONE are skipped, and names must match exactly, case included.
	 */
	public boolean profileHasResolvedParameters(String profileName) {
		for (IResolvedParameter p : getParameters()) {
			if (p.wasResolved()) {
				if (p.getProfileName().compareTo(profileName) == 0) return true;
			}
		}
		// doesnt exist
		return false;
	}

	public boolean profileParameterWasResolved(String profileName, String parameterName, String subjobID) {
		for (IResolvedParameter p : getParameters()) {
			if (p.wasResolved()) {
				if (p.getProfileName().compareTo(profileName) == 0) {
					if (p.getParameterName().compareTo(parameterName) == 0) {
						if (p.getSubJobID().compareTo(subjobID) == 0) {
							return true;
						}
					}
				}
			}
		}
		// doesnt exist
		return false;
	}

	/**
	 * Synchronized so that concurrent first calls fetch the list only once.
	 */
	private synchronized List<IResolvedParameter> getParameters() {
		if (_parameters == null) {
			_parameters = _reader.resolvedProfileParameters();
		}
		return _parameters;
	}
}
