/*
 * Wraps a "bg" element whose colour is kept as an RGB's string form in its rgb attribute.
 */
package com.dratetro.inews.nsml;

import org.w3c.dom.Node;

public class BackgroundColor extends AbstractNSMLElement implements TextContent {
	
	static final String BACKGROUNDCOLOR_ELEMENT = "bg";
	static final String RGB_ATTRIBUTE = "rgb";
	
	protected BackgroundColor(){

	}

	BackgroundColor(Node node){
		constructorBody(node);
	}

	@Override
	public String getNodeName() {
		return BACKGROUNDCOLOR_ELEMENT;
	}

	
	public RGB getColor(){
		// Null when the node has no attribute map or no rgb attribute; otherwise the RGB
		// constructor parses the attribute text.
		RGB retval = null;
		if(mNode.getAttributes() != null){
			Node colorNode = mNode.getAttributes().getNamedItem(RGB_ATTRIBUTE);
			if(colorNode != null){
				retval = new RGB(colorNode.getNodeValue());
			}
		}
		
		return retval;
	}
	
	public void setColor(RGB aColor){
		setAttributeValue(RGB_ATTRIBUTE, aColor.toString());
	}
}
