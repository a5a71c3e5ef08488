/*
 * Shows a modal dialog with one image at the top, and closes it on a click anywhere, on Enter or
 * Escape, or on the window's close button. The glass pane is made visible so that it lies over the
 * image and receives the mouse and key events. Every close path ends in CloseWindow, which hides
 * the dialog and then disposes of it.
 */
package com.dratetro.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AboutDialog extends AvDialog
{
	private JLabel iImageLabel;

    public AboutDialog(JFrame parent, String title, String image)
    {
    	super(parent, true);
		setVisible(false);
		setTitle(title);
		ImageIcon imageIcon = new ImageIcon(image);
		iImageLabel = new JLabel();
		iImageLabel.setIcon(imageIcon);
		getContentPane().add(iImageLabel, BorderLayout.NORTH);
		SymWindow symWindow = new SymWindow();
		addWindowListener(symWindow);
		Component glassPane = getGlassPane();
		glassPane.setVisible(true);
		glassPane.addMouseListener(new LabelMouseListener());
		glassPane.addKeyListener(new LabelKeyListener());
		PositionWindow(parent);
    }
    
    /**
     * Because the dialog is built modal, setVisible(true) returns only after one of the close
     * paths has hidden it.
     */
    public static void DoAboutDialog(JFrame parent, String title, String image)
    {
    	AboutDialog ad = new AboutDialog(parent, title, image);
    	ad.setVisible(true); // blocks till done
    }

	/**
	 * Hiding first lets the blocked setVisible(true) call return. Any exception from dispose is
	 * discarded.
	 */
	private void CloseWindow()
	{
		setVisible(false);
		try
		{
			dispose();
		}
		catch (Exception e)
		{
		}
	}

	class LabelMouseListener extends MouseAdapter
	{

		public void mouseClicked(MouseEvent e)
		{
			CloseWindow();
		}

		LabelMouseListener()
		{
		}
	}

	class LabelKeyListener extends KeyAdapter
	{

		public void keyPressed(KeyEvent e)
		{
			keyDown(e);
		}

		public void keyDown(KeyEvent e)
		{
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE)
				CloseWindow();
		}

		LabelKeyListener()
		{
		}
	}

	class SymWindow extends WindowAdapter
	{

		/**
		 * This handler is needed because AvDialog sets DO_NOTHING_ON_CLOSE; without it the close
		 * button would leave the dialog open.
		 */
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == AboutDialog.this)
				CloseWindow();
		}

		SymWindow()
		{
		}
	}

}
