/*
 * Base dialog for the package, with a fixed size. AvWindowUtilities sets up its background, and
 * its content pane uses GridBagLayout. An optional AvFocusHandler orders tab focus and turns
 * Enter, Escape and F1/Help key releases into clicks on chosen components. SetUpFocus must come
 * before SetOKCancelHelp, which ignores its arguments until a handler exists.
 */
package com.dratetro.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

public class AvDialog extends JDialog implements AvWindow, KeyListener
{

	public AvDialog()
	{
		super();
		CommonInit(null);
	}

	public AvDialog(Frame owner)
	{
		super(owner);
		CommonInit(owner);
	}

	public AvDialog(Frame owner, String title)
	{
		super(owner, title);
		CommonInit(owner);
	}

	public AvDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
		CommonInit(owner);
	}

	public AvDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		CommonInit(owner);
	}

	private void CommonInit(Frame owner)
	{
		iOwner = owner;
		setVisible(false);
		setResizable(false);
		// The close button is left to subclasses: without a windowClosing listener, such as the
		// one in AboutDialog, the dialog stays open.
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
	
	/**
	 * Makes the dialog its own focus cycle root, so Tab and Shift-Tab follow the handler's list
	 * and wrap at both ends.
	 */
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
	    	// A null ok clears the root pane's default button. A non-button ok keeps whatever
	    	// default was set before.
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

	public void keyPressed(KeyEvent e)
	{
	}
	
	/**
	 * Only key releases trigger actions here. A role with no component assigned does nothing in
	 * the handler.
	 */
	public void keyReleased(KeyEvent e)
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

	public void keyTyped(KeyEvent e)
	{
	}
	
	/**
	 * Delegates to AvWindowUtilities, so every AvWindow type builds its constraints the same way.
	 */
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
	private Frame				iOwner;
    
}
