package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * Wraps an egroup element. Its behaviour comes from PermissionGroup.
 */
public class EditorialGroup extends PermissionGroup {

	static final String EGROUP_ELEMENT = "egroup";

	protected EditorialGroup() {
		// Do nothing.  Subclasses will call the constructorBody themselves
		// when appropriate.  This goes for both public and package private
		// subclasses.
	}
	
	EditorialGroup(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return EGROUP_ELEMENT;
	}

}
