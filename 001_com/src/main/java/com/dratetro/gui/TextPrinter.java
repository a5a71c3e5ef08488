package com.dratetro.gui;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JTextArea;

/**  This class prints text by painting a JTextArea that is built with
*  the configured font and wrapping settings.<br>
*  <br>
*   The "lineWrap" and "wrapStyleWord" variables are characterisics
*    of the display (aka the Viewport, aka the JTextArea).  For the Viewport,
*	            <br>This is (lineWrap, wordWrap)
*	            <br>(false,false)	// No line wrapping
*	            <br>(false,true) 	// Nonsensical, treated as (false,false)
*	            <br>(true,false) 	// Line wrap at viewport width (w/e char most convenient)
*	            <br>Wraps a word when the word abutts the viewport width
*	            <br>If the length of the word is greater than viewport width, they break the
*	            <br>       line in the middle of the word
*	            <br>(true,true) 	// Line wrap at word boundary, no word limit
*/
				
public class TextPrinter implements Printable
{

	private Vector iRows;
	private int iRowsPerPage;
	private Font iFont;
	private JTextArea iTextArea;
	private boolean iCalculated;
	private String iText;
	private boolean iWrapLines;
	private boolean iWrapWords;
	

	public void setText( String t ) {
		iText = t;
		// Plain text and a row vector are held separately; this setter clears the rows, while
		// setText(Vector) leaves iText unchanged.
		iRows= null;
		iTextArea = null;
	}
	
	/**
	*  Stores the given rows of text.
	*/
	public void setText( Vector v ) {
		iRows = v;
		iTextArea = null;
	}

	public void setFont( Font f ) {
		iFont = f;
		iTextArea = null;
	}

	public void setWrapLines( boolean b ) {
		// Only a real change clears the cached area, so setting the same value again keeps it.
		if ( iWrapLines != b ) {
			iWrapLines = b;
			iTextArea = null;
		}
	}

	public void setWrapWords( boolean b ) {
		if ( iWrapWords != b ) {
			iWrapWords = b;
			iTextArea = null;
		}
	}


	/**
	 * The text area is built once and reused until a text, font or wrap setter clears it.
	 */
	private void calculateAll( PageFormat pageFormat ) {
		// only do the work if we have to
		if (iTextArea == null){
			double height = pageFormat.getImageableHeight();
	 		double width = pageFormat.getImageableWidth();
			
			iTextArea = new JTextArea( );
			if ( iFont != null ) {
				iTextArea.setFont( iFont );
			}
			if ( iRows != null ) {
				StringBuffer sb = new StringBuffer();
				for ( int i = 0; i < iRows.size(); i++ ) {
					if ( i > 0 ) {
						sb.append( '\n' );
					}
					sb.append( iRows.elementAt( i ) );
				}
				iTextArea.setText( sb.toString() );
			} else if ( iText != null ) {
				iTextArea.setText( iText );
			}
			iTextArea.setSize( (int) width, (int) height );
			// The pair maps directly onto JTextArea, where word wrapping has effect only while
			// line wrapping is on.
			iTextArea.setLineWrap (iWrapLines);
			iTextArea.setWrapStyleWord (iWrapWords);
		}

	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException
	{
		int retVal = Printable.NO_SUCH_PAGE;
		
		if ( pageIndex == 0 ) {
			// Build the text area if needed
			calculateAll( pageFormat );
			// We paint the whole text area at once
			iTextArea.print(graphics);
			retVal = Printable.PAGE_EXISTS;
		}
		return retVal;
	}
}
