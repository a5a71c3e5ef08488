/*
 * Keeps extensions lower-cased and without a leading dot; accept compares the text after a file's
 * last dot against them, and getDescription appends them to the description text.
 */
package com.dratetro.gui;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: accepts directories and the files whose extension (case ignored) is one of
 * those added.
 */
public class ExtensionFileFilter extends FileFilter {

	private Vector iExtensions = new Vector();
	private String iDescription = "";

	public ExtensionFileFilter() {
	}

	public void addExtension(String extension) {
		if (extension == null) return;
		// Only one leading dot is dropped, so ".txt" and "txt" both store "txt"; a duplicate is
		// kept and listed twice.
		if (extension.startsWith(".")) extension = extension.substring(1);
		iExtensions.add(extension.toLowerCase(Locale.ROOT));
	}

	public void setDescription(String description) {
		iDescription = description;
	}

	public String getDescription() {
		StringBuffer buf = new StringBuffer(iDescription);
		for (int i = 0; i < iExtensions.size(); i++) {
			// With description "Text" and extensions txt and log this builds "Text (*.txt,
			// *.log)"; with no extensions it is the description alone.
			buf.append(i == 0 ? " (*." : ", *.").append(iExtensions.get(i));
			if (i == iExtensions.size() - 1) buf.append(")");
		}
		return buf.toString();
	}

	public boolean accept(File f) {
		if (f == null) return false;
		if (f.isDirectory()) return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) return false;
		return iExtensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}
}
