package com.dratetro.inews.nsml;

/**
 * Base wrapper over a single DOM node. Each subclass names the element it wraps through
 * getNodeName(), and the wrapped node must carry that name.
 */
abstract public class AbstractNSMLElement {
	protected org.w3c.dom.Node mNode;
	static final String FALSE = "0";
	static final String TRUE = "1";
	
	/**
	 * Abstract getNodeName method
	 * @return String NodeName
	 */
	public abstract String getNodeName();
	
	
	/**
	 * Gets a hold of the underlying node that this wrapper object refers to.
	 * @return
	 */
	protected org.w3c.dom.Node getNode() {
		return mNode;
	}
	
	
	/**
	 * Encapsulates code that should be called in subclass constructors.
	 * @param aNode
	 */
	protected void constructorBody(org.w3c.dom.Node aNode) {
		// Rejects a null node and any node whose name differs from getNodeName(), so a wrapper
		// never holds a node of another element type.
		if (aNode == null){
			throw new IllegalArgumentException("Cannot pass null node into " + this.getClass().getName() + " constructor.");
		}else if (!aNode.getNodeName().equals(getNodeName())){
			throw new IllegalArgumentException("Node passed into " + this.getClass().getName() + " constructor must be have " + getNodeName() + " name.");
		}else{
			mNode = aNode;
		}
	}
	
	
	/**
	 * Sets the value of the specified attribute.
	 * @param aAttributeName
	 * @param aAttributeValue
	 */
	protected void setAttributeValue(String aAttributeName, String aAttributeValue){
		if (aAttributeName == null || aAttributeValue == null) throw new IllegalArgumentException("Cannot pass a null params into setAttributeValue.");
		
		// Does nothing while no node is held. Otherwise an existing attribute is updated in place,
		// and a missing one is created through the owner document and then added.
		if (mNode != null){
			org.w3c.dom.Node attributeNode = mNode.getAttributes().getNamedItem(aAttributeName);
			if (attributeNode != null){
				attributeNode.setNodeValue(aAttributeValue);
			}else{
				attributeNode = mNode.getOwnerDocument().createAttribute(aAttributeName);
				attributeNode.setNodeValue(aAttributeValue);
				mNode.getAttributes().setNamedItem(attributeNode);
			}
		}
	}
		
	
	/**
	 * Returns true if the passed in string represents a boolean true value. Returns false for every other value.
	 * @param aBoolean
	 * @return boolean
	 */
	protected static boolean parseBoolean(String aBoolean) {
		boolean retval = false;
		// "1" counts as true. Any other value goes to Boolean.parseBoolean, which accepts only
		// "true" in any letter case, so "0" or "yes" give false.
		if (aBoolean.equals(TRUE)) {
			retval = true;
		}
		else {
			retval = Boolean.parseBoolean(aBoolean);
		}
		return retval;
	}
	
	
	protected void setNode(org.w3c.dom.Node aNode) {
		if (aNode == null){
			throw new IllegalArgumentException("Cannot set an element's node to null.");
		}else if (!aNode.getNodeName().equals(getNodeName())){
			throw new IllegalArgumentException(aNode.getNodeName()+" is an invalid Node name.");
		}else{
			mNode = aNode;
		}
	}
	
	/**
	 * Returns the first child node with the passed in node name. If no child with the specified name, then one is appended.
	 * @param aNodeName the name of the child node
	 * @return org.w3c.dom.Node
	 */
	protected org.w3c.dom.Node getOrAppendFirstChildNodeByName(String aNodeName) {
		org.w3c.dom.Node retval = null;
		// Returns null only when no node is held. Otherwise the result is the first matching
		// child, or a new element appended at the end when none matches.
		if (mNode != null) {
			org.w3c.dom.NodeList children = mNode.getChildNodes();
			if (children != null) {
				org.w3c.dom.Node tempNode;
				for (int i=0; i<children.getLength(); i++) {
					tempNode = children.item(i);
					if (tempNode.getNodeName().equals(aNodeName)){
						retval = tempNode;
						break;
					}
				}
			}
			if (retval == null) {
				retval = appendNewElement(aNodeName);
			}
			
		}
		return retval;
	}
	
	protected org.w3c.dom.Node insertChild(String aChildName, java.util.Comparator<org.w3c.dom.Node> aComparator) {
		// Inserts a new element before the first child that the comparator ranks after it, or at
		// the end. Example: with children [a, c] and a name comparator, a new b goes before c.
		org.w3c.dom.Node retval = this.mNode.getOwnerDocument().createElement(aChildName);
		org.w3c.dom.NodeList childNodes = this.mNode.getChildNodes();
		org.w3c.dom.Node tempChild;
		for (int i=0; i<childNodes.getLength(); i++) {
			tempChild = childNodes.item(i);
			if (aComparator.compare(tempChild, retval) > 0) {
				this.mNode.insertBefore(retval, tempChild);
				break;
			} else if (i+1 == childNodes.getLength()) {
				this.mNode.appendChild(retval);
			}
		}
		// With no children the loop never runs, so this append covers the empty case.
		if (childNodes.getLength() == 0) {
			this.mNode.appendChild(retval);
		}
		return retval;
	}
	
	
	/**
	 * Returns the first child node with the passed in node name.  If no child node with 
	 * the specified name exists, then null is returned.
	 * @param aNodeName
	 * @return
	 */
	protected org.w3c.dom.Node getFirstChildNodeByName(String aNodeName) {
		org.w3c.dom.Node retval = null;
		if (mNode != null) {
			org.w3c.dom.NodeList children = mNode.getChildNodes();
			if (children != null) {
				for (int i=0; i<children.getLength(); i++) {
					org.w3c.dom.Node tempNode = children.item(i);
					if (tempNode.getNodeName().equals(aNodeName)){
						retval = tempNode;
						break;
					}
				}
			}
		}
		return retval;
	}
	
	protected org.w3c.dom.Element appendNewElement(String aElementName) {
		if (aElementName == null || aElementName.equals("")){
			throw new IllegalArgumentException("Cannot pass a null or empty Element name into appendNewElement.");
		}
		org.w3c.dom.Element retval = null;
		// Always appends at the end of this element, and mNode must already be set.
		retval = mNode.getOwnerDocument().createElement(aElementName);
		mNode.appendChild(retval);
		return retval;
	}
	
	
	/**
	 * Removes the child element from the parent node; a child that is not found is ignored.
	 */
	protected void removeChildElement(AbstractNSMLElement aChildElement) {
		if (aChildElement != null) {
			// Only NOT_FOUND_ERR is ignored; any other DOM error still propagates.
			try {
				mNode.removeChild(aChildElement.getNode());
			} catch (org.w3c.dom.DOMException ex){
				if (ex.code != org.w3c.dom.DOMException.NOT_FOUND_ERR) {
					throw ex;
				}
			}
		}
	}
	
	protected void clearAllChildElementsByName(String aElementName) {
		if (aElementName == null || aElementName.equals("")){
			throw new IllegalArgumentException("Must provide an ElementName to clearAllChildElementsByName.");
		}
		
		org.w3c.dom.NodeList children = this.mNode.getChildNodes();
		org.w3c.dom.Node tempNode;
		// Only direct children are matched by name; deeper descendants with the same name stay.
		for (int i=0; i<children.getLength(); i++) {
			tempNode = children.item(i);
			if (aElementName.equals(tempNode.getNodeName())) {
				this.mNode.removeChild(tempNode);
				// the node list is live, so the next child now sits at index i
				i--;
			}
		}
	}
	
	protected void removeAttribute(String aAttributeName){
		if (mNode != null) {
			// A missing attribute is ignored, the same way removeChildElement ignores a missing
			// child.
			try {
				mNode.getAttributes().removeNamedItem(aAttributeName);
			} catch (org.w3c.dom.DOMException ex) {
				if (ex.code != org.w3c.dom.DOMException.NOT_FOUND_ERR) {
					throw ex;
				}
			}
		}
	}
	
	@Override
	public String toString() {
		// Serializes the whole owner document, not just this element, and returns null if the
		// transform fails.
		try {
			// Create a DOM source by wrapping the owner document.
			javax.xml.transform.Source domSource = new javax.xml.transform.dom.DOMSource(mNode.getOwnerDocument());
			java.io.StringWriter writer = new java.io.StringWriter();
			javax.xml.transform.Result result = new javax.xml.transform.stream.StreamResult(writer);
			
			javax.xml.transform.TransformerFactory tf = javax.xml.transform.TransformerFactory.newInstance();
			javax.xml.transform.Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (javax.xml.transform.TransformerException ex){
			ex.printStackTrace();
			return null;
		}
	}
}
