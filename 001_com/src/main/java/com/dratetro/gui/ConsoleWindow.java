package com.dratetro.gui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ConsoleWindow extends JFrame {
	
	private TextArea taConsole = new TextArea(20,80);
	
	public void log( String s ) {
		// Each entry gets its own trailing newline, so callers pass text without one.
		taConsole.append( s + "\n" );
	}

	public ConsoleWindow() {
		
		setVisible(false);
		setTitle("Console");

		String IMAGES = "../Shared/Images/";
	    Image windowIcon = Toolkit.getDefaultToolkit().getImage(IMAGES + "ProEncodeIcon.gif");
	    setIconImage(windowIcon);
	    
		getContentPane().setLayout(new BorderLayout(0,0));
		setSize(450,250);

		taConsole.setEditable(false);
		getContentPane().add("Center", taConsole);
		taConsole.setBounds(1,2,400,200);

		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		pack();
	}


	/**
	 * Creates the console window with the given title.
	 * @param title java.lang.String
	 */
	public ConsoleWindow(String title) {
		// Runs the full setup, including the "Console" title, which is then replaced.
		this();
		setTitle(title);
	}

	/** Make the console window visible,
	 *  and move it to a safe place
	 * 
	 * @param b
	 */
	public void setVisible( boolean b ){
		// Every show moves the window back to (50, 50), so a position the user chose is lost after
		// hiding and showing again.
		if ( b ) {
			this.setLocation(50, 50);
		}
		super.setVisible(b);
	}

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			// Only closing this frame raises the exit prompt; the source is compared with the
			// enclosing instance.
			if (object == ConsoleWindow.this)
				Frame1_WindowClosing(event);
		}
	}

	/**
	 * This method should be called when the user attempts to terminate the 
	 * console application.  It asks the user to confirm this wish and, if 
	 * so, terminates the application, no questions asked
	 *
	 */	
	void exitApplication() 
	{
		try {
		    Toolkit.getDefaultToolkit().beep();
		    int reply = 
			AvOptionPane.showConfirmDialog(this, "Do you want to close the console and exit the application?", 
					"ProEncode Console - Exit", 
					AvOptionPane.kYesNo, 
					AvOptionPane.QUESTION_MESSAGE);
		    if (reply == AvOptionPane.kYesButton) {
			setVisible(false);
			dispose();
			System.exit(0);
		    }
		}
		catch (Exception anException) {
		    /* was unable to confirm or terminate application !*/
		}
    }
	
	void xxx_exitApplication()
	{
		try {
			setVisible(false);
			dispose();
		} catch (Exception e) {
		}
	}

	void Frame1_WindowClosing(WindowEvent event)
	{
		try {
			exitApplication();
		} catch (Exception e) {
		}
	}
}
