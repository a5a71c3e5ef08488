package com.dratetro.inews.nsml;

/**
 * Wraps an "ae" element. It has a required byte id, optional version, type and runs attributes,
 * and ap and mc children.
 */
public class AnchoredElement extends com.dratetro.inews.nsml.FontableElement {
	final static String AE_ELEMENT = "ae";
	final static String ID_ATTRIBUTE = "id";
	final static String VERSION_ATTRIBUTE = "version";
	final static String TYPE_ATTRIBUTE = "type";
	final static String RUNS_ATTRIBUTE = "runs";
	
	/**
	 * setVersion requires the whole string to match. For example "S1.0" and "C3.2" pass, while
	 * "S10.0" and "X1.0" fail.
	 */
	public final static String VERSION_PATTERN = "[SC][0-9]\\.[0-9]";
	/**
	 * Type must be exactly one uppercase ASCII letter: "A" passes, "a" and "AB" fail.
	 */
	public final static String TYPE_PATTERN = "[A-Z]";
	
	protected AnchoredElement() {
	}
	
	
	public String getNodeName() {
		return AE_ELEMENT;
	}
	
	
	AnchoredElement(org.w3c.dom.Node node) {
		constructorBody(node);
		// Starts at -1 so that a missing id attribute fails the check. A non-numeric value, or one
		// above 127, throws NumberFormatException from Byte.parseByte.
		byte id = -1;
		org.w3c.dom.NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			org.w3c.dom.Node idNode = attrs.getNamedItem(ID_ATTRIBUTE);
			if (idNode != null) {
				id = Byte.parseByte(idNode.getNodeValue());
			}
		}
		if (id < 0) {
			throw new IllegalArgumentException("Anchor node must contain non-negative idref attribute");
		}
	}
	
	AnchoredElement(org.w3c.dom.Node node, byte aID) {
		// The id is checked before the node is wrapped, so a rejected id leaves the node
		// untouched.
		if (aID < 0) {
			throw new IllegalArgumentException("Cannot pass negative ID into new Anchor.");
		}
		
		constructorBody(node);
		setID(aID);
	}
	
	
	/**
	 * Returns the ID attribute (required).
	 * @return AnchoredElement.ID attribute
	 */
	public byte getID() {
		// Returns 0 when the attribute is absent, which looks the same as an id of 0.
		byte retval = 0;
		if (mNode != null) {
			org.w3c.dom.Node attributeNode = mNode.getAttributes().getNamedItem(ID_ATTRIBUTE);
			if (attributeNode != null) {
				retval = Byte.parseByte(attributeNode.getNodeValue());
			}
		}
		return retval;
	}
	
	
	/**
	 * Sets the ID attribute.
	 * @param aID
	 */
	public void setID(byte aID) {
		setAttributeValue(ID_ATTRIBUTE, Byte.toString(aID));
	}
	
	
	/**
	 * Returns the Version attribute (optional).
	 * @return Version String or null if there is no version attribute
	 */
	public String getVersion() {
		String retval = null;
		if (mNode != null) {
			org.w3c.dom.Node attributeNode = mNode.getAttributes().getNamedItem(VERSION_ATTRIBUTE);
			if (attributeNode != null) {
				retval = attributeNode.getNodeValue();
			}
		}
		return retval;
	}
	
	
	/**
	 * Sets the Version attribute.
	 * @param aVersion
	 */
	public void setVersion(String aVersion) {
		if (aVersion == null){
			throw new IllegalArgumentException("Version cannot be null.  If you are trying to remove version, call removeVersion.");
		}
		java.util.regex.Pattern versionPattern = java.util.regex.Pattern.compile(VERSION_PATTERN);
		// matches() tests the whole string, not a substring, so extra characters before or after a
		// valid version are rejected.
		java.util.regex.Matcher m = versionPattern.matcher(aVersion);
		if (!m.matches()){
			throw new IllegalArgumentException("Invalid version value.  Must conform to regular expression: " + VERSION_PATTERN);
		}
		
		setAttributeValue(VERSION_ATTRIBUTE, aVersion);
	}
	
	
	/**
	 * Removes the Version attribute.
	 */
	public void removeVersion() {
		removeAttribute(VERSION_ATTRIBUTE);
	}
	
	
	/**
	 * Returns the Type attribute (optional).
	 * @return Type String or null if there is no type attribute
	 */
	public String getType() {
		String retval = null;
		if (mNode != null) {
			org.w3c.dom.Node attributeNode = mNode.getAttributes().getNamedItem(TYPE_ATTRIBUTE);
			if (attributeNode != null) {
				retval = attributeNode.getNodeValue();
			}
		}
		return retval;
	}
	
	
	/**
	 * Sets the Type attribute.
	 * @param aType
	 */
	public void setType(String aType) {
		if (aType == null){
			throw new IllegalArgumentException("Type cannot be null.  If you are trying to remove type, call removeType.");
		}
		
		java.util.regex.Pattern typePattern = java.util.regex.Pattern.compile(TYPE_PATTERN);
		java.util.regex.Matcher m = typePattern.matcher(aType);
		if (!m.matches()){
			throw new IllegalArgumentException("Invalid type value.  Must conform to regular expression: " + TYPE_PATTERN);
		}
		
		setAttributeValue(TYPE_ATTRIBUTE, aType);
	}
	
	
	/**
	 * Removes the Type attribute.
	 */
	public void removeType() {
		removeAttribute(TYPE_ATTRIBUTE);
	}
	
	
	/**
	 * Returns the Runs attribute (optional).
	 * @return Runs attribute
	 */
	public long getRuns() {
		// An absent attribute gives 0, the same as an explicit runs value of 0. A non-numeric
		// value throws NumberFormatException.
		long retval = 0;
		if (mNode != null) {
			org.w3c.dom.Node attributeNode = mNode.getAttributes().getNamedItem(RUNS_ATTRIBUTE);
			if (attributeNode != null) {
				retval = Long.parseLong(attributeNode.getNodeValue());
			}
		}
		return retval;
	}
	
	
	/**
	 * Sets the Runs attribute
	 * @param aRuns
	 */
	public void setRuns(long aRuns) {
		setAttributeValue(RUNS_ATTRIBUTE, Long.toString(aRuns));
	}
	
	public void removeRuns(){
		this.removeAttribute(RUNS_ATTRIBUTE);
	}
	
	
	/**
	 * Returns the Hidden element, appending one if none exists.
	 * @return Hidden element
	 */
	public Hidden getHidden() {
		Hidden retval = null;
		// Calling this getter changes the document when no hidden child exists, because one is
		// appended at the end.
		org.w3c.dom.Node hiddenNode = getOrAppendFirstChildNodeByName("hidden");
		if (hiddenNode != null) {
			retval = new Hidden(hiddenNode);
		}
		return retval;
	}
	
	
	/**
	 * Appends a new MachineCode element to the current AnchoredElement.
	 * @return A newly created MachineCode element
	 */
	public MachineCode appendMachineCode() {
		// New mc elements go at the end, so mixed ap and mc children stay in the order they were
		// appended.
		return new MachineCode(appendNewElement("mc"));
	}
	
	
	/**
	 * Appends a new AnchorParagraph element to the current AnchoredElement.
	 * @return A newly created AnchorParagraph element
	 */
	public AnchorParagraph appendAnchorParagraph() {
		return new AnchorParagraph(appendNewElement(AnchorParagraph.ANCHORPARAGRAPH_ELEMENT));
	}
	
	
	/**
	 * Returns an iterator of the AnchorParagraph and MachineCode child elements of the current AnchoredElement.
	 * @return iterator whose elements are AnchorParagraph or MachineCode instances
	 */
	public java.util.Iterator<AbstractNSMLElement> getAEandMCIterator() {
		java.util.List<AbstractNSMLElement> childList = new java.util.ArrayList<AbstractNSMLElement>();
		org.w3c.dom.NodeList childNodes = mNode.getChildNodes();
		
		if (childNodes != null) {
			org.w3c.dom.Node tempChildNode;
			
			// Keeps the document order of the mixed ap and mc children. Other children, such as
			// hidden, are left out.
			for (int i=0; i<childNodes.getLength(); i++) {
				tempChildNode = childNodes.item(i);
				
				if ("mc".equals(tempChildNode.getNodeName())) {
					childList.add(new MachineCode(tempChildNode));
					
				}else if (AnchorParagraph.ANCHORPARAGRAPH_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraph(tempChildNode));
				}
			}
		}
		return childList.iterator();
	}
	
	
	/**
	 * Removes all AnchorParagraph and MachineCode elements contained by the current AnchoredElement.
	 */
	public void clearAPandMCs() {
		// Removes only direct ap and mc children; the hidden child and all attributes stay.
		clearAllChildElementsByName(AnchorParagraph.ANCHORPARAGRAPH_ELEMENT);
		clearAllChildElementsByName("mc");
	}
}
