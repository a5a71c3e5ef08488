/*
 * Holds the fixed name, colours and fonts, which classes read through static getters, as
 * AvCheckBox does for its font and text colour. None of these values change at run time.
 */
package com.dratetro.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class AvLFDefs
{
	private static final String kLFName = "ProEncode Look & Feel";

	/**
	 * The window background and button background share one colour.
	 */
	private static final Color	iWindowBackgroundColor = new Color(120, 42, 154);
		
	private static final Color	iButtonBackgroundColor = new Color(120, 42, 154);
		
	/**
	 * White text is drawn over the background colour that windows and buttons share.
	 */
	private static final Color	iButtonTextColor = Color.white;

	private static final Color iLabelTextColor = Color.black;
	/**
	 * Labels and check boxes get equal but separate font objects, both bold 14-point SansSerif.
	 */
	private static final Font	iLabelFont			= new Font("SansSerif", Font.BOLD, 14);
	private static final Font	iCheckBoxFont		= new Font("SansSerif", Font.BOLD, 14);
		
	private static final String	kWindowBackgroundImagePath = "windowBackground.jpg";

	public static String getName()
	{
		return(kLFName);
	}
		

	//-------------------- Color Methods ---------------------//
	
	public static Color getWindowBackgroundColor()
	{
		return(iWindowBackgroundColor);
	}

	public static ImageIcon getWindowBackground()
	{
		return(null);
	}

	public static Color getButtonBackgroundColor()
	{
		return(iButtonBackgroundColor);
	}
		
	public static Color getButtonTextColor()
	{
		return(iButtonTextColor);
	}
	
	public static Color getLabelTextColor()
	{
		return(iLabelTextColor);
	}
	
	public static Font getLabelFont()
	{
		return(iLabelFont);
	}

	public static Font getCheckBoxFont()
	{
		return(iCheckBoxFont);
	}

}
