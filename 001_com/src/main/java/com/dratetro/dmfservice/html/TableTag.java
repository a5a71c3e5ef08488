/*
 * HTML table whose thead and tbody are created up front. Header rows therefore render before body
 * rows, whatever order addHeaderRow and addBodyRow are called in.
 */
package com.dratetro.dmfservice.html;

public class TableTag extends HtmlTag 
{
    private HtmlTag header;
    private HtmlTag body;
    
    public TableTag()
    {
        super("table");
        header = child("thead");
        body = child("tbody");
    }
    
    public RowTag addHeaderRow()
    {
        RowTag row = new RowTag();
        return (RowTag)header.child(row);
    }

    public RowTag addBodyRow()
    {
        RowTag row = new RowTag();
        return (RowTag)body.child(row);
    }
    
    public class RowTag extends HtmlTag
    {
        public RowTag()
        {
            super("tr");
        }
        
        /**
         * Returns the new th or td, not the row, since text returns the tag it was called on.
         */
        public HtmlTag header(String text)
        {
            return child("th").text(text);
        }
        
        public HtmlTag cell(String text)
        {
            return child("td").text(text);
        }
    }
}
