package com.dratetro.inews.nsml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a "p" element of the body. Besides the text content of every text container, a paragraph
 * may hold closed captioning ("cc") elements.
 */
public class Paragraph extends AbstractTextContainer {

	static final String PARAGRAPH_ELEMENT = "p";

	Paragraph(Node node) {
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return PARAGRAPH_ELEMENT;
	}

	/**
	 * Appends a closed captioning element to the paragraph.
	 */
	public ClosedCaptioning appendClosedCaptioning() {
		return new ClosedCaptioning(appendNewElement(ClosedCaptioning.CLOSEDCAPTIONING_ELEMENT));
	}

	/**
	 * Returns the paragraph's content in document order: the text content of getChildren and the
	 * closed captioning elements.
	 */
	public Iterator<ParagraphContent> getContentIterator() {
		List<ParagraphContent> contentList = new ArrayList<ParagraphContent>();
		Iterator<TextContent> textContent = getChildren();
		TextContent nextText = textContent.hasNext() ? textContent.next() : null;
		NodeList childNodes = mNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (ClosedCaptioning.CLOSEDCAPTIONING_ELEMENT.equals(child.getNodeName())) {
				contentList.add(new ClosedCaptioning(child));
			} else if (nextText != null && ((AbstractNSMLElement) nextText).getNode() == child) {
				contentList.add(nextText);
				nextText = textContent.hasNext() ? textContent.next() : null;
			}
		}
		return contentList.iterator();
	}
}
