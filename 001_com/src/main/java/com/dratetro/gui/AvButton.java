/*
 * Paints a button itself rather than through the Swing look and feel. It draws a tiled background
 * image, or a solid colour if the image fails to load, then a shared bevel border, then text with
 * a one-pixel grey shadow, with an optional icon before the text. The text is kept in its own
 * field, which paintComponent and getPreferredSize read. The first construction loads the image
 * once for all instances.
 */
package com.dratetro.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

public class AvButton extends JButton
{
	private static ImageIcon	iBackgroundImage;
	private static int	iBackgroundHeight;
	private static int	iBackgroundWidth;
	/**
	 * Set after the first load attempt, so later buttons do not retry a failed load.
	 */
	private static boolean tried = false;
	private static final Color kBackgroundColor = new Color(58, 117, 121);

    private String              iText;
    private Icon                iIcon;
	private static BevelBorder 	iAvButtonBorder;
	private static final Color kBorderHilightColor = new Color(137, 194, 199);
	private static final Color kBorderShadowColor = new Color(50, 50, 50);

	private void CommonInit()
	{
		if(tried == false)
		{
			iBackgroundImage = new ImageIcon("../Shared/Images/AvButtonBackground.jpg");
			if(iBackgroundImage.getImageLoadStatus() == MediaTracker.COMPLETE)
			{
				iBackgroundHeight = iBackgroundImage.getIconHeight();
				iBackgroundWidth = iBackgroundImage.getIconWidth();
			}
			else
			{
				iBackgroundImage = null;
			}
			iAvButtonBorder = new BevelBorder(BevelBorder.RAISED, kBorderHilightColor, kBorderShadowColor);
			tried = true;
		}
		setBorder(iAvButtonBorder);
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Removes any Enter binding registered on this button through registerKeyboardAction.
		unregisterKeyboardAction(ks);
	}

	public AvButton()
    {
    	super();
		CommonInit();
    }

    public AvButton(String text)
    {
    	super();
		CommonInit();
		iText = text;
    }

    public AvButton(Icon icon)
    {
    	super(icon);
		CommonInit();
		iIcon = icon;
    }

    public AvButton(String text, Icon icon)
    {
    	super(icon);
		CommonInit();
    	iText = text;
		iIcon = icon;
    }
    
    /**
     * Stores the text only; no repaint is requested here.
     */
    public void setText(String text)
    {
    	iText = text;
    }
    
    public String getText()
    {
    	return(iText);
    }
    
    public void paintComponent(Graphics g)
    {
		TileImage(g);
		int h = getHeight();
		int w = getWidth();
		if(iText != null)
		{
			Color textColor = Color.white;
			if(!isEnabled())
				textColor = Color.blue;
			// Bold marks the root pane's default button.
			Font font = new Font("SansSerif", isDefaultButton() ? Font.BOLD : Font.PLAIN, 12);
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			int tw = fm.stringWidth(iText);
			int th = fm.getMaxAscent() + fm.getMaxDescent();
			// iw is the icon width plus a 4-pixel gap. For example, w=100, tw=40 and a 16-wide
			// icon give iw=20 and x=40, so the icon sits at 20 and the text runs from 40 to 80.
			int iw = (iIcon != null) ? iIcon.getIconWidth() + 4 : 0;
			// Centres the text, e.g. w=100, tw=40 gives x=30, with any icon to its left. The
			// baseline is then the top of the text box plus the ascent.
			int x = (w - tw + iw) / 2;
			if(iIcon != null)
				iIcon.paintIcon(this, g, x - iw, (h - iIcon.getIconHeight()) / 2);
			// Centres the text vertically; for example, h=30 and th=16 put the top of the text box
			// at 7.
			int y = (h - th) / 2;
			y += fm.getMaxAscent();
			// The shadow is drawn first, one pixel down and to the right, so the coloured text is
			// painted over it.
			g.setColor(Color.gray);
			g.drawString(iText, x + 1, y + 1);
			g.setColor(textColor);
			g.drawString(iText, x, y);
		}
		else if(iIcon != null)
			iIcon.paintIcon(this, g, (w - iIcon.getIconWidth()) / 2, (h - iIcon.getIconHeight()) / 2);
    }
    
    public Dimension getPreferredSize()
    {
    	Dimension result = super.getPreferredSize();
    	if(iText != null)
    	{
    		// The width is measured in the bold font whatever style is painted, so it also fits
    		// the default-button form.
    		FontMetrics fm = getFontMetrics(new Font("SansSerif", Font.BOLD, 12));
    		Insets in = getInsets();
    		result.width += fm.stringWidth(iText) + ((iIcon != null) ? 4 : 0);
    		result.height = Math.max(result.height, in.top + in.bottom + fm.getMaxAscent() + fm.getMaxDescent());
    	}
    	// Adds fixed padding, so a measured 60x20 becomes 88x28.
    	result.height += 8;
    	result.width += 28;
    	return(result);
    }

    private void TileImage(Graphics g)
	{
		int h = getHeight();
		int w = getWidth();
		if(iBackgroundImage != null)
		{
			// Steps by the image size from the top-left corner; tiles at the right and bottom
			// edges are cut off at the component bounds.
			for(int x = 0; x < w; x += iBackgroundWidth)
				for(int y = 0; y < h; y += iBackgroundHeight)
					iBackgroundImage.paintIcon(this, g, x, y);
		}
		else
		{
			g.setColor(kBackgroundColor);
			g.fillRect(0, 0, w, h);				
		}
	}
}
