package com.dratetro.inews.nsml;

/**
 * This is an interface used which provides methods by which the follow Characteristics can be
 * manipulated:
 * <pre>
 * 	- Font Family
 *  - Font Name
 *  - Font Pitch
 * </pre>
 * Any element implementing Fontable will be able to get/set each of the above characteristics
 * and/or remove them.
 * <p>
 * <hr color="#3366cc">
 * <h4>Methods Requiring Subordinates/Attributes</h4>
 * <table border = "0" width="100%">
 *	<tr>
 *		<td>getFontFamily()</td>
 *		<td width="20"/>
 *		<td>getFontName()</td>
 *		<td width="20"/>
 *		<td>getFontPitch()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *  <tr>
 *		<td>setFontFamily(byte aFamily)</td>
 *		<td width="20"/>
 *		<td>setFontName(String aName)</td>
 *		<td width="20"/>
 *		<td>setFontPitch(byte aPitch)</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 *	<tr>
 *		<td>removeFontFamily()</td>
 *		<td width="20"/>
 *		<td>removeFontName()</td>
 *		<td width="20"/>
 *		<td>removeFontPitch()</td>
 *		<td width="20"/>
 *		<td>&nbsp;</td>
 *  </tr>
 * </table>
 *
 *
 */
public interface Fontable {
	/**
	 * Get the current Font Name for the Fontable object.
	 * 
	 * @return String - The Font Name assigned to the Fontable object.
	 */
	public String getFontName();
	
	/**
	 * Set the current Font Name for the Fontable object.
	 * 
	 * @param aName - The String Font Name.
	 */
	public void setFontName(String aName);
	
	/**
	 * Remove the Font Name attribute for the current Fontable object.
	 */
	public void removeFontName();
	
	/**
	 * Get the current Font Family for the Fontable object.
	 * 
	 * @return byte - The Font Family assigned to the Fontable object.
	 */
	public byte getFontFamily();
	
	/**
	 * Set the current Font Family for the Fontable object.
	 * 
	 * @param aFamily - The byte Font Family.
	 */
	public void setFontFamily(byte aFamily);

	/**
	 * Remove the Font Family attribute for the current Fontable object.
	 */
	public void removeFontFamily();
	
	/**
	 * Get the current Font Pitch for the Fontable object.
	 * 
	 * @return byte - The Font Pitch assigned to the Fontable object.
	 */
	public byte getFontPitch();
	
	/**
	 * Set the current Font Pitch for the Fontable object.
	 * 
	 * @param aPitch - The byte Font Pitch.
	 */
	public void setFontPitch(byte aPitch);
	
	/**
	 * Remove the Font Pitch attribute for the current Fontable object.
	 */
	public void removeFontPitch();
}
