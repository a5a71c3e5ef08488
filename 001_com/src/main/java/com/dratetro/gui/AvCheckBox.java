/*
 * Makes a transparent check box. Its font and colour come from AvLFDefs when
 * DoingAvidLookAndFeel() is true, and from a plain JCheckBox's defaults otherwise.
 */
package com.dratetro.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;

public class AvCheckBox extends JCheckBox
{
	/**
	 * Created once, at class load, only to read the standard Swing font and foreground.
	 */
	private static JCheckBox iStandardCB = new JCheckBox("boo");
	private static Font		iSwingFont		= iStandardCB.getFont();
	private static Color	iSwingColor		= iStandardCB.getForeground();

    public AvCheckBox()
    {
    	super();
		CommonInit();
    }

    public AvCheckBox(String text)
    {
		super(text);
		CommonInit();
	}
	
	private void CommonInit()
	{
		setOpaque(false);
		if (AvWindowUtilities.DoingAvidLookAndFeel())
		{
			setFont(AvLFDefs.getCheckBoxFont());			
			setForeground(AvLFDefs.getLabelTextColor());
		}
		else
		{
			setFont(iSwingFont);
			setForeground(iSwingColor);
		}
	}
}
