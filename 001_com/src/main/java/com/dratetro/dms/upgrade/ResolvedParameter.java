/*
 * Holds one parameter's resolution outcome, identified by profile name, parameter name and subjob
 * ID.
 */
package com.dratetro.dms.upgrade;

public class ResolvedParameter implements IResolvedParameter
{		  
		  private String _profileName;
		  private String _parameterName;
		  private String _subjobID;
		  /**
		   * One of the IResolvedParameterResult.OutCome values, fixed at construction.
		   */
		  private IResolvedParameterResult.OutCome _outcome;

    public ResolvedParameter(String profileName, String parameterName, String subjobID, IResolvedParameterResult.OutCome outcome)
    {
        _profileName = profileName;
        _parameterName = parameterName;
        _subjobID = subjobID;
        _outcome = outcome;
    }

    public String getProfileName() { return _profileName; }
    public String getParameterName() { return _parameterName; }
    public String getSubJobID() { return _subjobID; }
    public IResolvedParameterResult.OutCome getOutcome() { return _outcome; }

    /**
     * Only NONE counts as unresolved; INSERTED, UPDATED, DELETED and even a null outcome count as
     * resolved.
     */
    public boolean wasResolved() {
		if (_outcome == IResolvedParameterResult.OutCome.NONE) {
			return false;
		}
		else {
			return true;
		}
    }
    
}
