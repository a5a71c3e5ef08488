/*
 * Reads the mixed content of a text element as typed wrappers, mapping each child element by name
 * onto its wrapper class and each DOM text node onto PlainText, in document order.
 */
package com.dratetro.inews.nsml;

public abstract class AbstractTextContainer extends TextFormatter implements TextContainer {
	public java.util.Iterator<TextContent> getChildren() {
		// The list is a snapshot, so DOM edits made later are not seen by the returned iterator.
		// Removing through the iterator only drops the list entry, not the node.
		java.util.List<TextContent> childList = new java.util.ArrayList<TextContent>();
		org.w3c.dom.NodeList childNodes = mNode.getChildNodes();
		if (childNodes != null) {
			org.w3c.dom.Node tempChildNode;
			for (int i=0; i<childNodes.getLength(); i++) {
				tempChildNode = childNodes.item(i);
				if ("b".equals(tempChildNode.getNodeName())) {
					childList.add(new BoldText(tempChildNode));
				}else if ("i".equals(tempChildNode.getNodeName())) {
					childList.add(new ItalicText(tempChildNode));
				}else if ("u".equals(tempChildNode.getNodeName())) {
					childList.add(new UnderlineText(tempChildNode));
				}else if ("rtl".equals(tempChildNode.getNodeName())) {
					childList.add(new RightToLeftText(tempChildNode));
				}else if ("bg".equals(tempChildNode.getNodeName())) {
					childList.add(new BackgroundColor(tempChildNode));
				}else if ("pb".equals(tempChildNode.getNodeName())) {
					childList.add(new PageBreak(tempChildNode));
				}else if ("tab".equals(tempChildNode.getNodeName())) {
					childList.add(new Tab(tempChildNode));
				}else if ("wp".equals(tempChildNode.getNodeName())) {
					childList.add(new WordWrap(tempChildNode));
				}else if (Anchor.ANCHOR_ELEMENT.equals(tempChildNode.getNodeName())) {
					childList.add(new Anchor(tempChildNode));
				}else if ("link".equals(tempChildNode.getNodeName())) {
					childList.add(new Link(tempChildNode));
				}else if (tempChildNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
					childList.add(new PlainText(tempChildNode));
				}
			}
		}
		return childList.iterator();
	}
}
