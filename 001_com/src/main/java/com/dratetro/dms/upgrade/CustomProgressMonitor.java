/*
 * Shows upgrade progress in a non-resizable dialog holding a progress bar above a read-only,
 * wrapping text area. getInstance builds this panel, installs it as the dialog's content pane,
 * centres and shows the dialog, then returns the panel for the caller to drive. The text area
 * always starts with the description: setNote replaces everything after it with one line, while
 * appendNote keeps adding lines. Progress at or above the maximum writes a localized "Done!" note
 * and closes the dialog, and close drops the dialog and both components, so it ends the monitor's
 * use.
 */
package com.dratetro.dms.upgrade;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.text.StrBuilder;

@SuppressWarnings("serial")
public class CustomProgressMonitor extends JPanel
{
	private JDialog dialog;
	private JProgressBar progressBar;
	private JTextArea progressOutput;
	private String progressFormat;
	/**
	 * Used untranslated for the initial formatter, while setProgressFormat(null) passes it through
	 * LocalizationHelper; {0} receives the current value and {1} the first extra argument.
	 */
	public static String DEFAULT_PROGRESS_FORMAT = "Resolved {0} out of {1}";
	private MessageFormat progressFormatter = new MessageFormat(DEFAULT_PROGRESS_FORMAT);	
	/**
	 * Holds the description plus a line break; notes are shown after it, and every reset goes back
	 * to it.
	 */
	private StrBuilder progressDesc = new StrBuilder();

	public static CustomProgressMonitor getInstance(Frame parent)
	{
		return createAndShowGUI(parent);
	}

	private CustomProgressMonitor(JDialog dialog)
	{
		super(new BorderLayout());
		this.dialog = dialog;

		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		// Color.getColor decodes the named system property as an integer colour and falls back to
		// the given default when the property is unset or not a number.
		Color progressBarBackground = Color.getColor("dms.pp.progressbar.bgcolor", Color.LIGHT_GRAY);
		progressBar.setBackground(progressBarBackground);
		Color progressBarForeground = Color.getColor("dms.pp.progressbar.fgcolor", Color.DARK_GRAY);
		progressBar.setForeground(progressBarForeground);

		progressOutput = new JTextArea(5, 20);
		progressOutput.setMargin(new Insets(5, 5, 5, 5));
		progressOutput.setEditable(false);
		progressOutput.setWrapStyleWord(true);
		progressOutput.setLineWrap(true);

		Color progressTextBackground = Color.getColor("dms.pp.progresstext.bgcolor", Color.LIGHT_GRAY);
		progressOutput.setBackground(progressTextBackground);
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, 12);
		progressOutput.setFont(font);

		JPanel progressPanel = new JPanel();
		progressPanel.add(progressBar);

		add(progressPanel, BorderLayout.PAGE_START);
		add(new JScrollPane(progressOutput), BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
	}

	/**
	 * Centres the dialog's current size on the whole screen; for example, a 1920x1080 screen and a
	 * 400x200 dialog give (760, 440).
	 */
	private Point computeScreenCenter()
	{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = dialog.getSize().width;
		int h = dialog.getSize().height;
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		return new Point(x, y);
	}

	private static CustomProgressMonitor createAndShowGUI(Frame parent)
	{
		JDialog dialog = new JDialog(parent);
		dialog.setAlwaysOnTop(true);
		dialog.setResizable(false);
		dialog.setBounds(new Rectangle(new Dimension(400,200)));
		dialog.setPreferredSize(new Dimension(400, 300));
		// The window's close button does nothing, so the dialog goes away only through close().
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		CustomProgressMonitor newContentPane = new CustomProgressMonitor(dialog);
		newContentPane.setOpaque(true);
		dialog.setContentPane(newContentPane);

		// The location is computed before pack, from the 400x200 bounds, and pack afterwards
		// resizes the dialog toward its 400x300 preferred size.
		Point location = newContentPane.computeScreenCenter();
		dialog.setLocation(location);

		dialog.pack();
		dialog.setVisible(true);

		return newContentPane;
	}

	public void setTitle(String title) { dialog.setTitle(title); }
	public String getTitle() { return dialog.getTitle(); }

	/**
	 * Replaces the stored description and clears the text area down to it, discarding every note
	 * shown so far.
	 */
	public void setDescription(String desc) { progressDesc = new StrBuilder().appendln(desc); progressOutput.setText(null); progressOutput.setText(progressDesc.toString()); }
	public String getDescription() { return progressDesc.toString(); }

	public void setMin(int min) { progressBar.setMinimum(min); }
	public int getMin() { return progressBar.getMinimum(); }

	public void setMax(int max) { progressBar.setMaximum(max); }
	public int getMax() { return progressBar.getMaximum(); }

	/**
	 * Reaching or passing the maximum does not move the bar; it replaces the notes with "Done!"
	 * and closes the dialog, so no later call may touch the bar or the text.
	 */
	public void setProgress(int value)
	{
		if(value >= getMax()) { setNote(LocalizationHelper.getString("Done!")); close(); } // Do it transparently! 
		else progressBar.setValue(value);
	}
	public int getProgress() { return progressBar.getValue(); }

	public void setProgressFormat(String format)
	{
		if(format != null) {
			progressFormat = format;
			progressFormatter = new MessageFormat(format);
		}
		else {
			// A null format restores the default pattern, looked up through LocalizationHelper
			// with the pattern text as its key.
			progressFormat = LocalizationHelper.getString(DEFAULT_PROGRESS_FORMAT);
			progressFormatter = new MessageFormat(progressFormat);
		}
	}

	/**
	 * Returns null until setProgressFormat has been called, even though the formatter already uses
	 * the default pattern.
	 */
	public String getProgressFormat() { return progressFormat; }

	/**
	 * Adds one line under whatever is already shown, unlike setNote, which first resets to the
	 * description.
	 */
	public void appendNote(String note)
	{
		// keep the output short: reset it to the description once it grows too long
		if(progressOutput.getLineCount() > 200) {
			progressOutput.setText(null);
			progressOutput.setText(progressDesc.toString());
		}

		StrBuilder out = new StrBuilder();
		out.appendln(note);
		progressOutput.append(out.toString());
	}

	/**
	 * Shows the description followed by exactly this one note, dropping earlier notes.
	 */
	public void setNote(String note)
	{
		progressOutput.setText(null);
		progressOutput.setText(progressDesc.toString());

		StrBuilder out = new StrBuilder();
		out.appendln(note);
		progressOutput.append(out.toString());
	}

	/**
	 * The current value is inserted at index 0, so the pattern sees it as {0} and the caller's
	 * values as {1} onward; the note is written before setProgress, so a value at the maximum ends
	 * with "Done!" instead.
	 */
	public void setProgressNote(int value, Object[] values)
	{
		if(progressFormatter != null) {
			values = ArrayUtils.add(values, 0, value);
			String output = progressFormatter.format(values);
			setNote(output);
		}
		setProgress(value);
	}

	public void setProgressNote(int value)
	{
		// With the default pattern, value 5 and a maximum of 50 give "Resolved 5 out of 50".
		setProgressNote(value, new Object[] {getMax()});
	}

	/**
	 * If the minimum is already at or above the maximum, this closes the dialog at once.
	 */
	public void setStarted(String note)
	{
		setNote(note);
		setProgress(getMin());
	}

	/**
	 * Unlike reaching the maximum through setProgress, this also beeps.
	 */
	public void setDone()
	{
		Toolkit.getDefaultToolkit().beep();
		setNote(LocalizationHelper.getString("Done!"));
		this.close();
	}

	/**
	 * Guarded by the dialog field, so a second call does nothing.
	 */
	public void close()
	{
		if(dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
			progressBar = null;
			progressOutput = null;
		}
	}

	/**
	 * Manual demonstration with no parent frame: fills the text area with notes, pauses, then
	 * steps the progress note upward.
	 */
	public static void main(String[] args) throws InterruptedException
	{
		CustomProgressMonitor pm = CustomProgressMonitor.getInstance(null);

		pm.setTitle("Hello Word, I'm good!");
		pm.setDescription("Life sucks!\n" + "bbbbb\ngjjhjghjghjj\njmbnjbjbjj\nfghgfgfgg\nnbjbbjhbjbj");
		pm.setMin(0);
		pm.setMax(50);
		pm.setStarted("Please wait while dinner is being served...");
		for (int i = 0; i < 50; ++i) {
			pm.appendNote("Grrrrr! The dog bite me yesterday at the football field.");
			Thread.sleep(100);
		}

		Thread.sleep(10000);

		for (int i = 0; i < 50; ++i) {
			pm.setProgressNote(i++);
			Thread.sleep(100);
		}

		pm.close();
	}

}
