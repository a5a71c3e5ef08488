/*
 * Wraps a cell element of an NSML form, reading and writing its attributes through the DOM node
 * mNode inherited from AbstractNSMLElement. Each getter checks mNode and then the attribute, and
 * falls back to a default when either is missing: null for strings and enums, 0 for shorts, false
 * for flags, and an empty list for styles. Setters turn values into text for setAttributeValue.
 * Removers pass the same attribute-name constants to removeAttribute, so the getter, setter and
 * remover of one property always share one name. Style, alignment and label-position text is
 * converted through the nested value classes, whose lookups throw IllegalArgumentException on
 * unknown text.
 */
package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Cell extends AbstractNSMLElement {
	/**
	 * Attribute names on the cell element; each one is shared by the matching getter, setter and
	 * remover below, so changing one string changes all three.
	 */
	static final String IDREF_ATTRIBUTE = "idref";
	static final String LENGTH_ATTRIBUTE = "length";
	static final String STYLE_ATTRIBUTE = "style";
	static final String ALIGN_ATTRIBUTE = "align";
	static final String RO_ATTRIBUTE = "ro";
	static final String AREADY_ATTRIBUTE = "aready";
	static final String LLENGTH_ATTRIBUTE = "llength";
	static final String LSTYLE_ATTRIBUTE = "lstyle";
	static final String LALIGN_ATTRIBUTE = "lalign";
	static final String LPOSITION_ATTRIBUTE = "lposition";
	static final String LIMIT_ATTRIBUTE = "limit";
	static final String WG_ATTRIBUTE = "wg";
	static final String MANDATORY_ATTRIBUTE = "mandatory"; 
	
	/**
	 * Maps the concrete subclass to a CellType; any Cell subclass other than the five listed gets
	 * null.
	 */
	public CellType getCellType() {
		CellType retval = null;
		
		if(this instanceof StringCell) retval = CellType.STRING;
		else if(this instanceof ComboBoxCell) retval = CellType.COMBOBOX;
		else if(this instanceof CheckBoxCell) retval = CellType.CHECKBOX;
		else if(this instanceof DurationCell) retval = CellType.DURATION;
		else if(this instanceof DateCell) retval = CellType.DATE;

		return retval;
	}
	
	public String getIDRef() {
		String retval = null;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(IDREF_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = attributeNode.getNodeValue();
			}
		}
		
		return retval;
	}

	/**
	 * A missing attribute and an explicit "0" both give 0; text that is not a whole number in
	 * -32768..32767, such as "40000", makes Short.parseShort throw NumberFormatException.
	 */
	public short getLength() {
		short retval = 0;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LENGTH_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}

	/**
	 * Returns a new empty list when there is no node or no style attribute, so callers can iterate
	 * without a null check.
	 */
	public List<TextFormat> getStyles() {
		List<TextFormat> retval = new ArrayList<TextFormat>();
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(STYLE_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = getTextFormatsFromStyleString(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	/**
	 * Matches by substring rather than by splitting on spaces, and always builds the result in
	 * bold, italic, underline order, so "u b" gives [BOLD, UNDERLINE]. Any text containing "b",
	 * "i" or "u" anywhere counts as that format, and each format appears at most once.
	 */
	private List<TextFormat> getTextFormatsFromStyleString(String aStyleString) {
		List<TextFormat> retval = new ArrayList<TextFormat>();
		
		if(aStyleString != null) {
			if(aStyleString.indexOf(TextFormat.BOLD.toString()) != -1) {
				retval.add(TextFormat.BOLD);
			}
			
			if(aStyleString.indexOf(TextFormat.ITALIC.toString()) != -1) {
				retval.add(TextFormat.ITALIC);
			}
			
			if(aStyleString.indexOf(TextFormat.UNDERLINE.toString()) != -1) {
				retval.add(TextFormat.UNDERLINE);
			}
		}
		
		return retval;
	}

	/**
	 * Unknown text in the align attribute, for example "Left" with a capital, makes
	 * getTextAlignmentFromString throw IllegalArgumentException instead of returning null.
	 */
	public TextAlignment getAlign() {
		TextAlignment retval = null;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(ALIGN_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = TextAlignment.getTextAlignmentFromString(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	/**
	 * The base class's parseBoolean decides how the attribute text becomes true or false; a
	 * missing node or attribute gives false, and the mandatory, aready and limit flags work the
	 * same way.
	 */
	public boolean getReadOnly() {
		boolean retval = false;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(RO_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = parseBoolean(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}

	public boolean getMandatory() {
		boolean retval = false;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(MANDATORY_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = parseBoolean(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public boolean getAReady() {
		boolean retval = false;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(AREADY_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = parseBoolean(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	/**
	 * Same parsing and defaults as getLength, applied to the llength attribute.
	 */
	public short getLabelLength() {
		short retval = 0;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LLENGTH_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public List<TextFormat> getLabelStyles() {
		List<TextFormat> retval = new ArrayList<TextFormat>();
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LSTYLE_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = getTextFormatsFromStyleString(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public TextAlignment getLabelAlignment() {
		TextAlignment retval = null;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LALIGN_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = TextAlignment.getTextAlignmentFromString(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public LabelPosition getLabelPosition() {
		LabelPosition retval = null;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LPOSITION_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = LabelPosition.getLabelPositionFromString(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}

	public boolean getLimit() {
		boolean retval = false;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(LIMIT_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = parseBoolean(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	/**
	 * Parsed like the length: an absent attribute gives 0, and non-numeric or out-of-range text
	 * throws NumberFormatException.
	 */
	public short getWriteGroup() {
		short retval = 0;
		
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(WG_ATTRIBUTE);
			
			if(attributeNode != null) {
				retval = Short.parseShort(attributeNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	
	
	public void setIDRef(String aIDRef) {
		setAttributeValue(IDREF_ATTRIBUTE, aIDRef);
	}
	
	/**
	 * Stored with Short.toString, so the value reads back through getLength unchanged; for
	 * example, 12 is written as "12".
	 */
	public void setLength(short aLength) {
		setAttributeValue(LENGTH_ATTRIBUTE, Short.toString(aLength));
	}

	public void setStyles(List<TextFormat> aStyles) {
		setAttributeValue(STYLE_ATTRIBUTE, getStyleString(aStyles));
	}
	
	/**
	 * Emits the formats in the fixed order bold, italic, underline, separated by single spaces,
	 * whatever the list order or duplicates: [UNDERLINE, BOLD, BOLD] becomes "b u", and an empty
	 * list becomes "". A null list throws NullPointerException at contains. firstStyle keeps a
	 * separator from being written before the first token.
	 */
	private String getStyleString(List<TextFormat> aFormats) {
		String retval = "";
		boolean firstStyle = true;
		
		if(aFormats.contains(TextFormat.BOLD)) {
			firstStyle = false;
			retval += TextFormat.BOLD.toString();
		}
		
		if(aFormats.contains(TextFormat.ITALIC)) {
			if(!firstStyle) {
				retval += " ";
			}
			else {
				firstStyle = false;
			}
			
			// String concatenation calls toString, so this appends the same "i" token that
			// getTextFormatsFromStyleString searches for.
			retval += TextFormat.ITALIC;
		}
		
		if(aFormats.contains(TextFormat.UNDERLINE)) {
			if(!firstStyle) {
				retval += " ";
			}
			else {
				firstStyle = false;
			}
			
			retval += TextFormat.UNDERLINE;
		}
		
		return retval;
	}
	
	/**
	 * A null alignment throws NullPointerException at toString before anything is written;
	 * setLabelAlignment and setLabelPosition behave the same way.
	 */
	public void setAlignment(TextAlignment aAlign) {
		setAttributeValue(ALIGN_ATTRIBUTE, aAlign.toString());
	}
	
	public void setReadOnly(boolean aReadOnly) {
		setAttributeValue(RO_ATTRIBUTE, Boolean.toString(aReadOnly));
	}
	
	public void setMandatory(boolean aMandatory) {
		setAttributeValue(MANDATORY_ATTRIBUTE, Boolean.toString(aMandatory));
	}

	public void setAReady(boolean aAReady) {
		setAttributeValue(AREADY_ATTRIBUTE, Boolean.toString(aAReady));
	}
	
	public void setLabelLength(short aLabelLength) {
		setAttributeValue(LLENGTH_ATTRIBUTE, Short.toString(aLabelLength));
	}
	
	public void setLabelStyles(List<TextFormat> aStyles) {
		setAttributeValue(LSTYLE_ATTRIBUTE, getStyleString(aStyles));
	}
	
	public void setLabelAlignment(TextAlignment aAlignment) {
		setAttributeValue(LALIGN_ATTRIBUTE, aAlignment.toString());
	}
	
	public void setLabelPosition(LabelPosition aPosition) {
		setAttributeValue(LPOSITION_ATTRIBUTE, aPosition.toString());
	}
	
	public void setLimit(boolean aLimit) {
		setAttributeValue(LIMIT_ATTRIBUTE, Boolean.toString(aLimit));
	}
	
	public void setWriteGroup(short aWG) {
		setAttributeValue(WG_ATTRIBUTE, Short.toString(aWG));
	}
	
	public void removeIDRef() {
		removeAttribute(IDREF_ATTRIBUTE);
	}
	
	public void removeLength() {
		removeAttribute(LENGTH_ATTRIBUTE);
	}
	
	public void removeStyles() {
		removeAttribute(STYLE_ATTRIBUTE);
	}
	
	public void removeAlign() {
		removeAttribute(ALIGN_ATTRIBUTE);
	}

	public void removeReadOnly() {
		removeAttribute(RO_ATTRIBUTE);
	}
	
	public void removeMandatory() {
		removeAttribute(MANDATORY_ATTRIBUTE);
	}
	
	public void removeAReady() {
		removeAttribute(AREADY_ATTRIBUTE);
	}
	
	public void removeLabelLength() {
		removeAttribute(LLENGTH_ATTRIBUTE);
	}
	
	public void removeLabelStyles() {
		removeAttribute(LSTYLE_ATTRIBUTE);
	}
	
	public void removeLabelAlignment() {
		removeAttribute(LALIGN_ATTRIBUTE);
	}
	
	public void removeLabelPosition() {
		removeAttribute(LPOSITION_ATTRIBUTE);
	}
	
	public void removeLimit() {
		removeAttribute(LIMIT_ATTRIBUTE);
	}
	
	public void removeWriteGroup() {
		removeAttribute(WG_ATTRIBUTE);
	}
	
	/**
	 * Returns text only when the element has exactly one child and that child is a text node; an
	 * empty element, or one with element or mixed children, gives null.
	 */
	public String getLabel() {
		String retval = null;
		
		if(mNode != null) {
			NodeList textChildren = mNode.getChildNodes();
			
			if(textChildren != null && textChildren.getLength() == 1) {
				Node textNode = textChildren.item(0);
				
				if(textNode.getNodeType() == Node.TEXT_NODE) {
					retval = textNode.getNodeValue();
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * DOM setTextContent replaces all children with a single text node, so a following getLabel
	 * returns aLabel; for an empty string no text node is kept, and getLabel then returns null.
	 */
	public void setLabel(String aLabel) {
		if(mNode != null) {
			mNode.setTextContent(aLabel);
		}
	}
	


    // Styles
    public static class TextFormat {
    	/**
    	 * Holds the style token. The private constructor makes the three constants below the only
    	 * instances, so they can be compared by identity and by contains.
    	 */
    	String mStyle;
    	
    	public static final TextFormat BOLD = new TextFormat("b");
    	public static final TextFormat ITALIC = new TextFormat("i");
    	public static final TextFormat UNDERLINE = new TextFormat("u");
    	
    	private TextFormat(String aStyle) {
    		mStyle = aStyle;
    	}
    	
    	@Override
    	public String toString() {
    		return mStyle;
    	}
    	
    	/**
    	 * Tries to create a FormatStyle for the given string.  If one is not found,
    	 * an IllegalArgumentException is thrown.
    	 * @param aFormatString The String for which the FormatStyle should be created.
    	 * @return The new FormatStyle object.
    	 */
    	public static TextFormat getTextFormatFromString(String aFormatString) {
    		TextFormat retval = null;
    		
    		// Comparison is exact and case-sensitive; a null argument matches nothing and so also
    		// throws.
    		if(BOLD.toString().equals(aFormatString)) retval = BOLD;
    		else if(ITALIC.toString().equals(aFormatString)) retval = ITALIC;
    		else if(UNDERLINE.toString().equals(aFormatString)) retval = UNDERLINE;
    		else throw new IllegalArgumentException(aFormatString + " is not a valid FormatStyle.");
    		
    		return retval;
    	}
    }
    
    
    // Alignments
    public static class TextAlignment {
    	/**
    	 * Holds the attribute text that setAlignment and setLabelAlignment write and
    	 * getTextAlignmentFromString matches exactly.
    	 */
    	String mAlignment;
    	
    	public static final TextAlignment LEFT = new TextAlignment("left");
    	public static final TextAlignment RIGHT = new TextAlignment("right");
    	public static final TextAlignment CENTER = new TextAlignment("center");
    	
    	private TextAlignment(String aAlignment) {
    		mAlignment = aAlignment;
    	}
    	
    	@Override
    	public String toString() {
    		return mAlignment;
    	}
    	
    	/**
    	 * Matches left, right and center exactly and case-sensitively; any other text, null
    	 * included, throws IllegalArgumentException.
    	 */
    	public static TextAlignment getTextAlignmentFromString(String aAlignment) {
    		TextAlignment retval = null;
    		
    		if(LEFT.toString().equals(aAlignment)) retval = LEFT;
    		else if(RIGHT.toString().equals(aAlignment)) retval = RIGHT;
    		else if(CENTER.toString().equals(aAlignment)) retval = CENTER;
    		else throw new IllegalArgumentException(aAlignment + " is not a valid TextAlignment.");
    		
    		return retval;
    	}
    }
    
    
    /**
     * Fixed set of four label positions, created only here through the private constructor;
     * toString gives the text stored in the lposition attribute.
     */
    public static class LabelPosition {
    	String mPosition;
    	
    	public static final LabelPosition LEFT = new LabelPosition("left");
    	public static final LabelPosition RIGHT = new LabelPosition("right");
    	public static final LabelPosition TOP = new LabelPosition("top");
    	public static final LabelPosition BOTTOM = new LabelPosition("bottom");
    	
    	private LabelPosition(String aPosition) {
    		mPosition = aPosition;
    	}
    	
    	@Override
    	public String toString() {
    		return mPosition;
    	}
    	
    	
    	/**
    	 * Matches left, right, top or bottom exactly; LEFT and RIGHT here are different objects
    	 * from the TextAlignment constants with the same text.
    	 */
    	public static LabelPosition getLabelPositionFromString(String aPosition) {
    		LabelPosition retval = null;
    		
    		if(LEFT.toString().equals(aPosition)) retval = LEFT;
    		else if(RIGHT.toString().equals(aPosition)) retval = RIGHT;
    		else if(TOP.toString().equals(aPosition)) retval = TOP;
    		else if(BOTTOM.toString().equals(aPosition)) retval = BOTTOM;
    		else throw new IllegalArgumentException(aPosition + " is not a valid LabelPosition.");
    		
    		return retval;
    	}
    }
    
    /**
     * Kind reported by getCellType, one value for each concrete cell class it checks.
     */
    public enum CellType {
    	STRING,
    	COMBOBOX,
    	CHECKBOX,
    	DURATION,
    	DATE
    }
}
