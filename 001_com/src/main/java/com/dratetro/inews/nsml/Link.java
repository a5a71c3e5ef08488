package com.dratetro.inews.nsml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Link extends AbstractNSMLElement implements TextContent {
	static final String LINK_ELEMENT = "link";
	
	protected Link(){}
	
	Link(Node aNode) {
		constructorBody(aNode);
		// getURL appends a <url> child when one is missing. Any IllegalArgumentException from that
		// lookup is rethrown with a link-specific message.
		try{
			getURL();
		} catch(IllegalArgumentException ex){
			throw new IllegalArgumentException("Cannot create a Link if it does not include a URL.");
		}
	}
	
	Link(Node aNode, String aURL) {
		// Checked before the node is bound, so a null or empty URL leaves the DOM untouched.
		if(aURL == null || aURL.equals("")) throw new IllegalArgumentException("Cannot pass a null or empty URL into a new Link object.");
		constructorBody(aNode);
		
		Element urlElement = mNode.getOwnerDocument().createElement("url");
		urlElement.setTextContent(aURL);
		mNode.appendChild(urlElement);
	}

	public String getNodeName() {
		return LINK_ELEMENT;
	}
	
	public Show getShow(){
		Show retval = null;
		
		Node showNode = getFirstChildNodeByName("show");
		if(showNode == null){
			showNode = mNode.getOwnerDocument().createElement("show");
			// Inserted as the first child so <show> precedes <url>. An empty link has a null first
			// child, and then insertBefore appends.
			mNode.insertBefore(showNode, mNode.getFirstChild());
		}
		retval = new Show(showNode);
		
		return retval;
	}
	
	/**
	 * @return An object encapsulating the first found &lt;url&gt; element child of this link element.  If there 
	 * is no URL element child for the current link element, one will be appended.
	 */
	public URL getURL() {
		URL retval = null;
		
		Node urlNode = getOrAppendFirstChildNodeByName("url");
		if(urlNode != null)
			retval = new URL(urlNode);
		
		return retval;
	}
}
