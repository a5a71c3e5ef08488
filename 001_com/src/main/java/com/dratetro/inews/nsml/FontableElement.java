package com.dratetro.inews.nsml;

/**
 * This is an abstract element implements Fontable. Any element that extends this class
 * is a Fontable object and performs validation logic required in order to provide
 * font management.
 * <p>
 * FontableElement is an abstract element and cannot be instantiated on its own. 
 * <p>
 * FontableElement delegates all responsibility for managing each attribute 
 * (mandatory and optional) to the <code>FontManager</code> class. Only validation
 * takes place in this class. Here are the attributes managed by an subclass of 
 * FontableElement:
 * <pre>
 * 	- Font Family (family)
 *  - Font Name (font)
 *  - Font Pitch (pitch)
 * </pre>
 * 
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
public abstract class FontableElement extends AbstractNSMLElement implements Fontable {
	/**
	 * The getters and removers delegate with no checks of their own. A null node yields null or 0
	 * on read.
	 */
	public byte getFontFamily() {
		return FontManager.getFontFamily(mNode);
	}
	
	public String getFontName() {
		return FontManager.getFontName(mNode);
	}
	
	public byte getFontPitch() {
		return FontManager.getFontPitch(mNode);
	}
	
	public void removeFontFamily() {
		FontManager.removeFontFamily(mNode);
	}
	
	public void removeFontName() {
		FontManager.removeFontName(mNode);
	}
	
	public void removeFontPitch() {
		FontManager.removeFontPitch(mNode);
	}

	public void setFontFamily(byte aFamily) {
		// Same bounds as FontManager.MIN_FAMILY and MAX_FAMILY. The message text repeats 0 and 5
		// and must change with them.
		if(aFamily < FontManager.MIN_FAMILY || aFamily > FontManager.MAX_FAMILY) {
			throw new IllegalArgumentException("FontFamily must be between 0 and 5.");
		}
		FontManager.setFontFamily(mNode, aFamily);
	}
	
	public void setFontName(String aName) {
		FontManager.setFontName(mNode, aName);
		
	}
	
	public void setFontPitch(byte aPitch) {
		// Same bounds as FontManager.MIN_PITCH and MAX_PITCH. The message text repeats 0 and 2 and
		// must change with them.
		if(aPitch < FontManager.MIN_PITCH || aPitch > FontManager.MAX_PITCH) {
			throw new IllegalArgumentException("FontPitch must be between 0 and 2.");
		}
		FontManager.setFontPitch(mNode, aPitch);	
	}
}
