/*
 * Wraps a link element inside an anchor paragraph that holds a url child and an optional show
 * child kept ahead of it.
 */
package com.dratetro.inews.nsml;

public class AnchorParagraphLink extends AbstractNSMLElement {
	static final String LINK_ELEMENT = "link";
	
	protected AnchorParagraphLink() {
	}
	
	
	AnchorParagraphLink(org.w3c.dom.Node aNode) {
		constructorBody(aNode);
		try {
			// getURL appends an empty url child when none exists, so wrapping a bare link node
			// adds one. An IllegalArgumentException from building the URL wrapper is rethrown with
			// a link message.
			this.getURL();
		} catch (IllegalArgumentException ex) {
			throw new IllegalArgumentException("Cannot create a Link if it does not include a URL.");
		}
	}
	
	public AnchorParagraphLink(org.w3c.dom.Node aNode, String aURL){
		// The URL is checked before the node, so an empty string fails before anything is
		// appended.
		if (aURL == null || aURL.equals("")){
			throw new IllegalArgumentException("Cannot pass a null or empty URL into a new Link object.");
		}
		constructorBody(aNode);
		org.w3c.dom.Element urlElement;
		urlElement = mNode.getOwnerDocument().createElement("url");
		urlElement.setTextContent(aURL);
		mNode.appendChild(urlElement);
	}
	
	
	public String getNodeName() {
		return LINK_ELEMENT;
	}
	
	/**
	 * Returns the show element
	 * @return Show
	 */
	public Show getShow() {
		Show retval = null;
		org.w3c.dom.Node showNode = this.getFirstChildNodeByName("show");
		if (showNode == null) {
			showNode = mNode.getOwnerDocument().createElement("show");
			// Inserting before the first child keeps show ahead of url. With no children the
			// reference is null, and insertBefore then appends.
			this.mNode.insertBefore(showNode, this.mNode.getFirstChild());
		}
		retval = new Show(showNode);
		return retval;
		
	}
	
	/**
	 * Returns the URL element.
	 * @return URL
	 */
	public URL getURL() {
		URL retval = null;
		org.w3c.dom.Node urlNode = getOrAppendFirstChildNodeByName("url");
		if (urlNode != null) {
			retval = new URL(urlNode);
		}
		return retval;
	}

}
