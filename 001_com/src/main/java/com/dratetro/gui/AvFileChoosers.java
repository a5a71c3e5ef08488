/*
 * Static helpers that open a JFileChooser to pick a directory, a file to open or a file to save.
 * Each returns the chosen path as a string, or null when the user cancels. A null title is
 * replaced with a default prompt, and a null starting path leaves the chooser in its default
 * directory.
 */
package com.dratetro.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class AvFileChoosers
{

	public AvFileChoosers()
	{
	}
	
	/**
	 * Drops one trailing separator, then everything from the last separator on. With "/" as the
	 * separator, "/a/b/" and "/a/b" both give "/a", and "/a" gives "". A path with no separator is
	 * returned unchanged.
	 */
	private static String UpOneDirInPath(String path)
	{
		String dirSep = System.getProperty("file.separator");
		if (path.endsWith(dirSep))
		{
			int end = path.length()-dirSep.length();
			String sub = path.substring(0, end);
			path = sub;
		}
		int index = path.lastIndexOf(dirSep);
		if(index != -1)
		{
			String sub = path.substring(0, index);
			path = sub;
		}
		return(path);
	}

	public static String BrowseDirectory(String startingPath, String title, Component parent)
	{
		String result = null;
		if(title == null)
			title = "Please Select a Directory";

		File dest = null;
		if (startingPath != null)
		{
			// The chooser opens in the parent of the given path, so the starting directory appears
			// there as an entry that can be selected.
			startingPath = UpOneDirInPath(startingPath);
			dest = new File(startingPath);
			
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(dest);
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setApproveButtonText("Select");
		chooser.setDialogTitle(title);
		chooser.setFileHidingEnabled(true);
		int returnVal = chooser.showOpenDialog(parent);
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			dest = chooser.getSelectedFile();
			// The result always ends in the platform separator, ready for a file name to be
			// appended.
			result = dest.getPath() + System.getProperty("file.separator");
		}
		return(result);
	}

	public static String BrowseFile(String startingPath, String title, Component parent)
	{
		String result = null;
		if(title == null)
			title = "Please Select a File";
		File startingPlace = null;
		if (startingPath != null)
			startingPlace = new File(startingPath);
		JFileChooser ofc = new JFileChooser();
		ofc.setCurrentDirectory(startingPlace);
		ofc.setFileSelectionMode (JFileChooser.FILES_ONLY);
		ofc.setDialogTitle(title);
		int ret = ofc.showOpenDialog(parent);
		File f = null;
		if(ret == JFileChooser.APPROVE_OPTION)
		{
			f = ofc.getSelectedFile();
			if(f != null)
				result = f.getAbsolutePath();
		}
		return(result);
	}

	public static String SaveFile(String startingPath, String title, Component parent)
	{
		String result = null;
		if(title == null)
			title = "Please Select a File";
		File startingPlace = null;
		if (startingPath != null)
			startingPlace = new File(startingPath);
		JFileChooser ofc = new JFileChooser();
		ofc.setCurrentDirectory(startingPlace);
		ofc.setFileSelectionMode (JFileChooser.FILES_ONLY);
		ofc.setDialogTitle(title);
		// The returned path may name a file that does not exist yet.
		int ret = ofc.showSaveDialog(parent);
		File f = null;
		if(ret == JFileChooser.APPROVE_OPTION)
		{
			f = ofc.getSelectedFile();
			if(f != null)
				result = f.getAbsolutePath();
		}
		return(result);
	}
}
