/*
 * A focus traversal policy that cycles through a fixed list of components in the given order, with
 * null entries dropped. It also records which entries act as default, cancel and help. Once a
 * window has set those with SetDefault, SetCancel and SetHelp, its key handlers call DoDefault,
 * DoCancel or DoHelp to click the matching button.
 */
package com.dratetro.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class AvFocusHandler extends FocusTraversalPolicy
{
	private Vector<Component>			m_Components;
	private Component				m_first;
	/**
	 * Set once at construction; the list never changes after that.
	 */
	private int						m_size = 0;
	private Container				m_Container;
	/**
	 * An index into m_Components, or -1 when the component was null or not in the list. A value of
	 * -1 makes the matching Do method do nothing.
	 */
	private int						iDefault = -1;
	private int						iCancel = -1;
	private int						iHelp = -1;

	public AvFocusHandler(Container container, JComponent[] list)
	{
		this(container, list, null);
	}

	public AvFocusHandler(Container container, JComponent[] list, JComponent first)
	{
		m_Container = container;
		m_first = first;
		
		// Remove any nulls from the components list
		if(list != null && list.length > 0)
			list = RemoveNulls(list);
		m_Components = new Vector<Component>(Arrays.asList(list));
		m_size = m_Components.size();
	}

	/**
	 * Counts the non-null entries, then copies them in order into an array of exactly that size;
	 * for example, [a, null, b] becomes [a, b].
	 */
	private JComponent[] RemoveNulls(JComponent[] list)
	{
		JComponent[] result = null;
		
		if(list != null && list.length > 0)
		{
			int nonNulls = 0;
			int i;
			for(i = 0; i < list.length; i++)
			{
				if(list[i] != null)
					nonNulls++;
			}
			result = new JComponent[nonNulls];
			int j = 0;
			for(i = 0; i < list.length; i++)
			{
				if(list[i] != null)
				{
					result[j++] = list[i];
				}
			}
		}
		
		return(result);
	}
	
	public void SetDefault(JComponent def)
	{
		iDefault = Find(def);
	}
	
	public void SetCancel(JComponent cancel)
	{
		iCancel = Find(cancel);
	}
	
	public void SetHelp(JComponent help)
	{
		iHelp = Find(help);
	}

	public void DoDefault()
	{
		if(iDefault >= 0)
			FakeClick(iDefault);
	}
	
	public void DoCancel()
	{
		if(iCancel >= 0)
			FakeClick(iCancel);
	}
	
	public void DoHelp()
	{
		if(iHelp >= 0)
			FakeClick(iHelp);
	}
	
	private void FakeClick(int which)
	{
		JComponent whichComp = (JComponent)m_Components.get(which);
		// Only AbstractButton entries get clicked; any other component in the default, cancel or
		// help role is ignored.
		if(whichComp != null && whichComp instanceof AbstractButton)
		{
			((AbstractButton)whichComp).doClick();
		}
	
	}
	
	private int Find(JComponent compToFind)
	{
		return(m_Components.indexOf(compToFind));
	}

	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		int loc = m_Components.indexOf(aComponent);
    	if (loc == -1)
    		return(null);
    	// Wraps from the last entry to the first: with three components, the one after index 2 is
    	// index 0. A component not in the list gives null.
    	if (loc == m_size - 1)
	    	return(m_Components.elementAt(0));
	    else
		    return(m_Components.elementAt(loc + 1));
	}

	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
    	int loc = m_Components.indexOf(aComponent);
    	if (loc == -1)
    		return(null);
    	if (loc == 0)
	    	return(m_Components.elementAt(m_size - 1));
	    else
		    return(m_Components.elementAt(loc - 1));
	}
	
	public Component getDefaultComponent(Container focusCycleRoot)
	{
		int loc = m_Components.indexOf(m_first);
		// Falls back to the first entry when no first component was given, or when it is not in
		// the list.
		if(m_first != null && loc != -1)
			return(m_first);
		else
			return(getFirstComponent(focusCycleRoot));
	}

	public Component getLastComponent(Container focusCycleRoot)
	{
		if(m_size == 0)
			return(null);
		else
			return(m_Components.elementAt(m_size - 1));
	}

	public Component getFirstComponent(Container focusCycleRoot)
	{
		if(m_size == 0)
			return(null);
		else
			return(m_Components.elementAt(0));
	}
}
