package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

/**
 * <p>
 * This is an abstract class for implementing any newsML field. Any element that extends this class
 * is an NSML field.
 * </p>
 * <p>
 * Field provides attribute and subordinate element references for any NSML field. Not all of the 
 * attribute or subordinate element methods are valid for a particular field. Therefore, the 
 * following table lists which attributes are valid for a given NSML Field element:
 * </p>
 * <p>
 * 	<table border=1>
 * 		<tr>
 *     		<td>ELEMENT</td>
 * 			<td>ATTRIBUTES</td>
 * 		</tr>
 *      <tr>
 *     		<td>boolean</td>
 * 			<td>id,urgency,aready,uec,ro,bg</td>
 * 		</tr>	
 *     	<tr>
 *     	 	<td>date</td>
 *     		<td>id,urgency,aready,uec,ro,bg</td>
 * 		</tr>	
 *     	<tr>
 *     	 	<td>duration</td>
 *     		<td>id,urgency,aready,uec,ro,bg</td>
 * 		</tr>	
 *     	<tr>
 *     	 	<td>string</td>
 *     		<td>id,urgency,aready,uec,ro,bg,font,family,pitch</td>
 * 		</tr>	
 *     </table>
 *     </p>
 *     <p>
 * The abstract nature of this class and the following assumptions require that most field methods
 * go unchecked. Following are the assumptions about this class:
 * </p>
 * <p>
 * 1. This class assumes only classes that have access to the subordinate Nodes will create instances
 * of this class.
 * </p>
 * <p>
 * 2. This class assumes that all classes that extend this class will provide ID checks,
 * in their proper format.
 * </p>
 * <p>
 * This is an abstract element and cannot be instantiated on its own. 
 * </p>
 * <hr color="#3366cc">
 * <h4>Methods Requiring Subordinates/Attributes</h4>
 * <table border = "0" width="100%">
 *	<tr>
 *		<td>setID(String aID)</td>
 *		<td width="20"/>
 *		<td>getID()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *  <tr>
 *		<td>setUrgency(Urgency aUrgency)</td>
 *		<td width="20"/>
 *		<td>getUrgency()</td>
 *		<td width="20"/>
 *		<td>removeUrgency()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *  <tr>
 *		<td>setAReady(boolean aReady)</td>
 *		<td width="20"/>
 *		<td>getAReady()</td>
 *		<td width="20"/>
 *		<td>removeAReady()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *  <tr>
 *		<td>setUEC(boolean aUEC)</td>
 *		<td width="20"/>
 *		<td>getUEC()</td>
 *		<td width="20"/>
 *		<td>removeUEC()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *	<tr>
 *		<td>setReadOnly(boolean aReadOnly)</td>
 *		<td width="20"/>
 *		<td>getReadOnly()</td>
 *		<td width="20"/>
 *		<td>removeReadOnly()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *  <tr>
 *		<td>setBG(byte aBG)</td>
 *		<td width="20"/>
 *		<td>getBG()</td>
 *		<td width="20"/>
 *		<td>removeBG()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 * </table>
 *
 */
public abstract class Field extends AbstractNSMLElement {
	/**
	 * Attribute names exactly as written in the NSML field element. Readers and writers both
	 * depend on these strings.
	 */
	static final String ID_ATTRIBUTE = "id";	// Field ID attribute constant.
	static final String URGENCY_ATTRIBUTE = "urgency";  // Field urgency attribute constant.
	static final String AREADY_ATTRIBUTE = "aready";    // Field aready attribute constant.
	static final String UEC_ATTRIBUTE = "uec"; // Field uec attribute constant.
	static final String RO_ATTRIBUTE = "ro";   // Field ro attribute constant.
	static final String BG_ATTRIBUTE = "bg";   // Field bg attribute constant.
	
	/** FieldType enumerations for each typed Field. */
	public enum FieldType {
		STRING, BOOLEAN, DATE, DURATION
	}
	
	/**
	 * Returns the FieldType for this specific Field.
	 */
	public FieldType getFieldType() {
		FieldType retval = null;
		
		if(this instanceof StringField) {
			retval = FieldType.STRING;
		} else if(this instanceof BooleanField) {
			 retval = FieldType.BOOLEAN;
		} else if(this instanceof DateField) {
			retval = FieldType.DATE;
		} else if(this instanceof DurationField) {
			retval = FieldType.DURATION;
		}
		
		return retval;
	}
	
	/**
	 * Returns this Field's assigned id.
	 * 
	 * @return id - The Id assigned to this Field.
	 */
	public String getID() { 
		String retval = null;
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(ID_ATTRIBUTE);
			if(attributeNode != null) {
				retval = attributeNode.getNodeValue();
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns this Field's assigned urgency attribute.
	 * 
	 * @return urgency.
	 */
	public Urgency getUrgency() { 
		Urgency retval = null;
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(URGENCY_ATTRIBUTE);
			if(attributeNode != null) {
				retval = Urgency.getUrgencyFromString(attributeNode.getNodeValue());
			}
		}
		return retval;
	}
	
	/**
	 * Returns this Field's assigned aready attribute.
	 * 
	 * @return aready.
	 */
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
	 * Returns this Field's assigned uec attribute.
	 * 
	 * @return uec.
	 */
	public boolean getUEC() { 
		boolean retval = false;
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(UEC_ATTRIBUTE);
			if(attributeNode != null) {
				retval = parseBoolean(attributeNode.getNodeValue());
			}
		}
		return retval;
	}
	
	/**
	 * Returns this Field's assigned read-only attribute.
	 * 
	 * @return ro.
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

	/**
	 * Returns this Field's assigned bg attribute.
	 * 
	 * @return bg.
	 */
	public byte getBG() { 
		byte retval = 0;
		if(mNode != null) {
			Node attributeNode = mNode.getAttributes().getNamedItem(BG_ATTRIBUTE);
			if(attributeNode != null) {
				retval = Byte.parseByte(attributeNode.getNodeValue());
			}
		}
		return retval;
	}
	
	/**
	 * Sets this Field's ID.
	 * 
	 * @param aID The ID which is assigned to this Field.
	 */ 
	public void setID(String aID) {
		// An empty ID is rejected as well as null, so an id attribute set here is never blank.
		if(aID == null || aID.equals("")) {
			throw new IllegalArgumentException("Cannot pass null or empty ID as a Field's ID.");
		}
		setAttributeValue(ID_ATTRIBUTE, aID);
	}
	
	/**
	 * Sets this Field's urgency attribute.
	 * 
	 * @param aUrgency The new urgency for this Field.
	 */ 
	public void setUrgency(Urgency aUrgency) {
		setAttributeValue(URGENCY_ATTRIBUTE, aUrgency.toString());
	}
	
	/**
	 * Sets this Field's aready attribute.
	 * 
	 * @param aReady The new aready value for this Field.
	 */ 
	public void setAReady(boolean aReady) {
		// Boolean.toString writes "true" or "false".
		setAttributeValue(AREADY_ATTRIBUTE, Boolean.toString(aReady));
	}
	
	/**
	 * Sets this Field's uec attribute.
	 * 
	 * @param aUEC The new uec value for this Field.
	 */ 
	public void setUEC(boolean aUEC) {
		setAttributeValue(UEC_ATTRIBUTE, Boolean.toString(aUEC));
	}
	
	/**
	 * Sets this Field's ro attribute.
	 * 
	 * @param aReadOnly The new ro value for this Field.
	 */ 
	public void setReadOnly(boolean aReadOnly) {
		setAttributeValue(RO_ATTRIBUTE, Boolean.toString(aReadOnly));
	}
	
	/**
	 * Sets this Field's bg attribute.
	 * 
	 * @param aBG The new bg value for this Field.
	 */ 
	public void setBG(byte aBG) {
		// Written as a signed decimal; for example, (byte) -1 is stored as "-1" and read back by
		// getBG as -1.
		setAttributeValue(BG_ATTRIBUTE, Byte.toString(aBG));
	}
	
	/**
	 * Removes this Field's urgency attribute.
	 */
	public void removeUrgency() {
		removeAttribute(URGENCY_ATTRIBUTE);
	}
	
	/**
	 * Removes this Field's aready attribute.
	 */
	public void removeAReady() {
		removeAttribute(AREADY_ATTRIBUTE);
	}
	
	/**
	 * Removes this Field's uec attribute.
	 */
	public void removeUEC() {
		removeAttribute(UEC_ATTRIBUTE);
	}
	
	/**
	 * Removes this Field's ro attribute.
	 */
	public void removeReadOnly() {
		removeAttribute(RO_ATTRIBUTE);
	}
	
	/**
	 * Removes this Field's bg attribute.
	 */
	public void removeBG() {
		removeAttribute(BG_ATTRIBUTE);
	}
	
	/**
	 * This class represents valid Field Urgency's. Urgencies are nine, number-based values
	 * which are commonly represented by color on a Field. This class provides all valid
	 * Urgency definitions as well as a utility method, getUrgencyFromString, for returning
	 * the constants based on the values from iNews.
	 */
	public static class Urgency {
		String mUrgency;
		
		private Urgency(String aUrgency) {
			mUrgency = aUrgency;
		}

		public static final Urgency ONE = new Urgency("1");
		public static final Urgency TWO = new Urgency("2");
		public static final Urgency THREE = new Urgency("3");
		public static final Urgency FOUR = new Urgency("4");
		public static final Urgency FIVE = new Urgency("5");
		public static final Urgency SIX = new Urgency("6");
		public static final Urgency SEVEN = new Urgency("7");
		public static final Urgency EIGHT = new Urgency("8");
		public static final Urgency NINE = new Urgency("9");
		
		@Override
		public String toString() {
			return mUrgency;
		}
		
		/**
		 * The match is exact. "01", " 1" and null are all rejected with IllegalArgumentException
		 * rather than returning null.
		 */
		public static Urgency getUrgencyFromString(String aPosition) {
			Urgency retval = null;
			if(ONE.toString().equals(aPosition)) {
				retval = ONE;
			} else if(TWO.toString().equals(aPosition)) {
				retval = TWO;
			} else if(THREE.toString().equals(aPosition)) {
				retval = THREE;
			} else if(FOUR.toString().equals(aPosition)) {
				retval = FOUR;
			} else if(FIVE.toString().equals(aPosition)) {
				retval = FIVE;
			} else if(SIX.toString().equals(aPosition)) {
				retval = SIX;
			} else if(SEVEN.toString().equals(aPosition)) {
				retval = SEVEN;
			} else if(EIGHT.toString().equals(aPosition)) {
				retval = EIGHT;
			} else if(NINE.toString().equals(aPosition)) {
				retval = NINE;
			} else {
				throw new IllegalArgumentException(aPosition + " is not a valid Urgency.");
			}
			
			return retval;
		}
	}
}
