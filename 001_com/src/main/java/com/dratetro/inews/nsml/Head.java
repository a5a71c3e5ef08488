package com.dratetro.inews.nsml;

import java.util.Comparator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An object representation of the top level &lt;head&gt; tag in the NSML document.  There must be one
 * &lt;head&gt; element for each given NSML document.  As such, there is a one to one mapping between Head
 * objects and NSML Document objects.
 */
public class Head extends AbstractNSMLElement {
	/**
	 * Always "head", independent of the wrapped DOM node.
	 */
	public String getNodeName() {
		return HEAD_ELEMENT;
	}
	
	static final String HEAD_ELEMENT = "head";

	protected Head(){}

	/**
	 * Creates a new Head from the given DOM element.
	 * @param aNode	A valid NSML head element. 
	 */
	Head(Node aNode) {
		constructorBody(aNode);
	}

	/**
	 * Returns the Meta child element of this Head node.
	 * @see Meta
	 * @return A <code>Meta</code> object encapsulating the child &lt;meta&gt; element.  If a Meta object
	 * does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public Meta getMeta() {
		Meta retval = null;
		
		// An existing <meta> child is reused. Otherwise one is created, and null is returned only
		// when no DOM node is bound.
		Node retvalNode = getFirstChildNodeByName("meta");
		if(retvalNode != null)
			retval = new Meta(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			// A head that already has children gets the new element inserted by HeadNodeComparator
			// rank, so schema order is kept. An empty head just appends it.
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new Meta(insertChild("meta", new HeadNodeComparator()));
			else
				retval = new Meta(appendNewElement("meta"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the ReadGroup child element of this Head node.
	 * @see ReadGroup
	 * @return A <code>ReadGroup</code> object encapsulating the child &lt;rgroup&gt; element.  If a ReadGroup
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public ReadGroup getReadGroup() {
		ReadGroup retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <rgroup> goes in at rank 1.
		Node retvalNode = getFirstChildNodeByName("rgroup");
		if(retvalNode != null)
			retval = new ReadGroup(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new ReadGroup(insertChild("rgroup", new HeadNodeComparator()));
			else
				retval = new ReadGroup(appendNewElement("rgroup"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the WriteGroup child element of this Head node.
	 * @see WriteGroup
	 * @return A <code>WriteGroup</code> object encapsulating the child &lt;wgroup&gt; element.  If a WriteGroup
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public WriteGroup getWriteGroup() {
		WriteGroup retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <wgroup> goes in at rank 2.
		Node retvalNode = getFirstChildNodeByName("wgroup");
		if(retvalNode != null)
			retval = new WriteGroup(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new WriteGroup(insertChild("wgroup", new HeadNodeComparator()));
			else
				retval = new WriteGroup(appendNewElement("wgroup"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the EditorialGroup child element of this Head node.
	 * @see EditorialGroup
	 * @return A <code>EditorialGroup</code> object encapsulating the child &lt;egroup&gt; element.  If a EditorialGroup
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public EditorialGroup getEditorialGroup() {
		EditorialGroup retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <egroup> goes in at rank 3.
		Node retvalNode = getFirstChildNodeByName("egroup");
		if(retvalNode != null)
			retval = new EditorialGroup(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new EditorialGroup(insertChild("egroup", new HeadNodeComparator()));
			else
				retval = new EditorialGroup(appendNewElement("egroup"));
		}
		
		return retval;
	}

	/**
	 * Returns the WireCode child element of this Head node.
	 * @see WireCode
	 * @return A <code>WireCode</code> object encapsulating the child &lt;wcode&gt; element.  If a WireCode
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public WireCode getWireCode() {
		WireCode retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <wcode> goes in at rank 4.
		Node retvalNode = getFirstChildNodeByName("wcode");
		if(retvalNode != null)
			retval = new WireCode(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new WireCode(insertChild("wcode", new HeadNodeComparator()));
			else
				retval = new WireCode(appendNewElement("wcode"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the DistributionCode child element of this Head node.
	 * @see DistributionCode
	 * @return A <code>DistributionCode</code> object encapsulating the child &lt;dist&gt; element.  If a DistributionCode
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public DistributionCode getDistributionCode() {
		DistributionCode retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <dist> goes in at rank 5.
		Node retvalNode = getFirstChildNodeByName("dist");
		if(retvalNode != null)
			retval = new DistributionCode(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new DistributionCode(insertChild("dist", new HeadNodeComparator()));
			else
				retval = new DistributionCode(appendNewElement("dist"));
		}
		
		return retval;
	}	
	
	/**
	 * Returns the Source child element of this Head node.
	 * @see Source
	 * @return A <code>Source</code> object encapsulating the child &lt;source&gt; element.  If a Source
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public Source getSource() {
		Source retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <source> goes in at rank 6.
		Node retvalNode = getFirstChildNodeByName("source");
		if(retvalNode != null)
			retval = new Source(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new Source(insertChild("source", new HeadNodeComparator()));
			else
				retval = new Source(appendNewElement("source"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the FormName child element of this Head node.
	 * @see FormName
	 * @return A <code>FormName</code> object encapsulating the child &lt;formname&gt; element.  If a FormName
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public FormName getFormName() {
		FormName retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <formname> goes in at rank 7.
		Node retvalNode = getFirstChildNodeByName("formname");
		if(retvalNode != null)
			retval = new FormName(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new FormName(insertChild("formname", new HeadNodeComparator()));
			else
				retval = new FormName(appendNewElement("formname"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the StoryID child element of this Head node.
	 * @see StoryID
	 * @return A <code>StoryID</code> object encapsulating the child &lt;storyid&gt; element.  If a StoryID
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public StoryID getStoryID() {
		StoryID retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <storyid> goes in at rank 8.
		Node retvalNode = getFirstChildNodeByName("storyid");
		if(retvalNode != null)
			retval = new StoryID(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new StoryID(insertChild("storyid", new HeadNodeComparator()));
			else
				retval = new StoryID(appendNewElement("storyid"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the StoryGroupID child element of this Head node.
	 * @see StoryGroupID
	 * @return A <code>StoryGroupID</code> object encapsulating the child &lt;storygroupid&gt; element.  If a StoryGroupID
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public StoryGroupID getStoryGroupID() {
		StoryGroupID retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <storygroupid> goes in at rank 9.
		Node retvalNode = getFirstChildNodeByName("storygroupid");
		if(retvalNode != null)
			retval = new StoryGroupID(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new StoryGroupID(insertChild("storygroupid", new HeadNodeComparator()));
			else
				retval = new StoryGroupID(appendNewElement("storygroupid"));
		}
		
		return retval;
	}
	
	/**
	 * Returns the Password child element of this Head node.
	 * @see Password
	 * @return A <code>Password</code> object encapsulating the child &lt;password&gt; element.  If a Password
	 * object does not yet exist within the current Head element, one will be added to insure that the schema is followed.
	 */
	public Password getPassword() {
		Password retval = null;
		
		// Same reuse-or-create rule as getMeta. A new <password> goes in at rank 10.
		Node retvalNode = getFirstChildNodeByName("password");
		if(retvalNode != null)
			retval = new Password(retvalNode);
		
		else if(mNode != null){
			NodeList childNodes = mNode.getChildNodes();
			if(childNodes != null && childNodes.getLength() > 0)
				retval = new Password(insertChild("password", new HeadNodeComparator()));
			else
				retval = new Password(appendNewElement("password"));
		}
		
		return retval;
	}
	
	/**
	 * Orders head child elements by their position in the schema.
	 */
	protected class HeadNodeComparator implements Comparator<Node> {
		/**
		 * Orders nodes by schema rank. For example, rgroup (1) against dist (5) gives -1, so
		 * rgroup sorts first. Equal names give 0.
		 */
		public int compare(Node aNode1, Node aNode2) {
			int node1Priority = getNodePriority(aNode1);
			int node2Priority = getNodePriority(aNode2);
			
			// A name outside the head schema on either side throws instead of being ordered. Every
			// child compared must therefore be a known head element.
			if(node1Priority == -1)
				throw new IllegalArgumentException("Invalid Head child node: " + aNode1.getNodeName());
			
			if(node2Priority == -1)
				throw new IllegalArgumentException("Invalid Head child node: " + aNode2.getNodeName());
			
			if(node1Priority < node2Priority)
				return -1;
			
			if(node1Priority > node2Priority)
				return 1;
			
			return 0;
		}


		/**
		 * Maps the eleven head child names to ranks 0 to 10 in schema order and anything else to
		 * -1. A new head child must be added here, or inserting it will throw.
		 */
		private int getNodePriority(Node aNode) {
			int retval = -1;
			
			if("meta".equals(aNode.getNodeName()))
				retval = 0;
			else if("rgroup".equals(aNode.getNodeName()))
				retval = 1;
			else if("wgroup".equals(aNode.getNodeName()))
				retval = 2;
			else if("egroup".equals(aNode.getNodeName()))
				retval = 3;
			else if("wcode".equals(aNode.getNodeName()))
				retval = 4;
			else if("dist".equals(aNode.getNodeName()))
				retval = 5;
			else if("source".equals(aNode.getNodeName()))
				retval = 6;
			else if("formname".equals(aNode.getNodeName()))
				retval = 7;
			else if("storyid".equals(aNode.getNodeName()))
				retval = 8;
			else if("storygroupid".equals(aNode.getNodeName()))
				retval = 9;
			else if("password".equals(aNode.getNodeName()))
				retval = 10;

			return retval;
		}
	}
}
