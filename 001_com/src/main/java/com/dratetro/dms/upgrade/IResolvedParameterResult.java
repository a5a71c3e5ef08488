package com.dratetro.dms.upgrade;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;

/**
 * Implementers of this interface will be notified if a parameter is resolved and presumably 
 * persist the change.
 *
 */
public interface IResolvedParameterResult {	  
	
    /**
     * Outcomes are stored by ordinal, so existing constants must keep their order and new ones
     * must go at the end.
     */
    public enum OutCome {
    	NONE("NONE"),
    	INSERTED("INSERTED"),
    	UPDATED("UPDATED"),
    	DELETED("DELETED"),
    	;
    	private String name;

		private OutCome(String name) {
			this.name = name;
		}    	
		/**
		 * Returns the constant name, not the name field.
		 */
		@Override public String toString() { return name(); }
	    /**
	     * maps a stored ordinal back to its outcome
	     */
	    public static OutCome toOutCome(int i) {
	    	// An unknown ordinal maps to NONE, which is read as not resolved.
	    	for (OutCome o : OutCome.values()) {
	    		if (o.ordinal() == i) return o;
	    	}
	    	// not resolved
	    	return OutCome.NONE;
	    }
    }

    void resolvedParameter(Profile pfile, Parameter resolvedParam, String subjobID, OutCome outcome);    
}
