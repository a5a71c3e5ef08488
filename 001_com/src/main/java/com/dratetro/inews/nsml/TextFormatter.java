package com.dratetro.inews.nsml;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is the base class for all NSML text formatting elements.
 */
public abstract class TextFormatter extends AbstractNSMLElement 
{
	/**
	 * Appends an Anchor element to the formatter
	 * @param aAnchorID the anchor ID
	 * @return An Anchor element representing the appended anchor
	 */
	public Anchor appendAnchor (final byte aAnchorID)
	{
		Anchor retval = null;
		// The "a" element is appended before the Anchor is built, and the ID goes only to the
		// Anchor constructor.
		final Element newElement = appendNewElement ("a");
		retval = new Anchor (newElement, aAnchorID);
		return retval;
	}
	
	/**
	 * Appends a BoldText element to the formatter
	 * @return A BoldText element representing the appended bold element
	 */
	public BoldText appendBold ()
	{
		return new BoldText (appendNewElement ("b"));
	}
	
	/**
	 * Appends an ItalicText element to the formatter
	 * @return An ItalicText element representing the appended italic element
	 */
	public ItalicText appendItalic ()
	{
		return new ItalicText (appendNewElement ("i"));
	}
	
	/**
	 * Appends an UnderlineText element to the formatter
	 * @return An UnderlineText element representing the appended underline 
	 * element
	 */
	public UnderlineText appendUnderline ()
	{
		return new UnderlineText (appendNewElement ("u"));
	}
	
	/**
	 * Appends an PageBreak element to the formatter
	 * @return An PageBreak element representing the appended page-break 
	 * element
	 */
	public PageBreak appendPageBreak ()
	{
		return new PageBreak (appendNewElement ("pb"));
	}
	
	/**
	 * Appends an Tab element to the formatter
	 * @return An Tab element representing the appended tab element
	 */
	public Tab appendTab ()
	{
		return new Tab (appendNewElement ("tab"));
	}
	
	/**
	 * Appends an WordWrap element to the formatter
	 * @return An WordWrap element representing the appended word wrap element
	 */
	public WordWrap appendWordWrap ()
	{
		// The tag comes from the shared constant, so the element written is "wp" and matches
		// WordWrap.getNodeName.
		return new WordWrap (appendNewElement (
				WordWrap.WORDWRAP_ELEMENT));
	}
	
	/**
	 * Appends an PlainText element to the formatter
	 * @param aText the plan text
	 * @return An PlainText element representing the appended plain text element
	 */
	public PlainText appendPlainText (final String aText)
	{
		// The text node must be created by the document that owns mNode, since DOM rejects
		// appending a node from another document. PlainText wraps this Text node, not an element.
		final Text textNode = mNode.getOwnerDocument().createTextNode (aText);
		mNode.appendChild (textNode);
		
		return new PlainText (textNode);
	}
	
	/**
	 * Appends an RightToLeftText element to the formatter
	 * @return An RightToLeftText element representing the appended right to 
	 * left text element
	 */
	public RightToLeftText appendRightToLeft ()
	{
		return new RightToLeftText (appendNewElement ("rtl"));
	}
	
	/**
	 * Appends an BackgroundColor element to the formatter
	 * @param aRGB the RGB color
	 * @return An BackgroundColor element representing the appended background 
	 * color element
	 */
	public BackgroundColor appendBackgroundColor (final RGB aRGB)
	{
		final Element bgElement = appendNewElement ("bg");
		
		// The attribute is created through the new element's own document. A null aRGB throws
		// NullPointerException here, after the empty "bg" element has already been appended.
		final Attr rgbAttr = bgElement.getOwnerDocument().createAttribute (
				"rgb");
		rgbAttr.setNodeValue (aRGB.toString());
		bgElement.getAttributes().setNamedItem (rgbAttr);
		return new BackgroundColor (bgElement);
	}
	
	/**
	 * Appends an Link element to the formatter
	 * @param aURL the URL
	 * @return A Link element representing the appended link element
	 */
	public Link appendLink (final String aURL) 
	{
		return new Link (appendNewElement ("link"), aURL);
	}
	
	/**
	 * Clears all children of the node.
	 */
	public void clearAllChildren ()
	{
		final NodeList childNodes = mNode.getChildNodes();
		if (childNodes != null)
		{
			// The length is read once before removal starts. With three children, removing item 0
			// and then item 1 would skip the original second child.
			final int numbChildNodes = childNodes.getLength();
			// the node list is live, so remove from the end
			for (int i = numbChildNodes - 1; i >= 0; i --)
			{
				final Node tempNode = childNodes.item (i);
				mNode.removeChild (tempNode);
			}
		}
	}
}
