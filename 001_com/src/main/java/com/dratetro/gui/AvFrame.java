/*
 * A resizable top-level frame with the same setup as AvDialog. AvWindowUtilities sets up the
 * background, and the content pane uses GridBagLayout. An optional AvFocusHandler handles tab
 * order and the Enter, Escape and F1/Help key actions. Two helpers set the window icon, one from a
 * file and one from a class-path resource. SetUpFocus must run before SetOKCancelHelp. The close
 * button does nothing unless a windowClosing listener acts on it.
 */
package com.dratetro.gui;

import java.applet.Applet;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class AvFrame extends JFrame implements AvWindow, KeyListener
{

	public AvFrame()
	{
		super();
		CommonInit();
	}

	public AvFrame(String title)
	{
		super(title);
		CommonInit();
	}

	private void CommonInit()
	{
		setVisible(false);
		setResizable(true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		iWSM = new AvWindowSizeMonitor(this);
	    AvWindowUtilities.SetUpBackground(this);
	    getContentPane().setLayout(new GridBagLayout());
	    addKeyListener(this);
	}
	
	public void PositionWindow(Window over)
	{
		AvWindowUtilities.PositionWindow(this, over);
	}
	
	public void SetUpFocus(JComponent[] comps, JComponent first)
	{
		iFocusHandler = new AvFocusHandler(this, comps, first);
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(iFocusHandler);
    }
    
    public void SetOKCancelHelp(JComponent ok, JComponent cancel, JComponent help)
    {
    	if(iFocusHandler != null)
    	{
	    	iFocusHandler.SetDefault(ok);
	    	iFocusHandler.SetCancel(cancel);
	    	iFocusHandler.SetHelp(help);
	    	// A null ok clears the root pane's default button; any other non-JButton leaves it as
	    	// it was.
	    	if(ok == null || ok instanceof JButton)
		    	getRootPane().setDefaultButton((JButton)ok);
    	}
    }
	
	public void setVisible(boolean show)
	{
		super.setVisible(show);
		if(iNeverShown && show && iFocusHandler != null)
		{
			iFocusHandler.getDefaultComponent(this);
		}
	}
	
	public void SetWindowIcon(String path)
	{
		// Toolkit loads the image lazily, so a bad path is not reported here.
		Image windowIcon = Toolkit.getDefaultToolkit().getImage(path);
		setIconImage(windowIcon);
	}
	
	public void SetWindowIcon(Applet a, String path)
	{
		try
		{
			// The path is resolved relative to this class's package unless it starts with "/". A
			// missing resource, or any exception, leaves the current icon in place.
			URL imageURL = getClass().getResource(path);
			if (imageURL != null)
			{
				ImageIcon imgIcon = new ImageIcon(imageURL);
				Image windowIcon = imgIcon.getImage();
				if(windowIcon != null)
					setIconImage(windowIcon);
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void keyPressed(KeyEvent e)
	{
	}
	
	public void keyReleased(KeyEvent e)
	{
		CommonKeyHandler(e);
	}

	public void keyTyped(KeyEvent e)
	{
		CommonKeyHandler(e);
	}
	
	/**
	 * Shared by release and typed events. Typed events carry VK_UNDEFINED as their key code, so
	 * the actions come from releases.
	 */
	private void CommonKeyHandler(KeyEvent e)
	{
		if(iFocusHandler != null)
		{
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				iFocusHandler.DoDefault();
			}
			else if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				iFocusHandler.DoCancel();
			}
			else if(e.getKeyCode() == KeyEvent.VK_F1 || e.getKeyCode() == KeyEvent.VK_HELP)
			{
				iFocusHandler.DoHelp();
			}

		}
	}
	
	public GridBagConstraints SetUpGBC(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor, int insetTop, int insetLeft, int insetBottom, int insetRight)
	{
		return AvWindowUtilities.SetUpGBC(gridx, gridy, gridwidth, gridheight, weightx, weighty,
			fill, anchor, insetTop, insetLeft, insetBottom, insetRight);
	}
	
	public JButton NewButton(String text, Icon icon)
	{
		return AvWindowUtilities.NewButton(text, icon);   	
	}

	private AvWindowSizeMonitor	iWSM;
	private AvFocusHandler		iFocusHandler;
	private boolean				iNeverShown = true;
	
}
