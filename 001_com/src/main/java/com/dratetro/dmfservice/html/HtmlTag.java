/*
 * Small HTML tree in which each node has a lowercase tag, at most one attribute, optional inner
 * text and ordered children. writeHtml renders the tree depth-first into a single StringBuilder.
 * Text and attribute values are written as given, so callers escape them first.
 */
package com.dratetro.dmfservice.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HtmlTag 
{
    final protected String       tag;
    protected       String       innerText;
    
    protected List<HtmlTag>  children   = new ArrayList<HtmlTag>();
    protected String         attributeName;
    protected String         attributeValue;
    
    public HtmlTag(String tag)
    {
        innerText = null;
        this.tag = tag.toLowerCase();
        attributeName = null;
        attributeValue = null;
    }
    
    /**
     * Only one attribute is kept; a second call replaces the first.
     */
    public void attribute(String name, String value)
    {
        attributeName = name;
        attributeValue = value;
    }
    
    public HtmlTag child(HtmlTag child)
    {
        children.add(child);
        return child;
    }
    
    /**
     * Returns the new child rather than this, so callers can keep building inside it.
     */
    public HtmlTag child(String child)
    {
        HtmlTag element = new HtmlTag(child);
        children.add(element);
        return element;
    }
    
    public HtmlTag text(String text)
    {
        innerText = text;
        return this;  // for fluent chaining
    }
    
    public String text()
    {
        return innerText;
    }
        
    public String writeHtml(StringBuilder text)
    {
        text = text.append("<").append(tag);

        // The attribute is written only when both name and value are non-null; for example, table
        // with border 1 opens as <table border="1"> followed by a newline.
        if(attributeName != null && attributeValue != null)
        {
            text = text.append(" ").append(attributeName).append("=").append("\"").append(attributeValue).append("\">\n");
        }else
        {
            text = text.append(">").append("\n");
        }
        
        if(innerText != null)
        {
            text = text.append(innerText);
        }
        
        Iterator itr = children.iterator();
        while(itr.hasNext())
        {
            ((HtmlTag)itr.next()).writeHtml(text);
        }
        
        return text.append("</").append(tag).append(">").append("\n").toString();
    }   
    
    @Override
    public String toString()
    {
        return writeHtml(new StringBuilder());
    }
}
