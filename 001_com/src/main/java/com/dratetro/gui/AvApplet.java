/*
 * Gives an applet the same setup as the other AvWindow containers: a background, a GridBagLayout
 * content pane, and an AvFocusHandler that fixes the tab order and turns Enter, Escape and F1/Help
 * into clicks on chosen buttons. SetUpFocus must run before SetOKCancelHelp, because
 * SetOKCancelHelp does nothing while no handler exists. Unlike the dialog and the frame,
 * PositionWindow does nothing here.
 */
package com.dratetro.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;

public class AvApplet extends JApplet implements AvWindow, KeyListener
{

    public AvApplet()
    {
    	super();
		CommonInit();
    }
    
	private void CommonInit()
	{
		setVisible(false);
		AvWindowUtilities.SetUpBackground(this);
	    getContentPane().setLayout(new GridBagLayout());
	    addKeyListener(this);
	}
	
	public void PositionWindow(Window over)
	{
	}
	
	public void SetUpFocus(JComponent[] comps, JComponent first)
	{
		iFocusHandler = new AvFocusHandler(this, comps, first);
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(iFocusHandler);
    }
    
    /**
     * A null ok clears the root pane's default button. An ok that is some other kind of component
     * leaves the default button unchanged.
     */
    public void SetOKCancelHelp(JComponent ok, JComponent cancel, JComponent help)
    {
    	if(iFocusHandler != null)
    	{
	    	iFocusHandler.SetDefault(ok);
	    	iFocusHandler.SetCancel(cancel);
	    	iFocusHandler.SetHelp(help);
	    	if(ok == null || ok instanceof JButton)
		    	getRootPane().setDefaultButton((JButton)ok);
    	}
    }
	
	public void setVisible(boolean show)
	{
		super.setVisible(show);
		// This runs once, on the first show after SetUpFocus. It moves focus to the handler's
		// first component, or to the start of its list. Later shows do not move focus here.
		if(iNeverShown && show && iFocusHandler != null)
		{
			Component first = iFocusHandler.getDefaultComponent(this);
			if(first != null)
				first.requestFocusInWindow();
			iNeverShown = false;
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
	 * Key-typed events report VK_UNDEFINED as their key code, so the actions fire from the key
	 * release.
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

	private AvFocusHandler		iFocusHandler;
	private boolean					iNeverShown = true;
}
