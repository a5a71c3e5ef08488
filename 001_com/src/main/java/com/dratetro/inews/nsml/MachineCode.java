/*
 * Wraps an NSML mc element, exposing its error, idref, flags and runs attributes through typed
 * getters, setters and remove methods, and managing its ap children. When the node or attribute is
 * absent, getters fall back to false, null or 0. Anchor paragraphs are added as new ap elements,
 * cleared by name, or gathered into an iterator over a list built at call time.
 */
package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MachineCode extends FontableElement {
	static final String MACHINECODE_ELEMENT = "mc";
	static final String ERROR_ATTRIBUTE = "error";
	static final String IDREF_ATTRIBUTE = "idref";
	static final String FLAGS_ATTRIBUTE = "flags";
	static final String RUNS_ATTRIBUTE = "runs";
	
	/**
	 * Three Y/N letters, then a capital letter, optionally followed by a second capital and then
	 * an optional Y/N. For example, YNYA, YNYAB and YNYABY match, while YNY and YNYA1 do not.
	 */
	public static final String FLAGS_PATTERN = "[YN][YN][YN][A-Z]([A-Z]([YN]?))?";

	protected MachineCode(){}
	
	MachineCode(Node aNode) {
		constructorBody(aNode);
	}
	
	public String getNodeName() {
		return MACHINECODE_ELEMENT;
	}
	
	public boolean getError() {
		boolean retval = false;
		if(mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(ERROR_ATTRIBUTE);
			if(attributeNode != null)
				retval = parseBoolean(attributeNode.getNodeValue());
		}
		return retval;
	}
	
	public void setError(boolean anError) {
		// Stored as the text true or false, which getError reads back through parseBoolean.
		setAttributeValue(ERROR_ATTRIBUTE, Boolean.toString(anError));
	}
	
	public void removeError(){
		removeAttribute(ERROR_ATTRIBUTE);
	}
	
	public String getIDRef() {
		String retval = null;
		if(mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(IDREF_ATTRIBUTE);
			if(attributeNode != null)
				retval = attributeNode.getNodeValue();
		}
		return retval;
	}
	
	public void setIDRef(String aIDRef) {
		setAttributeValue(IDREF_ATTRIBUTE, aIDRef);
	}
	
	public void removeIDRef(){
		removeAttribute(IDREF_ATTRIBUTE);
	}
	
	public String getFlags() {
		String retval = null;
		if(mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(FLAGS_ATTRIBUTE);
			if(attributeNode != null)
				retval = attributeNode.getNodeValue();
		}
		return retval;
	}
	
	public void setFlags(String aFlags) {
		// Null is rejected here rather than treated as removal; removeFlags deletes the attribute.
		if(aFlags == null) throw new IllegalArgumentException("Version cannot be null.  If you are trying to remove flags, call removeFlags.");
		
		Pattern flagsPattern = Pattern.compile(FLAGS_PATTERN);
		// matches() requires the whole value to fit the pattern, so a valid prefix with extra
		// trailing characters is refused.
		Matcher m = flagsPattern.matcher(aFlags);
		if(!m.matches()) throw new IllegalArgumentException("Invalid flags value.  Must conform to regular expression: " + FLAGS_PATTERN);
		setAttributeValue(FLAGS_ATTRIBUTE, aFlags);
	}
	
	public void removeFlags(){
		removeAttribute(FLAGS_ATTRIBUTE);
	}
	
	public long getRuns() {
		// Returns 0 when the node or attribute is missing, so a stored 0 looks the same as
		// absence.
		long retval = 0;
		if(mNode != null){
			Node attributeNode = mNode.getAttributes().getNamedItem(RUNS_ATTRIBUTE);
			// A runs value that is not a valid long makes Long.parseLong throw
			// NumberFormatException.
			if(attributeNode != null)
				retval = Long.parseLong(attributeNode.getNodeValue());
		}
		return retval;
	}
	
	public void setRuns(long aRuns) {
		setAttributeValue(RUNS_ATTRIBUTE, Long.toString(aRuns));
	}
	
	public void removeRuns(){
		removeAttribute(RUNS_ATTRIBUTE);
	}
	

	public AnchorParagraph appendAnchorParagraph() {
		return new AnchorParagraph(appendNewElement("ap"));
	}

	public void clearAnchorParagraphs() {
		clearAllChildElementsByName("ap");
	}

	public Iterator<AnchorParagraph> getAnchorParagraphIterator() {
		Iterator<AnchorParagraph> retval = null;
		List<AnchorParagraph> apList = new ArrayList<AnchorParagraph>();
		
		// Only direct children named ap are wrapped. The list is filled once, so DOM changes made
		// later do not show up in an iterator already returned.
		NodeList rows = mNode.getChildNodes();
		for(int i = 0; i < rows.getLength(); i++)
			if(rows.item(i).getNodeName().equals("ap"))
				apList.add(new AnchorParagraph(rows.item(i)));
		
		retval = apList.iterator();
		return retval;		
	}
}
