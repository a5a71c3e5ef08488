package com.dratetro.inews.nsml;

/**
 * Shared base for "ap", "b", "i" and "u" wrappers. Each append method adds a new node at the end
 * of this element and returns a wrapper over it, so call order becomes document order.
 */
public abstract class AnchorParagraphTextFormatter extends AbstractNSMLElement {
	/* Appends an AnchorParagraphBoldText element to the current AnchorParagraphTextFormatter
	 * and returns the AnchorParagraphBoldText element.
	 * @return A newly created AnchorParagraphBoldText element
	 */
	public AnchorParagraphBoldText appendBold() {
		return new AnchorParagraphBoldText(appendNewElement(AnchorParagraphBoldText.BOLD_ELEMENT));
	}
	
	
	/* Appends an AnchorParagraphItalicText element to the current AnchorParagraphTextFormatter
	 * and returns the AnchorParagraphItalicText element.
	 * @return A newly created AnchorParagraphItalicText element
	 */
	public AnchorParagraphItalicText appendItalic() {
		return new AnchorParagraphItalicText(appendNewElement(AnchorParagraphItalicText.ITALIC_ELEMENT));
	}

	/* Appends an AnchorParagraphUnderlineText element to the current AnchorParagraphTextFormatter
	 * and returns the AnchorParagraphUnderlineText element.
	 * @return A newly created AnchorParagraphUnderlineText element
	 */
	public AnchorParagraphUnderlineText appendUnderline() {
		return new AnchorParagraphUnderlineText(appendNewElement(AnchorParagraphUnderlineText.UNDERLINE_ELEMENT));
	}
	
	/* Appends a AnchorParagraphTab element to the current AnchorParagraphTextFormatter
	 * @return A newly created AnchorParagraphTab element
	 */
	public AnchorParagraphTab appendTab() {
		return new AnchorParagraphTab(appendNewElement(AnchorParagraphTab.TAB_ELEMENT));
	}
	
	/* Appends a AnchorParagraphWordWrap element to the current AnchorParagraphTextFormatter
	 * @return A newly created AnchorParagraphWordWrap element
	 */
	public AnchorParagraphWordWrap appendWordWrap() {
		return new AnchorParagraphWordWrap(appendNewElement(AnchorParagraphWordWrap.WORDWRAP_ELEMENT));
	}
	
	
	/* Appends a PlainText element to the current Paragraph
	 * @return A newly created PlainText element
	 * @param aText The text contained by the plainText obj
	 */
	public PlainText appendPlainText(String aText) {
		// The text becomes a DOM text node, so markup characters in aText are escaped on
		// serialization, not parsed as elements.
		org.w3c.dom.Text textNode = mNode.getOwnerDocument().createTextNode(aText);
		mNode.appendChild(textNode);
		return new PlainText(textNode);
	}
	
	/**
	 * Appends a Link element with the passed in URL.
	 * @param aURL
	 * @return
	 */
	public AnchorParagraphLink appendLink(String aURL) {
		return new AnchorParagraphLink(appendNewElement(AnchorParagraphLink.LINK_ELEMENT), aURL);
	}
	
	
	/**
	 * Returns an Iterator of the child elements.
	 * @return iterator The iterator
	 */
	public java.util.Iterator<AbstractNSMLElement> getChildIterator() {
		// Returns a snapshot in document order. Unknown names, comments and CDATA sections are
		// skipped, and only plain text nodes become PlainText.
		java.util.List<AbstractNSMLElement> childList = new java.util.ArrayList<AbstractNSMLElement>();
		org.w3c.dom.NodeList childNodes = mNode.getChildNodes();
		
		if (childNodes != null) {
			org.w3c.dom.Node tempChildNode;
			
			for (int i=0; i<childNodes.getLength(); i++) {
				tempChildNode = childNodes.item(i);
				
				if (AnchorParagraphBoldText.BOLD_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraphBoldText(tempChildNode));
				
				}else if (AnchorParagraphItalicText.ITALIC_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraphItalicText(tempChildNode));
				
				}else if (AnchorParagraphUnderlineText.UNDERLINE_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraphUnderlineText(tempChildNode));
				
				}else if (AnchorParagraphTab.TAB_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraphTab(tempChildNode));
				
				}else if (AnchorParagraphWordWrap.WORDWRAP_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraphWordWrap(tempChildNode));
				}else if (AnchorParagraphLink.LINK_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new AnchorParagraphLink(tempChildNode));
				
				}else if (tempChildNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
					childList.add(new PlainText(tempChildNode));
				}
			}
		}
		return childList.iterator();
	}
	
	/**
	 * Removes any childElements of the current AnchorParagraphTextFormatter
	 */
	public void clearAllChildren() {
		org.w3c.dom.NodeList childNodes = this.mNode.getChildNodes();
		if (childNodes != null) {
			org.w3c.dom.Node tempNode;
			// The count is taken once, so the loop removes exactly that many children from the
			// front. This covers text and comment nodes as well as elements.
			int numbChildNodes = childNodes.getLength();
			for (int i=0; i<numbChildNodes; i++) {
				// the node list is live, so the first remaining child is always at index 0
				tempNode = childNodes.item(0);
				this.mNode.removeChild(tempNode);
			}
		}
	}

}
