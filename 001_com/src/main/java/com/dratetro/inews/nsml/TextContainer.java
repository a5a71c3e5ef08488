package com.dratetro.inews.nsml;

/**
 * An element holding text content.
 */
public interface TextContainer {
	/**
	 * Returns the content children in document order.
	 */
	public java.util.Iterator<TextContent> getChildren();
}
