/*
 * Declares the window helper calls AvOptionPane makes on itself: positioning, focus set-up,
 * OK/Cancel/Help wiring, grid-bag constraints and button creation, with the same signatures as the
 * static methods in AvWindowUtilities.
 */
package com.dratetro.gui;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public interface AvWindow
{
  public void PositionWindow(Window window);

  public void SetUpFocus(JComponent[] focusComponents, JComponent defaultComponent);

  public void SetOKCancelHelp(JComponent okComponent, JComponent cancelComponent, JComponent helpComponent);
  public GridBagConstraints SetUpGBC(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
         int fill, int anchor, int insetTop, int insetLeft, int insetBottom, int insetRight);

  public JButton NewButton(String label, Icon icon);

}
